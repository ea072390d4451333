/*
 * Covers the main feed: its first load and cache, the empty and offline cases, paging on scroll,
 * pull to refresh and the update notice. Each test seeds the test server's store, starts the main
 * screen and waits on the grid's adapter count. Touch input goes through drag, which sends real
 * motion events and then runs the main looper so that scroll and refresh callbacks take effect.
 */
package de.jaldezo.fooboowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Jobs 2, 3 and 4: the feed on ActMain, its paging and refresh, and the update notice. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest extends AppTestBase {

    /**
     * The pull-to-refresh wrapper only holds the grid, so the adapter, the children and the
     * visible positions are read from the inner view.
     */
    private static StaggeredGridView grid(ActMain main) {
        return ((PullToRefreshStaggeredView) main.findViewById(R.id.staggered_list)).getRefreshableView();
    }

    private static int count(StaggeredGridView grid) {
        ListAdapter adapter = grid.getAdapter();
        // Before the first load the grid has no adapter, so a wait on the count can start at once
        // and sees 0.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** One finger drag from y = from to y = to, in steps, as the user moves it. */
    static void drag(View view, int from, int to) {
        // All events share one down time, and each move is stamped 1 ms per pixel after it, so a
        // 30 pixel step adds 30 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        // From 300 to 20 the step is -30: moves go to 270, 240 and on down to 30, the next value 0
        // falls below 20 and ends the loop, and the up event lands on 20.
        int step = from < to ? 30 : -30;
        for (int y = from + step; step > 0 ? y <= to : y >= to; y += step) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(y - from), MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(to - from) + 50, MotionEvent.ACTION_UP, 50, to, 0));
        // Runs what the touch events posted to the main thread, such as scroll and refresh
        // callbacks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void feedShowsThePostsAndCachesThem() throws Exception {
        int user = Integer.parseInt(server.store().createUser("Anna", "geheim")[0]);
        int withImage = server.store().createPost(user, "Spaghetti mit Tomatensauce und frischem Basilikum aus dem eigenen Garten", 2, 0, Arrays.asList(jpeg(160, 120)));
        int plain = server.store().createPost(user, "Pizza", 3, 0, null);

        final StaggeredGridView grid = grid(start(ActMain.class, intent(ActMain.class)));
        waitFor(() -> count(grid) == 2);

        // Position 0 holds the post created last, so the newest post comes first.
        View newest = grid.getAdapter().getView(0, null, grid);
        // The adapter sets each row's view id to its post id.
        assertEquals(plain, newest.getId());
        assertEquals("Pizza", text(newest, R.id.txt_postcontent));
        assertEquals("Anna", text(newest, R.id.txt_nick));
        assertEquals(View.GONE, newest.findViewById(R.id.icon_post).getVisibility());

        View older = grid.getAdapter().getView(1, null, grid);
        // The expected text is the first 50 characters, ending in a space, followed by three dots.
        assertEquals("Spaghetti mit Tomatensauce und frischem Basilikum ...", text(older, R.id.txt_postcontent));
        assertEquals("1", text(older, R.id.txt_postpictures));
        assertEquals("gerade eben", text(older, R.id.txt_postdate));
        final ImageView photo = (ImageView) older.findViewById(R.id.icon_post);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The tile shows the server's photo (160 x 120), not the 96 x 96 placeholder
        assertShows(photo, 160, 120);
        // the photo tile shows no spacer, also in a row that showed the post without one
        assertEquals(View.VISIBLE, newest.findViewById(R.id.rl_Spacer).getVisibility());
        // Row 1 is rebuilt from the row that showed the spacer, so the adapter must hide the
        // spacer again when it reuses a row.
        assertEquals(View.GONE, grid.getAdapter().getView(1, newest, grid).findViewById(R.id.rl_Spacer).getVisibility());

        assertEquals("Pizza", new DB(context()).loadPost(plain).postContent);
        assertEquals(1, new DB(context()).loadPost(withImage).imageChildPostsCount);
    }

    @Test
    public void emptyFeedSaysSo() throws Exception {
        final ActMain main = start(ActMain.class, intent(ActMain.class));
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.textViewNoNetworkConnection).startsWith("Schade"));
    }

    @Test
    public void withoutNetworkTheFeedSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The screen checks the network before any call, so the message can be asserted right
        // after start, with the grid hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActMain main = start(ActMain.class, intent(ActMain.class));
        assertEquals(main.getString(R.string.noNetworkError), text(main.getWindow().getDecorView(), R.id.textViewNoNetworkConnection));
        assertEquals(View.GONE, main.findViewById(R.id.staggered_list).getVisibility());
    }

    @Test
    public void failedCallShowsTheNetworkDialog() throws Exception {
        // The network is present but the server is down, so the call itself fails and the dialog
        // appears.
        server.stop();
        try {
            final ActMain main = start(ActMain.class, intent(ActMain.class));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(main.getString(R.string.no_network_available)));
        } finally {
            server = de.jaldezo.standin.StandInServer.start();
        }
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        annaWithPosts(25);
        final StaggeredGridView grid = grid(start(ActMain.class, intent(ActMain.class)));
        waitFor(() -> count(grid) == 20);

        // Drags up until position 19, the 20th item, is visible; the limit of 20 drags ends the
        // loop if the grid stops moving.
        for (int i = 0; i < 20 && grid.getLastVisiblePosition() < 19; i++) {
            drag(grid, 300, 20);
        }
        waitFor(() -> count(grid) == 25);
        // The 25th item, the last of 20 plus 5, is the post named Post 0.
        assertEquals("Post 0", ((ClsPost) grid.getAdapter().getItem(24)).postContent);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aPageTheServerDoesNotAnswerIsAskedForAgain() throws Exception {
        annaWithPosts(25);
        final ActMain main = start(ActMain.class, intent(ActMain.class));
        final StaggeredGridView grid = grid(main);
        waitFor(() -> count(grid) == 20);
        server.stop();
        try {
            // Signals the end of the first page directly instead of scrolling; with the server
            // down, this request fails.
            main.onLastListItemDisplayed(20, grid.getChildCount(), grid);
            finishTasks();
            // The failed page adds nothing and keeps the 20 items.
            assertEquals(20, count(grid));
        } finally {
            server = de.jaldezo.standin.StandInServer.start();
        }
        // The restarted server is seeded again, and asking for the same page now brings the
        // remaining 5, which shows the failed page was not counted as loaded.
        annaWithPosts(25);
        main.onLastListItemDisplayed(20, grid.getChildCount(), grid);
        waitFor(() -> count(grid) == 25);
        assertEquals("Post 0", ((ClsPost) grid.getAdapter().getItem(24)).postContent);
    }

    @Test
    public void pullingDownReloadsTheFirstPage() throws Exception {
        int user = Integer.parseInt(server.store().createUser("Anna", "geheim")[0]);
        server.store().createPost(user, "Erster", 1, 0, null);
        ActMain main = start(ActMain.class, intent(ActMain.class));
        final StaggeredGridView grid = grid(main);
        waitFor(() -> count(grid) == 1);

        server.store().createPost(user, "Neuer", 1, 0, null);
        // Dragging down by 330 pixels on the wrapper, not on the inner grid, pulls it to refresh
        // and reloads the first page.
        drag(main.findViewById(R.id.staggered_list), 10, 340);

        waitFor(() -> count(grid) == 2);
        assertEquals("Neuer", ((ClsPost) grid.getAdapter().getItem(0)).postContent);
    }

    @Test
    public void updateNoticeForThisVersionLeadsToTheStore() throws Exception {
        ActMain main = start(ActMain.class, intent(ActMain.class));
        // The notice appears by itself after start, so the test waits for a dialog with its title.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(main.getString(R.string.update_message_title)));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("Es gibt eine neue Version"));

        // The positive button starts the store view; idling runs the click's posted work before
        // the intent is read.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=de.jaldezo.fooboowall", store.getDataString());
    }
}
