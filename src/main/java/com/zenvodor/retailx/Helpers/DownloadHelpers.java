package com.zenvodor.retailx.Helpers;

import android.os.Environment;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;

import java.io.File;

public class DownloadHelpers
{
    /**
     * Any account type other than "retailer" maps to the customer video; acc_type must not be
     * null.
     */
    public static boolean doesDemoVideoExist(String acc_type)
    {
        // check if demo video exists or not
        String filename;
        if(acc_type.equals("retailer"))
            filename = "retailer_demo_video_1.mp4";
        else
            filename = "customer_demo_video_4.mp4";

        File sd_dir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        String folder = sd_dir.getAbsolutePath();
        // A failed download deletes its file, so a file here came from a finished download or
        // from one still running.
        File demo_video = new File(folder + "/" + filename);

        if(demo_video.exists())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the storage download task, or null when the local file could not be prepared.
     */
    public static Task downloadDemoVideoFromStorage(String acc_type)
    {
        String filename;
        if(acc_type.equals("retailer"))
            filename = "retailer_demo_video_1.mp4";
        else
            filename = "customer_demo_video_4.mp4";

        File demo_video = null;
        try
        {
            File sd_dir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File directory =
                    new File(sd_dir.getAbsolutePath());

            if (!directory.exists())
            {
                directory.mkdirs();
            }
            demo_video = new File(directory, filename);
            // An error here is only logged; demo_video is already set, so the download still
            // proceeds.
            demo_video.createNewFile();
        }
        catch (Exception ex)
        {
            Log.d("demo_video", ex.toString());
        }

        File finalDemo_video = demo_video;

        if(finalDemo_video != null)
        {
            // The local file name is used as the storage object name, so both must stay in step.
            // A failed download deletes the file it created, so the next call downloads again.
            return FirestoreInstanceForUse.getInstance().getStorageRef().child(filename).getFile(finalDemo_video)
                    .addOnFailureListener(e -> finalDemo_video.delete());
        }
        else
            return null;

    }
}
