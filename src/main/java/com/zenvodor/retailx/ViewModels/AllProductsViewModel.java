/*
 * Holds product, shop item, category and offer data as LiveData for screens, and sends every fetch
 * and write to one ProductsRepository. The all-products, all-shop-items and per-category holders
 * are handed to the repository when it is built. Their getters therefore only ask it to load and
 * then return those same objects. The barcode, category map and offer holders are passed in on
 * each call instead. The two write methods return the repository's Task so callers can react when
 * it completes.
 */
package com.zenvodor.retailx.ViewModels;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.tasks.Task;
import com.zenvodor.retailx.Models.CategoryModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ProductOfferModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Repositories.ProductsRepository;

import java.util.HashMap;
import java.util.List;

public class AllProductsViewModel extends ViewModel {

    private MutableLiveData<List<ProductModel>> allProducts = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, ShopItemModel>> allShopItems = new MutableLiveData<>();

    private MutableLiveData<List<ProductModel>> productFromBarcode;
    private MutableLiveData<HashMap<String, CategoryModel>> categories;
    private HashMap<String, MutableLiveData<List<ProductModel>>> productsCategoryBased = new HashMap<>();
    private MutableLiveData<List<ProductOfferModel>> productOffers;

    /**
     * Field initializers run top to bottom, so the three holders above already exist here; moving
     * this line above them would hand the repository nulls.
     */
    private ProductsRepository productsRepository = new ProductsRepository(allProducts, productsCategoryBased, allShopItems);

    private Context mContext;

    /**
     * Every call starts a new repository load but returns the same LiveData, so observers attached
     * once see whatever the repository sets on it later.
     */
    public MutableLiveData<List<ProductModel>> getAllProducts(){
        productsRepository.getAllProducts();
        return allProducts;
    }

    public MutableLiveData<HashMap<String, ShopItemModel>> getAllShopItems(){
        productsRepository.getAllShopItems();
        return allShopItems;
    }

    /**
     * Each call replaces productFromBarcode with a fresh LiveData, so observers of an earlier call
     * never see results for a later barcode.
     */
    public MutableLiveData<List<ProductModel>> getProductDetailsById(String barcodeId){
        productFromBarcode = new MutableLiveData<>();
        productsRepository.getProductDetailsById(barcodeId, productFromBarcode);
        return productFromBarcode;
    }

    /**
     * The map is shared with the repository, so this lookup finds a LiveData only if an entry for
     * categoryName is in the map when the repository call returns; otherwise it returns null.
     */
    public MutableLiveData<List<ProductModel>> getProductsByCategoryName(String categoryName){
        productsRepository.getProductsByCategoryName(categoryName);
        return productsCategoryBased.get(categoryName);
    }

    public Task<Void> createOrUpdateShopItem(ShopItemModel shopItemModel){
        return productsRepository.createOrUpdateShopItem(shopItemModel);
    }

    public Task<Void> createOrUpdateProduct(ProductModel product){
        return productsRepository.createOrUpdateProduct(product);
    }

    public void listenToShopItemUpdates(){
        productsRepository.listenToShopItemUpdates();
    }

    public void listenToUniversalProductUpdates(){
        productsRepository.listenToUniversalProductUpdates();
    }

    public void setContext(Context context){
        mContext = context;
        productsRepository.setContext(context);
    }

    /**
     * The holder is created on first use and then reused, so, unlike the barcode lookup, all
     * callers observe the same map holder and each call asks the repository to fill it again.
     */
    public MutableLiveData<HashMap<String, CategoryModel>> getCategoriesMap(){
        if(categories == null){
            categories = new MutableLiveData<>();
        }

        productsRepository.getCategoriesMap(categories);

        return categories;
    }

    /**
     * Uses the context passed here rather than the one stored by setContext; the holder is created
     * once and reused, like the categories map.
     */
    public MutableLiveData<List<ProductOfferModel>> getProductOffers(Context context){
        if(productOffers == null){
            productOffers = new MutableLiveData<>();
        }

        productsRepository.getProductOffers(productOffers, context);

        return productOffers;
    }

}
