/*
 * Non-cancelable, indeterminate progress dialog that shows the caller's title above a standard
 * waiting text, with an animated loader. On creation it logs a Mint breadcrumb, gives the window a
 * white background and turns off dimming behind it.
 */
package de.jaldezo.fooboowall;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.splunk.mint.Mint;

public class CustomProgressDialog extends ProgressDialog {
    public CustomProgressDialog(Context context, String title) {
        super(context);
        setIndeterminate(true);
        // The message is the title, the platform line separator, then the waiting string, for
        // example "Upload", a newline, then that text.
        setMessage(title + System.getProperty("line.separator") + context.getResources().getString(R.string.waiting_indicator));
        setIndeterminateDrawable(context.getResources().getDrawable(R.anim.animationloader));
        // The back key cannot dismiss it, so the caller must call dismiss when the work ends.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Leave Breadcrumb for Mint
        Mint.leaveBreadcrumb("CustomProgressDialog");

        //Entfernen der Hintergrunddämmerung
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0.1f;
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The window attributes are copied, changed, then written back, so the change applies only
        // at this call.
        getWindow().setAttributes(layoutParams);
    }


}
