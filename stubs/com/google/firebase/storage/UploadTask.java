// Stands in for Firebase Storage's UploadTask. Part of the Storage replacement: the task of a
// finished upload (StorageReference.putBytes writes the file before returning it).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<Void> {
    UploadTask(Task<Void> task) {
        super(task);
    }
}
