/*
 * Boots the app as a launcher tap would, with a StandInServer running, and reports what happens
 * instead of asserting. The launcher activity is resolved from the package manager and given three
 * seconds of main looper time. Then the visible texts, the next started activity and any showing
 * dialog are printed, and the window, with that dialog centred on top, is rendered into a PNG. The
 * server is stopped in finally, so it ends even when a step throws.
 */
package de.jaldezo.fooboowall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.jaldezo.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of starting the app (README: "Start the app in its host"), not a test of the
 * suite: starts the launcher as a user does, with the stand-in server, lets the splash time pass,
 * prints what the screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class named in the launch intent's component is loaded and checked to be an
            // Activity, so whatever the manifest marks as launcher is what starts.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
            // Three seconds of looper time let delayed splash work run without waiting in real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            System.out.println("Screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : ""));
            printTexts(screen.getWindow().getDecorView());
            Intent next = shadowOf(screen).getNextStartedActivity();
            System.out.println("Started next: " + (next == null ? "nothing" : next.getComponent()));

            View decor = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a zero width or height would make
            // createBitmap throw.
            Bitmap png = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(png);
            decor.draw(canvas);
            // A dialog has its own window, so it is drawn separately, shifted by half the size
            // difference: a 1080 px wide screen and an 800 px dialog give a shift of 140.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
                View window = dialog.getWindow().getDecorView();
                canvas.translate((png.getWidth() - window.getWidth()) / 2f, (png.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            // The relative path needs a target folder under the working directory, or
            // FileOutputStream throws.
            FileOutputStream out = new FileOutputStream("target/start-screen.png");
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Picture: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE together with all its
     * children; every non-empty TextView text is printed, buttons included, since they extend
     * TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
