/*
 * Covers the post screen with its images and paged comments, likes, reports and follows, the user
 * wall's follow button and the full-screen image pager. Posts are seeded into the test server's
 * store, and comments are posts whose parent is the seeded post. Some actions are made outside the
 * app, through callWS or on another screen, to check that the app shows the server's state and not
 * a stale one. Tests that stop the server restart it in a finally block.
 */
package de.jaldezo.fooboowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 5 to 9: the post screen, like, report, follow and the full-screen images. */
public class PostTest extends AppTestBase {

    /**
     * Id of the seeded author, set by seed or seedSevenComments before use.
     */
    private int mAuthor;
    /**
     * Id of the seeded post, set by the same seeding methods.
     */
    private int mPost;

    /** A post of Anna with two images, the second added later, and two comments. */
    private void seed() throws Exception {
        mAuthor = Integer.parseInt(server.store().createUser("Anna", "geheim")[0]);
        mPost = server.store().createPost(mAuthor, "Kürbissuppe", 1, 0, Arrays.asList(jpeg(40, 30)));
        // A short pause, so that the edit happens at a later moment than the creation.
        Thread.sleep(5);
        // The edit gives the post a second image, so it ends up with two.
        server.store().editPost(mAuthor, mPost, "Kürbissuppe", 1, Arrays.asList(jpeg(30, 40)));
        server.store().createPost(mAuthor, "Mit Ingwer!", 1, mPost, null);
        server.store().createPost(mAuthor, "Sieht lecker aus", 1, mPost, null);
    }

    private ActPost openPost() throws Exception {
        final ActPost post = start(ActPost.class, intent(ActPost.class).putExtra("_postId", mPost));
        // A post screen counts as open once both comments are in the list.
        waitFor(() -> comments(post).getAdapter() != null && comments(post).getAdapter().getCount() == 2);
        return post;
    }

    /** A post of Anna with seven comments, "Kommentar 1" the oldest; five come to a page. */
    private void seedSevenComments() {
        mAuthor = Integer.parseInt(server.store().createUser("Anna", "geheim")[0]);
        mPost = server.store().createPost(mAuthor, "Kürbissuppe", 1, 0, null);
        // The comments are created oldest first, and the list shows them newest first, so the
        // first comment ends up at position 6.
        for (int i = 1; i <= 7; i++) {
            server.store().createPost(mAuthor, "Kommentar " + i, 1, mPost, null);
        }
    }

    private static ListView comments(ActPost post) {
        return (ListView) post.findViewById(R.id.lv_comments);
    }

    private static String comment(ActPost post, int position) {
        // Reads the list's model item, not a laid-out row, so rows off screen count too.
        return ((ClsPost) comments(post).getAdapter().getItem(position)).postContent;
    }

    private static String text(ActPost post, int id) {
        return ((TextView) post.findViewById(id)).getText().toString();
    }

    @Test
    public void postShowsItsImagesAndCommentsAndWorksOfflineFromTheCache() throws Exception {
        seed();
        ActPost post = openPost();
        assertEquals("Kürbissuppe", text(post, R.id.txt_postcontent));
        assertEquals("Anna", text(post, R.id.txt_nick));
        assertEquals("2", text(post, R.id.txt_postpictures));
        assertEquals("2", text(post, R.id.txt_comments));
        assertEquals(2, ((ViewGroup) post.findViewById(R.id.postDetailViewImagesFrame)).getChildCount());
        assertEquals("Sieht lecker aus", comment(post, 0));

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no network and no server, everything that follows comes from the local cache.
        server.stop();
        try {
            ActPost offline = start(ActPost.class, intent(ActPost.class).putExtra("_postId", mPost));
            ListView cached = comments(offline);
            assertEquals("Kürbissuppe", text(offline, R.id.txt_postcontent));
            // The cached comments are in the adapter as soon as the screen starts.
            assertEquals(2, cached.getAdapter().getCount());
            // Rows are laid out only once the main looper has run.
            idle();
            assertEquals("both cached comments are laid out", 2, cached.getChildCount());
            assertEquals(2, ((ViewGroup) offline.findViewById(R.id.postDetailViewImagesFrame)).getChildCount());
        } finally {
            server = de.jaldezo.standin.StandInServer.start();
        }
    }

