/*
 * Shows a camera preview and reads barcodes from camera frames, looks each accepted barcode up as
 * a product, and hands the host a copy of that product cut down to the scanned variant.
 * onViewCreated builds the preview and analysis use cases and, when camera permission is held,
 * calls imagePreviewAndAnalysis, which puts the preview on the texture view, installs the analyzer
 * and binds both to the activity lifecycle. The analyzer sends frames to the detector; each result
 * passes a time-and-similarity check on last_barcode_id and last_read_time, then a product
 * LiveData is fetched and watched by scannedProductObserver. onDestroyView removes that observer
 * and unbinds the camera.
 */
package com.zenvodor.retailx.Fragments;

import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.camera.core.CameraX;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisConfig;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.gson.Gson;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

public class BarcodeScanFragment extends Fragment {

    /**
     * Checked by allPermissionsGranted and passed to the permission request in onViewCreated.
     */
    private final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA"};
    CommunicateWithBarcodeFragmentInterface communicateWithBarcodeFragmentInterface;
    View rootView;
    TextureView textureView;
    PreviewConfig previewConfig;
    ImageAnalysisConfig imageAnalysisConfig;
    Preview preview;
    ImageAnalysis imageAnalysis;
    private AllProductsViewModel productsModel;
    private LiveData<List<ProductModel>> scannedProduct;
    /**
     * The barcode last accepted by the analyzer; scannedProductObserver reads it when it fires to
     * pick the matching variant, and the starting value is only something for the first comparison
     * to run against.
     */
    String last_barcode_id = "1001001";
    /**
     * Milliseconds of the last accepted barcode; starting at 0 means current time minus it is far
     * above 3000, so the first detected barcode always passes the time checks.
     */
    long last_read_time = 0;
    /**
     * Counts frames and wraps from 1000 back to 0; because 1000 is even the alternation holds
     * across the wrap: 998 is analyzed, 999 skipped, then 0 analyzed.
     */
    int frame_counter = 0;
    /**
     * Up to eight analyzer threads share frame_counter (counted under the fragment's lock),
     * last_barcode_id and last_read_time. The pool is shut down in onDestroy and made again in
     * onCreate when the fragment is added again.
     */
    ExecutorService analysisExecutor = Executors.newFixedThreadPool(8);

    FirebaseVisionBarcodeDetectorOptions options = new FirebaseVisionBarcodeDetectorOptions.Builder().build();

