// Stands in for Firebase ML Vision's barcode detector options; part of the barcode-detection
// replacement. Only the defaults are built: every format.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcodeDetectorOptions {

    private FirebaseVisionBarcodeDetectorOptions() {
    }

    public static class Builder {
        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions();
        }
    }
}