    @Test
    public void commentPagesSkipNoneAndRepeatNone() throws Exception {
        seedSevenComments();
        final ActPost post = start(ActPost.class, intent(ActPost.class).putExtra("_postId", mPost));
        // Five rows are the first page of the seven comments.
        waitFor(() -> comments(post).getAdapter() != null && comments(post).getChildCount() == 5);
        // Lets pending background work end, so it cannot mix with the steps below.
        finishTasks();

        // the end of the list reached offline, then a page the server does not answer
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Reaching the end while offline must not move on to the next page.
        post.onLastListItemDisplayed();
        shadowOf(cm).setActiveNetworkInfo(network);
        server.stop();
        try {
            post.onLastListItemDisplayed();
            finishTasks();
            // The unanswered page adds nothing, so five comments remain.
            assertEquals(5, comments(post).getAdapter().getCount());
        } finally {
            server = de.jaldezo.standin.StandInServer.start();
        }
        // The restarted server gets the same seven comments again. If a failed attempt had skipped
        // page two the list would stay short, and a repeated page would make it longer than 5 plus
        // 2.
        seedSevenComments();
        post.onLastListItemDisplayed();
        waitFor(() -> comments(post).getAdapter().getCount() == 7);
        assertEquals("Kommentar 1", comment(post, 6));
    }

    @Test
    public void aSecondPostScreenLeavesTheFirstItsComments() throws Exception {
        seedSevenComments();
        // The controller is kept so that the first screen can be paused and resumed after the
        // second one has run.
        ActivityController<ActPost> controller = build(ActPost.class, intent(ActPost.class).putExtra("_postId", mPost)).setup();
        final ActPost first = controller.get();
        waitFor(() -> comments(first).getAdapter() != null && comments(first).getChildCount() == 5);
        finishTasks();
        // Loads the second page, so the first screen holds all seven comments.
        first.onLastListItemDisplayed();
        waitFor(() -> comments(first).getAdapter().getCount() == 7);

        int other = server.store().createPost(mAuthor, "Brot", 1, 0, null);
        server.store().createPost(mAuthor, "Knusprig", 1, other, null);
        final ActPost second = start(ActPost.class, intent(ActPost.class).putExtra("_postId", other));
        waitFor(() -> comments(second).getAdapter() != null && comments(second).getAdapter().getCount() == 1);

        // back on the first post, its own list reloads from the first page
        server.store().createPost(mAuthor, "Kommentar 8", 1, mPost, null);
        // Resuming reloads from the first page: the newest of the now eight comments is on top and
        // only five are listed.
        controller.pause().resume();
        waitFor(() -> "Kommentar 8".equals(comment(first, 0)));
        assertEquals(5, comments(first).getAdapter().getCount());
        // The second screen still shows its own single comment.
        assertEquals("Knusprig", comment(second, 0));
    }

    @Test
    public void aRecycledCommentRowShowsItsOwnCounts() throws Exception {
        seed();
        ActPost post = openPost();
        // Another user likes the newest comment directly through the web service, outside the app.
        callWS("fbwInsertLike", "PostID", ((ClsPost) comments(post).getAdapter().getItem(0)).postId, server.store().createUser("Bert", "geheim"));
        // A new screen loads the counts from the server again.
        final ActPost again = openPost();
        waitFor(() -> ((ClsPost) comments(again).getAdapter().getItem(0)).likesCount == 1);
        View liked = comments(again).getAdapter().getView(0, null, comments(again));
        assertEquals("1", ((TextView) liked.findViewById(R.id.tv_comment_likes)).getText().toString());
        // Rebuilding row 1 from the liked row must reset the like count to 0, not keep the 1.
        View recycled = comments(again).getAdapter().getView(1, liked, comments(again));
        assertEquals("0", ((TextView) recycled.findViewById(R.id.tv_comment_likes)).getText().toString());
    }

