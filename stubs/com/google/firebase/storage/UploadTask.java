// Stand-in for Firebase Storage (not served by any registry): copies a file into the local
// storage folder in 64 KB chunks, reporting progress on the main looper before completing.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final StorageReference storage;
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners =
            new ArrayList<>();

    UploadTask(StorageReference storage) {
        this.storage = storage;
    }

    public synchronized UploadTask addOnProgressListener(
            OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    void copy(File source, File target) {
        if (source == null || !source.isFile() || !source.canRead()) {
            // Failures here are plain Exceptions with fixed messages. Firebase reports a failed
            // upload as a StorageException carrying an error code.
            setException(new Exception("No se pudo leer el archivo"));
            return;
        }
        long total = source.length();
        long done = 0;
        File parent = target.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                reportProgress(new TaskSnapshot(done, total));
            }
        } catch (IOException e) {
            target.delete();
            setException(new Exception("No se pudo subir el archivo", e));
            return;
        }
        setResult(new TaskSnapshot(done, total));
    }

    private synchronized void reportProgress(TaskSnapshot snapshot) {
        for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
            post(() -> listener.onProgress(snapshot));
        }
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }
}
