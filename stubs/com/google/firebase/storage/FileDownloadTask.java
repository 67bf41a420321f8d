// Stands in for Firebase Storage's FileDownloadTask. Part of the Storage replacement: the task of a
// finished download (StorageReference.getFile copies the file before returning it).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<Void> {
    FileDownloadTask(Task<Void> task) {
        super(task);
    }
}
