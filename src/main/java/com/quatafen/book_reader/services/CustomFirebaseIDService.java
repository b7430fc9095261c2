/*
 * Receives Firebase instance-ID token refresh callbacks and writes the current registration token
 * to the error log under the tag TOKEN; nothing here stores or sends it.
 */
package com.quatafen.book_reader.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CustomFirebaseIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        super.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.e("TOKEN", "TOKEN: " + token);
    }
}
