// Stand-in for Google Play services Tasks (not served by any registry): failure callback.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
