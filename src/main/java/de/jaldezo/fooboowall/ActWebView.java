/*
 * Shows a web page in a drawer screen. onCreate loads the "URL" intent extra into the WebView,
 * shows the "Headline" extra above it and records a screen-tracking event. Adjust is told of each
 * resume and pause, and below API 17 the screen is locked to portrait.
 */
package de.jaldezo.fooboowall;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.splunk.mint.Mint;

public class ActWebView extends CustomActionBarActivity {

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
    protected int getLayoutResourceId() {
        return R.layout.custom_webview;
    }

    @Override
    protected int getDrawerLayoutResourceId() {
        return R.id.drawer_layoutWebview;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked here as well as in onConfigurationChanged, so on older versions the first layout
        // is already portrait.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Mint.leaveBreadcrumb("ActWebView");
        Intent webviewIntent = getIntent();

        // Both extras come from the starting intent, and loadUrl and setText receive them
        // unchanged.
        String url = webviewIntent.getStringExtra("URL");
        String headline = webviewIntent.getStringExtra("Headline");

        WebView webView = (WebView) findViewById(R.id.webviewExternal);
        webView.loadUrl(url);

        TextView txtHeadline = (TextView) findViewById(R.id.webviewHeadline);
        txtHeadline.setText(headline);
        // Track screen name
        ((GlobalApplicationState) getApplication()).doTrackingScreen(getResources().getString(R.string.track_web_view));

    }

}
