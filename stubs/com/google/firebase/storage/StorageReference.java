// Stand-in for Firebase Storage (not served by any registry): a path inside the local storage
// folder; uploads copy the file there and download URLs are file:// URIs of the copy.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;

public class StorageReference {
    private final String path; // "" for the root, else segments joined by '/'

    StorageReference(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        this.path = sb.toString();
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path + "/" + childPath);
    }

    public String getPath() {
        return "/" + path;
    }

    /** The copy runs on the main looper, so every listener added in the same call chain sees it. */
    public UploadTask putFile(Uri fileUri) {
        UploadTask task = new UploadTask(this);
        String source = fileUri.getPath();
        Task.post(() -> task.copy(source == null ? null : new File(source), file()));
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        Task<Uri> task = new Task<>();
        Task.post(() -> {
            File file = file();
            if (file.isFile()) task.setResult(Uri.fromFile(file));
            else task.setException(new Exception("El objeto no existe"));
        });
        return task;
    }

    private File file() {
        String dir = System.getProperty("firebase.storage.dir");
        File root = dir != null ? new File(dir)
                : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        return new File(root, path);
    }
}
