// Stand-in for the Play licensing client's LicenseChecker (com.google.android.vending.licensing.LicenseChecker).
// There is no licence server: checkAccess always answers dontAllow(Policy.NOT_LICENSED), later on the
// main thread. Nothing makes it answer allow; the key is not checked. onDestroy drops a pending answer.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