    @Test
    public void postWithoutIdShowsTheErrorDialog() throws Exception {
        // Without a post id the screen shows its load error, and confirming it opens the main
        // screen.
        start(ActPost.class, intent(ActPost.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Es ist ein Fehler beim Laden dieses Posts aufgetreten", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActMain.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void likeCountsOnceAndSaysSo() throws Exception {
        seed();
        String[] me = login();
        final ActPost post = openPost();
        final TextView like = (TextView) post.findViewById(R.id.btn_like);
        like.performClick();
        waitFor(() -> "Danke fürs Leckern!".equals(like.getText().toString()));
        assertEquals("1", text(post, R.id.txt_like));
        assertEquals("Danke, Du hast den Post geleckert.", toast());
        // The button no longer reacts, so a second like cannot be sent.
        assertFalse(like.isClickable());
        assertEquals(1, server.store().likesCount(mPost));

        // liked meanwhile elsewhere: the server refuses the second like
        final ActPost again = openPost();
        String[] other = server.store().createUser("Bert", "geheim");
        // The stored login now belongs to a second user, who likes the post through the web
        // service first. The app's like is then a repeat that the server refuses, which leaves two
        // likes: the first user's and the second user's.
        new DB(context()).insertUserData(other[0], other[1], "Bert", "", "", "", "False");
        callWS("fbwInsertLike", "PostID", mPost, other);
        ((TextView) again.findViewById(R.id.btn_like)).performClick();
        waitFor(() -> "Du hast bereits geleckert!".equals(toast()));
        assertEquals(2, server.store().likesCount(mPost));
    }

    @Test
    public void likeWithoutLoginAsksForIt() throws Exception {
        seed();
        ActPost post = openPost();
        post.findViewById(R.id.btn_like).performClick();
        // With no stored login, the like opens a dialog that leads to the login screen with the
        // post id, so the login can return to the post.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(post.getString(R.string.user_has_to_login), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent login = nextStarted();
        assertEquals(ActLogin.class.getName(), login.getComponent().getClassName());
        assertEquals(mPost, login.getIntExtra("_postId", 0));
    }

    @Test
    public void reportPostAndComment() throws Exception {
        seed();
        login();
        ActPost post = openPost();
        post.findViewById(R.id.ic_reportPost).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Danke, du hast diesen Post erfolgreich gemeldet.".equals(toast()));
        assertEquals(1, server.store().reportCount(mPost));

        ClsPost comment = (ClsPost) comments(post).getAdapter().getItem(1);
        // A comment row is built through the adapter and reported through its own icon.
        View row = comments(post).getAdapter().getView(1, null, comments(post));
        row.findViewById(R.id.ic_reportPost).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Waits for the server to hold the comment's report, then for the thank-you toast.
        waitFor(() -> server.store().reportCount(comment.postId) == 1);
        waitFor(() -> "Danke, du hast diesen Post erfolgreich gemeldet.".equals(toast()));
    }

    @Test
    public void followAndUnfollowTheAuthor() throws Exception {
        seed();
        final int me = Integer.parseInt(login()[0]);
        // The controller is kept so that this screen can be paused and resumed later.
        ActivityController<ActPost> controller = build(ActPost.class, intent(ActPost.class).putExtra("_postId", mPost)).setup();
        final ActPost post = controller.get();
        final TextView follow = (TextView) post.findViewById(R.id.tv_follow);
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals(post.getString(R.string.follow), follow.getText().toString());

        follow.performClick();
        waitFor(() -> post.getString(R.string.userfollows).equals(follow.getText().toString()));
        assertEquals("Danke, ab sofort folgst du diesem User.", toast());
        assertTrue(server.store().isFollowing(me, mAuthor));

        // unfollowed meanwhile on the author's wall: back on the post, the label follows the server
        callWS("fbwDeleteFollow", "followedUserID", mAuthor, new DB(context()).getLoginCredentials());
        // Resuming reads the follow state from the server again, so the label returns to follow
        // and the next click follows again.
        controller.pause().resume();
        waitFor(() -> post.getString(R.string.follow).equals(follow.getText().toString()));
        follow.performClick();
        waitFor(() -> post.getString(R.string.userfollows).equals(follow.getText().toString()));
        assertTrue(server.store().isFollowing(me, mAuthor));

        // A second click on a followed author unfollows.
        follow.performClick();
        waitFor(() -> post.getString(R.string.follow).equals(follow.getText().toString()));
        assertEquals("Ab sofort folgst du diesem User nicht mehr.", toast());
        assertFalse(server.store().isFollowing(me, mAuthor));
    }

    @Test
    public void followOnAUserWall() throws Exception {
        seed();
        final int me = Integer.parseInt(login()[0]);
        final ActUserWall wall = start(ActUserWall.class, intent(ActUserWall.class).putExtra("_userId", mAuthor).putExtra("_nick", "Anna"));
        final TextView follow = (TextView) wall.findViewById(R.id.btn_follow);
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        // When logged in as a user other than the wall's owner, the upload area is hidden.
        assertEquals(View.GONE, wall.findViewById(R.id.layoutUploadContainer).getVisibility());

        follow.performClick();
        waitFor(() -> wall.getString(R.string.userfollows).equals(follow.getText().toString()));
        assertTrue(server.store().isFollowing(me, mAuthor));
    }

    @Test
    public void fullScreenPagesThroughThePostsImages() throws Exception {
        seed();
        ViewGroup images = (ViewGroup) openPost().findViewById(R.id.postDetailViewImagesFrame);
        ((ViewGroup) images.getChildAt(0)).getChildAt(0).performClick();
        Intent tapped = nextStarted();
        // The intent produced by the tap is started by hand and carries the tapped image's id.
        final ActFullScreenView full = start(ActFullScreenView.class, tapped);
        final ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
        // The pager shows the tapped image also after the server's list replaced the cached one
        finishTasks();
        // Reflection reads the private image list, so the pager's current position can be matched
        // to a media id.
        java.lang.reflect.Field shown = ActFullScreenView.class.getDeclaredField("mImagePosts");
        shown.setAccessible(true);
        assertEquals(tapped.getLongExtra("imageID", 0), ((ArrayList<ClsPost>) shown.get(full)).get(pager.getCurrentItem()).mediaId);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0).findViewById(R.id.imgDisplay) instanceof CustomTouchImageView);

        pager.getChildAt(0).findViewById(R.id.btnClose).performClick();
        assertTrue(full.isFinishing());
    }
}
