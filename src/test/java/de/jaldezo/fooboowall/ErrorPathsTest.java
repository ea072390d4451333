/*
 * Checks what the screens show when the server turns down a stored login or cannot be reached at
 * all. Each test seeds the test server's store directly, starts a screen and triggers an action.
 * It then compares toasts, dialogs and labels with the server's counts. Tests that stop the server
 * restart it in a finally block, because every test uses the static server field.
 */
package de.jaldezo.fooboowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** What the user sees when the server refuses a login that is no longer valid, or cannot be reached. */
public class ErrorPathsTest extends AppTestBase {

    /** Stores a login the server does not know (an expired token). */
    private static void staleLogin() {
        // Creates a real account, but the next line stores its id with a token other than the one
        // the server handed out, so the app sends a login the server refuses.
        String[] user = server.store().createUser("Anna", "geheim");
        new DB(context()).insertUserData(user[0], "abgelaufen", "Anna", "", "", "", "False");
    }

    @Test
    public void refusedLikeSaysTheActionFailed() throws Exception {
        int author = Integer.parseInt(server.store().createUser("Bert", "geheim")[0]);
        int post = server.store().createPost(author, "Brot", 1, 0, null);
        staleLogin();
        final ActPost screen = start(ActPost.class, intent(ActPost.class).putExtra("_postId", post));
        // Waiting for the content makes sure the post has loaded before the like is clicked.
        waitFor(() -> "Brot".equals(((TextView) screen.findViewById(R.id.txt_postcontent)).getText().toString()));

        screen.findViewById(R.id.btn_like).performClick();
        waitFor(() -> "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.".equals(toast()));
        // The server counted no like and the button keeps its unliked label, so the failed like is
        // not shown as done.
        assertEquals(0, server.store().likesCount(post));
        assertEquals("Lecker!", ((TextView) screen.findViewById(R.id.btn_like)).getText().toString());
    }

    @Test
    public void unreachableServerLeavesTheCachedPostAndImages() throws Exception {
        int author = Integer.parseInt(server.store().createUser("Bert", "geheim")[0]);
        int post = server.store().createPost(author, "Brot", 1, 0, java.util.Arrays.asList(jpeg(20, 20)));
        final ActPost first = start(ActPost.class, intent(ActPost.class).putExtra("_postId", post));
        waitFor(() -> "Brot".equals(((TextView) first.findViewById(R.id.txt_postcontent)).getText().toString()));
        // The first screen, opened while the server still ran, filled the local cache that the
        // second screen reads.
        server.stop();
        try {
            final ActPost screen = start(ActPost.class, intent(ActPost.class).putExtra("_postId", post));
            // Checked without waiting, because the cached content is already on screen once start
            // returns.
            assertEquals("Brot", ((TextView) screen.findViewById(R.id.txt_postcontent)).getText().toString());
            waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null && screen.getString(R.string.no_network_available)
                    .equals(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

            final ActFullScreenView images = start(ActFullScreenView.class, intent(ActFullScreenView.class).putExtra("postID", post));
            idle();
            // The pager still gets the post's one image from the cache.
            waitFor(() -> ((android.support.v4.view.ViewPager) images.findViewById(R.id.pager)).getAdapter().getCount() == 1);
        } finally {
            server = de.jaldezo.standin.StandInServer.start();
        }
    }

    @Test
    public void refusedUploadShowsTheServersAnswer() throws Exception {
        staleLogin();
        final ActCreatePost screen = start(ActCreatePost.class, intent(ActCreatePost.class));
        ((EditText) screen.findViewById(R.id.edit_text_post_content)).setText("Suppe");
        screen.findViewById(R.id.btn_send_post).performClick();
        final String uploadError = screen.getString(R.string.upload_error);
        // The toast starts with the app's upload error text, and the next check shows it also
        // carries the server's 403 status.
        waitFor(() -> toast() != null && toast().startsWith(uploadError));
        assertTrue(toast().contains("403"));
        // No screen is started, so the user stays on the form.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
