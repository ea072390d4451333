/*
 * Drives five screens under Robolectric against the server kept by the base class, and checks what
 * each shows and what it sends or starts. The notification tests log in, open the settings list
 * and compare its ticks with the store's disabled types before and after a tap. The imprint, web
 * page and preview tests need no login. Push is checked in two steps: registration through a
 * preferences entry, then an arriving message through the shadowed NotificationManager.
 */
package de.jaldezo.fooboowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** Jobs 20 to 23 and 25: notification settings, imprint, web page, push and image preview. */
public class ScreensTest extends AppTestBase {

    @Test
    public void notificationSettingsFollowTheServer() throws Exception {
        // Element 0 of the login answer is the numeric user id that disabledNotificationTypes is
        // later queried with.
        final int me = Integer.parseInt(login()[0]);
        ActUserSettings settings = start(ActUserSettings.class, intent(ActUserSettings.class));
        final ListView types = (ListView) settings.findViewById(R.id.notificationContainer);
        // Three rows must exist as child views, not just as adapter items, because the test clicks
        // the first child.
        waitFor(() -> types.getAdapter() != null && types.getChildCount() == 3);
        // The first type starts enabled, so its row is ticked before the tap.
        assertTrue(types.isItemChecked(0));
        CheckedTextView first = (CheckedTextView) types.getChildAt(0);
        assertEquals("Neue Kommentare zu meinen Posts", first.getText().toString());

        first.performClick();
        waitFor(() -> "Danke, Du Deine Einstellung erfolgreich geändert".equals(toast()));
        // After the tap the store holds exactly type id 1 as disabled for this user.
        assertEquals(java.util.Collections.singleton(1), server.store().disabledNotificationTypes(me));
        // The tick stays off after the next layout pass
        types.requestLayout();
        idle();
        // Both the list's checked state and the row view must show off; either one still ticked
        // fails.
        assertFalse(types.isItemChecked(0) || ((CheckedTextView) types.getChildAt(0)).isChecked());

        // A fresh screen reads the choice back from the server, so type 1 returns unticked and
        // type 2 still ticked.
        ActUserSettings again = start(ActUserSettings.class, intent(ActUserSettings.class));
        final ListView reloaded = (ListView) again.findViewById(R.id.notificationContainer);
        // Only checked state is read here, so adapter items are enough and child views are not
        // awaited.
        waitFor(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getCount() == 3);
        assertTrue(!reloaded.isItemChecked(0) && reloaded.isItemChecked(1));
    }

    @Test
    public void notificationRowsFollowTheirPositionAndTheServersAnswer() throws Exception {
        final int me = Integer.parseInt(login()[0]);
        ActUserSettings settings = start(ActUserSettings.class, intent(ActUserSettings.class));
        final ListView types = (ListView) settings.findViewById(R.id.notificationContainer);
        waitFor(() -> types.getAdapter() != null && types.getChildCount() == 3);

        // the first row, recycled for the second type, shows and switches the second type
        CheckedTextView recycled = (CheckedTextView) types.getAdapter().getView(1, types.getChildAt(0), types);
        assertEquals("Neue Leckers für meine Posts", recycled.getText().toString());
        recycled.performClick();
        // The tap on the recycled row must change type 2 only; a row that kept its old position
        // would leave type 1 in the store instead.
        waitFor(() -> java.util.Collections.singleton(2).equals(server.store().disabledNotificationTypes(me)));

        // a type the server does not know: the toast says the change failed
        java.util.ArrayList<ClsNotification> unknown = new java.util.ArrayList<>(java.util.Arrays.asList(new ClsNotification(99, "Unbekannt", false)));
        // An adapter built directly over one entry with id 99 and the credentials read from DB
        // lets the click send a type the server has no record of.
        new ArrayAdapterNotification(settings, unknown, new DB(context()).getLoginCredentials()).getView(0, null, types).performClick();
        waitFor(() -> "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.".equals(toast()));
    }

