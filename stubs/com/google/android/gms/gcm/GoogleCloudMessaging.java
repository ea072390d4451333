// Stand-in for the Google Cloud Messaging client (com.google.android.gms.gcm.GoogleCloudMessaging).
// register() hands out a registration id that stays the same per install and sender ids:
// it is made once and kept in the SharedPreferences file "gcm" (key "regId_<senderIds>").
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS_NAME = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String key = "regId_" + TextUtils.join(",", senderIds);
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String regId = prefs.getString(key, null);
            if (regId == null) {
                regId = UUID.randomUUID().toString();
                prefs.edit().putString(key, regId).commit();
            }
            return regId;
        }
    }
}
