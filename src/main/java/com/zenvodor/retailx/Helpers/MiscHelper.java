/*
 * Gathers static utilities used across the app: random ids, timestamp strings, an app restart, a
 * running-service check, fuzzy barcode matching, dp-to-pixel conversion and two batch jobs over
 * the products collection. The batch jobs read every product document, look up image files in
 * Cloud Storage by naming convention, and write the found download URL back into the same product
 * document. Storage lookups are asynchronous, so each method returns before any document is
 * updated.
 */
package com.zenvodor.retailx.Helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MiscHelper {
    /**
     * A random (version 4) UUID in its 36-character hyphenated text form, so repeated calls give
     * distinct ids without any coordination.
     */
    public static String uniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * A new SimpleDateFormat is built per call, using the device's default locale and time zone;
     * the zero-padded year-first pattern makes these strings sort in time order as plain text.
     */
    public static String dateTimeFormatted() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(new Date());
    }

    // offsetMillis is added to the current time in milliseconds
    public static String dateTimeFormatted(int offsetMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /**
     * Restarts the app from its launcher entry point.
     */
    public static void triggerRebirth(Activity context) {
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // Finishing every activity in this task first keeps the old back stack from surviving into
        // the new launch.
        context.finishAffinity();
        context.startActivity(i);
        // Killing the process after queuing the launch intent discards all in-memory state, such
        // as singletons, so the app starts fresh.
        System.exit(0);
    }

    /**
     * Scans the running services reported by ActivityManager and matches on fully qualified class
     * name.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass,Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Treats two barcode ids as matching when, after their first three characters, they are equal
     * or differ in exactly one position.
     */
    public static boolean areBarcodeIdsSimilar(String str1, String str2) {
        // Ids shorter than four characters have no suffix worth comparing, so only an exact match
        // counts.
        if (str1.length() < 4 || str2.length() < 4) {
            if (str1.equals(str2)) {
                return true;
            }
            return false;
        }
        // For example, "ABC12345" and "XYZ12355" become "12345" and "12355": equal length, one
        // differing position, so the result is true.
        str1 = str1.substring(3, str1.length());
        str2 = str2.substring(3, str2.length());

        if (str1.equals(str2)) {
            return true;
        }
        // Position-by-position comparison needs equal lengths; an inserted or missing character is
        // never treated as similar.
        if (str1.length() != str2.length()) {
            return false;
        }

        int diffCount = 0;
        for (int i = 0; i < str1.length(); i++) {
            if (str1.charAt(i) != str2.charAt(i)) {
                diffCount++;
            }
        }
        // Zero differences was already handled above, so this accepts exactly one substituted
        // character.
        return diffCount < 2;
    }

    /**
     * DENSITY_DEFAULT is 160 dpi, so the factor is densityDpi / 160.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example, 10 dp on a 480 dpi screen gives 10 × 480 / 160 = 30 px.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    // Tries each image extension in turn until a download URL is found for the variant
    public static void setImageUrls()
    {
        // Reads the whole products collection in one query; a failed read does nothing and reports
        // nothing.
        FirestoreInstanceForUse.getInstance().getProductRef()
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful())
                    {
                        List<DocumentSnapshot> doc=task.getResult().getDocuments();
                        Log.d("image_test",""+doc.size());
                        for (DocumentSnapshot p:
                             doc) {
                            Log.d("image_test",p.getId());
                            // The document id is not part of the mapped fields, so it is copied in
                            // to address the later write back to the same document.
                            ProductModel productModel=p.toObject(ProductModel.class);
                            productModel.setId(p.getId());
                            if(productModel.getVariants()!=null)
                                for (VariantModel variantModel:productModel.getVariants()) {
                                    Log.d("image_test",variantModel.getBarcode_id());
                                    // Looks for a file named after the variant's barcode id,
                                    // starting with .jpg; each failure handler tries the next
                                    // extension.
                                    FirestoreInstanceForUse.getInstance().getStorageRef().child("/productImages/productImages/"+variantModel.getBarcode_id()+".jpg")
                                            .getDownloadUrl().addOnSuccessListener(uri -> {
                                                Log.d("image_test",uri.toString());
                                                variantModel.setImage_url(uri.toString());
                                                // Writes the whole product, not only this variant,
                                                // so image URLs already set on other variants of the
                                                // same object go with it.
                                                FirestoreInstanceForUse.getInstance().getProductRef().document(productModel.getId()).set(productModel);
                                            }).addOnFailureListener(e -> {
                                        e.printStackTrace();
                                        // The order is jpg, png, jfif, jpeg, then webp; the first
                                        // file that exists wins.
                                        FirestoreInstanceForUse.getInstance().getStorageRef().child("/productImages/productImages/"+variantModel.getBarcode_id()+".png")
                                                .getDownloadUrl().addOnSuccessListener(uri -> {
                                                    Log.d("image_test",uri.toString());
                                                    variantModel.setImage_url(uri.toString());
                                                    FirestoreInstanceForUse.getInstance().getProductRef().document(productModel.getId()).set(productModel);
                                                }).addOnFailureListener(e1 -> {
                                                    e1.printStackTrace();
                                                    FirestoreInstanceForUse.getInstance().getStorageRef().child("/productImages/productImages/"+variantModel.getBarcode_id()+".jfif")
                                                            .getDownloadUrl().addOnSuccessListener(uri -> {
                                                                Log.d("image_test",uri.toString());
                                                                variantModel.setImage_url(uri.toString());
                                                                FirestoreInstanceForUse.getInstance().getProductRef().document(productModel.getId()).set(productModel);
                                                            }).addOnFailureListener(e11 -> {
                                                                e11.printStackTrace();
                                                                FirestoreInstanceForUse.getInstance().getStorageRef().child("/productImages/productImages/"+variantModel.getBarcode_id()+".jpeg")
                                                                        .getDownloadUrl().addOnSuccessListener(uri -> {
                                                                            Log.d("image_test",uri.toString());
                                                                            variantModel.setImage_url(uri.toString());
                                                                            FirestoreInstanceForUse.getInstance().getProductRef().document(productModel.getId()).set(productModel);
                                                                        }).addOnFailureListener(e111 -> {
                                                                            e111.printStackTrace();

                                                                            // Last extension tried; if no extension matches, the
                                                                            // variant keeps whatever image URL it already had.
                                                                            FirestoreInstanceForUse.getInstance().getStorageRef().child("/productImages/productImages/"+variantModel.getBarcode_id()+".webp")
                                                                                    .getDownloadUrl().addOnSuccessListener(uri -> {
                                                                                        Log.d("image_test",uri.toString());
                                                                                        variantModel.setImage_url(uri.toString());
                                                                                        FirestoreInstanceForUse.getInstance().getProductRef().document(productModel.getId()).set(productModel);
                                                                                    }).addOnFailureListener(e1111 -> {
                                                                                        e1111.printStackTrace();

                                                                            });
                                                                        });
                                                            });
                                        });
                                    });
                            }
                        }
                    }

                });
    }

    /**
     * Sets an image URL on each product's first category from an image named after that category's
     * Tamil name.
     */
    public static void setCategoryImageUrls()
    {
        // Reads every product sorted by its own "id" field, newest-first if those ids increase
        // over time; the order only changes the order in which lookups start.
        FirestoreInstanceForUse.getInstance().getProductRef()
                .orderBy("id", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful())
                    {
                        List<DocumentSnapshot> doc=task.getResult().getDocuments();
                        Log.d("image_test",""+doc.size());
                        for (DocumentSnapshot p:
                                doc) {
                            Log.d("image_test",p.getId());
                            ProductModel productModel=p.toObject(ProductModel.class);
                            productModel.setId(p.getId());
                            Log.d("img_test",productModel.getId());
                            // Only the first category is used; products with no categories are
                            // skipped.
                            if(productModel.getCategories()!=null&&productModel.getCategories().size()>0) {
                                Log.d("img_test1",productModel.getId());
                                // Slashes are stripped because Storage treats them as folder
                                // separators, so a name containing "/" would point into a
                                // subfolder.
                                FirestoreInstanceForUse.getInstance().getStorageRef().child("/categoryImages/" + productModel.getCategories().get(0).getCategory_name_tamil().replaceAll("/","") + ".jpg")
                                        .getDownloadUrl().addOnSuccessListener(uri -> {
                                    Log.d("image_test", uri.toString());
                                    productModel.getCategories().get(0).setImage_url(uri.toString());
                                    FirestoreInstanceForUse.getInstance().getProductRef().document(productModel.getId()).set(productModel);
                                }).addOnFailureListener(e -> {
                                    e.printStackTrace();
                                    // Retry with the category name trimmed
                                    FirestoreInstanceForUse.getInstance().getStorageRef().child("/categoryImages/" + productModel.getCategories().get(0).getCategory_name_tamil().trim().replaceAll("/","") + ".jpg")
                                            .getDownloadUrl().addOnSuccessListener(uri -> {
                                        Log.d("image_test", uri.toString());
                                        productModel.getCategories().get(0).setImage_url(uri.toString());
                                        FirestoreInstanceForUse.getInstance().getProductRef().document(productModel.getId()).set(productModel);
                                    });
                                });
                            }

                        }
                    }

                });
    }
}