    @Test
    public void noNotificationTypesGiveAnEmptyList() throws Exception {
        login();
        // The store's private notification type map is emptied by reflection before the screen
        // loads, so the server answers with no types.
        java.lang.reflect.Field types = de.jaldezo.standin.Store.class.getDeclaredField("notificationTypes");
        types.setAccessible(true);
        ((java.util.Map<?, ?>) types.get(server.store())).clear();
        ActUserSettings settings = start(ActUserSettings.class, intent(ActUserSettings.class));
        final ListView list = (ListView) settings.findViewById(R.id.notificationContainer);
        // Only the adapter is awaited, since an empty list has no children to wait for.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void imprintShowsTheVersionAndOpensMailWebAndDialer() throws Exception {
        ActImprint imprint = start(ActImprint.class, intent(ActImprint.class));
        assertEquals(imprint.getString(R.string.imprintText), ((TextView) imprint.findViewById(R.id.imprintInfo)).getText().toString());
        assertTrue(((TextView) imprint.findViewById(R.id.additionalInfo)).getText().toString().endsWith(imprint.getString(R.string.app_version) + " 2.4.2"));

        imprint.findViewById(R.id.emailInfo).performClick();
        // The mail click goes through a chooser, so the mail intent is the EXTRA_INTENT inside it;
        // its data's scheme-specific part is the address.
        Intent mail = shadowOf(imprint).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(imprint.getString(R.string.email_jaldezo), mail.getData().getSchemeSpecificPart());
        imprint.findViewById(R.id.webInfo).performClick();
        assertEquals(imprint.getString(R.string.website_url_jaldezo), shadowOf(imprint).getNextStartedActivity().getDataString());
        imprint.findViewById(R.id.telInfo).performClick();
        // Only the dial action and the tel scheme are checked, not the number.
        Intent dial = shadowOf(imprint).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
    }

    @Test
    public void webPageUnderItsHeadline() throws Exception {
        // The screen takes its address from the URL extra and its title from the Headline extra.
        ActWebView page = start(ActWebView.class, intent(ActWebView.class)
                .putExtra("URL", "http://www.jaldezo.example/agb.html").putExtra("Headline", "AGB"));
        assertEquals("AGB", ((TextView) page.findViewById(R.id.webviewHeadline)).getText().toString());
        assertEquals("http://www.jaldezo.example/agb.html", shadowOf((WebView) page.findViewById(R.id.webviewExternal)).getLastLoadedUrl());
    }

    @Test
    public void pushIsRegisteredAndAnArrivingOneOpensThePost() throws Exception {
        final String[] me = login();
        ((GlobalApplicationState) context()).registerForNotifications();
        waitFor(() -> java.util.Collections.singleton("user_" + me[0]).equals(
                context().getSharedPreferences("notification_hub", 0).getStringSet("tags", null)));

        // A broadcast with the C2DM receive action plays an incoming push; the post id travels as
        // a string.
        context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("msg", "Anna hat Deinen Post kommentiert").putExtra("postid", "57"));
        // The broadcast and the work it starts run on the main looper, so it is idled before the
        // toast and notification are read.
        idle();
        assertEquals("Anna hat Deinen Post kommentiert", toast());
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // The content intent is a PendingIntent; its saved intent must open ActPost with the
        // string "57" turned into the int extra 57.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ActPost.class.getName(), open.getComponent().getClassName());
        assertEquals(57, open.getIntExtra("_postId", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewShowsTheImageAndDiscardLeaves() throws Exception {
        // Native graphics mode is set so the 200 by 150 JPEG written here is really decoded into a
        // drawable.
        File image = File.createTempFile("preview", ".jpg");
        Files.write(image.toPath(), jpeg(200, 150));
        ActPreviewUploadImage preview = start(ActPreviewUploadImage.class,
                intent(ActPreviewUploadImage.class).putExtra("saveUri", Uri.fromFile(image).toString()));
        ImageView view = (ImageView) preview.findViewById(R.id.image_view_preview);
        assertNotNull(view.getDrawable());
        // The preview height is a third of the display height by integer division: a 800 px
        // display gives 266.
        assertEquals(preview.getWindowManager().getDefaultDisplay().getHeight() / 3, view.getLayoutParams().height);

        preview.findViewById(R.id.cropimage_discard).performClick();
        assertTrue(preview.isFinishing());
        image.delete();
    }
}
