/*
 * Keeps a reduced view of a product: id, full names, universal-search number, type and simplified
 * variants. The static formatSimplifiedProductFromProduct builds it from a ProductModel by filling
 * a target the caller creates. Scalar fields are copied first. Then each VariantModel is converted
 * through VariantSimplifiedModel into a fresh list, so the result never shares its variants list
 * with the source.
 */
package com.zenvodor.retailx.Models;

import java.util.ArrayList;

public class ProductSimplifiedModel {

    private String id;
    private String product_full_name="", product_full_name_tamil="";
    private int is_available_in_universal_search;
    private String product_type="";

    /**
     * Null on a fresh instance; only the converter or setVariants fills it.
     */
    private ArrayList<VariantSimplifiedModel> variants;


    /**
     * If the source's variants were never set, the loop throws a NullPointerException after id,
     * names, search number and type are already copied, and variants keeps its previous value.
     * Order is kept: source variants at indexes 0 and 1 become simplified entries 0 and 1.
     */
    public static void formatSimplifiedProductFromProduct(ProductModel productModel, ProductSimplifiedModel productSimplifiedModel){

        productSimplifiedModel.setId(productModel.getId());
        productSimplifiedModel.setProduct_full_name(productModel.getProduct_full_name());
        productSimplifiedModel.setProduct_full_name_tamil(productModel.getProduct_full_name_tamil());

        productSimplifiedModel.setIs_available_in_universal_search(productModel.getIs_available_in_universal_search());
        productSimplifiedModel.setProduct_type(productModel.getProduct_type());

        ArrayList<VariantSimplifiedModel> variantSimplifiedList=new ArrayList<>();

        for (VariantModel variantModel:productModel.getVariants()){
            VariantSimplifiedModel variantSimplifiedModel=new VariantSimplifiedModel();
            VariantSimplifiedModel.formatSimplifiedVariantFromVariant(variantModel, variantSimplifiedModel);
            variantSimplifiedList.add(variantSimplifiedModel);
        }
        productSimplifiedModel.setVariants(variantSimplifiedList);


    }

    /**
     * Repeats the field initializers and sets the search number to 0 explicitly; id and variants
     * stay null.
     */
    public ProductSimplifiedModel() {
        product_full_name="";
        product_full_name_tamil="";
        is_available_in_universal_search=0;
        product_type="";
    
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct_full_name() {
        return product_full_name;
    }

    public void setProduct_full_name(String product_full_name) {
        this.product_full_name = product_full_name;
    }

    public String getProduct_full_name_tamil() {
        return product_full_name_tamil;
    }

    public void setProduct_full_name_tamil(String product_full_name_tamil) {
        this.product_full_name_tamil = product_full_name_tamil;
    }

    public int getIs_available_in_universal_search() {
        return is_available_in_universal_search;
    }

    public void setIs_available_in_universal_search(int is_available_in_universal_search) {
        this.is_available_in_universal_search = is_available_in_universal_search;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public ArrayList<VariantSimplifiedModel> getVariants() {
        return variants;
    }

    public void setVariants(ArrayList<VariantSimplifiedModel> variants) {
        this.variants = variants;
    }
}
