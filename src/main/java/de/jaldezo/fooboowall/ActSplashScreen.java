/*
 * Shows a splash image for a fixed delay, then opens the main screen and finishes. Before Jelly
 * Bean MR1 it stays in portrait. In landscape it switches to a landscape background and hides one
 * image. onDestroy cancels the pending switch and releases the background drawable.
 */
package de.jaldezo.fooboowall;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.splunk.mint.Mint;

public class ActSplashScreen extends LicenseCheckActivity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 2000;
    private final Handler mHandler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On older platforms the portrait lock is applied again after each configuration change as
        // well as in onCreate.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Mint.leaveBreadcrumb("ActSplashScreen");

        setContentView(R.layout.activity_splash);

        ((GlobalApplicationState)getApplication()).doTrackingScreen(getResources().getString(R.string.track_splash_screen));

        int orientation=this.getResources().getConfiguration().orientation;

        // Landscape uses its own background artwork, and the imgviewfav image is hidden there.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.splash_rel_layout).setBackgroundResource(R.drawable.start_landscape);
            findViewById(R.id.imgviewfav).setVisibility(View.GONE);
        }

        mHandler.postDelayed(new Runnable() {
            // Opens the main screen once the splash time has elapsed
            @Override
            public void run() {
                Intent mainIntent = new Intent(ActSplashScreen.this, ActMain.class);
                startActivity(mainIntent);
                finish();

                // Must follow startActivity and finish so that the fade replaces the default
                // transition between the two screens.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy(){
        // A splash left before its time opens no main screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Clears the background drawable's callback so the drawable no longer refers back to this
        // view tree once the activity is gone.
        findViewById(R.id.splash_rel_layout).getBackground().setCallback(null);
        findViewById(R.id.splash_rel_layout).setBackgroundDrawable(null);

        System.gc();
    }
}
