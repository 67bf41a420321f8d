/*
 * Boots the app and then routes every screen change. onCreate attaches this activity as the
 * callback of each long-lived fragment and installs a Volley queue whose URLs pass through
 * rewriteServiceUrl. It then shows onboarding, or loads the signed-in user. Loading the user
 * creates the order and product view models and asks for the shop and the configs. The home screen
 * (cart, handwriting canvas, category buttons) appears once both the shop and the configs have
 * arrived, and the boolean latches stop it from being built twice. Later, fragments call in
 * through their interfaces, and this class swaps holders through FragmentTransactionsHelper; the
 * pending fields carry work across permission requests and started activities.
 */
package com.zenvodor.retailx;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.StorageReference;
import com.zenvodor.retailx.Adapters.ContactItemAdapter;
import com.zenvodor.retailx.Adapters.OrderItemAdapter;
import com.zenvodor.retailx.Adapters.OrderItemAdapter2;
import com.zenvodor.retailx.Fragments.AddressesFragment;
import com.zenvodor.retailx.Fragments.BarcodeScanFragment;
import com.zenvodor.retailx.Fragments.BarcodedQuickCategoriesFragment;
import com.zenvodor.retailx.Fragments.CartFragment;
import com.zenvodor.retailx.Fragments.CategoryProductsBarcodedFragment;
import com.zenvodor.retailx.Fragments.CategoryProductsFragment;
import com.zenvodor.retailx.Fragments.CheckoutChooserFragment;
import com.zenvodor.retailx.Fragments.ContactsFragment;
import com.zenvodor.retailx.Fragments.HWCanvasFragment;
import com.zenvodor.retailx.Fragments.HandwritingSuggestionsFragment;
import com.zenvodor.retailx.Fragments.NumpadFragment;
import com.zenvodor.retailx.Fragments.OnboardingFragment;
import com.zenvodor.retailx.Fragments.OrderConfirmationFragment;
import com.zenvodor.retailx.Fragments.ProductFeedFragment;
import com.zenvodor.retailx.Fragments.ProductOffersFragment;
import com.zenvodor.retailx.Fragments.QuickCategoriesChooserFragment;
import com.zenvodor.retailx.Fragments.QuickCategoriesFragment;
import com.zenvodor.retailx.Fragments.SearchFragment;
import com.zenvodor.retailx.Fragments.ShopsFragment;
import com.zenvodor.retailx.Fragments.SizesScreenFragment;
import com.zenvodor.retailx.Fragments.UserTypeDialogFragment;
import com.zenvodor.retailx.Helpers.AnalyticsHelper;
import com.zenvodor.retailx.Helpers.BillImageHelper;
import com.zenvodor.retailx.Helpers.DownloadHelpers;
import com.zenvodor.retailx.Helpers.FCMHelper;
import com.zenvodor.retailx.Helpers.FragmentTransactionsHelper;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Helpers.MsgHelper;
import com.zenvodor.retailx.Helpers.PayHelper;
import com.zenvodor.retailx.Helpers.PermissionsHelper;
import com.zenvodor.retailx.Models.ConfigsModel;
import com.zenvodor.retailx.Models.ContactModel;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Services.NotificationService;
import com.zenvodor.retailx.Singletons.CategoryMappings;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;
import com.zenvodor.retailx.ViewModels.ContactsViewModel;
import com.zenvodor.retailx.ViewModels.OrdersViewModel;
import com.zenvodor.retailx.ViewModels.ShopsViewModel;
import com.zenvodor.retailx.ViewModels.UsersViewModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: signs the user up on a fresh install, loads the user, shop, configs and products,
 * and then hosts every screen, swapping the fragments through FragmentTransactionsHelper as they
 * ask through their interfaces.
 */
