package com.zenvodor.retailx.Helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewToImageHelper {

    /**
     * Draws the view on a white bitmap of its size.
     */
    public static Bitmap setViewToBitmapImage(View view) {
        // This throws while the view is still unmeasured, because a zero width or height is not a
        // valid bitmap size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG keeps no alpha, so the blank, transparent pixels are painted white first.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves the bitmap as <external storage>/saved_images/Image-hw.jpg (MsgHelper puts it in the
     * bill) and uploads it to ref, the reference HandwritingCanvas then asks for the download URL.
     * Returns null when the local file could not be written.
     */
    public static UploadTask SaveImage(Bitmap bitmap, StorageReference ref) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File folder = new File(Environment.getExternalStorageDirectory(), "saved_images");
        folder.mkdirs();
        // The file name is fixed, so each call overwrites the previous image.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "Image-hw.jpg"))) {
            out.write(bytes.toByteArray());
        } catch (IOException e) {
            Log.d("save_image", e.toString());
            return null;
        }
        // The upload starts only after the local copy is written, and it sends the same quality-90
        // bytes.
        return ref.putBytes(bytes.toByteArray());
    }
}
