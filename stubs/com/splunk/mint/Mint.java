// Stand-in for the Splunk MINT crash-reporting SDK (com.splunk.mint.Mint).
// No reporting service: everything is written to android.util.Log under the tag "Mint".
package com.splunk.mint;

import android.util.Log;

public class Mint {

    private static final String TAG = "Mint";

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.i(TAG, "breadcrumb: " + breadcrumb);
    }

    public static void logException(Exception exception) {
        Log.e(TAG, "exception", exception);
    }

    public static void setUserIdentifier(String userIdentifier) {
        Log.i(TAG, "user: " + userIdentifier);
    }
}
