// Stands in for Firebase ML Vision's barcode result; part of the barcode-detection replacement: the
// raw value is the text ZXing decoded.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {

    private final String rawValue;

    FirebaseVisionBarcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
