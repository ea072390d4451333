/*
 * Checks the navigation drawer with and without a stored login, and logging out from it. Without a
 * login, the wall item leads to ActLogin and the logout entry is hidden. With a login, the wall
 * item opens the user's own wall, and logout clears the stored credentials and the push tags. The
 * app updates the push state in the notification_hub shared preferences off the main thread, so
 * the tests wait for it.
 */
package de.jaldezo.fooboowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.Test;

import java.security.Permission;
import java.util.Collections;
import java.util.Set;

/** Jobs 18 and 19: the drawer of every screen, and logging out from it. */
public class DrawerTest extends AppTestBase {

    /**
     * Returns null until the app has written a tag set.
     */
    private static Set<String> hubTags() {
        SharedPreferences hub = context().getSharedPreferences("notification_hub", 0);
        return hub.getStringSet("tags", null);
    }

    @Test
    public void drawerItemsLeadToTheirScreens() throws Exception {
        // No login() call is made here, so the drawer shows its logged-out form.
        ActImprint screen = start(ActImprint.class, intent(ActImprint.class));
        ListView items = (ListView) screen.findViewById(R.id.left_drawer);
        assertEquals(5, items.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.drawer_logout).getVisibility());

        View wall = items.getAdapter().getView(0, null, items);
        assertEquals("Meine Foodwall", ((TextView) wall.findViewById(R.id.draweritem_text)).getText().toString());
        wall.findViewById(R.id.draweritem_text).performClick();
        assertEquals(ActLogin.class.getName(), nextStarted().getComponent().getClassName());

        // Position 4, the last of the five items, opens ActWebView with the terms URL taken from
        // the resources.
        items.getAdapter().getView(4, null, items).findViewById(R.id.draweritem_text).performClick();
        Intent terms = nextStarted();
        assertEquals(ActWebView.class.getName(), terms.getComponent().getClassName());
        assertEquals(screen.getString(R.string.terms_url), terms.getStringExtra("URL"));

        // Home restarts the whole process: the test keeps its JVM
        SecurityManager none = System.getSecurityManager();
        // Home restarts the app and then calls System.exit; this manager turns exit into a
        // SecurityException so the test JVM survives, allows every other permission, and is put
        // back in finally.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            screen.findViewById(R.id.drawer_home).performClick();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(none);
        }
        // The restart activity is started from the application and ActMain from the screen, so
        // each is read from its own shadow.
        assertEquals(ProcessPhoenix.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(ActMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutForgetsTheLoginAndThePushTags() throws Exception {
        final String[] me = login();
        final ActMain main = start(ActMain.class, intent(ActMain.class));
        // ActMain registers the tag user_<id> in the background after it starts; waiting for the
        // tag first means the later empty set can only come from logout.
        waitFor(() -> Collections.singleton("user_" + me[0]).equals(hubTags()));
        ListView items = (ListView) main.findViewById(R.id.left_drawer);
        items.getAdapter().getView(0, null, items).findViewById(R.id.draweritem_text).performClick();
        Intent wall = nextStarted();
        // With a login, the wall item opens the user's own wall by id instead of the login screen.
        assertEquals(Integer.parseInt(me[0]), wall.getIntExtra("_userId", 0));

        View logout = main.findViewById(R.id.drawer_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Logout clears the credentials at once, before the main screen is started again, so the
        // user id reads "0".
        assertEquals("0", new DB(context()).getLoginCredentials()[0]);
        assertEquals(ActMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> hubTags().isEmpty());
        // The tags are cleared in the background while the registration id stays, so logout drops
        // only the user binding and keeps the device registered.
        assertTrue(context().getSharedPreferences("notification_hub", 0).getString("registrationId", "").length() > 0);
    }
}