    /**
     * Built from default options; all detections in this fragment share this one detector.
     */
    FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options);
    /**
     * Sent with the permission request so the activity's permission result can be matched to this
     * fragment.
     */
    public static int REQUEST_CODE_PERMISSIONS = 10108;
    /**
     * Runs when a looked-up product LiveData emits: uses only the first product, copies it, keeps
     * on the copy just the first variant whose barcode equals last_barcode_id, and passes the copy
     * to the host. For a product with variant barcodes A and B and last_barcode_id B, the host
     * receives a copy whose variants are [B]; if nothing matches, the copy's list is empty.
     */
    private Observer<List<ProductModel>> scannedProductObserver = products -> {
        try {
            if (products != null && products.size() > 0 && products.get(0) != null) {
                ArrayList<VariantModel> all_variants = products.get(0).getVariants();
                Log.d("barcode_test", "in_observer " + all_variants.size());
                ArrayList<VariantModel> scanned_variant = new ArrayList<>();
                Log.d("barcode_test", "in_observer last_barcode_id " + last_barcode_id);
                Gson gson = new Gson();
                // The Gson round trip makes a separate ProductModel, so setVariants below changes
                // the copy and not the product the LiveData holds.
                ProductModel new_pro = gson.fromJson(gson.toJson((products.get(0))), ProductModel.class);
                for (VariantModel vv : all_variants) {
                    // Exact match here, whereas the analyzer only uses
                    // MiscHelper.areBarcodeIdsSimilar to decide whether a read is new.
                    if (vv.getBarcode_id().equals(last_barcode_id)) {
                        scanned_variant.add(vv);
                        break;
                    }
                }
                new_pro.setVariants(scanned_variant);
                Log.d("barcode_test", "in_observer " + products.get(0).toString());
                communicateWithBarcodeFragmentInterface.getAddedBarcode(new_pro);
            } else {
                // A null or empty result, or a null first product, is reported with a toast and
                // nothing is sent to the host.
                Toast.makeText(getContext(), "product not available", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure, such as null variants or no callback set, is logged and the emission is
            // dropped.
            Log.d("camera_exception", e.toString());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.barcode_scan_fragment, container, false);
        textureView = rootView.findViewById(R.id.barcode_view_finder);
        return rootView;

    }


    /**
     * Stops at the first permission not granted; needs the fragment attached, since it checks
     * against getActivity().
     */
    public boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps CameraX rotation degrees to Firebase metadata constants; any other value throws, which
     * the analyzer's try block catches, so that frame is dropped and its frame_counter increment
     * is skipped, leaving the next frame on an even count as well.
     */
    private int degreesToFirebaseRotation(int degrees) {
        switch (degrees) {
            case 0:
                return FirebaseVisionImageMetadata.ROTATION_0;
            case 90:
                return FirebaseVisionImageMetadata.ROTATION_90;
            case 180:
                return FirebaseVisionImageMetadata.ROTATION_180;
            case 270:
                return FirebaseVisionImageMetadata.ROTATION_270;
            default:
                throw new IllegalArgumentException(
                        "Rotation must be 0, 90, 180, or 270.");
        }
    }


    /**
     * Needs preview, imageAnalysis and textureView already created, which onCreateView and
     * onViewCreated do.
     */
    public void imagePreviewAndAnalysis() {
        try {
            {
                //Image Preview
                preview.setOnPreviewOutputUpdateListener(
                        output -> {
                            try {
                                // Detaching and re-adding the view lets it take the new
                                // SurfaceTexture; index 0 puts it first in its parent, so it draws
                                // beneath its siblings.
                                ViewGroup parent = (ViewGroup) textureView.getParent();
                                parent.removeView(textureView);
                                parent.addView(textureView, 0);

                                textureView.setSurfaceTexture(output.getSurfaceTexture());
                                Matrix matrix = new Matrix();
                                // Keeps width and doubles height, scaling from the view's top-left
                                // corner.
                                matrix.setScale(1, 2);
                                textureView.setTransform(matrix);

                            } catch (Exception e) {
                                Log.d("camera_exception", e.toString());
                            }
                        });
            }
            //Image Analysis
            {
                // Frames are delivered on the thread pool, so several may be handled at once.
                imageAnalysis.setAnalyzer(
                        analysisExecutor,
                        (image, rotationDegrees) -> {
                            try {
                                // only every other frame is sent to the detector
                                if (frame_counter % 2 == 0) {
                                    FirebaseVisionImage fb_image = FirebaseVisionImage.fromMediaImage(image.getImage(),
                                            degreesToFirebaseRotation(rotationDegrees));
                                    // Detection runs asynchronously; the completion listener runs
                                    // later, on the main thread by default for Play services
                                    // Tasks, which is where the LiveData observe call below must
                                    // happen.
                                    detector.detectInImage(fb_image)
                                            .addOnCompleteListener(res -> {
                                                try {
                                                    // getResult throws if detection failed; the catch
                                                    // below logs it and skips the frame's results.
                                                    List<FirebaseVisionBarcode> sc_barcodes = res.getResult();
                                                    for (FirebaseVisionBarcode barcode : sc_barcodes) {
                                                        // A read is accepted if it is not similar to the
                                                        // last barcode and more than 1 s has passed, or if
                                                        // more than 3 s has passed whatever it is: the same
                                                        // barcode held in view is taken again only after 3
                                                        // s, a different one after 1 s. Once one barcode is
                                                        // accepted, last_read_time is nearly now, so any
                                                        // other barcode in the same result fails both tests.
                                                        if ((!MiscHelper.areBarcodeIdsSimilar(last_barcode_id, barcode.getRawValue()) && (System.currentTimeMillis() - last_read_time) > 1000)
                                                                || (System.currentTimeMillis() - last_read_time) > 3000) {
                                                            Log.d("barcode_test", "just_After_scan " + barcode.getRawValue());
                                                            scannedProduct = productsModel.getProductDetailsById(barcode.getRawValue());
                                                            scannedProduct.removeObserver(scannedProductObserver);
                                                            // Set before observe because observe can deliver a
                                                            // value that is already present straight away, and
                                                            // the observer must then see this barcode.
                                                            last_barcode_id = barcode.getRawValue();
                                                            // Watched with the activity as lifecycle owner, so
                                                            // it stays active beyond this fragment's view until
                                                            // onDestroyView removes it.
                                                            scannedProduct.observe(getActivity(), scannedProductObserver);
                                                            last_read_time = System.currentTimeMillis();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Log.d("camera_exception", e.toString());
                                                }
                                            });
                                }

                                synchronized (this) {
                                    frame_counter = frame_counter + 1;
                                    if (frame_counter == 1000) {
                                        frame_counter = 0;
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("camera_exception", e.toString());
                            }
                        });

                try {
                    // Preview and analysis are bound together to the activity's lifecycle; a bind
                    // failure is only logged.
                    CameraX.bindToLifecycle(getActivity(), preview, imageAnalysis);
                } catch (Exception e) {
                    Log.d("camera_exception", e.toString());

                }
            }
        } catch (Exception e) {
            Log.d("camera_exception", e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes a fresh pool if onDestroy shut the old one down.
        if (analysisExecutor.isShutdown()) {
            analysisExecutor = Executors.newFixedThreadPool(8);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued frame tasks still finish, but the pool accepts no new ones.
        analysisExecutor.shutdown();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {


            {
                imageAnalysisConfig = new ImageAnalysisConfig.Builder().build();
                imageAnalysis = new ImageAnalysis(imageAnalysisConfig);
            }

            previewConfig = new PreviewConfig.Builder().build();
            preview = new Preview(previewConfig);

            // Scoped to the activity, so it is the same view model instance the activity and its
            // other fragments get.
            productsModel = new ViewModelProvider(getActivity()).get(AllProductsViewModel.class);

            // Request camera permissions
            if (allPermissionsGranted()) {
                //if Permissions granted open camera and decode barcodes
                imagePreviewAndAnalysis();
            } else {
                //ask for permissions
                ActivityCompat.requestPermissions(getActivity(), REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }
        } catch (Exception e) {
            Log.d("camera_exception", e.toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (scannedProduct != null) {
                // Only the most recently fetched product LiveData is kept, so this is the only one
                // the observer is removed from here.
                scannedProduct.removeObserver(scannedProductObserver);
            }
            // Stops frames reaching the analyzer and the preview surface.
            CameraX.unbind(preview, imageAnalysis);
        } catch (Exception e) {
            Log.d("camera_exception", e.toString());
        }
    }

    /**
     * Must be set before a scan completes; the observer calls it without a null check.
     */
    public void setCommunicationWithBarcodeInterface(CommunicateWithBarcodeFragmentInterface communicateWithBarcodeFragmentInterface) {
        this.communicateWithBarcodeFragmentInterface = communicateWithBarcodeFragmentInterface;
    }

    /**
     * getAddedBarcode receives a copy of the product whose variant list holds at most the one
     * scanned variant.
     */
    public interface CommunicateWithBarcodeFragmentInterface {
        void getAddedBarcode(ProductModel product);
    }

}
