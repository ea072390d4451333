/*
 * Checks two start paths. The splash screen must stop at a licence refusal dialog and start
 * nothing. The main screen must show a rate prompt driven by the launch count and the first launch
 * time kept in the AppReview preferences. Dialogs are found through Robolectric's record of shown
 * dialogs.
 */
package de.jaldezo.fooboowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 1 and 24: the start behind the licence check, and the rate prompt. */
public class StartTest extends AppTestBase {

    @Test
    public void splashGoesNoFurtherWithoutLicence() throws Exception {
        ActSplashScreen splash = start(ActSplashScreen.class, intent(ActSplashScreen.class));
        // Three seconds of looper time cover the splash delay, after which the refusal must
        // already be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        assertEquals("Keine Lizenz", shadowOf(refusal).getTitle().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The negative button closes the splash without starting any other screen.
        click(refusal, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Returns the first shown alert dialog whose title starts with "Bewerte", or null when none
     * was shown.
     */
    private static AlertDialog rateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getTitle().toString().startsWith("Bewerte")) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void rateDialogAfterSevenLaunchesAndThreeDaysUntilNo() throws Exception {
        SharedPreferences review = context().getSharedPreferences("AppReview", 0);
        // Seeded with 5 launches and a first launch four days back, so the age condition already
        // holds and only the count decides.
        review.edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();

        // This start raises the count to 6, which shows no prompt; the next raises it to 7, which
        // does.
        start(ActMain.class, intent(ActMain.class));
        assertNull(rateDialog());
        start(ActMain.class, intent(ActMain.class));
        AlertDialog rate = rateDialog();
        // Declining stores disableReviewDialog as true and leaves the count at 7.
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(review.getBoolean("disableReviewDialog", false));
        assertEquals(7, review.getLong("launch_count", 0));
    }
}
