/*
 * Drives the post editor ActCreatePost through real screens and checks what reaches the server.
 * The tests cover a new post with a category and a gallery image, a refused empty post, a comment
 * opened with parent extras, and an edit of one's own post reached from ActPost. A gallery image
 * is added by answering the pick intent with a content URI registered in the content resolver.
 * Sending runs in the background, so each test waits for the success toast before reading the
 * server store.
 */
package de.jaldezo.fooboowall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Jobs 12, 13 and 14: create a post, comment on one, edit one's own post. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePostTest extends AppTestBase {

    /**
     * The click must come first, since it starts the pick intent that receiveResult answers; the
     * result's URI serves the 120×90 JPEG that galleryImage registered.
     */
    private static void addGalleryImage(ActCreatePost screen, String name) throws Exception {
        screen.findViewById(R.id.btn_add_gallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryImage(name)));
    }

    private static void type(ActCreatePost screen, String text) {
        ((EditText) screen.findViewById(R.id.edit_text_post_content)).setText(text);
    }

    @Test
    public void createAPostWithAnImage() throws Exception {
        // A stored login is set up first; the create button on the main screen only starts an
        // intent, which the test then starts itself.
        login();
        ActMain main = start(ActMain.class, intent(ActMain.class));
        main.findViewById(R.id.button_create_post).performClick();
        Intent create = nextStarted();
        assertEquals(ActCreatePost.class.getName(), create.getComponent().getClassName());

        ActCreatePost screen = start(ActCreatePost.class, create);
        type(screen, "Ofengemüse mit Feta");
        screen.findViewById(R.id.btn_category2).performClick();
        // Category button 2 is checked below as category 2 on the server; the gallery pick adds
        // one preview to ll_images.
        addGalleryImage(screen, "11");
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.ll_images)).getChildCount());

        screen.findViewById(R.id.btn_send_post).performClick();
        // The upload finishes on another thread; waitFor idles the main looper until the success
        // toast appears, and by then the screen has started the post view with the new id.
        waitFor(() -> "Dein Post wurde erfolgreich gespeichert".equals(toast()));
        Intent post = shadowOf(screen).getNextStartedActivity();
        int id = post.getIntExtra("_postId", 0);
        assertEquals("Ofengemüse mit Feta", server.store().postText(id));
        assertEquals(2, server.store().postCategory(id));
        assertEquals(1, server.store().imageCount(id));
    }

    @Test
    public void anEmptyTextIsRefused() throws Exception {
        login();
        ActCreatePost screen = start(ActCreatePost.class, intent(ActCreatePost.class));
        screen.findViewById(R.id.btn_send_post).performClick();
        // An empty text is caught before any request: the toast is there straight after the click,
        // with no waiting, and no activity is started.
        assertEquals("Bitte gib einen Text ein.", toast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void commentOnAPost() throws Exception {
        // The parent post belongs to another user, created directly in the server store rather
        // than through the app.
        int anna = Integer.parseInt(server.store().createUser("Anna", "geheim")[0]);
        final int post = server.store().createPost(anna, "Kürbissuppe", 1, 0, null);
        login();
        // The extras _parentPostId and _parentPostContent make the editor a comment form that
        // shows the parent's text.
        ActCreatePost screen = start(ActCreatePost.class, intent(ActCreatePost.class)
                .putExtra("_parentPostId", post).putExtra("_parentPostContent", "Kürbissuppe"));
        assertEquals("Kürbissuppe", ((TextView) screen.findViewById(R.id.tv_parent_post_content)).getText().toString());
        type(screen, "Mit Ingwer!");
        screen.findViewById(R.id.btn_send_post).performClick();
        waitFor(() -> "Dein Kommentar wurde erfolgreich gespeichert".equals(toast()));
        Intent back = shadowOf(screen).getNextStartedActivity();
        // After a comment, the screen returns to the parent post, identified by its id.
        assertEquals(post, back.getIntExtra("_postId", 0));

        ActPost parent = start(ActPost.class, back);
        final ListView comments = (ListView) parent.findViewById(R.id.lv_comments);
        // ActPost loads its comments in the background, so the adapter may be null or empty at
        // first.
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        assertEquals("Mit Ingwer!", ((ClsPost) comments.getAdapter().getItem(0)).postContent);
    }

    @Test
    public void editOwnPostKeepsItsImagesAndAddsNewOnes() throws Exception {
        int me = Integer.parseInt(login()[0]);
        // The post starts with one 40×30 image and one comment, both by the logged-in user, so
        // both show edit controls.
        final int post = server.store().createPost(me, "Kürbisuppe", 1, 0, Arrays.asList(jpeg(40, 30)));
        int comment = server.store().createPost(me, "Lecker", 1, post, null);

        final ActPost shown = start(ActPost.class, intent(ActPost.class).putExtra("_postId", post));
        final ListView comments = (ListView) shown.findViewById(R.id.lv_comments);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        // getView with no recycled row builds a fresh row, whose edit button can be clicked
        // without a layout pass.
        View ownComment = comments.getAdapter().getView(0, null, comments);
        ownComment.findViewById(R.id.btn_edit_comment).performClick();
        Intent editComment = nextStarted();
        // Editing a comment passes both the comment's id and its parent's id; the post edit below
        // is checked for its id alone.
        assertEquals(comment, editComment.getIntExtra("_editPostId", 0));
        assertEquals(post, editComment.getIntExtra("_parentPostId", 0));
        shown.findViewById(R.id.tv_editPost).performClick();
        Intent edit = nextStarted();
        assertEquals(post, edit.getIntExtra("_editPostId", 0));

        ActCreatePost screen = start(ActCreatePost.class, edit);
        EditText text = (EditText) screen.findViewById(R.id.edit_text_post_content);
        // The editor pre-fills the stored text and the one existing image before anything is
        // typed.
        assertEquals("Kürbisuppe", text.getText().toString());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.ll_images)).getChildCount());
        type(screen, "Kürbissuppe");
        addGalleryImage(screen, "12");
        screen.findViewById(R.id.btn_send_post).performClick();
        waitFor(() -> "Dein Post wurde erfolgreich gespeichert".equals(toast()));
        assertEquals("Kürbissuppe", server.store().postText(post));
        // Two images on the server after adding one show that the existing image was kept, not
        // replaced.
        assertEquals(2, server.store().imageCount(post));
    }
}
