// Stands in for Firebase ML Vision's image; part of the barcode-detection replacement: it keeps the
// camera frame's luminance (Y plane), turned upright, for the detector to hand to ZXing.
package com.google.firebase.ml.vision.common;

import android.media.Image;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {

    public final LuminanceSource luminance;

    private FirebaseVisionImage(LuminanceSource luminance) {
        this.luminance = luminance;
    }

    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int width = image.getWidth();
        int height = image.getHeight();
        int rowStride = plane.getRowStride();
        // A quarter turn (ROTATION_90 or ROTATION_270) is turned back clockwise; a half turn needs
        // nothing, ZXing reads codes upside down too.
        boolean turn = rotation % 2 == 1;
        byte[] y = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                y[turn ? col * height + height - 1 - row : row * width + col] = buffer.get(row * rowStride + col);
            }
        }
        int w = turn ? height : width;
        int h = turn ? width : height;
        return new FirebaseVisionImage(new PlanarYUVLuminanceSource(y, w, h, 0, 0, w, h, false));
    }
}
