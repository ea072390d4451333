/*
 * Starts a licence check in onCreate and gates startActivity and finish on its result. Until the
 * callback allows access, the last requested intent and any finish request are held, then replayed
 * on the UI thread. A refusal or an application error shows a non-cancelable dialog whose buttons
 * open the store page or finish. Both buttons call the superclass methods directly to get past the
 * gate.
 */
package de.jaldezo.fooboowall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;
import com.splunk.mint.Mint;

/**
 * Base of the launcher: checks the app's licence with the Play licensing client when it is created.
 * Until the licence is granted it starts no other screen and does not finish; when it is refused
 * it tells the user and goes no further.
 */
public class LicenseCheckActivity extends Activity {

    /**
     * The app's public key from the Play console; it is not part of the sources.
     */
    private static final String BASE64_PUBLIC_KEY = "";

    private LicenseChecker mChecker;
    private boolean mLicensed = false;
    /**
     * Only one intent is held, so a second startActivity before the licence is granted replaces
     * the first.
     */
    private Intent mPendingIntent;
    private boolean mPendingFinish = false;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StrictPolicy grants access only on a licensed server answer for this check and does not
        // cache it.
        mChecker = new LicenseChecker(this, new StrictPolicy(), BASE64_PUBLIC_KEY);
        mChecker.checkAccess(new CheckerCallback());
    }

    @Override
    public void startActivity(Intent intent) {
        if (mLicensed) {
            super.startActivity(intent);
        } else {
            mPendingIntent = intent;
        }
    }

    @Override
    public void finish() {
        if (mLicensed) {
            super.finish();
        } else {
            mPendingFinish = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog keeps it from outliving the activity's window, and
        // mChecker.onDestroy ends the checker's connection to the licensing service.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mChecker.onDestroy();
        super.onDestroy();
    }

    private void showNotLicensed() {
        // A finishing activity cannot host the dialog, so nothing is shown then.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Keine Lizenz");
        alert.setMessage("Diese App ist nicht lizenziert. Bitte lade sie aus dem Play Store.");
        alert.setCancelable(false);
        alert.setPositiveButton("Zum Store", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LicenseCheckActivity.super.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
                LicenseCheckActivity.super.finish();
            }
        });
        alert.setNegativeButton("Beenden", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LicenseCheckActivity.super.finish();
            }
        });
        mDialog = alert.create();
        mDialog.show();
    }

    private class CheckerCallback implements LicenseCheckerCallback {

        public void allow(int reason) {
            // The checker may call back off the UI thread, so the state change and the replay run
            // on it. Because mLicensed is set first, startActivity and finish now pass straight to
            // the superclass.
            runOnUiThread(new Runnable() {
                public void run() {
                    mLicensed = true;
                    if (mPendingIntent != null) {
                        startActivity(mPendingIntent);
                    }
                    if (mPendingFinish) {
                        finish();
                    }
                }
            });
        }

        public void dontAllow(int reason) {
            Mint.leaveBreadcrumb("LicenseCheck dontAllow " + reason);
            runOnUiThread(new Runnable() {
                public void run() {
                    showNotLicensed();
                }
            });
        }

        public void applicationError(int errorCode) {
            Mint.leaveBreadcrumb("LicenseCheck applicationError " + errorCode);
            // An application error is treated like a refusal, so the user gets the same dialog.
            dontAllow(errorCode);
        }
    }
}
