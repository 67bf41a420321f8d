/*
 * Tests that AllProductsViewModel loads product documents written to Firestore into its lookups.
 * Each test writes its documents, then `loaded()` starts the universal product listener and polls
 * the main looper until GlobalData's loaded flag is set and the all-products LiveData holds a
 * list. Lookups go through `getProductDetailsById` and `getProductsByCategoryName`. GlobalData and
 * FirestoreInstanceForUse are singletons that outlive a test, so `reset()` removes leftover
 * listener registrations and clears the user and loaded flags before each test. Shop item updates
 * need the universal load first and are started and awaited separately.
 */
package com.zenvodor.retailx.Repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;
import com.zenvodor.retailx.Models.CategoryModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ProductsRepositoryTest {
    /**
     * Each test writes its documents through this instance before calling `loaded()`, so the
     * listener started there reads them.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Holds the user, shop id and loaded flags that the view model's loading depends on; being a
     * singleton, it keeps values across tests unless `reset()` clears them.
     */
    private final GlobalData global = GlobalData.getInstance();

    @Before
    public void reset() {
        // listeners of an earlier test's repository would reload into the shared flags
        FirestoreInstanceForUse shared = FirestoreInstanceForUse.getInstance();
        if (shared.getUniversalProductsRegistration() != null)
            shared.getUniversalProductsRegistration().remove();
        if (shared.getShopItemUpdatesRegistration() != null)
            shared.getShopItemUpdatesRegistration().remove();
        // The flags go back to false so `until` waits for this test's load, not a true left by an
        // earlier test. With no user, products come from the "products" collection; the retailer
        // test sets its own user to switch to "wholesale_products".
        global.setUser(null);
        global.setUniversal_products_loaded(false);
        global.setLocal_products_loaded(false);
        global.setShop_items_loaded(false);
    }

    /**
     * Polls up to 300 rounds of idling the main looper and sleeping 20 ms, so about 6 seconds
     * before giving up. The sleep gives other threads time to post back, and the last idle runs
     * anything posted during the final sleep. A condition still false then fails the test through
     * `assertTrue`.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds a barcoded product shown in universal search, with one category named `category`, one
     * variant per barcode and `barcode_ids` in the same order. For example, ("c-soap", cat,
     * "c-111", "c-112") gives two variants whose barcodes are c-111 and c-112.
     */
    static ProductModel product(String id, String category, String... barcodes) {
        ProductModel product = new ProductModel();
        product.setId(id);
        product.setProduct_type("barcoded");
        product.setIs_available_in_universal_search(1);
        CategoryModel cat = new CategoryModel();
        cat.setCategory_name_tamil(category);
        product.setCategories(new ArrayList<>(Arrays.asList(cat)));
        ArrayList<VariantModel> variants = new ArrayList<>();
        for (String barcode : barcodes) {
            VariantModel variant = new VariantModel();
            variant.setBarcode_id(barcode);
            variants.add(variant);
        }
        product.setVariants(variants);
        product.setBarcode_ids(new ArrayList<>(Arrays.asList(barcodes)));
        return product;
    }

    /**
     * A fresh view model per test, ready once both the loaded flag and the all-products list are
     * set; waiting on the flag alone could read the LiveData before its value is posted.
     */
    private AllProductsViewModel loaded() throws InterruptedException {
        AllProductsViewModel vm = new AllProductsViewModel();
        vm.listenToUniversalProductUpdates();
        until(() -> global.isUniversal_products_loaded() && vm.getAllProducts().getValue() != null);
        return vm;
    }

    /**
     * Takes the first entry of the lookup's list. For a barcode that was hidden or never loaded,
     * the tests expect a null entry here rather than an exception, so the list is not empty in
     * that case.
     */
    private static ProductModel byBarcode(AllProductsViewModel vm, String barcode) {
        return vm.getProductDetailsById(barcode).getValue().get(0);
    }

    private static List<String> ids(List<ProductModel> products) {
        List<String> ids = new ArrayList<>();
        for (ProductModel product : products)
            ids.add(product.getId());
        return ids;
    }

    @Test
    public void productsLoadIntoTheMapsWithoutHiddenOnesAndNblIsBuiltFieldByField() throws Exception {
        // The soap's second variant is hidden: the loaded product keeps only c-111, and its list
        // has one variant.
        ProductModel soap = product("c-soap", "சோப்பு", "c-111", "c-112");
        soap.getVariants().get(1).setTo_hide_variant(true);
        db.collection("products").document("c-soap").set(soap);
        // A hidden product stays out of the all-products list, the category list, and the barcode
        // lookup for c-211.
        ProductModel hidden = product("c-hidden", "சோப்பு", "c-211");
        hidden.setTo_hide_product(true);
        db.collection("products").document("c-hidden").set(hidden);
        // Rice is written as a raw map instead of a ProductModel, so each field of an nbl product
        // is read separately. Category id 12.0 comes back as 12, mrp 5650.5 as 5650, and
        // `barcode_ids`, absent from the map, is built from the variants in order: nbl-1, nbl-2.
        Map<String, Object> rice = new HashMap<>();
        rice.put("product_type", "nbl");
        rice.put("is_available_in_universal_search", 1);
        rice.put("product_full_name_tamil", "பொன்னி அரிசி");
        rice.put("categories", Arrays.asList(Map.of("category_id", 12.0, "category_name_tamil", "அரிசி",
                "category_type", "loose", "image_url", "")));
        rice.put("variants", Arrays.asList(
                Map.of("mrp", 1500, "total_name_tamil", "அரிசி 250 gm", "total_print_name_tamil", "அரிசி", "size", "250", "unit", "gm", "barcode_id", "nbl-1"),
                Map.of("mrp", 5650.5, "total_name_tamil", "அரிசி 1 kg", "total_print_name_tamil", "அரிசி", "size", "1", "unit", "kg", "barcode_id", "nbl-2")));
        db.collection("products").document("c-rice").set(rice);
        // A product with no product type is still loaded into the all-products list.
        ProductModel untyped = product("c-untyped", "பொது", "c-311");
        untyped.setProduct_type(null);
        db.collection("products").document("c-untyped").set(untyped);

        AllProductsViewModel vm = loaded();
        List<String> all = ids(vm.getAllProducts().getValue());
        assertTrue(all.containsAll(Arrays.asList("c-soap", "c-rice", "c-untyped")));
        assertFalse(all.contains("c-hidden"));
        // The category list is read from a second call, after idling the main looper lets the
        // first call's result be posted.
        vm.getProductsByCategoryName("சோப்பு");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("c-soap"), ids(vm.getProductsByCategoryName("சோப்பு").getValue()));
        // c-211 belongs only to the hidden product, so its lookup gives a null entry.
        assertNull(byBarcode(vm, "c-211"));
        ProductModel soapLoaded = byBarcode(vm, "c-111");
        assertEquals(1, soapLoaded.getVariants().size());
        assertEquals("c-111", soapLoaded.getVariants().get(0).getBarcode_id());

        // The second variant's barcode finds the whole product, not just that variant.
        ProductModel riceLoaded = byBarcode(vm, "nbl-2");
        assertEquals("c-rice", riceLoaded.getId());
        assertEquals(12, riceLoaded.getCategories().get(0).getCategory_id());
        assertEquals(Arrays.asList("nbl-1", "nbl-2"), riceLoaded.getBarcode_ids());
        assertEquals(5650, riceLoaded.getVariants().get(1).getMrp());
        assertEquals("kg", riceLoaded.getVariants().get(1).getUnit());
        vm.getProductsByCategoryName("அரிசி");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("c-rice"), ids(vm.getProductsByCategoryName("அரிசி").getValue()));
    }

    @Test
    public void aRetailerReadsWholesaleProducts() throws Exception {
        // For a retailer, products come from "wholesale_products": w-311 is found, while r-311,
        // present only in "products", gives a null entry.
        UserModel retailer = new UserModel("r-1");
        retailer.setUser_type("retailer");
        global.setUser(retailer);
        db.collection("wholesale_products").document("w-oil").set(product("w-oil", "எண்ணெய்", "w-311"));
        db.collection("products").document("r-oil").set(product("r-oil", "எண்ணெய்", "r-311"));

        AllProductsViewModel vm = loaded();
        assertEquals("w-oil", byBarcode(vm, "w-311").getId());
        assertNull(byBarcode(vm, "r-311"));
    }

    @Test
    public void aShopItemChangeReachesItsProductsVariant() throws Exception {
        // The shop id is set before loading so that shop items carrying "shop-s" are the ones
        // matched to products.
        global.setShop_id("shop-s");
        db.collection("products").document("s-milk").set(product("s-milk", "பால்", "s-411"));
        // The shop item is tied to the milk product through its barcode s-411, the barcode of that
        // product's only variant.
        ShopItemModel item = new ShopItemModel();
        item.setId("si-1");
        item.setShop_id("shop-s");
        item.setBarcode_id("s-411");
        item.setSale_price(2500);
        db.collection("shop_items").document("si-1").set(item);

        AllProductsViewModel vm = loaded();
        // The shop item listener starts only after the universal load, and its own flag is awaited
        // before reading the variant's shop items.
        vm.listenToShopItemUpdates();
        until(global::isLocal_products_loaded);
        assertEquals(2500, byBarcode(vm, "s-411").getVariants().get(0).getShop_items().get(0).getSale_price());

        // Rewriting the same document with 2200 must reach the already-loaded variant through the
        // listener; `until` polls until the lookup shows the new price.
        item.setSale_price(2200);
        db.collection("shop_items").document("si-1").set(item);
        until(() -> byBarcode(vm, "s-411").getVariants().get(0).getShop_items().get(0).getSale_price() == 2200);
    }
}
