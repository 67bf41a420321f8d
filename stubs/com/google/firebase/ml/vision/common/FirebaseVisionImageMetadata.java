// Stands in for Firebase ML Vision's image metadata constants; part of the barcode-detection
// replacement: a rotation is the number of quarter turns that bring the image upright.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {

    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;
}
