/*
 * Counts app launches in the AppReview preferences and shows a rating dialog from the seventh
 * launch on, once three days have passed since the first. Declining stores a flag that ends all
 * later checks.
 */
package de.jaldezo.fooboowall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class ClsReviewDialog {

    private static final String APP_TITLE = "JALDEZO: Rezepte kochen & essen";
    private static final String APP_PNAME = "de.jaldezo.fooboowall";

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("AppReview", Context.MODE_PRIVATE);
        if (prefs.getBoolean("disableReviewDialog", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 means no first launch has been stored yet, so the current time is saved.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait for enough launches and at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 3 days are 259,200,000 ms, which fits in an int; a first launch at T means no dialog
            // before T + 259,200,000.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // show() does not wait for the user, so this commit runs first; the No handler reuses the
        // same editor and commits again.
        editor.commit();
    }

    /**
     * Rate opens the store page, later only closes the dialog, no stops the prompt for good.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle("Bewerte " + APP_TITLE);
        alert.setMessage("Dir gefällt " + APP_TITLE + "? Dann nimm Dir bitte einen Moment Zeit und bewerte die App. Danke für Deine Unterstützung!");
        alert.setPositiveButton("Jetzt bewerten", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the market: URI with the package name as id.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
            }
        });
        alert.setNeutralButton("Später", null);
        alert.setNegativeButton("Nein, danke", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("disableReviewDialog", true);
                editor.commit();
            }
        });
        alert.create().show();
    }
}
