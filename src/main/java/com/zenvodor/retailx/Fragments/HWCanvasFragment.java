/*
 * Hosts a handwriting canvas and turns its recognition results into product searches, custom
 * products, line-item descriptions or a saved handwritten address. The canvas and this fragment
 * share an activity-scoped HandwritingSearchViewModel, and each suggestion list it publishes
 * reaches the observer set up in onViewCreated, which routes it by the current mode. Most actions
 * are reported to the host through the callback interface set with setSearchResultsInterface, and
 * each call is skipped while it is null. The host switches modes with toggleCustomProductAddMode
 * and onAddressWindowToggle, which use the views and canvas, so they need onCreateView and
 * onViewCreated to have run first.
 */
package com.zenvodor.retailx.Fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Helpers.PermissionsHelper;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;
import com.zenvodor.retailx.ViewModels.HandwritingSearchViewModel;
import com.zenvodor.retailx.Views.HandwritingCanvas;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Registered as the canvas's touch listener, so the canvas calls onCanvasTouch and newHWaddrAdded
 * back on this fragment.
 */
public class HWCanvasFragment extends Fragment implements HandwritingCanvas.OnHandwritingCanvasTouch {
    private HandwritingCanvas hwCanvas;
    /**
     * Activity-scoped, and the same instance is passed into the canvas constructor, so the canvas
     * and the observer below share one suggestions source.
     */
    private HandwritingSearchViewModel HWModel;
    private View rootView;
    /**
     * Holds "search", "custom_product_add" or "line_item_desc"; the observer and the add button
     * branch on it, and any value other than the first two is treated like search.
     */
    private String mode = "search";
    /**
     * Line-item index passed back to the host with descriptions and on close; it stays -1 until
     * toggleCustomProductAddMode is called with status true.
     */
    private int position = -1;
    private ImageButton clear_canvas_button;
    private ImageButton clear_canvas_button_custom_add;
    private ImageButton undo_canvas_button;
    private ImageButton voice_search;
    private TextView product_custom_add_text_view;
    private TextView help_text_search;
    private Button add_product_custom_add;
    private Button add_product_custom_close;
    /**
     * While true, recognition results are ignored and the clear button resets the address preview
     * instead of showing the cart.
     */
    private boolean address_field_open = false;
    private Button close_address_window;
    private Button save_address;
    private ImageView show_address_img;
    private ProgressBar image_loading_progress_bar;
    private AllProductsViewModel allProductsViewModel;
    /**
     * Kept in fields so that onDestroyView can remove exactly this observer from exactly this
     * LiveData.
     */
    private Observer<List<String>> handwritingSuggestionsObserver;
    private LiveData<List<String>> hwLiveData;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.hw_canvas_fragment, container, false);
        clear_canvas_button = rootView.findViewById(R.id.clear_canvas_button);

        clear_canvas_button_custom_add = rootView.findViewById(R.id.clear_canvas_button_custom_add);
        // The view starts in search layout: every custom-add and address control is hidden until a
        // mode switch shows it.
        clear_canvas_button_custom_add.setVisibility(View.INVISIBLE);

        undo_canvas_button = rootView.findViewById(R.id.undo_canvas_button);
        add_product_custom_add = rootView.findViewById(R.id.add_product_custom_add);
        add_product_custom_close = rootView.findViewById(R.id.add_product_custom_close);
        voice_search = rootView.findViewById(R.id.open_voice_input);

        close_address_window = rootView.findViewById(R.id.close_address_window);
        close_address_window.setVisibility(View.INVISIBLE);

        save_address = rootView.findViewById(R.id.save_address);
        save_address.setVisibility(View.INVISIBLE);
        add_product_custom_add.setVisibility(View.INVISIBLE);
        // Stays disabled until a recognition result fills the text view, so an empty product or
        // description cannot be added.
        add_product_custom_add.setEnabled(false);

        add_product_custom_close.setVisibility(View.INVISIBLE);

        product_custom_add_text_view = rootView.findViewById(R.id.product_custom_add_text_view);

        // getArguments() must be non-null here or this line throws; a missing "first_load" key
        // reads as false and hides the help text.
        Boolean help_text_first = this.getArguments().getBoolean("first_load");

        help_text_search = rootView.findViewById(R.id.help_text_search);
        if (!help_text_first) {
            help_text_search.setVisibility(View.INVISIBLE);
        }

        product_custom_add_text_view.setVisibility(View.INVISIBLE);
        show_address_img = rootView.findViewById(R.id.show_address_img);
        // A transparent colour resource is the way this class empties the address preview; the
        // same pair of calls recurs wherever the preview is reset.
        show_address_img.setImageResource(android.R.color.transparent);
        show_address_img.setVisibility(View.INVISIBLE);

        image_loading_progress_bar = rootView.findViewById(R.id.image_loading_progress_bar);
        image_loading_progress_bar.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the HandwritingSearchViewModel
        HWModel = new ViewModelProvider(getActivity()).get(HandwritingSearchViewModel.class);
        // Taken once per view; onDestroyView removes the observer from this same object.
        hwLiveData = HWModel.getHandwritingSuggestions();
        allProductsViewModel = new ViewModelProvider(getActivity()).get(AllProductsViewModel.class);

        // Only the first suggestion counts in the custom-add and description modes, while search
        // mode forwards the whole list to the host.
        handwritingSuggestionsObserver = new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                try {
                    // a lone punctuation mark is treated as noise and wipes the canvas
                    String [] symbols = {".", ",", "\'", "_", "-", "\'", "\"", ":", "ஃ", "/", "\\", "|", "`", "~", "^"};
                    // A null or empty list skips the symbol check but then fails at strings.get(0)
                    // below; the catch at the end logs that and nothing else happens.
                    if (strings!=null) {
                        if (!strings.isEmpty()) {
                            for (int k = 0; k < symbols.length; k++) {
                                if (strings.get(0).equals(symbols[k])) {
                                    // Both the drawn pixels and the ink stack are reset, so the
                                    // stray mark cannot be brought back by undo.
                                    hwCanvas.clearCanvas();
                                    hwCanvas.clearInkStack();
                                    return;
                                }
                            }
                        }
                    }
                    // While the address window is open the canvas is only a drawing surface, so
                    // suggestions are dropped here.
                    if (!address_field_open) {
                        if (mode.equals("custom_product_add")) {
                            product_custom_add_text_view.setText(strings.get(0));
                            add_product_custom_add.setEnabled(true);
                        } else if (mode.equals("line_item_desc")) {
                            // The prefix contains a hyphen, which the add button relies on when it
                            // splits the text back into the bare description.
                            product_custom_add_text_view.setText("கூடுதல் விவரங்கள் - " + strings.get(0));
                            add_product_custom_add.setEnabled(true);
                        } else if (getSearchResultsFromHWfragmentInterface != null) {
                            getSearchResultsFromHWfragmentInterface.getSearchResultsFromHWfragment(strings, mode);
                        }
                    }
                } catch (Exception e) {
                    Log.d("hw_obs",e.toString());
                }
            }
        };
        // Observed with the activity as lifecycle owner, so the observer would outlive this view;
        // that is why onDestroyView removes it by hand.
        hwLiveData.observe(getActivity(), handwritingSuggestionsObserver);

        // Create the HandwritingCanvas view
        hwCanvas = new HandwritingCanvas(getActivity(), null, HWModel);
        hwCanvas.setOnHandwritingCanvasTouch(this);

        // Add the HandwritingCanvas view to the hw_canvas_fragment layout
        LinearLayout layout = view.findViewById(R.id.layout_for_canvas);
        // The canvas is built in code and added to the layout's container, not declared in XML.
        layout.addView(hwCanvas);
        hwCanvas.setId(1001);

        // Clear the canvas when the clear_canvas_button is clicked
        clear_canvas_button.setOnClickListener(view1 -> {
            // clear_canvas shows the cart (or resets the address preview), and the ink stack is
            // then emptied so undo cannot restore the cleared drawing.
            clear_canvas();
            hwCanvas.clearInkStack();

            // Resets the search index shared through GlobalData to 0.
            GlobalData.getInstance().setSearch_idx(0);
        });

        clear_canvas_button_custom_add.setOnClickListener(view1 -> {
            clear_canvas_custom_add();
        });

        // undo the canvas when the undo_canvas_button is clicked
        undo_canvas_button.setOnClickListener(view1 -> {
           // A status of 0 is handled as a full clear, and outside search mode the custom-add
           // prompt and disabled add button are restored too.
           int status = hwCanvas.undoAndSetPixelsFromInkStack();
           if (status==0) {
               clear_canvas();
               if (!mode.equals("search")) {
                   clear_canvas_custom_add();
               }
           }
        });

        // Start a voice search when the voice_search is clicked
        voice_search.setOnClickListener(view1 -> {
            if (getSearchResultsFromHWfragmentInterface!=null) {
                getSearchResultsFromHWfragmentInterface.doVoiceSearch("search");
            }
        });

        // Leave custom add mode when add_product_custom_close is clicked
        add_product_custom_close.setOnClickListener(view1 -> {
            // The ink stack is emptied before the host is asked to leave the current mode, passing
            // back the mode and position it was opened with.
            hwCanvas.clearInkStack();
            if (getSearchResultsFromHWfragmentInterface!=null) {
                getSearchResultsFromHWfragmentInterface.customProductAdd(false, mode, position);
            }
        });

        // The custom_product_add branch builds and saves a new product, and any other mode sends
        // the recognized text as a line-item description; both then clear the canvas and ask the
        // host to leave the mode.
        add_product_custom_add.setOnClickListener(view1 -> {
            hwCanvas.clearInkStack();
            if (mode.equals("custom_product_add")) {
                ProductModel productModel = new ProductModel();
                // Three separate uniqueId calls give the product id, the barcode id and the shop
                // item id; the barcode id is what links the variant, the product's barcode_ids
                // list and the shop item.
                productModel.setId(MiscHelper.uniqueId());
                productModel.setProduct_full_name_tamil(product_custom_add_text_view.getText().toString());
                // The recognized text becomes the Tamil name, the variant is one "pc" of size "1",
                // and every price starts at 0.
                productModel.setIs_available_in_universal_search(0);
                //only 1 barcode_id
                VariantModel variantModel=new VariantModel();
                variantModel.setBarcode_id(MiscHelper.uniqueId());
                ArrayList<String> barcode_ids=new ArrayList<>();
                barcode_ids.add(variantModel.getBarcode_id());
                productModel.setBarcode_ids(barcode_ids);
                variantModel.setMrp(0);
                variantModel.setUnit("pc");
                variantModel.setSize("1");
                ShopItemModel shopItemModel=new ShopItemModel();
                shopItemModel.setId(MiscHelper.uniqueId());
                shopItemModel.setShop_id(GlobalData.getInstance().getShop_id());
                shopItemModel.setSale_price(0);
                shopItemModel.setWholesale_price1(0);
                shopItemModel.setWholesale_price2(0);
                shopItemModel.setBarcode_id(variantModel.getBarcode_id());
                ArrayList<ShopItemModel> shop_items=new ArrayList<>();
                shop_items.add(shopItemModel);
                ArrayList<VariantModel> v_list=new ArrayList<>();
                v_list.add(variantModel);

                variantModel.setTotal_name_tamil(product_custom_add_text_view.getText().toString());
                variantModel.setTotal_name(product_custom_add_text_view.getText().toString());

                productModel.setVariants(v_list);
                // The shop item is saved only after the product save reports success; both results
                // are only logged, and a failed product save stops the chain with no shop item
                // saved.
                allProductsViewModel.createOrUpdateProduct(productModel).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d("product_create_debug","pr "+task.isSuccessful());
                        if (task.isSuccessful()) {
                            allProductsViewModel.createOrUpdateShopItem(shopItemModel).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Log.d("product_create_debug","si "+task.isSuccessful());
                                }
                            });
                        }
                    }
                });
                // Attached after the save is started, so the model passed to the cart below
                // carries the shop item inside its variant.
                variantModel.setShop_items(shop_items);

                if (getSearchResultsFromHWfragmentInterface!=null) {
                    // The product goes to the cart with quantity 1 right away, without waiting for
                    // either save to finish.
                    getSearchResultsFromHWfragmentInterface.addCustomCreatedProductToCart(productModel,1);
                }
            } else {
                if (getSearchResultsFromHWfragmentInterface!=null) {
                    // split with limit 2 cuts only at the first hyphen, so "prefix - a-b" yields "
                    // a-b" at index 1, keeping the description's own hyphens and a leading space;
                    // the text must hold a hyphen, which the prefixed text set by the observer or
                    // setDescription does.
                    getSearchResultsFromHWfragmentInterface.addDescriptionToLineItem(product_custom_add_text_view.getText().toString().split("-", 2)[1],position);
                }
            }
            // Runs for both branches, after the product or description has been handed to the
            // host.
            hwCanvas.clearCanvas();
            if (getSearchResultsFromHWfragmentInterface!=null) {
                getSearchResultsFromHWfragmentInterface.customProductAdd(false, mode, position);
            }
            product_custom_add_text_view.setText("கீழே பொருளை எழுதுங்கள்");
        });

        close_address_window.setOnClickListener(view1 -> {
            if (getSearchResultsFromHWfragmentInterface!=null) {
                getSearchResultsFromHWfragmentInterface.closeHandwritingAddressAdd();
            }
        });

        save_address.setOnClickListener(view1 -> {
            // Without write permission, only a request with REQUEST_WRITE_EXTERNAL_STORAGE_ADDRESS
            // is made here, and the address is not saved. The save has to be started again from
            // the permission result, for example by calling saveAddress.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Without write permission only the request is made and nothing is saved; the save
                // has to be started again from the permission result.
                PermissionsHelper.requestWriteToStoragePermission(getActivity(), getContext(), PermissionsHelper.REQUEST_WRITE_EXTERNAL_STORAGE_ADDRESS);
            } else {
                saveAddress();
            }
        });
    }

    /**
     * Flips between the address window and the normal canvas; each branch sets the same set of
     * controls to opposite states.
     */
    public void onAddressWindowToggle() {
        hwCanvas.clearInkStack();
        help_text_search.setVisibility(View.INVISIBLE);
        if (address_field_open) {
            close_address_window.setVisibility(View.INVISIBLE);
            address_field_open = false;
            if (getSearchResultsFromHWfragmentInterface!=null) {
                getSearchResultsFromHWfragmentInterface.openAddressWindow(false);
            }
            product_custom_add_text_view.setText("");
            product_custom_add_text_view.setVisibility(View.INVISIBLE);
            save_address.setVisibility(View.INVISIBLE);
            voice_search.setVisibility(View.VISIBLE);
            // Recognition is switched back on so the canvas produces search suggestions again.
            hwCanvas.setTo_recognize(true);
            hwCanvas.clearCanvas();
            show_address_img.setImageResource(android.R.color.transparent);
            show_address_img.setVisibility(View.INVISIBLE);
            // The button is re-enabled while hidden; opening the window disables it again until
            // the canvas is touched.
            save_address.setEnabled(true);
            image_loading_progress_bar.setVisibility(View.INVISIBLE);
        } else {
            close_address_window.setVisibility(View.VISIBLE);
            address_field_open = true;
            if (getSearchResultsFromHWfragmentInterface!=null) {
                getSearchResultsFromHWfragmentInterface.openAddressWindow(true);
            }
            product_custom_add_text_view.setText("கீழே உங்கள் பெயர் மற்றும் அட்ரஸ் எழுதுங்கள்");
            product_custom_add_text_view.setVisibility(View.VISIBLE);
            save_address.setVisibility(View.VISIBLE);
            // Disabled until onCanvasTouch fires, so an empty canvas cannot be saved as an
            // address.
            save_address.setEnabled(false);
            voice_search.setVisibility(View.INVISIBLE);
            // With recognition off, strokes drawn for the address are not sent for matching.
            hwCanvas.setTo_recognize(false);
        }
    }

    /**
     * The ink stack is left alone here; callers that also need it empty call clearInkStack
     * themselves.
     */
    private void clear_canvas() {
        hwCanvas.clearCanvas();
        if (!address_field_open) {
            if (getSearchResultsFromHWfragmentInterface!=null) {
                getSearchResultsFromHWfragmentInterface.displayCartFragment();
            }
        } else {
            show_address_img.setImageResource(android.R.color.transparent);
            show_address_img.setVisibility(View.INVISIBLE);
            image_loading_progress_bar.setVisibility(View.INVISIBLE);
            save_address.setEnabled(false);
        }
    }

    /**
     * Restores the mode's prompt and disables the add button, so a new result has to arrive before
     * adding.
     */
    private void clear_canvas_custom_add() {
        hwCanvas.clearInkStack();
        hwCanvas.clearCanvas();
        setHelpText(mode);
        add_product_custom_add.setEnabled(false);
    }

    /**
     * Called from the save button when permission is granted, and can be called again after a
     * permission result; it closes the address window the same way as onAddressWindowToggle's
     * close branch.
     */
    public void saveAddress() {
        hwCanvas.clearInkStack();
        // The loading flag is set before saveCanvasAddress starts, and saveCanvasAddress runs
        // before the canvas is cleared further down.
        GlobalData.getInstance().setIs_address_image_loading(true);
        hwCanvas.saveCanvasAddress();
        close_address_window.setVisibility(View.INVISIBLE);
        address_field_open = false;
        if (getSearchResultsFromHWfragmentInterface!=null) {
            getSearchResultsFromHWfragmentInterface.openAddressWindow(false);
        }
        product_custom_add_text_view.setText("");
        product_custom_add_text_view.setVisibility(View.INVISIBLE);
        save_address.setVisibility(View.INVISIBLE);
        voice_search.setVisibility(View.VISIBLE);
        hwCanvas.setTo_recognize(true);
        hwCanvas.clearCanvas();
        show_address_img.setImageResource(android.R.color.transparent);
        show_address_img.setVisibility(View.INVISIBLE);
    }

    /**
     * In any mode other than custom_product_add, the search help text is also hidden and the
     * description prompt is shown.
     */
    public void setHelpText(String mode) {
        if (mode.equals("custom_product_add")) {
            product_custom_add_text_view.setText("கீலே பொருளை எழுதுங்கள்");
        } else {
            help_text_search.setVisibility(View.INVISIBLE);
            product_custom_add_text_view.setText("பொருள் பற்றிய கூடுதல் விவரங்களை உள்ளிடவும்");
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                product_custom_add_text_view.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                // Text shrinks or grows in 1 sp steps between 8 sp and 130 sp to fit the view;
                // this API needs Android O or later, hence the version check.
                product_custom_add_text_view.setAutoSizeTextTypeUniformWithConfiguration(
                        8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
            }
        } catch (Exception e) {
            Log.d("resize", e.toString());
        }
    }

    /**
     * Uses the same hyphenated prefix as the observer, so the add button can split it back out.
     */
    public void setDescription(String desc) {
        product_custom_add_text_view.setText("கூடுதல் விவரங்கள் - " + desc);
    }

    /**
     * Every event the fragment cannot handle by itself goes to the host through these methods.
     */
    public interface getSearchResultsFromHWfragmentInterface{
        void getSearchResultsFromHWfragment(List<String> strings, String mode);
        void newHWaddrAdded(boolean status);
        void doVoiceSearch(String mode);
        void closeHandwritingAddressAdd();
        void customProductAdd(boolean status, String mode, int position);
        void displayCartFragment();
        void openAddressWindow(boolean status);
        void addCustomCreatedProductToCart(ProductModel productModel, int qty);
        void addDescriptionToLineItem(String description, int position);
    }
    /**
     * Set by the host; while it is null, every callback in this class is skipped.
     */
    private getSearchResultsFromHWfragmentInterface getSearchResultsFromHWfragmentInterface;

    public void setSearchResultsInterface(getSearchResultsFromHWfragmentInterface getSearchResultsFromHWfragmentInterface) {
        this.getSearchResultsFromHWfragmentInterface=getSearchResultsFromHWfragmentInterface;
    }

    /**
     * status true stores the mode and position and shows the custom-add controls; status false
     * returns to search mode and clears the canvas.
     */
    public void toggleCustomProductAddMode(boolean status, String mode, int position) {
        // A failure clearing the ink stack is only logged, and the layout switch still runs.
        try {
            hwCanvas.clearInkStack();
        } catch (Exception e) {
            Log.d("clear_ink_stack", e.toString());
        }
        if (status) {
            this.mode = mode;
            this.position=position;
            voice_search.setVisibility(View.INVISIBLE);
            clear_canvas_button.setVisibility(View.INVISIBLE);
            clear_canvas_button_custom_add.setVisibility(View.VISIBLE);
            add_product_custom_add.setVisibility(View.VISIBLE);
            add_product_custom_close.setVisibility(View.VISIBLE);
            product_custom_add_text_view.setVisibility(View.VISIBLE);
            add_product_custom_add.setEnabled(false);
            close_address_window.setVisibility(View.INVISIBLE);
            setHelpText(mode);
            if (mode.equals("custom_product_add")) {
                // Only the custom product mode shows a guidance line above the canvas; the
                // description mode hides it.
                help_text_search.setText("சர்ச் செய்தால் வராத பொருட்களை இங்கு முழுமையாக எழுதுங்கள்");
                help_text_search.setVisibility(View.VISIBLE);
            } else {
                help_text_search.setVisibility(View.INVISIBLE);
            }
        } else {
            // position is left as it was; only status true overwrites it.
            this.mode = "search";
            voice_search.setVisibility(View.VISIBLE);
            clear_canvas_button.setVisibility(View.VISIBLE);
            clear_canvas_button_custom_add.setVisibility(View.INVISIBLE);
            add_product_custom_add.setVisibility(View.INVISIBLE);
            add_product_custom_close.setVisibility(View.INVISIBLE);
            product_custom_add_text_view.setVisibility(View.INVISIBLE);
            product_custom_add_text_view.setText("");
            close_address_window.setVisibility(View.INVISIBLE);
            hwCanvas.clearCanvas();
            help_text_search.setText("இங்கு பொருளின் பெயரை எழுதுங்கள்");
            // The default search help text is restored but kept hidden.
            help_text_search.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void newHWaddrAdded() {
        if (getSearchResultsFromHWfragmentInterface!=null) {
            getSearchResultsFromHWfragmentInterface.newHWaddrAdded(false);
        }
    }

    @Override
    public void onCanvasTouch() {
        save_address.setEnabled(true);
        show_address_img.setImageResource(android.R.color.transparent);
        show_address_img.setVisibility(View.INVISIBLE);
        help_text_search.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Removed by hand because the observer is bound to the activity; the shared model's
        // suggestions and the canvas are then cleared so a recreated view starts empty.
        hwLiveData.removeObserver(handwritingSuggestionsObserver);
        HWModel.clearSuggestions();
        hwCanvas.clearCanvas();
    }
}
