// Stand-in for Firebase Storage (not served by any registry): upload progress callback.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
