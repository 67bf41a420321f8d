/*
 * Prepares camera capture of a bill photo into an app-specific pictures file, and fetches bitmaps
 * over HTTP. imageCaptureIntent creates the target file through createImageFile and stores it in
 * the static billPhotoFile. It then wraps the file in a FileProvider content URI and launches the
 * camera for a result, so the photo ends up in that file rather than in the returned intent.
 * getBitmapFromURL stands apart and shares no state with the capture path.
 */
package com.zenvodor.retailx.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.zenvodor.retailx.Fragments.CartFragment;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BillImageHelper
{
    /**
     * Target of the most recent capture request, or null when creating it failed; it is static so
     * it is still reachable after imageCaptureIntent returns.
     */
    public static File billPhotoFile = null;

    public static File createImageFile(Activity activity) throws IOException
    {
        // Create an image file name

        String imageFileName = "bill_" + GlobalData.getInstance().getUser().getPhone_number() + "_" + System.currentTimeMillis();
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated characters between prefix and suffix, so two calls in
        // the same millisecond still get distinct files.
        File image = File.createTempFile (
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    public static void imageCaptureIntent(Activity activity)
    {
        try
        {
            // If creation fails, billPhotoFile is cleared, so no file from an earlier capture is
            // passed to the camera.
            billPhotoFile = BillImageHelper.createImageFile(activity);
        }
        catch (IOException ex)
        {
            billPhotoFile = null;
            Toast.makeText(activity, "Cannot Access Storage", Toast.LENGTH_LONG).show();
        }

        if (billPhotoFile != null)
        {
            try
            {
                // The authority must match a FileProvider declared for this package whose paths
                // cover the pictures directory, or getUriForFile throws and the catch below shows
                // the camera toast.
                Uri photoUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", billPhotoFile);
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // The result arrives in onActivityResult under this request code; the camera
                // writes the image to photoUri, not into the result data.
                activity.startActivityForResult(captureIntent, CartFragment.REQUEST_IMAGE_CAPTURE);
            }
            catch (Exception ex)
            {
                Toast.makeText(activity, "Cannot Open Camera", Toast.LENGTH_LONG).show();

            }
        }
    }

    public static Bitmap getBitmapFromURL(String src)
    {
        try {
            URL url = new URL(src);
            // This is a blocking network read, so the method must run off the UI thread; the
            // instrument call wraps the connection for Firebase performance tracing.
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, so a null result means an
            // undecodable body or an I/O failure caught below, including a malformed URL.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
