// Stand-in for the Facebook SDK entry point (com.facebook.FacebookSdk). The sign-in stand-in needs no
// app id and no network, so there is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
