/*
 * Keeps an in-memory catalogue of products and shop items that is filled from Firestore snapshot
 * listeners and HTTP calls, and publishes views of it through LiveData. Each product is indexed
 * several ways at once: by document id in the all, universal and local maps, by the trimmed Tamil
 * name of its first category, and by every variant barcode. Shop items keyed by barcode are
 * attached to the variants with the same barcode. The shop item listener loads shop items first,
 * then waits on a background thread for the GlobalData flag that marks universal products as
 * loaded, and only then fetches products for barcodes that no universal product covers. Later
 * snapshots change the maps in place, and the writers coordinate by locking on the repository
 * instance.
 */
package com.zenvodor.retailx.Repositories;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvodor.retailx.Models.CategoryModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ProductOfferModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsRepository {

    private Context context;

    /**
     * Products from the universal-search query, plus products added later whose
     * is_available_in_universal_search is 1, keyed by Firestore document id.
     */
    private HashMap<String, ProductModel> universalProducts = new HashMap<>();
    /**
     * Products fetched by barcode for shop items that no universal product covered, keyed by
     * document id.
     */
    private HashMap<String, ProductModel> localProducts = new HashMap<>();
    /**
     * Holds both kinds of product, keyed by document id; getAllProducts publishes its values.
     */
    private HashMap<String, ProductModel> allProducts = new HashMap<>();
    /**
     * The outer key is the trimmed Tamil name of a product's first category, and the inner map
     * goes from product id to product.
     */
    private HashMap<String, HashMap<String,ProductModel>> products_category_wise = new HashMap<>();
    /**
     * Marks the categories whose products came from the HTTP endpoint; once a name is marked,
     * getProductsByCategoryName serves it from products_category_wise.
     */
    private HashMap<String, Boolean> products_category_wise_loaded = new HashMap<>();
    /**
     * Holds one entry per variant barcode, so several barcodes can point to the same product
     * object; a later put for a barcode replaces the earlier product.
     */
    private HashMap<String, ProductModel> productsBarcodeWise = new HashMap<>();
    /**
     * Shop items keyed by barcode; a second item with the same barcode replaces the first one.
     */
    private HashMap<String, ShopItemModel> shopItems = new HashMap<>();

    private CollectionReference productRef = FirestoreInstanceForUse.getInstance().getProductRef();
    private CollectionReference shopItemRef = FirestoreInstanceForUse.getInstance().getShopItemRef();

    private MutableLiveData<List<ProductModel>> allProductsLive;
    private MutableLiveData<HashMap<String, ShopItemModel>> allShopItems;
    /**
     * Entries are created on demand by getProductsByCategoryName; the map itself comes from the
     * caller and is shared with it.
     */
    private HashMap<String, MutableLiveData<List<ProductModel>>> productsCategoryBased;
    /**
     * Filled from products' first categories during indexing, or replaced as a whole by the
     * endpoint response in getCategoriesMap; while it is non-empty, the endpoint is not called.
     */
    private HashMap<String, CategoryModel> categories_map;

    public ProductsRepository(MutableLiveData<List<ProductModel>> allProductsLive,
                              HashMap<String, MutableLiveData<List<ProductModel>>> productsCategoryBased,
                              MutableLiveData<HashMap<String, ShopItemModel>> allShopItems)
    {
        // The LiveData holders are kept as given, so values posted here reach whoever created
        // them.
        this.allProductsLive = allProductsLive;
        this.productsCategoryBased = productsCategoryBased;
        this.allShopItems = allShopItems;
        this.categories_map = new HashMap<>();
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    // load data from firestore into appropriate product model and variant model
    private void formatProductFromDocumentManually(ProductModel product, DocumentSnapshot document)
    {
        product.setId(document.getId());
        product.setProduct_full_name_tamil(document.getString("product_full_name_tamil"));
        // The Tanglish name and the hide flag are optional: if a missing or wrongly typed field
        // makes the setter throw, the error is logged and parsing goes on.
        try {
            product.setProduct_full_name_tanglish(document.getString("product_full_name_tanglish"));
        }
        catch (Exception e)
        {
            Log.d("prod_load_parse", e.toString());
        }
        try {
            product.setTo_hide_product(document.getBoolean("to_hide_product"));
        }
        catch (Exception e)
        {
            Log.d("prod_load_parse", e.toString());
        }

        product.setProduct_print_name_tamil(document.getString("product_print_name_tamil"));
        product.setProduct_type(document.getString("product_type"));
        product.setImage_url(document.getString("image_url"));
        // Only the first category entry is read. The method needs categories to hold at least one
        // entry with category_id, category_name_tamil, category_type and image_url, and it needs
        // variants to be present.
        ArrayList<HashMap<String, Object>> categories_json = (ArrayList<HashMap<String, Object>>) document.get("categories");
        ArrayList<HashMap<String, Object>> variants_json = (ArrayList<HashMap<String, Object>>) document.get("variants");
        ArrayList<CategoryModel> product_categories = new ArrayList<>();
        CategoryModel category = new CategoryModel();
        // Firestore numbers arrive as Long or Double, and going through the string accepts both:
        // 12 and 12.0 both become 12, and 12.7 is truncated to 12.
        category.setCategory_id((int)Double.parseDouble(categories_json.get(0).get("category_id").toString()));
        category.setCategory_name_tamil(categories_json.get(0).get("category_name_tamil").toString());
        category.setCategory_type(categories_json.get(0).get("category_type").toString());
        category.setImage_url(categories_json.get(0).get("image_url").toString());
        product_categories.add(category);
        product.setCategories(product_categories);
        ArrayList<VariantModel> product_variants = new ArrayList<>();
        ArrayList<String> product_barcode_ids = new ArrayList<>();
        // Each variant adds its barcode to barcode_ids in variant order, so both lists stay in the
        // same order. No variant is filtered out on this path.
        for(HashMap<String,Object> item : variants_json){
            VariantModel variant = new VariantModel();
            variant.setMrp((int)Double.parseDouble(item.get("mrp").toString()));
            variant.setTotal_name_tamil(item.get("total_name_tamil").toString());
            try {
                variant.setTotal_name_tanglish(item.get("total_name_tanglish").toString());
            }
            catch (Exception e)
            {
                Log.d("prod_load_parse", e.toString());
            }

            try {
                variant.setTotal_name(item.get("total_name").toString());
            }
            catch (Exception e)
            {
                Log.d("prod_load_parse", e.toString());
            }

            variant.setTotal_print_name_tamil(item.get("total_print_name_tamil").toString());
            variant.setSize(item.get("size").toString());
            variant.setUnit(item.get("unit").toString());
            variant.setBarcode_id(item.get("barcode_id").toString());
            variant.setTo_hide_variant(false);
            product_barcode_ids.add(variant.getBarcode_id());
            product_variants.add(variant);
        }
        product.setVariants(product_variants);
        product.setBarcode_ids(product_barcode_ids);
    }

    // add corresponding local shop item data to product variants
    private void addShopItemToProductVariants(ProductModel product)
    {
        for (VariantModel variant: product.getVariants()) {
            // A variant with no matching shop item keeps whatever shop_items it already had. A
            // matching variant gets a new one-element list.
            if(shopItems.containsKey(variant.getBarcode_id())){
                ArrayList<ShopItemModel> shop_items = new ArrayList<>();
                shop_items.add(shopItems.get(variant.getBarcode_id()));
                variant.setShop_items(shop_items);
            }
        }
    }

    // store products category wise and remember a category model per category name
    private void addProductToCategoryWiseMap(ProductModel product) {
        // Products without a non-empty first-category Tamil name stay out of the category index.
        // The length test runs on the raw name but the key is trimmed, so a name made only of
        // spaces is filed under the empty key.
        if ((product.getCategories() != null && product.getCategories().size() > 0 &&
                product.getCategories().get(0).getCategory_name_tamil() != null &&
                product.getCategories().get(0).getCategory_name_tamil().length() > 0)) {

            String category_name = product.getCategories().get(0).getCategory_name_tamil();
            if (!products_category_wise.containsKey(category_name.trim()))
                products_category_wise.put(category_name.trim(), new HashMap<>());

            try {
                // For each name, the first category model with a usable image URL is kept. An
                // entry is replaced only while it is absent or has no image, and a candidate whose
                // image URL contains the excluded host text is never stored. A null candidate
                // image URL throws into the catch, so that product is left out of categories_map
                // but is still indexed below.
                if ((!categories_map.containsKey(category_name.trim()) ||
                        categories_map.get(category_name.trim()) == null ||
                        categories_map.get(category_name.trim()).getImage_url() == null ||
                        categories_map.get(category_name.trim()).getImage_url().isEmpty()) &&
                        !product.getCategories().get(0).getImage_url().contains("images1.media.example"))
                {
                    categories_map.put(category_name.trim(), product.getCategories().get(0));
                }
            }
            catch (Exception e)
            {
                Log.d("prod_load", e.toString());
            }

            // The entry was created above if it was missing, so the null check only guards against
            // a null value stored under the key.
            HashMap<String, ProductModel> category_items = products_category_wise.get(category_name.trim());
            if(category_items != null)
                category_items.put(product.getId(), product);

        }
    }

    // store product details into barcode wise map, one entry per barcode
    private void addProductToBarcodeWiseMap(ProductModel product)
    {
        // If two products share a barcode, the one indexed last owns that barcode entry.
        for(String barcode: product.getBarcode_ids())
        {
            try {
                productsBarcodeWise.put(barcode,product);
            }
            catch (Exception e)
            {
                Log.d("prod_err", e.toString());
            }

        }
    }

    // remove a product item from all maps, including the barcode map
    private void removeProductFromAllMaps(ProductModel product)
    {
        // Each removal has its own try block, so a failure in one index does not stop the removals
        // that follow.
        try {
            allProducts.remove(product.getId());
        }
        catch (Exception e)
        {
            Log.d("prod_remove", e.toString());
        }
        try {
            universalProducts.remove(product.getId());
        }
        catch (Exception e)
        {
            Log.d("prod_remove", e.toString());
        }
        try {
            localProducts.remove(product.getId());
        }
        catch (Exception e)
        {
            Log.d("prod_remove", e.toString());
        }

        try {
            // Uses the same first-category test as indexing, so the removal looks under the key
            // the product would have been filed under.
            if ((product.getCategories() != null && product.getCategories().size() > 0 &&
                    product.getCategories().get(0).getCategory_name_tamil() != null &&
                    product.getCategories().get(0).getCategory_name_tamil().length() > 0)) {

                String category_name = product.getCategories().get(0).getCategory_name_tamil();
                if (products_category_wise.containsKey(category_name.trim()))
                    products_category_wise.get(category_name.trim()).remove(product.getId());
            }
        }
        catch (Exception e)
        {
            Log.d("prod_remove", e.toString());
        }

        try {
            // Only the barcodes listed on the product passed in are removed.
            for(String barcode_id:product.getBarcode_ids())
                productsBarcodeWise.remove(barcode_id);
        }
        catch (Exception e)
        {
            Log.d("prod_remove", e.toString());
        }

    }

    // add a product item into all maps, including the barcode map
    private void addProductToAllMaps(ProductModel product)
    {
        // Shop items are attached before indexing, so every index holds the already-enriched
        // object. This path does not touch categories_map.
        addShopItemToProductVariants(product);
        allProducts.put(product.getId(), product);
        // A flag value of 1 puts the product in universalProducts, and any other value puts it in
        // localProducts.
        if(product.getIs_available_in_universal_search() == 1)
            universalProducts.put(product.getId(), product);
        else
            localProducts.put(product.getId(), product);

        if (product.getCategories() != null && product.getCategories().size() > 0 &&
                product.getCategories().get(0).getCategory_name_tamil() != null &&
                product.getCategories().get(0).getCategory_name_tamil().length() > 0)
        {

            String category_name = product.getCategories().get(0).getCategory_name_tamil();
            if(!products_category_wise.containsKey(category_name.trim()))
                products_category_wise.put(category_name.trim(), new HashMap<>());
            products_category_wise.get(category_name.trim()).put(product.getId(), product);
        }
        for(String barcode: product.getBarcode_ids())
        {
            productsBarcodeWise.put(barcode, product);
        }
    }

    // load universal products on init in a background thread
    private void loadUniversalProductsOnInit(QuerySnapshot snapshots)
    {
        // The maps are shared with the shop item threads and the change handler, so each holds
        // this repository's lock while it reads or writes them.
        Thread thread = new Thread(() -> { synchronized (ProductsRepository.this) {
            // Counts every document, including those skipped as hidden or unparsable, so the
            // pauses below follow the documents read.
            int count = 0;
            for (DocumentSnapshot document : snapshots.getDocuments()) {
                ProductModel product = null;
                // Products of type nbl are parsed field by field. Other types go through toObject,
                // and hidden variants are filtered out.
                if("nbl".equals(document.getString("product_type")))
                {
                    product = new ProductModel();
                    formatProductFromDocumentManually(product, document);
                }
                else {
                    try {
                        product = document.toObject(ProductModel.class);
                        // A product with a null type keeps all its variants. If toObject returns
                        // null, the setId call below throws into the catch and the product is
                        // skipped.
                        if (product != null && product.getProduct_type() != null && !product.getProduct_type().equals("nbl")) {
                            ArrayList<VariantModel> visibleVariants = new ArrayList<>();
                            for (VariantModel variant : product.getVariants()) {
                                if (!variant.isTo_hide_variant())
                                    visibleVariants.add(variant);
                            }
                            product.setVariants(visibleVariants);
                        }
                        // The id always comes from the document id, not from any field in the
                        // document.
                        product.setId(document.getId());
                    }
                    catch (Exception e)
                    {
                        Log.d("product_exception", e.toString());
                    }

                }


                // Hidden products are skipped entirely and enter no map during the initial load.
                if (product != null && product.getId() != null) {
                    if (!product.isTo_hide_product()) {
                        addShopItemToProductVariants(product);
                        // These products always go into universalProducts, whatever their flag
                        // holds, because the query has already selected on it.
                        universalProducts.put(product.getId(), product);
                        allProducts.put(product.getId(), product);
                        addProductToBarcodeWiseMap(product);
                        addProductToCategoryWiseMap(product);
                    }
                }
                count++;
                // pause briefly every 25 documents to keep the device responsive
                if (count % 25 == 0) {
                    try {
                        // At the query limit of 3000 documents this gives 120 pauses, which is 24
                        // seconds of sleep at most.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Setting this flag releases the local-products thread waiting in
            // listenToShopItemUpdates and switches the universal listener to incremental updates.
            // Until it is set, each new universal snapshot starts another full load.
            GlobalData.getInstance().setUniversal_products_loaded(true);
            getAllProducts();

        }});
        // The low priority, set before start, keeps the load behind UI work.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    // load local products on init after universal products are refreshed from firestore
    private void loadLocalProductsOnInit()
    {
        // Only shop item barcodes that matched no universal product are fetched, one query each,
        // limited to one result. The maps are read and filled under this repository's lock, which
        // is not held while the queries are awaited, so the change handler on the main thread
        // does not wait for them.
        ArrayList<String> local_barcode_ids = new ArrayList<>();
        // Collects only the barcodes that no product covers yet; barcodes already in
        // productsBarcodeWise are not queried.
        synchronized (this) { for (Map.Entry<String, ShopItemModel> item : shopItems.entrySet()) {
            String key = item.getKey();
            if (!productsBarcodeWise.containsKey(key)) {
                local_barcode_ids.add(key);
            }
        }}
        ArrayList<Task<QuerySnapshot>> local_query_requests = new ArrayList<>();
        for (String barcode_id : local_barcode_ids) {
            // Starts one query per barcode, so 40 uncovered barcodes mean 40 Firestore queries.
            local_query_requests.add(productRef.whereArrayContains("barcode_ids", barcode_id).limit(1).get());
        }
        // All queries are started first and then awaited in turn, so they run concurrently. An
        // error or interrupt on one query is logged and the waiting goes on with the next; only
        // the queries that succeeded are read below.
        for (Task<QuerySnapshot> task : local_query_requests) {
            // Tasks.await blocks, so this method must run off the main thread; its caller runs it
            // on a dedicated thread.
            try {
                Tasks.await(task);
            } catch (ExecutionException | InterruptedException e) {
                Log.d("loadProductsOnInit", e.toString());
            }
        }

        synchronized (this) { for (Task<QuerySnapshot> task : local_query_requests) {
            // A failed or interrupted query is skipped here, and its barcode stays without a
            // product.
            if (!task.isSuccessful())
                continue;
            List<DocumentSnapshot> documents = task.getResult().getDocuments();
            if (documents != null && documents.size() > 0) {
                ProductModel product = null;
                // Unlike the universal load, this path applies no hidden-product or hidden-variant
                // filtering.
                if("nbl".equals(documents.get(0).getString("product_type")))
                {
                    product = new ProductModel();
                    formatProductFromDocumentManually(product, documents.get(0));
                }
                else {
                    try {
                        product = documents.get(0).toObject(ProductModel.class);
                        product.setId(documents.get(0).getId());
                    }
                    catch (Exception e)
                    {
                        Log.d("product_exception", e.toString());
                    }
                }
                if (product != null && product.getId() != null) {
                    // The product goes into localProducts whatever its universal flag holds.
                    localProducts.put(product.getId(), product);
                    allProducts.put(product.getId(), product);
                    addShopItemToProductVariants(product);
                    addProductToBarcodeWiseMap(product);
                }
            }
        }
        // Category indexing runs after the loop over every entry in localProducts, including those
        // added by earlier calls.
        for (Map.Entry<String, ProductModel> item : localProducts.entrySet()) {
            addProductToCategoryWiseMap(item.getValue());
        }}
    }

    // store shop items in hash map with key -> barcode
    private void loadShopItemsOnInit(QuerySnapshot snapshots) {
        // Runs on the first shop item snapshot, on the snapshot thread, while it holds the
        // repository lock.
        for(DocumentSnapshot document : snapshots.getDocuments())
        {
            ShopItemModel item = document.toObject(ShopItemModel.class);
            if(item != null)
            {
                item.setId(item.getId());
                try {
                    // The barcode is the key, so two documents with the same barcode leave only
                    // the later one.
                    shopItems.put(item.getBarcode_id(), item);
                }
                catch (Exception e)
                {
                    Log.d("load_err", e.toString());
                }

            }
        }
        // Products already loaded by the universal loader are enriched again here, because that
        // load may have finished before any shop items existed.
        for(Map.Entry<String, ProductModel> item: allProducts.entrySet())
        {
            try {
                addShopItemToProductVariants(item.getValue());
            }
            catch (Exception e)
            {
                Log.d("load_err", e.toString());
            }

        }
    }

    // get all products from the all products map and post the list into live data object
    public void getAllProducts()
    {
        // Builds a new list on each call, so observers never receive the map's internal
        // collection.
        List<ProductModel> all_products_list = new ArrayList<>();
        try {
            for (Map.Entry<String, ProductModel> item : allProducts.entrySet()) {
                all_products_list.add(item.getValue());
            }
        }
        catch (Exception e)
        {
            Log.d("prod_load", e.toString());
        }
        // postValue can be called from the background threads used here. Posts made close together
        // may merge, so observers can see only the latest list.
        allProductsLive.postValue(all_products_list);
    }

    public void getAllShopItems() {
        // Posts the repository's own map object rather than a copy.
        allShopItems.postValue(shopItems);
    }

    // posts a single item list with the product for the given barcode
    public void getProductDetailsById(String barcode_id, MutableLiveData<List<ProductModel>> product_details_live)
    {
        ArrayList<ProductModel> products = new ArrayList<>();
        // An unknown barcode yields a one-element list holding null.
        products.add(productsBarcodeWise.get(barcode_id));
        // setValue must be called on the main thread, unlike the postValue calls elsewhere.
        product_details_live.setValue(products);
    }

    // filter products by category name and post the result into its category key live data
    public void getProductsByCategoryName(String category_name)
    {
        // The name is trimmed for every map lookup, but the raw name goes into the URL below.
        HashMap<String,ProductModel> products = products_category_wise.get(category_name.trim());
        if(!productsCategoryBased.containsKey(category_name.trim()))
            productsCategoryBased.put(category_name.trim(), new MutableLiveData<>());
        // && binds tighter than ||, so the map is used when this category was loaded from HTTP or
        // when universal products have finished loading; only if neither holds does the method go
        // to the endpoint.
        if(products_category_wise_loaded != null &&
                products_category_wise_loaded.containsKey(category_name.trim()) ||
            GlobalData.getInstance().isUniversal_products_loaded())
        {
            ArrayList<ProductModel> product_result = new ArrayList<>();
            // A category with no indexed products gets an empty list posted.
            if(products != null && products.entrySet() != null) {
                for (Map.Entry<String, ProductModel> item : products.entrySet()) {
                    if (item.getValue() != null)
                        product_result.add(item.getValue());
                }
            }

            productsCategoryBased.get(category_name.trim()).postValue(product_result);
        }
        else
        {
            String url_client = "https://api.backend.example/category?cat=";
            String get_url = url_client +category_name;
            // Spaces become %20 and each & becomes a colon, so the name Rice & Dal is sent as
            // Rice%20:%20Dal.
            get_url = get_url.replaceAll(" ", "%20");
            get_url = get_url.replaceAll("&", ":");

            // The user held in GlobalData must be non-null here, and a retailer adds the mode
            // parameter.
            if(GlobalData.getInstance().getUser().getUser_type().equals("retailer"))
                get_url += "&mode=retailer";

            StringRequest stringRequest = new StringRequest(Request.Method.GET, get_url,
                    response -> {
                        try {
                            JSONArray responseArray = new JSONArray(response);
                            Gson gson = new Gson();
                            ArrayList<ProductModel> all_products_path_based = new ArrayList<ProductModel>();
                            HashMap<String,ProductModel> products_category_wise_path_based = new HashMap<>();
                            for (int i = 0; i < responseArray.length(); i++) {
                                ProductModel model = null;
                                JSONObject jsonobject = responseArray.getJSONObject(i);
                                // Gson fills the model straight from the JSON, including its id,
                                // which is then used as the map key.
                                model = gson.fromJson(jsonobject.toString(), ProductModel.class);

                                addShopItemToProductVariants(model);
                                all_products_path_based.add(model);
                                products_category_wise_path_based.put(model.getId(), model);

                            }
                            // After a successful response the category counts as loaded, and the
                            // fetched map replaces anything indexed under that name.
                            products_category_wise_loaded.put(category_name.trim(), true);
                            products_category_wise.put(category_name.trim(), products_category_wise_path_based);
                            productsCategoryBased.get(category_name.trim()).postValue(all_products_path_based);
                        }
                        catch (Exception e)
                        {
                            Log.d("cat_api", e.toString());
                            // An unreadable answer posts an empty list so observers stop waiting.
                            productsCategoryBased.get(category_name.trim()).postValue(new ArrayList<>());
                        }


                    }, error -> {
                // A network error is only logged: nothing is posted and the category stays
                // unmarked, so the next call retries the request.
                Log.d("cat_api", error.toString());
            });

            //Add req to Queue
            GlobalData.getInstance().getRequestQueue().add(stringRequest);
        }

    }

    // listen to shop item updates from firestore and update maps accordingly
    public void listenToShopItemUpdates()
    {
        // Listens to up to 1000 shop items of the current shop, and the registration is stored in
        // the singleton so it can be removed later.
        ListenerRegistration registration = shopItemRef.whereEqualTo("shop_id", GlobalData.getInstance().getShop_id()).limit(1000)
                .addSnapshotListener((snapshots, e) -> {
                    // Each snapshot is handled on its own new thread, holding this repository's
                    // lock, so two snapshots close together are processed one after the other.
                    Thread thread = new Thread(() ->{ synchronized (ProductsRepository.this) {
                        if (e != null) {
                            Log.d("product_load", "shopitem snapshot listener failed");
                            return;
                        }
                        // The first snapshot performs the full load in the else branch, and later
                        // snapshots apply only their document changes.
                        if(GlobalData.getInstance().isShop_items_loaded()) {
                            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                ShopItemModel item = dc.getDocument().toObject(ShopItemModel.class);
                                item.setId(item.getId());
                                // REMOVED changes are not applied, so a deleted shop item stays in
                                // the maps.
                                if (dc.getType() == DocumentChange.Type.ADDED || dc.getType() == DocumentChange.Type.MODIFIED) {
                                    shopItems.put(item.getBarcode_id(), item);
                                    ProductModel product = productsBarcodeWise.get(item.getBarcode_id());
                                    // A barcode with no product triggers a blocking lookup on this
                                    // thread. The lock is held while it waits, so the universal
                                    // change handler waits too.
                                    if (product == null) {
                                        Task<QuerySnapshot> local_query_request = productRef.whereArrayContains("barcode_ids", item.getBarcode_id()).limit(1).get();
                                        try {
                                            Tasks.await(local_query_request);
                                        } catch (ExecutionException executionException) {
                                            executionException.printStackTrace();
                                        } catch (InterruptedException interruptedException) {
                                            interruptedException.printStackTrace();
                                        }
                                        if (local_query_request.isSuccessful()) {
                                            List<DocumentSnapshot> documents = local_query_request.getResult().getDocuments();
                                            if (documents != null && documents.size() > 0) {
                                                try {
                                                    // A product found this way is not checked for the
                                                    // hidden flag or hidden variants, and
                                                    // addProductToAllMaps files it by its own universal
                                                    // flag.
                                                    product = documents.get(0).toObject(ProductModel.class);
                                                    product.setId(documents.get(0).getId());
                                                    addProductToAllMaps(product);
                                                }
                                                catch (Exception exception)
                                                {
                                                    Log.d("product_exception", exception.toString());
                                                }

                                            }
                                        }
                                    }
                                    if (product != null) {
                                        // Only the first variant with this barcode receives the
                                        // new shop item.
                                        for (VariantModel variantModel : product.getVariants()) {
                                            if (variantModel.getBarcode_id().equals(item.getBarcode_id())) {
                                                ArrayList<ShopItemModel> shop_item_list = new ArrayList<>();
                                                shop_item_list.add(item);
                                                variantModel.setShop_items(shop_item_list);
                                                break;
                                            }
                                        }
                                        // Re-putting every barcode restores entries that another
                                        // product had taken over.
                                        for (String barcode : product.getBarcode_ids())
                                            productsBarcodeWise.put(barcode, product);

                                        if(universalProducts.containsKey(product.getId()))
                                            universalProducts.put(product.getId(), product);
                                        if(localProducts.containsKey(product.getId()))
                                            localProducts.put(product.getId(), product);
                                        allProducts.put(product.getId(), product);
                                        if ((product.getCategories() != null && product.getCategories().size() > 0 &&
                                                product.getCategories().get(0).getCategory_name_tamil() != null &&
                                                product.getCategories().get(0).getCategory_name_tamil().length() > 0)) {
                                            // The get relies on an entry for this category already
                                            // existing, which addProductToCategoryWiseMap or
                                            // addProductToAllMaps creates when a product is
                                            // indexed.
                                            products_category_wise.get(product.getCategories().get(0).getCategory_name_tamil().trim()).put(product.getId(), product);
                                        }
                                    }
                                }
                            }

                        }
                        else
                        {
                            loadShopItemsOnInit(snapshots);
                            GlobalData.getInstance().setShop_items_loaded(true);
                            // wait until universal products are loaded before loading local products
                            Thread localProductsThread = new Thread(() -> {
                                // Polls the flag every second; the flag is set at the end of the
                                // universal load thread.
                                while (!GlobalData.getInstance().isUniversal_products_loaded())
                                {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // This thread does not hold the snapshot thread's lock, and
                                // loadLocalProductsOnInit takes the lock for itself.
                                loadLocalProductsOnInit();
                                GlobalData.getInstance().setLocal_products_loaded(true);
                                getAllProducts();
                            });
                            localProductsThread.start();
                            localProductsThread.setPriority(Thread.MIN_PRIORITY);
                        }



                        // Publishes after every snapshot, so observers see shop item changes even
                        // when no product was added.
                        getAllProducts();
                        allShopItems.postValue(shopItems);
                    }});
                    thread.start();



                });
        FirestoreInstanceForUse.getInstance().setShopItemUpdatesRegistration(registration);
    }

    // listen to universal product updates in firestore and update maps accordingly
    public void listenToUniversalProductUpdates()
    {
        // Listens to up to 3000 products with the universal flag set to 1.
        ListenerRegistration registration = productRef.whereEqualTo("is_available_in_universal_search", 1).limit(3000)
                .addSnapshotListener((snapshots, e) -> {
                    if (e != null) {
                        Log.d("product_load", e.toString());
                        return;
                    }
                    // Until the universal load has finished, each snapshot hands the whole set to
                    // the loader thread instead of reading its changes.
                    if(!GlobalData.getInstance().isUniversal_products_loaded() || snapshots == null)
                        loadUniversalProductsOnInit(snapshots);
                    else synchronized (ProductsRepository.this)
                    {
                        // Firestore calls this listener on the main thread, so this lock waits for
                        // any loader or shop item thread that holds it.
                        for (DocumentChange dc : snapshots.getDocumentChanges()) {
                            DocumentSnapshot document = dc.getDocument();
                            // An ADDED event for an id already held is ignored, while MODIFIED
                            // always reprocesses the product. REMOVED events are not handled.
                            if ((dc.getType() == DocumentChange.Type.ADDED && !allProducts.containsKey(document.getId())) ||
                                    dc.getType() == DocumentChange.Type.MODIFIED) {
                                try {
                                    ProductModel product = document.toObject(ProductModel.class);
                                    product.setId(document.getId());
                                    if (product != null && product.getId() != null) {
                                        // A product that became hidden is removed using the
                                        // categories and barcodes of the new document.
                                        if (product.isTo_hide_product()) {
                                            removeProductFromAllMaps(product);
                                        } else {
                                            // Hidden variants are dropped and their barcode
                                            // entries are removed. nbl products go through
                                            // toObject here rather than the manual parser.
                                            if (product.getProduct_type() != null && !product.getProduct_type().equals("nbl")) {
                                                ArrayList<VariantModel> visibleVariants = new ArrayList<>();
                                                for (VariantModel variant : product.getVariants()) {
                                                    if (!variant.isTo_hide_variant())
                                                        visibleVariants.add(variant);
                                                    else
                                                        productsBarcodeWise.remove(variant.getBarcode_id());
                                                }
                                                product.setVariants(visibleVariants);
                                            }
                                            addProductToAllMaps(product);
                                        }
                                    }
                                }
                                catch (Exception exception)
                                {
                                    Log.d("product_exception", exception.toString());
                                }

                            }

                        }
                        // Runs once per snapshot after all its changes, rather than once per
                        // change.
                        getAllProducts();
                    }


                });
        FirestoreInstanceForUse.getInstance().setUniversalProductsRegistration(registration);
    }

    // add or create product in firestore
    public Task<Void> createOrUpdateProduct(ProductModel product)
    {
        // Firestore set replaces the whole document with the model's fields. The product id must
        // be non-null, and the maps change only when the listener reports the write.
        return productRef.document(product.getId()).set(product);
    }

    // on call get all categories from cloud endpoint
    public void getCategoriesMap(MutableLiveData<HashMap<String, CategoryModel>> categories_live)
    {
        // The map built from product categories during loading also counts, so the endpoint is
        // called only while the map is empty.
        if(categories_map != null && categories_map.size() > 0)
            categories_live.postValue(categories_map);
        else {
            String url = "https://api.backend.example/all_cat";
            // For retailers the suffix is added to the path.
            if(GlobalData.getInstance().getUser().getUser_type().equals("retailer"))
                url += "_wholesale";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        try {
                            Gson gson = new Gson();
                            // The response must be a JSON object that maps category keys to
                            // category models.
                            categories_map = gson.fromJson(response, new TypeToken<HashMap<String, CategoryModel>>(){}.getType());
                            HashMap<String, CategoryModel> copy_cat = new HashMap<>();
                            for(Map.Entry<String, CategoryModel> item: categories_map.entrySet())
                            {
                                // Keys and Tamil names are trimmed to match the trimmed keys used
                                // by products_category_wise.
                                String key = item.getKey().trim();
                                CategoryModel value = item.getValue();
                                // A category with a null Tamil name throws here, the outer catch
                                // logs it, and nothing is posted.
                                value.setCategory_name_tamil(value.getCategory_name_tamil().trim());
                                copy_cat.put(key, value);
                            }
                            try {
                                categories_map = copy_cat;
                            }
                            catch (Exception e)
                            {
                                Log.d("copy_cat", e.toString());
                            }

                            // The posted map is the same object now held in categories_map.
                            categories_live.postValue(copy_cat);
                        }
                        catch (Exception e)
                        {
                            Log.d("all_cat_api", e.toString());
                        }


                    }, error -> {
                // On a network error nothing is posted to categories_live.
                Log.d("all_cat_api", error.toString());
            });

            //Add req to Queue
            GlobalData.getInstance().getRequestQueue().add(stringRequest);
        }

    }

    // get product offers from firestore
    public void getProductOffers(MutableLiveData<List<ProductOfferModel>> offers_live, Context context)
    {
        // Removing the previous registration keeps a single offers listener active; each call
        // replaces it.
        if(FirestoreInstanceForUse.getInstance().getProductOffersListenerRegistration() != null)
        {
            FirestoreInstanceForUse.getInstance().getProductOffersListenerRegistration().remove();
        }
        ListenerRegistration registration = FirestoreInstanceForUse.getInstance().getProductOffers()
                .addSnapshotListener((snapshots, e) -> {
            if(e == null)
            {
                List<DocumentSnapshot> offers_doc = snapshots.getDocuments();
                ArrayList<ProductOfferModel> offers = new ArrayList<>();
                for(DocumentSnapshot offer: offers_doc)
                {
                    // Each offer document is converted as it is; the list follows the order of the
                    // snapshot's documents.
                    offers.add(offer.toObject(ProductOfferModel.class));
                }
                offers_live.postValue(offers);
                // The toast appears only for snapshots from the server, so a cached result
                // followed by fresh data shows it once.
                if(context != null && !snapshots.getMetadata().isFromCache())
                    Toast.makeText(context, "Offers Loaded!", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Log.d("prod_offers", e.toString());
                // On a listener error an empty list is posted, so observers stop waiting.
                offers_live.postValue(new ArrayList<>());
            }
        });
        FirestoreInstanceForUse.getInstance().setProductOffersListenerRegistration(registration);
    }

    // add or create shop item in firestore
    public Task<Void> createOrUpdateShopItem(ShopItemModel item) {
        // Like createOrUpdateProduct, this overwrites the whole document under the item's id. The
        // repository's maps change only when the shop item listener reports the write.
        return shopItemRef.document(item.getId()).set(item);
    }

}