public class MainActivity extends AppCompatActivity implements
        CartFragment.CommunicateWithMainActivityInterfaceFromCart,
        NumpadFragment.CommunicateWithMainActivityFromNumpad,
        HWCanvasFragment.getSearchResultsFromHWfragmentInterface,
        HandwritingSuggestionsFragment.GetAlternateSearchQueryFromFragment,
        SearchFragment.GetVariantDetailsFromSearchFragmentInterface,
        BarcodeScanFragment.CommunicateWithBarcodeFragmentInterface,
        QuickCategoriesChooserFragment.CommunicateFromQuickCatChooserFragInterface,
        QuickCategoriesFragment.CommunicateFromQuickCatFragInterface,
        BarcodedQuickCategoriesFragment.CommunicateFromBarcodedQuickCatFragInterface,
        CategoryProductsFragment.CommunicateWithCatProdFragInterface,
        CategoryProductsBarcodedFragment.CommunicateWithBarcodedCatProdFragInterface,
        SizesScreenFragment.CommunicateFromSizesScreenInterface,
        ProductFeedFragment.CommFromProductFeed,
        ProductOffersFragment.CommFromProdOffersFragment,
        AddressesFragment.CommunicateFromAddressesFragInterface,
        ContactItemAdapter.CommunicateWithMainActivityFromContactAdapter,
        OrderItemAdapter.CommunicateWithMainActivityFromOrdersAdapter,
        OrderItemAdapter2.CommunicateWithMainActivityFromOrdersAdapter,
        OrderConfirmationFragment.CommunicateFromOrderConfirmationFragment,
        OnboardingFragment.CommunicateWithMainActivityFromOnboardingFragment,
        UserTypeDialogFragment.UserTypeInterface {

    // the hosts the app calls, sent to the loopback server when retailx.service.url is set
    private static final String[] SERVICE_HOSTS = {"https://search-api.example", "https://api.backend.example", "https://www.google.com.tw"};

    // Public. This class shows it while the user loads and while a demo video downloads, and hides
    // it when the home screen appears or the download ends.
    public ProgressBar main_page_progress_bar;
    // Hidden during onboarding and shown by showHomeWhenLoaded. A tapped item goes to showPage,
    // and setBadge draws the cart count on page_1.
    private BottomNavigationView bottomNavigationView;

    // The users and shops models are made in onCreate. The orders and products models stay null
    // until onUserLoaded, which is why onStop checks ordersViewModel for null.
    private UsersViewModel usersViewModel;
    private ShopsViewModel shopsViewModel;
    private OrdersViewModel ordersViewModel;
    private AllProductsViewModel allProductsViewModel;

    // Each fragment is made once per activity and reused at every swap, so the cart's order and
    // the search fragment's product lists persist while other screens are shown. onCreate attaches
    // this activity as their callback.
    private final CartFragment cartFragment = new CartFragment();
    private final HWCanvasFragment hwCanvasFragment = new HWCanvasFragment();
    private final HandwritingSuggestionsFragment suggestionsFragment = new HandwritingSuggestionsFragment();
    private final SearchFragment searchFragment = new SearchFragment();
    private final BarcodeScanFragment barcodeScanFragment = new BarcodeScanFragment();
    private final QuickCategoriesChooserFragment quickCategoriesChooserFragment = new QuickCategoriesChooserFragment();
    private final ProductFeedFragment productFeedFragment = new ProductFeedFragment();
    private final ProductOffersFragment productOffersFragment = new ProductOffersFragment();
    private final AddressesFragment addressesFragment = new AddressesFragment();
    private final CheckoutChooserFragment checkoutChooserFragment = new CheckoutChooserFragment();
    private final ContactsFragment contactsFragment = new ContactsFragment();
    private final ShopsFragment shopsFragment = new ShopsFragment();
    // Set only when the chooser calls getCatChooserViewPager. openQuickCategoriesFragment and
    // openBarcodedQuickCategoriesFragment use it to turn pages, so that call has to come first.
    private ViewPager2 catChooserViewPager;

    // One-way latches. userLoaded and shopLoaded keep repeated LiveData emissions from rerunning
    // the start steps. shopLoaded and configsLoaded together gate the home screen. homeShown
    // builds the home once and tells onNewIntent whether the cart is already live.
    private boolean userLoaded, shopLoaded, configsLoaded, homeShown;
    // where the open category screen came from, so its close and back return there
    private boolean fromProductFeed = false;
    // The last category opened from either origin. The sizes, pieces and rupees screens opened
    // from that category receive it through screenArgs.
    private String categoryName = "";

    // what an asked-for permission or a started activity continues with
    private String pendingPhone, pendingName;
    // pendingOrder, pendingPhone and pendingName let sendOrderToContact be rerun with the same
    // values after a permission grant. pendingPayOrder waits for the pay app's answer.
    private OrderModel pendingOrder, pendingPayOrder;
    // The PDF made on the last send. The contact-add result reuses it instead of building it
    // again.
    private Uri pendingPdf;

    // The order of steps matters. Views come first, then the analytics, request-queue and SDK
    // singletons, then the fragment callbacks, and last the sign-in branch, so anything started
    // from that branch already finds these set.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_page_progress_bar = findViewById(R.id.main_page_progress_bar);
        // Stays hidden until startWithUser shows it.
        main_page_progress_bar.setVisibility(View.INVISIBLE);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            // Returning true makes the navigation view mark the tapped item as selected.
            showPage(item.getItemId());
            return true;
        });

        FirestoreInstanceForUse.getInstance().setmFirebaseAnalytics(this);
        // HurlStack passes each request URL through this UrlRewriter before it connects.
        // rewriteServiceUrl never returns null, so no request is refused at this step.
        GlobalData.getInstance().setRequestQueue(Volley.newRequestQueue(this, new HurlStack(this::rewriteServiceUrl)));
        // The SDK is initialised before the next line asks it for an AppEventsLogger.
        FacebookSdk.sdkInitialize(getApplicationContext());
        GlobalData.getInstance().setLogger(AppEventsLogger.newLogger(this));

        usersViewModel = new ViewModelProvider(this).get(UsersViewModel.class);
        shopsViewModel = new ViewModelProvider(this).get(ShopsViewModel.class);

        // These setters run before any fragment is shown, so each callback already points here
        // when the fragment first needs it.
        cartFragment.setCommunicateWithMainActivityInterfaceFromCart(this);
        hwCanvasFragment.setSearchResultsInterface(this);
        suggestionsFragment.setAlternateQueryInterface(this);
        searchFragment.setBarcodeIdInterface(this);
        // A main-looper handler lets the search fragment post its results back onto the UI thread.
        searchFragment.setHandler(new Handler(Looper.getMainLooper()));
        barcodeScanFragment.setCommunicationWithBarcodeInterface(this);
        quickCategoriesChooserFragment.setCommunicateFromQuickCatChooserFragInterface(this);
        productFeedFragment.setCommFromProductFeed(this);
        productOffersFragment.setCommFromProdOffersFragment(this);
        addressesFragment.setCommunicateFromAddressesFragInterface(this);
        contactsFragment.setCommunicateWithMainActivityFromContactAdapter(this);
        shopsFragment.setCommunicateWithMainActivityFromContactAdapter(this);
        // The checkout chooser shows the contacts and shops fragments as its two items, which is
        // why openContactFragment gives both of them the order.
        checkoutChooserFragment.setItemsToDisplay(contactsFragment, shopsFragment);

        // a view link carrying a UPI payment (pa, pn, tr, tn, am) is handed to the pay app
        PayHelper.payHelper(this, getIntent());

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, the onboarding screen is shown and the bottom bar stays gone
        // until the home screen appears.
        if (firebaseUser == null) {
            bottomNavigationView.setVisibility(View.GONE);
            FragmentTransactionsHelper.replaceWithOnboardingFragment(getSupportFragmentManager(), this);
        } else {
            startWithUser(firebaseUser);
        }
    }

    private String rewriteServiceUrl(String url) {
        String serviceUrl = System.getProperty("retailx.service.url");
        if (serviceUrl != null) {
            for (String host : SERVICE_HOSTS) {
                if (url.startsWith(host)) {
                    // sent as a device's HTTP client sends it: the text the app leaves unencoded (Tamil) percent-encoded in UTF-8
                    StringBuilder sent = new StringBuilder();
                    // Java bytes are signed, so every UTF-8 byte of a non-ASCII character (0x80 to
                    // 0xFF) reads as negative and fails the b < 0x21 test. Each such byte becomes
                    // a %XX triplet; a three-byte Tamil letter, for example, becomes nine
                    // characters. b & 0xff gives the unsigned value for the hex digits.
                    for (byte b : (serviceUrl + url.substring(host.length())).getBytes(StandardCharsets.UTF_8)) {
                        // Spaces and control bytes (below 0x21), DEL and above (over 0x7e), and
                        // the listed punctuation are encoded. '%' is not in the list, so escapes
                        // already in the URL pass through without being doubled.
                        sent.append(b < 0x21 || b > 0x7e || "\"<>\\^`{|}".indexOf(b) >= 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
                    }
                    return sent.toString();
                }
            }
        }
        // A URL that matches no listed host is passed through unchanged, even when the property is
        // set.
        return url;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent, so later getIntent calls read this one and not the launch intent.
        setIntent(intent);
        Uri data = intent.getData();
        // before the home screen the cart reads the link itself when it first loads
        if (homeShown && data != null && "/order".equals(data.getPath())) {
            // The cart is put on screen first, so it is attached before the order from the link is
            // loaded into it.
            displayCartFragment();
            cartFragment.loadOrderFromIntent(intent);
        } else {
            // Any other intent goes to the payment handler, including one with no data, a path
            // other than /order, or an /order link that arrives before the home screen.
            PayHelper.payHelper(this, intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // the order being built is kept, so the next start resumes it
        if (ordersViewModel != null) {
            // Index 0 is the order slot this class works on everywhere; clearOrder, addBillImage,
            // getOrderById and saveOrderToDb all take 0.
            OrderModel order = ordersViewModel.getOrders().getValue().get(0);
            // an order opened from a link is a new one of this shop; a received order opened to edit is not
            if ((order.getStatus() == null || order.getStatus().equals("building") || order.isLoaded_from_whatsapp())
                    && (order.getLineItems().size() > 0 || order.getBill_image_urls().size() > 0)) {
                // Sets "building" for the null-status and link-loaded cases, so the next start
                // treats the order as in progress.
                order.setStatus("building");
                ordersViewModel.saveOrderToDb(order, 0);
            }
        }
    }

    // ---- start: user, shop, configs, products, home screen ----

    private void startWithUser(FirebaseUser firebaseUser) {
        // The onboarding holder is hidden for both paths into this method: the signed-in start and
        // the end of sign-up.
        findViewById(R.id.onboarding_fragment_holder).setVisibility(View.GONE);
        main_page_progress_bar.setVisibility(View.VISIBLE);
        // The latch makes onUserLoaded run on the first non-null user only. Later emissions of the
        // same LiveData, such as a user saved with a new location, do not rerun it.
        usersViewModel.setUser(firebaseUser, this).observe(this, user -> {
            if (user != null && !userLoaded) {
                userLoaded = true;
                onUserLoaded(user);
            }
        });
    }

    private void onUserLoaded(UserModel user) {
        // Marks the user as loaded in GlobalData, where other code can check it.
        GlobalData.getInstance().setHas_user_loaded(true);
        // created only now: their repositories pick the retail or wholesale collections by user type
        ordersViewModel = new ViewModelProvider(this).get(OrdersViewModel.class);
        allProductsViewModel = new ViewModelProvider(this).get(AllProductsViewModel.class);

        // The observer is attached before setShop(user) asks for this user's shop. Every emission
        // updates GlobalData, but onShopLoaded runs only for the first one.
        shopsViewModel.getShop().observe(this, shop -> {
            if (shop != null) {
                GlobalData.getInstance().setShop(shop);
                GlobalData.getInstance().setHas_shop_loaded(true);
                if (!shopLoaded) {
                    shopLoaded = true;
                    onShopLoaded();
                }
            }
        });
        shopsViewModel.setShop(user);

        // Configs can arrive more than once. Each emission rewrites the mappings and calls
        // showHomeWhenLoaded, which returns early once the home is shown.
        usersViewModel.getConfigs().observe(this, this::setCategoryMappings);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26. Creating a channel whose id already
            // exists does not add a second one.
            NotificationChannel channel = new NotificationChannel("ordr", "Orders", NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // The service is started only if it is not already running, so repeated starts of the
        // activity do not launch it twice.
        if (!MiscHelper.isMyServiceRunning(NotificationService.class, this)) {
            startService(new Intent(this, NotificationService.class));
        }
        setUserLocation();
    }

    private void setCategoryMappings(ConfigsModel configs) {
        // Copies the config into the CategoryMappings singleton: a default and a retailer version
        // of the name mapping and of each of the three button groups. It then flags the configs as
        // loaded and tries to show the home.
        CategoryMappings mappings = CategoryMappings.getInstance();
        mappings.setMapping(configs.getButton_name_cat_name_mapping());
        mappings.setMappingRetailer(configs.getButton_name_cat_name_mapping_retailer());
        mappings.setCat_buttons_group1(configs.getCat_buttons_group1());
        mappings.setCat_buttons_group2(configs.getCat_buttons_group2());
        mappings.setCat_buttons_group3(configs.getCat_buttons_group3());
        mappings.setCat_buttons_group1_retailer(configs.getCat_buttons_group1_retailer());
        mappings.setCat_buttons_group2_retailer(configs.getCat_buttons_group2_retailer());
        mappings.setCat_buttons_group3_retailer(configs.getCat_buttons_group3_retailer());
        GlobalData.getInstance().setHas_configs_loaded(true);
        configsLoaded = true;
        showHomeWhenLoaded();
    }

    private void onShopLoaded() {
        // Relies on allProductsViewModel, which onUserLoaded creates before it registers the shop
        // observer that calls this method.
        allProductsViewModel.setContext(this);
        allProductsViewModel.listenToUniversalProductUpdates();
        allProductsViewModel.listenToShopItemUpdates();
        // Every later product or shop-item emission goes straight to the search fragment, which is
        // why that fragment is created once and reused.
        allProductsViewModel.getAllProducts().observe(this, searchFragment::setProducts);
        allProductsViewModel.getAllShopItems().observe(this, searchFragment::setAllShopItems);
        showHomeWhenLoaded();
    }

    private void showHomeWhenLoaded() {
        // Both the shop path and the config path call this method, and whichever arrives second
        // shows the home. Example: configs first, so shopLoaded is false and it returns; then the
        // shop arrives, both flags are true and homeShown is still false, so the home is built
        // once.
        if (!shopLoaded || !configsLoaded || homeShown) {
            return;
        }
        homeShown = true;
        main_page_progress_bar.setVisibility(View.INVISIBLE);
        bottomNavigationView.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        // initial_load is true only here, so the cart loads its order on its first creation.
        FragmentTransactionsHelper.addOrReplaceWithCartFragment(fm, cartArgs(false, false, true), cartFragment);
        // the cart loads its order once: a view brought back from the back stack keeps the order it holds
        cartFragment.getArguments().putBoolean("initial_load", false);
        // first_load is true only for this first placement of the canvas; every later placement
        // passes false.
        FragmentTransactionsHelper.addorReplaceWithHWCanvasFragment(fm, hwCanvasFragment, false, canvasArgs(true));

        // the button groups read the user and the category mappings, so they are made only now
        QuickCategoriesFragment quickCategoriesFragment = new QuickCategoriesFragment();
        quickCategoriesFragment.setCommunicateFromQuickCatFragInterface(this);
        BarcodedQuickCategoriesFragment group2 = new BarcodedQuickCategoriesFragment();
        // The two barcoded instances differ only in their setGroup value, 1 and 2. The order
        // passed to setItems is the order the chooser receives them.
        group2.setGroup(1);
        group2.setCommunicateFromQuickCatFragInterface(this);
        BarcodedQuickCategoriesFragment group3 = new BarcodedQuickCategoriesFragment();
        group3.setGroup(2);
        group3.setCommunicateFromQuickCatFragInterface(this);
        quickCategoriesChooserFragment.setItems(quickCategoriesFragment, group2, group3);
        FragmentTransactionsHelper.addOrReplaceWithQuickCategoriesFragment(fm, quickCategoriesChooserFragment);
    }

    private void setUserLocation() {
        // Without the permission, it asks and returns. A grant comes back through
        // REQUEST_ACCESS_FINE_LOCATION, which calls this method again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionsHelper.fineLocationPermissions(this, this);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Uses only the last known fix and never asks for a new one: GPS first, then network. If
        // both are null, nothing is saved.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            // Reads the user from GlobalData, so it assumes the user has already been stored
            // there.
            UserModel user = GlobalData.getInstance().getUser();
            user.setLatitude(location.getLatitude());
            user.setLongitude(location.getLongitude());
            usersViewModel.setUser(user);
        }
    }

    // The three cart flags. displayCartFragment passes all false, opening the scanner passes
    // (true, false, false), and closing it passes (false, true, false).
    private Bundle cartArgs(boolean toBottom, boolean toTop, boolean initialLoad) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("moving_cart_to_bottom", toBottom);
        bundle.putBoolean("moving_cart_to_top", toTop);
        bundle.putBoolean("initial_load", initialLoad);
        return bundle;
    }

    private Bundle canvasArgs(boolean firstLoad) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("first_load", firstLoad);
        return bundle;
    }

    // Screens opened from a category get from_categories true and the last category name. Screens
    // opened from search get false and "".
    private Bundle screenArgs(boolean fromCategories, String category) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_categories", fromCategories);
        bundle.putString("category_name", category);
        return bundle;
    }

    private void clearBackStack() {
        try {
            // Pops every entry, including the first. Popping at once can throw
            // IllegalStateException after the activity state is saved; the error is logged, and
            // navigation goes on with the stack as it is.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Log.d("back_stack", e.toString());
        }
    }

    private void showPage(int pageId) {
        FragmentManager fm = getSupportFragmentManager();
        // Page 1 returns early because displayCartFragment clears the back stack and rebuilds the
        // layout itself.
        if (pageId == R.id.page_1) {
            displayCartFragment();
            return;
        }
        clearBackStack();
        if (pageId == R.id.page_2) {
            FragmentTransactionsHelper.replaceWithProductFeedFragment(fm, productFeedFragment, productFeedFragment.getCategoryNameTop());
        } else if (pageId == R.id.page_3) {
            FragmentTransactionsHelper.replaceWithOrdersFragment(fm, this, this, false);
        } else if (pageId == R.id.page_4) {
            AnalyticsHelper.offersButtonClicked();
            // Math.max guards a negative position: -1 opens offer page 0. An id matching no branch
            // only clears the back stack.
            FragmentTransactionsHelper.replaceWithProductOffersFragment(fm, productOffersFragment, Math.max(0, productOffersFragment.getPosition()));
        }
    }

    // ---- sign-up ----

    @Override
    public void showSignupOptions() {
        // On success, the user type is asked in a dialog that cannot be cancelled, so sign-up
        // cannot end without a type. On failure, a toast appears and onboarding stays on screen.
        FirebaseAuth.getInstance().signInWithPhoneNumber().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                UserTypeDialogFragment userTypeDialogFragment = new UserTypeDialogFragment();
                userTypeDialogFragment.setUserTypeInterface(this);
                userTypeDialogFragment.setCancelable(false);
                userTypeDialogFragment.show(getSupportFragmentManager(), "user_type");
                // show commits the dialog fragment asynchronously. Running the pending
                // transactions attaches it now, before setDialogSize is called on it.
                getSupportFragmentManager().executePendingTransactions();
                userTypeDialogFragment.setDialogSize();
            } else {
                Toast.makeText(this, "Sign in failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void getUserType(String userType) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Builds a fresh user from the Firebase uid and phone number. It is stored in GlobalData
        // before the view model saves it, so later reads find it.
        UserModel user = new UserModel(firebaseUser.getUid());
        user.setPhone_number(firebaseUser.getPhoneNumber());
        user.setUser_type(userType);
        GlobalData.getInstance().setUser(user);
        usersViewModel.setUser(user);
        // Only the exact string "retailer" gets the retailer topic and event; any other value is
        // treated as a customer.
        if (userType.equals("retailer")) {
            FCMHelper.retailer_fcm_topic_sub();
            AnalyticsHelper.retailerUserTypeSet();
        } else {
            FCMHelper.customer_fcm_topic_sub();
            AnalyticsHelper.customerUserTypeSet();
        }
        // The onboarding fragment is removed if present, and startWithUser then follows the same
        // path as a signed-in launch.
        Fragment onboarding = getSupportFragmentManager().findFragmentById(R.id.onboarding_fragment_holder);
        if (onboarding != null) {
            getSupportFragmentManager().beginTransaction().remove(onboarding).commit();
        }
        startWithUser(firebaseUser);
    }

    // ---- cart, numpad and input areas ----

    @Override
    public void displayCartFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // a cart moved under the scanner leaves that holder to the canvas first
        if (cartFragment.isAdded() && cartFragment.getId() == R.id.hw_search_canvas_holder) {
            FragmentTransactionsHelper.addorReplaceWithHWCanvasFragment(fm, hwCanvasFragment, false, canvasArgs(false));
        }
        // The back stack is cleared before the cart is placed, so no screen stays over the rebuilt
        // home.
        clearBackStack();
        FragmentTransactionsHelper.addOrReplaceWithCartFragment(fm, cartArgs(false, false, false), cartFragment);
        // popping can bring the cart back under a screen added without a back-stack entry
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != cartFragment && fragment.getId() == R.id.cart_search_holder) {
                fm.beginTransaction().remove(fragment).commitNow();
            }
        }
        // The canvas and the category chooser are placed again last, so every home holder has its
        // own fragment whichever screen was open.
        FragmentTransactionsHelper.addorReplaceWithHWCanvasFragment(fm, hwCanvasFragment, false, canvasArgs(false));
        FragmentTransactionsHelper.addOrReplaceWithQuickCategoriesFragment(fm, quickCategoriesChooserFragment);
        // setChecked only marks the item and does not fire the selection listener, so this does
        // not call showPage and then this method again.
        bottomNavigationView.getMenu().findItem(R.id.page_1).setChecked(true);
    }

    @Override
    public void openNumpad(String operation, int position, float qty, TextView textView) {
        // A new numpad each time. Its bundle carries the operation name, the line position and the
        // current value, and the TextView goes to the helper.
        NumpadFragment numpadFragment = new NumpadFragment();
        numpadFragment.setCommunicateWithMainActivityFromNumpad(this);
        Bundle bundle = new Bundle();
        bundle.putString("item", operation);
        bundle.putInt("position", position);
        bundle.putFloat("value", qty);
        FragmentTransactionsHelper.replaceWithNumpadFragment(getSupportFragmentManager(), bundle, numpadFragment, textView);
    }

    @Override
    public void closeNumpad() {
        // Puts the canvas back with canvasArgs(false), as every return to the inputs does.
        FragmentTransactionsHelper.addorReplaceWithHWCanvasFragment(getSupportFragmentManager(), hwCanvasFragment, false, canvasArgs(false));
    }

    @Override
    public void changeLineItemDetails(String type, int position, int value) {
        // The cart is updated before the numpad closes, so the new value is in place when the
        // canvas returns.
        cartFragment.updateLineItem(type, position, value);
        closeNumpad();
    }

    @Override
    public void customProductAdd(boolean open, String mode, int position) {
        hwCanvasFragment.toggleCustomProductAddMode(open, mode, position);
        // Only the "line_item_desc" mode, when opening, fills the canvas with that line's current
        // description. cartFragment.setMode gets the same open flag.
        if (open && mode.equals("line_item_desc")) {
            hwCanvasFragment.setDescription(cartFragment.getLineItemDescription(position));
        }
        cartFragment.setMode(open);
    }

    @Override
    public void addCustomCreatedProductToCart(ProductModel productModel, int qty) {
        // -1 is the price argument every path passes when there is no offer price;
        // addToCartWithPrice passes the offer price instead.
        cartFragment.addLineItem(productModel, qty, -1);
    }

    @Override
    public void addDescriptionToLineItem(String description, int position) {
        cartFragment.addDescriptionToLineItem(description, position);
    }

    @Override
    public void colorSearchAndSuggestions(int color_id) {
        // Both input holders get the same color resource, so the canvas and the suggestions area
        // match.
        findViewById(R.id.hw_search_canvas_holder).setBackgroundColor(ContextCompat.getColor(this, color_id));
        findViewById(R.id.quick_categories_hw_suggestions_holder).setBackgroundColor(ContextCompat.getColor(this, color_id));
    }

    @Override
    public void showInputsAfterLoad() {
        // Visible and INVISIBLE only, never GONE, so the holders keep their space and the layout
        // does not jump while loading.
        findViewById(R.id.hw_search_canvas_holder).setVisibility(View.VISIBLE);
        findViewById(R.id.quick_categories_hw_suggestions_holder).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideInputsWhileLoad() {
        findViewById(R.id.hw_search_canvas_holder).setVisibility(View.INVISIBLE);
        findViewById(R.id.quick_categories_hw_suggestions_holder).setVisibility(View.INVISIBLE);
    }

    @Override
    public void setBadge(int cart_count) {
        // Example: 3 shows "3" on page 1. 0 or a negative count hides the badge.
        BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.page_1);
        badge.setNumber(cart_count);
        badge.setVisible(cart_count > 0);
    }

    @Override
    public void setPage(int page_id) {
        // Unlike setChecked, setSelectedItemId does fire the selection listener, so this runs
        // showPage for that page.
        bottomNavigationView.setSelectedItemId(page_id);
    }

    // ---- handwriting, voice and search ----

    @Override
    public void getSearchResultsFromHWfragment(List<String> suggestions, String mode) {
        // The mode argument is not used. The list is copied into an ArrayList because
        // Bundle.putStringArrayList needs one.
        showSuggestionsAndSearch(new ArrayList<>(suggestions), false);
    }

    private void showSuggestionsAndSearch(ArrayList<String> suggestions, boolean fromVoice) {
        suggestionsFragment.setSuggestions(suggestions);
        // If the suggestions fragment is already on screen, its button text is refreshed in place;
        // otherwise it is placed first. The search runs in both cases.
        if (suggestionsFragment.isAdded()) {
            suggestionsFragment.setButtonText();
        } else {
            FragmentTransactionsHelper.replaceWithHandwritingSuggestionsFragment(getSupportFragmentManager(), suggestionsFragment);
        }
        search(suggestions, fromVoice);
    }

    @Override
    public void getAlternateSearchQuery(String alternateSearchQuery) {
        // A single chosen query goes to search; the suggestions fragment is left as it was.
        ArrayList<String> suggestions = new ArrayList<>();
        suggestions.add(alternateSearchQuery);
        search(suggestions, false);
    }

    private void search(ArrayList<String> suggestions, boolean fromVoice) {
        Bundle bundle = new Bundle();
        // The suggestions go into the arguments and also through changeSuggestionsAndSearch on the
        // reused search fragment.
        bundle.putStringArrayList("suggestions", suggestions);
        bundle.putBoolean("from_voice", fromVoice);
        FragmentTransactionsHelper.replaceWithSearchFragment(getSupportFragmentManager(), searchFragment, bundle);
        searchFragment.changeSuggestionsAndSearch(suggestions);
    }

    @Override
    public void doVoiceSearch(String mode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Free-form recognition with the "ta-IN" language tag. The result comes back through
        // onActivityResult under VOICE_REQUEST_CODE.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ta-IN");
        try {
            startActivityForResult(intent, PermissionsHelper.VOICE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Voice search is not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void getVariantDetailsFromSearchFragment(ProductModel product) {
        // A variant picked in search goes in with quantity 1, and the cart screen comes back.
        cartFragment.addLineItem(product, 1, -1);
        displayCartFragment();
    }

    @Override
    public void closeSearchFragment() {
        displayCartFragment();
    }

    @Override
    public void openSizesScreenFragment(ProductModel product, List<String> suggestions) {
        // These three search-origin variants pass from_categories false, an empty category and the
        // search suggestions.
        FragmentTransactionsHelper.replaceWithSizesScreenFragment(getSupportFragmentManager(), screenArgs(false, ""), product, suggestions, this);
    }

    @Override
    public void openPiecesScreen(ProductModel product, List<String> suggestions) {
        FragmentTransactionsHelper.replaceWithPiecesScreen(getSupportFragmentManager(), screenArgs(false, ""), product, suggestions, this);
    }

    @Override
    public void openrupeesScreen(ProductModel product, List<String> suggestions) {
        FragmentTransactionsHelper.replaceWithrupeesScreen(getSupportFragmentManager(), screenArgs(false, ""), product, suggestions, this);
    }

    // ---- barcode scanner ----

    @Override
    public void openBarcodeScanFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // a fragment can change holders only once it is fully removed, which a fading exit delays:
        // the cart leaves at once, before the scanner fades in
        fm.beginTransaction().remove(cartFragment).commitNow();
        FragmentTransactionsHelper.replaceWithBarcodeScanFragment(fm, new Bundle(), barcodeScanFragment);
        FragmentTransactionsHelper.moveCartToBottom(fm, cartArgs(true, false, false), cartFragment);
    }

    @Override
    public void closeBarcodeScanFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // without a fade, so the cart is out of this holder before it goes back to the top
        FragmentTransactionsHelper.addorReplaceWithHWCanvasFragment(fm, hwCanvasFragment, false, canvasArgs(false));
        FragmentTransactionsHelper.addOrReplaceWithCartFragment(fm, cartArgs(false, true, false), cartFragment);
    }

    @Override
    public void getAddedBarcode(ProductModel product) {
        cartFragment.addLineItem(product, 1, -1);
    }

    // ---- quick categories, category products and the sizes / pieces / rupees screens ----

    @Override
    public void getCatChooserViewPager(ViewPager2 viewPager2) {
        // Kept for the two methods below.
        catChooserViewPager = viewPager2;
    }

    @Override
    public void openQuickCategoriesFragment() {
        FragmentTransactionsHelper.addOrReplaceWithQuickCategoriesFragment(getSupportFragmentManager(), quickCategoriesChooserFragment);
        // Page 0 of the chooser is set after the chooser is placed again.
        catChooserViewPager.setCurrentItem(0);
    }

    @Override
    public void openBarcodedQuickCategoriesFragment(int screen_number) {
        catChooserViewPager.setCurrentItem(screen_number);
    }

    @Override
    public void openCategoryProductsFragment(String category_name) {
        // The origin flag is set before navigating. closeCatProdFragment, goBackToCartFragment and
        // showBarcodedVariants read it later.
        fromProductFeed = false;
        categoryName = category_name;
        FragmentTransactionsHelper.replaceWithCategoryProductsFragment(getSupportFragmentManager(), category_name, this, false);
    }

    @Override
    public void onCategoryClick(String category_name) {
        fromProductFeed = true;
        categoryName = category_name;
        // Same screen as openCategoryProductsFragment, but marked as opened from the product feed,
        // with true passed to the helper.
        FragmentTransactionsHelper.replaceWithCategoryProductsFragment(getSupportFragmentManager(), category_name, this, true);
    }

    @Override
    public void openSizesScreenFragment(ProductModel product) {
        // These category-origin variants pass from_categories true, the stored categoryName and
        // null suggestions.
        FragmentTransactionsHelper.replaceWithSizesScreenFragment(getSupportFragmentManager(), screenArgs(true, categoryName), product, null, this);
    }

    @Override
    public void openPiecesScreen(ProductModel product) {
        FragmentTransactionsHelper.replaceWithPiecesScreen(getSupportFragmentManager(), screenArgs(true, categoryName), product, null, this);
    }

    @Override
    public void openRupeesScreen(ProductModel product) {
        FragmentTransactionsHelper.replaceWithrupeesScreen(getSupportFragmentManager(), screenArgs(true, categoryName), product, null, this);
    }

    @Override
    public void showBarcodedVariants(ProductModel product) {
        // The origin flag is passed along, so the barcoded list closes the same way as the screen
        // it came from.
        FragmentTransactionsHelper.replaceWithBarcodedCategoryProductsFragment(getSupportFragmentManager(), product, this, fromProductFeed);
    }

    @Override
    public void addToCart(ProductModel product, int qty) {
        cartFragment.addLineItem(product, qty, -1);
    }

    @Override
    public void decreaseLineItemQty(String barcode_id) {
        cartFragment.decreaseLineItemQty(barcode_id);
    }

    @Override
    public void removeAllVariants(ProductModel product) {
        cartFragment.removeAllVariants(product);
    }

    @Override
    public void closeCatProdFragment(String cat_name) {
        // From the feed, the feed is given the category and the back stack is popped to return to
        // it. Otherwise the cart comes back.
        if (fromProductFeed) {
            productFeedFragment.setCatName(cat_name);
            getSupportFragmentManager().popBackStack();
        } else {
            displayCartFragment();
        }
    }

    @Override
    public void goBackToCartFragment(String category) {
        // Only a feed origin with a non-empty category rebuilds the feed at that category, after
        // clearing the stack. A null or "" category falls back to the cart even from the feed.
        if (fromProductFeed && category != null && !category.isEmpty()) {
            clearBackStack();
            FragmentTransactionsHelper.replaceWithProductFeedFragment(getSupportFragmentManager(), productFeedFragment, category);
        } else {
            displayCartFragment();
        }
    }

    @Override
    public void goBackToCatProdsFragment(String category_name) {
        // The category argument is not used; one back-stack entry is popped.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void goBackToSearchFragment(List<String> suggestions) {
        // The pop runs at once, so the search fragment is back before the suggestions are given to
        // it.
        getSupportFragmentManager().popBackStackImmediate();
        searchFragment.changeSuggestionsAndSearch(new ArrayList<>(suggestions));
    }

    // ---- offers ----

    @Override
    public void addToCartWithPrice(ProductModel product, int qty, int offerPrice) {
        // Like addToCart, but with the offer price in place of -1.
        cartFragment.addLineItem(product, qty, offerPrice);
    }

    @Override
    public void removeLineItem(ProductModel product) {
        cartFragment.removeLineItem(product);
    }

    // ---- checkout: addresses, shops, contacts, confirmation, payment ----

    @Override
    public void openAddressesFragment(OrderModel orderModel) {
        // Starts checkout from a clear back stack and gives the addresses screen the order to work
        // on.
        clearBackStack();
        addressesFragment.setOrder_current(orderModel);
        FragmentTransactionsHelper.replaceWithAddressesFragment(getSupportFragmentManager(), addressesFragment);
    }

    @Override
    public void openHandwritingAddressAdd() {
        // The same toggle call opens and closes the address window, so opens and closes must stay
        // paired for the canvas to track its state.
        hwCanvasFragment.onAddressWindowToggle();
    }

    @Override
    public void closeHandwritingAddressAdd() {
        hwCanvasFragment.onAddressWindowToggle();
        if (addressesFragment.isAdded()) {
            addressesFragment.toggleProgressBar(View.INVISIBLE);
        }
    }

    @Override
    public void openAddressWindow(boolean status) {
        // the addresses screen waits while the address is written, until the saved image arrives
        if (addressesFragment.isAdded() && !status && !GlobalData.getInstance().isIs_address_image_loading()) {
            addressesFragment.toggleProgressBar(View.INVISIBLE);
        }
    }

    @Override
    public void newHWaddrAdded(boolean status) {
        if (addressesFragment.isAdded()) {
            addressesFragment.newHWaddrAdded(status);
        }
    }

    /**
     * From the addresses step it opens the shops to send the order to; from an order's card, the
     * phone contacts.
     */
    @Override
    public void openContactFragment(OrderModel order) {
        // Both fragments get the order, because the checkout chooser can show either of them.
        contactsFragment.setOrder(order);
        shopsFragment.setOrder(order);
        if (addressesFragment.isAdded()) {
            FragmentTransactionsHelper.replaceWithCheckoutChooserFragment(getSupportFragmentManager(), checkoutChooserFragment);
        } else {
            FragmentTransactionsHelper.replaceWithContactsFragment(getSupportFragmentManager(), contactsFragment);
        }
    }

    @Override
    public void openOrderConfirmationFragment(OrderModel order) {
        // A new confirmation fragment for each order.
        OrderConfirmationFragment orderConfirmationFragment = new OrderConfirmationFragment();
        orderConfirmationFragment.setOrder(order);
        orderConfirmationFragment.setCommunicateFromOrderConfirmationFragment(this);
        FragmentTransactionsHelper.replaceWithOrderConfirmationFragment(getSupportFragmentManager(), orderConfirmationFragment);
    }

    @Override
    public void goToShopsFragment() {
        FragmentTransactionsHelper.replaceWithCheckoutChooserFragment(getSupportFragmentManager(), checkoutChooserFragment);
    }

    @Override
    public void placeOrderFromShop(OrderModel order) {
        // The string literal is the receiver, so a null payment method goes to completeOrder
        // without a null check.
        if ("google_pay_upi".equals(order.getPayment_method())) {
            // completed only by a success answer of the pay app (request PayHelper.UPI_REQUEST_CODE_CHECKOUT_PAY)
            pendingPayOrder = order;
            PayHelper.checkoutPayHelper(this, order);
        } else {
            completeOrder(order);
        }
    }

    private void completeOrder(OrderModel order) {
        // The status is set first, then the order in slot 0 is saved, then the success event is
        // logged.
        ordersViewModel.changeOrderStatus(order, "complete");
        ordersViewModel.saveOrderToDb(order, 0);
        AnalyticsHelper.checkoutSuccess(order);
        try {
            // If WhatsApp cannot be opened, a toast is shown, and the cart still comes back.
            MsgHelper.sendIdToWhatsApp(order.getOrder_sent_to_phone(), this, order.getId(), order.getTotal(), false);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to open WhatsApp", Toast.LENGTH_LONG).show();
        }
        displayCartFragment();
    }

    // Example: RESULT_OK with a response of "txnId=1&Status=SUCCESS" is lowercased and matches.
    // RESULT_CANCELED, or no "response" extra, gives false.
    private boolean isUpiSuccess(int resultCode, Intent data) {
        String response = data != null ? data.getStringExtra("response") : null;
        return resultCode == RESULT_OK && response != null && response.toLowerCase().contains("status=success");
    }

    @Override
    public void sendOrderToContact(String phoneNumberOfContact, String nameOfContact, OrderModel order) {
        // The arguments are stored before the permission check, so a grant can rerun this method
        // with them. That rerun checks the permission again.
        pendingPhone = phoneNumberOfContact;
        pendingName = nameOfContact;
        pendingOrder = order;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionsHelper.requestWriteToStoragePermission(this, this, PermissionsHelper.REQUEST_WRITE_EXTERNAL_STORAGE_WHATSAPP);
            return;
        }
        // The PDF includes the cart's bill bitmaps. It is kept in pendingPdf for the contact-add
        // result.
        pendingPdf = MsgHelper.convertOrderToPdf(order, this, nameOfContact, cartFragment.billImageBitmaps);
        MsgHelper.sendMsgToWhatsApp(phoneNumberOfContact, nameOfContact, pendingPdf, this, order.getId(), order.getTotal(), getContentResolver());
    }

    // ---- orders ----

    @Override
    public void openRecentOrders() {
        // The same orders screen as page 3, but with true as the last flag.
        FragmentTransactionsHelper.replaceWithOrdersFragment(getSupportFragmentManager(), this, this, true);
    }

    @Override
    public void openOrderDetailsFragment(OrderModel order) {
        FragmentTransactionsHelper.replaceWithOrderDetailsFragment(getSupportFragmentManager(), order);
    }

    @Override
    public void setSelectedOrder(OrderModel order, boolean to_show_customer_orders) {
        // the cart first, then the selected order in it
        displayCartFragment();
        // Slot 0 is filled with the selected order after the cart is on screen.
        ordersViewModel.getOrderById(order.getId(), 0, false, false);
    }

    @Override
    public void clearOrderAndSetSelectedOrder(OrderModel order, boolean to_show_customer_orders) {
        // Slot 0 is emptied before the selected order is loaded into it.
        ordersViewModel.clearOrder(0);
        setSelectedOrder(order, to_show_customer_orders);
    }

    // ---- referral share and explainer video ----

    public void shareHelper() {
        // Public and not part of any interface. The shared text is the fixed sentence, the user's
        // referral code and the store link for this package name.
        AnalyticsHelper.logShareButtonClick();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "இந்த ஆப்பில் மளிகை ஆர்டர் செய்யுங்கள். Referral Code - "
                + GlobalData.getInstance().getUser().getMy_referral_code()
                + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(share, "Share"));
    }

    @Override
    public void openExplainerVideo() {
        // Each early exit leads back here. A storage grant comes back through
        // REQUEST_WRITE_EXTERNAL_STORAGE_DEMO_VIDEO and calls this method again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionsHelper.requestWriteToStoragePermission(this, this, PermissionsHelper.REQUEST_WRITE_EXTERNAL_STORAGE_DEMO_VIDEO);
            return;
        }
        String userType = GlobalData.getInstance().getUser().getUser_type();
        if (DownloadHelpers.doesDemoVideoExist(userType)) {
            playDemoVideo(userType);
            return;
        }
        Task<?> download = DownloadHelpers.downloadDemoVideoFromStorage(userType);
        // A null download task ends the method with no message and no progress bar.
        if (download != null) {
            main_page_progress_bar.setVisibility(View.VISIBLE);
            // The progress bar is hidden on both success and failure before the result is handled.
            download.addOnCompleteListener(task -> {
                main_page_progress_bar.setVisibility(View.INVISIBLE);
                if (task.isSuccessful()) {
                    playDemoVideo(userType);
                } else {
                    Toast.makeText(this, "Unable to download the video", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void playDemoVideo(String userType) {
        // The file name depends on the user type: "retailer" gets the retailer video and any other
        // type gets the customer one. It sits in the public Documents folder.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                userType.equals("retailer") ? "retailer_demo_video_1.mp4" : "customer_demo_video_4.mp4");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority packageName + ".provider" has to match a FileProvider entry in the
        // manifest, and the read grant lets the viewer app open the content URI.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", video), "video/mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    // ---- bill images ----

    private void captureBillImage() {
        // The camera permission is asked first, then storage. Each grant code calls this method
        // again through onRequestPermissionsResult, so the capture intent starts only once both
        // are granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionsHelper.requestCameraPermission(this, this, PermissionsHelper.REQUEST_CAMERA_BILL_CAPTURE);
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionsHelper.requestWriteToStoragePermission(this, this, PermissionsHelper.REQUEST_STORAGE_FOR_IMAGE_CAPTURE);
        } else {
            BillImageHelper.imageCaptureIntent(this);
        }
    }

    private void uploadBillImage(Bitmap bitmap, boolean fromCamera) {
        // A null bitmap comes from a failed decode of the camera file or gallery stream; a toast
        // is shown and nothing is uploaded.
        if (bitmap == null) {
            Toast.makeText(this, "Cannot read the image", Toast.LENGTH_LONG).show();
            return;
        }
        // Checked for null because the cart's view may not exist when this runs.
        if (cartFragment.image_saving_progress_bar != null) {
            cartFragment.image_saving_progress_bar.setVisibility(View.VISIBLE);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 80, stored under billImages with a unique name, so uploads never
        // overwrite one another.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        StorageReference ref = FirestoreInstanceForUse.getInstance().getStorageRef().child("/billImages/" + MiscHelper.uniqueId() + ".jpg");
        // The upload task is chained to the download-URL request, so the listener receives the URL
        // task's result.
        ref.putBytes(bytes.toByteArray()).continueWithTask(task -> ref.getDownloadUrl()).addOnCompleteListener(task -> {
            if (cartFragment.image_saving_progress_bar != null) {
                cartFragment.image_saving_progress_bar.setVisibility(View.INVISIBLE);
            }
            if (cartFragment.billPhotoDialog != null) {
                cartFragment.billPhotoDialog.dismiss();
            }
            if (task.isSuccessful()) {
                String url = task.getResult().toString();
                // the bitmap goes first, so the cart does not download what it already holds
                cartFragment.billImageBitmaps.add(bitmap);
                // The URL is added to the order in slot 0.
                ordersViewModel.addBillImage(url, 0);
                if (fromCamera) {
                    AnalyticsHelper.imageUploadedFromCamera(url);
                } else {
                    AnalyticsHelper.imageUploadedFromGallery(url);
                }
            } else {
                Toast.makeText(this, "Image upload failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    // ---- results of started activities and of permission requests ----

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CartFragment.REQUEST_IMAGE_CAPTURE) {
            // The camera writes into BillImageHelper.billPhotoFile, which is decoded from its
            // path. A cancelled capture or a missing file does nothing.
            if (resultCode == RESULT_OK && BillImageHelper.billPhotoFile != null) {
                uploadBillImage(BitmapFactory.decodeFile(BillImageHelper.billPhotoFile.getAbsolutePath()), true);
            }
        } else if (requestCode == CartFragment.REQUEST_GALLERY_IMAGE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                try {
                    // decodeStream gives null for content that is not an image, which
                    // uploadBillImage turns into a toast. An error while opening the stream shows
                    // the same message.
                    uploadBillImage(BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData())), false);
                } catch (Exception e) {
                    Toast.makeText(this, "Cannot read the image", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == MsgHelper.CONTACT_ADD_REQUEST_CODE) {
            // the contact is in place now; the order goes on to WhatsApp
            MsgHelper.sendMsgToWhatsApp(pendingPhone, pendingName, pendingPdf, this, pendingOrder.getId(), pendingOrder.getTotal(), getContentResolver());
        } else if (requestCode == MsgHelper.WHATSAPP_ACTIVITY_REQUEST_CODE) {
            // Coming back from WhatsApp always returns to the cart.
            displayCartFragment();
        } else if (requestCode == PayHelper.UPI_REQUEST_CODE_CHECKOUT_PAY) {
            if (isUpiSuccess(resultCode, data)) {
                // Only a confirmed success marks the order paid and completes it. Otherwise the
                // failure is logged and the order stays as it was.
                pendingPayOrder.setPayment_status("paid");
                completeOrder(pendingPayOrder);
            } else {
                AnalyticsHelper.paymentFailed(pendingPayOrder);
                Toast.makeText(this, "Payment failed", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PayHelper.UPI_REQUEST_CODE) {
            // A payment started from a link only gets a toast; no order is changed.
            Toast.makeText(this, isUpiSuccess(resultCode, data) ? "Payment successful" : "Payment failed", Toast.LENGTH_LONG).show();
        } else if (requestCode == PermissionsHelper.VOICE_REQUEST_CODE) {
            ArrayList<String> results = data != null ? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
            if (resultCode == RESULT_OK && results != null && !results.isEmpty()) {
                // Voice results go to the same suggestions-and-search path as handwriting, with
                // from_voice true.
                showSuggestionsAndSearch(results, true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. A denial, or an empty result from a cancelled
        // request, drops the waiting action.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == BarcodeScanFragment.REQUEST_CODE_PERMISSIONS) {
            barcodeScanFragment.imagePreviewAndAnalysis();
        } else if (requestCode == PermissionsHelper.REQUEST_CAMERA_BILL_CAPTURE || requestCode == PermissionsHelper.REQUEST_STORAGE_FOR_IMAGE_CAPTURE) {
            captureBillImage();
        } else if (requestCode == PermissionsHelper.REQUEST_STORAGE_FOR_IMAGE_GALLERY) {
            // With storage granted, the gallery pick starts, and its result comes back as
            // REQUEST_GALLERY_IMAGE.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CartFragment.REQUEST_GALLERY_IMAGE);
        } else if (requestCode == PermissionsHelper.REQUEST_WRITE_EXTERNAL_STORAGE_ADDRESS) {
            hwCanvasFragment.saveAddress();
        } else if (requestCode == PermissionsHelper.REQUEST_WRITE_EXTERNAL_STORAGE_DEMO_VIDEO) {
            openExplainerVideo();
        } else if (requestCode == PermissionsHelper.REQUEST_WRITE_EXTERNAL_STORAGE_WHATSAPP
                || requestCode == MsgHelper.REQUEST_READ_CONTACT_FROM_SEND_MSG || requestCode == MsgHelper.REQUEST_WRITE_CONTACT_FROM_SEND_MSG) {
            // The three codes rerun the send with the stored phone, name and order.
            sendOrderToContact(pendingPhone, pendingName, pendingOrder);
        } else if (requestCode == PermissionsHelper.REQUEST_READ_CONTACTS) {
            ContactsViewModel contactsViewModel = new ViewModelProvider(this).get(ContactsViewModel.class);
            // Reading every contact through the content resolver runs on a new thread, off the
            // main thread. The list is stored in GlobalData and in the view model.
            new Thread(() -> {
                List<ContactModel> contacts = MsgHelper.getAllContacts(getContentResolver());
                GlobalData.getInstance().setContacts(contacts);
                contactsViewModel.setContacts(contacts);
            }).start();
        } else if (requestCode == PermissionsHelper.REQUEST_ACCESS_FINE_LOCATION) {
            // Now that the permission is granted, the location read is tried again.
            setUserLocation();
        }
    }
}
