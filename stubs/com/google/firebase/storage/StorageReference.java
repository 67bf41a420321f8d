// Stands in for Firebase Storage's StorageReference. Replacement: the object at a path is the file
// at that path under the storage folder (setting retailx.storage.dir); its download URL is
// <retailx.service.url>/storage/<path> on the loopback server.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import loopback.LoopbackServer;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    // "/a//b/" and "a/b" name the same object
    public StorageReference child(String pathString) {
        return new StorageReference((path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    private File file() {
        return new File(LoopbackServer.storageDir(), path);
    }

    public Task<Uri> getDownloadUrl() {
        if (!file().isFile())
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        Uri.Builder url = Uri.parse(LoopbackServer.ensureStarted()).buildUpon().appendPath("storage");
        for (String segment : path.split("/"))
            url.appendPath(segment);
        return Tasks.forResult(url.build());
    }

    public FileDownloadTask getFile(File destinationFile) {
        try {
            Files.copy(file().toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(Tasks.forResult(null));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.forException(e));
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            file().getParentFile().mkdirs();
            Files.write(file().toPath(), bytes);
            return new UploadTask(Tasks.forResult(null));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }
}
