/*
 * Exercises the user wall screen. Each tab page is found by its title argument inside the nested
 * tab fragment, and its staggered grid is filled from the server. One test covers paging when a
 * page load fails; others follow the profile picture from the gallery or the camera, through the
 * crop screen, to the upload. Data is seeded straight into the server's store. Each flow is
 * followed through the intents the screens start and the results fed back to them.
 */
package de.jaldezo.fooboowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshStaggeredView;

import de.jaldezo.crop.ActCropAndUploadImage;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Jobs 10 and 11: user walls with their tabs, and the profile picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallTest extends AppTestBase {

    /**
     * Tab pages live in the child fragment manager of the fragment in sample_content_fragment, and
     * null entries are skipped. Null is returned until the titled page exists, so callers test it
     * again inside waitFor.
     */
    private static FrgUserWall page(FragmentActivity wall, String title) {
        Fragment tabs = wall.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page != null && title.equals(page.getArguments().getCharSequence("title").toString())) {
                return (FrgUserWall) page;
            }
        }
        return null;
    }

    private static com.etsy.android.grid.StaggeredGridView gridView(FrgUserWall page) {
        // The pull-to-refresh wrapper holds the StaggeredGridView that does the actual work.
        return ((PullToRefreshStaggeredView) page.getView().findViewById(R.id.staggered_list)).getRefreshableView();
    }

    /**
     * The adapter is null until the page has set it, so callers check it before counting.
     */
    private static ListAdapter grid(FrgUserWall page) {
        return gridView(page).getAdapter();
    }

    @Test
    public void wallShowsPostsAndFollowersAndOpensTheirWalls() throws Exception {
        String[] anna = server.store().createUser("Anna", "geheim");
        String[] bert = server.store().createUser("Bert", "geheim");
        int annaId = Integer.parseInt(anna[0]);
        // Two posts for the wall's owner, the second with one 120 by 160 image, plus one post by
        // the other user that this wall must not list.
        server.store().createPost(annaId, "Annas Suppe", 1, 0, null);
        server.store().createPost(annaId, "Annas Kuchen", 2, 0, Arrays.asList(jpeg(120, 160)));
        server.store().createPost(Integer.parseInt(bert[0]), "Berts Brot", 3, 0, null);
        server.store().setProfilePicture(Integer.parseInt(bert[0]), jpeg(200, 100));
        // The web service call makes the second user follow the wall's owner, so the followers tab
        // lists exactly that user.
        callWS("fbwInsertFollow", "followedUserID", annaId, bert);

        final ActUserWall wall = start(ActUserWall.class, intent(ActUserWall.class).putExtra("_userId", annaId).putExtra("_nick", "Anna"));
        assertEquals("Profil von Anna", ((TextView) wall.findViewById(R.id.txtNickname)).getText().toString());
        final ViewPager tabs = (ViewPager) wall.findViewById(R.id.viewpager);
        assertEquals("Abonnements", tabs.getAdapter().getPageTitle(2));

        waitFor(() -> page(wall, "Foodwall") != null && grid(page(wall, "Foodwall")) != null && grid(page(wall, "Foodwall")).getCount() == 2);
        // Item 0 is the post created second, the one carrying the picture.
        assertEquals("Annas Kuchen", ((ClsPost) grid(page(wall, "Foodwall")).getItem(0)).postContent);
        ImageView photo = (ImageView) grid(page(wall, "Foodwall")).getView(0, null, null).findViewById(R.id.icon_post);
        assertShows(photo, 120, 160);

        // Tab 1 is the followers page; switching to it lets the pager build that page.
        tabs.setCurrentItem(1);
        waitFor(() -> page(wall, "Abonnenten") != null && grid(page(wall, "Abonnenten")) != null);
        ListAdapter followers = grid(page(wall, "Abonnenten"));
        assertEquals(1, followers.getCount());
        assertEquals("Bert", ((ClsUser) followers.getItem(0)).nick);

        android.view.View row = followers.getView(0, null, null);
        assertShows((ImageView) row.findViewById(R.id.iv_userimage), 200, 100);
        // Tapping the nick must open that follower's wall, with the follower's id in _userId.
        row.findViewById(R.id.txt_nick).performClick();
        Intent bertsWall = nextStarted();
        assertEquals(ActUserWall.class.getName(), bertsWall.getComponent().getClassName());
        assertEquals(Integer.parseInt(bert[0]), bertsWall.getIntExtra("_userId", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void twoWallsKeepTheirOwnPosts() throws Exception {
        int anna = annaWithPosts(1);
        int bert = Integer.parseInt(server.store().createUser("Bert", "geheim")[0]);
        server.store().createPost(bert, "Berts Brot", 3, 0, null);
        final ActUserWall annas = start(ActUserWall.class, intent(ActUserWall.class).putExtra("_userId", anna).putExtra("_nick", "Anna"));
        waitFor(() -> page(annas, "Foodwall") != null && grid(page(annas, "Foodwall")) != null);
        // The second wall opens while the first is still alive, so two pages of the same kind
        // exist at once. A click on the first must still hand on that wall's own list.
        final ActUserWall berts = start(ActUserWall.class, intent(ActUserWall.class).putExtra("_userId", bert).putExtra("_nick", "Bert"));
        waitFor(() -> page(berts, "Foodwall") != null && grid(page(berts, "Foodwall")) != null);

        // a tap on Anna's wall hands on Anna's posts
        com.etsy.android.grid.StaggeredGridView grid = gridView(page(annas, "Foodwall"));
        // performItemClick drives the grid's item listener with a freshly built row at position 0;
        // the started intent carries the post list as parcelables.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        java.util.ArrayList<ClsPost> handedOn = nextStarted().getParcelableArrayListExtra("_postListItems");
        assertEquals("Post 0", handedOn.get(0).postContent);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aWallPageTheServerDoesNotAnswerIsAskedForAgain() throws Exception {
        final int anna = annaWithPosts(25);
        final ActUserWall wall = start(ActUserWall.class, intent(ActUserWall.class).putExtra("_userId", anna).putExtra("_nick", "Anna"));
        // With 25 posts, the first load stops at 20 items.
        waitFor(() -> page(wall, "Foodwall") != null && grid(page(wall, "Foodwall")) != null && grid(page(wall, "Foodwall")).getCount() == 20);
        final FrgUserWall page = page(wall, "Foodwall");
        // With the server stopped, the request for the next page fails and the grid must keep its
        // 20 items.
        server.stop();
        try {
            // The scroll-end hook is called directly, as if item 20 were the last one shown,
            // instead of scrolling.
            page.onLastListItemDisplayed(20, gridView(page).getChildCount(), gridView(page));
            finishTasks();
            assertEquals(20, grid(page).getCount());
        } finally {
            // The field gets a running server again in finally, even if an assertion above fails.
            server = de.jaldezo.standin.StandInServer.start();
        }
        // The posts are seeded again on the new server; the same call on the same page then has to
        // bring the count to 25.
        annaWithPosts(25);
        page.onLastListItemDisplayed(20, gridView(page).getChildCount(), gridView(page));
        waitFor(() -> grid(page).getCount() == 25);
    }

    /** Crops as the user does and returns the crop screen's answer. */
    private static Intent crop(Intent cropIntent) throws Exception {
        ActCropAndUploadImage crop = start(ActCropAndUploadImage.class, cropIntent);
        // Saving must end the crop screen with RESULT_OK; its result intent is what the caller
        // feeds back to the screen that started the crop.
        crop.findViewById(R.id.cropimage_save).performClick();
        ShadowActivity shadow = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void ownWallUploadsAPictureFromTheGallery() throws Exception {
        final int me = Integer.parseInt(login()[0]);
        ActUserWall wall = start(ActUserWall.class, intent(ActUserWall.class));
        wall.findViewById(R.id.button_upload_photo).performClick();
        Intent pick = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The gallery answer is the content URI of media item 7; the wall passes it on to the crop
        // screen as the string extra uriIntent.
        shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryImage("7")));
        Intent cropIntent = shadowOf(wall).getNextStartedActivity();
        assertEquals("content://media/external/images/media/7", cropIntent.getStringExtra("uriIntent"));

        // Handing the crop result back starts the upload. Success is seen in the toast and in the
        // store now holding a picture for this user.
        shadowOf(wall).receiveResult(cropIntent, Activity.RESULT_OK, crop(cropIntent));
        waitFor(() -> "Dein Profilbild wurde erfolgreich hochgeladen".equals(toast()));
        assertNotNull(server.store().profilePicture(me));
    }

    @Test
    public void cameraPictureOnTheTestScreen() throws Exception {
        final int me = Integer.parseInt(login()[0]);
        installCamera();
        ActProfilePictureTest screen = start(ActProfilePictureTest.class, intent(ActProfilePictureTest.class));
        screen.findViewById(R.id.button_new_image).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        android.net.Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera: it writes a 100 by 80 JPEG to the EXTRA_OUTPUT file the
        // screen asked for, then answers RESULT_OK with no data intent.
        java.nio.file.Files.write(new java.io.File(photo.getPath()).toPath(), jpeg(100, 80));

        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropIntent = shadowOf(screen).getNextStartedActivity();
        // The crop screen receives the photo as a file path in image-path, not as a URI.
        assertEquals(photo.getPath(), cropIntent.getStringExtra("image-path"));

        shadowOf(screen).receiveResult(cropIntent, Activity.RESULT_OK, crop(cropIntent));
        waitFor(() -> server.store().profilePicture(me) != null);
        // the upload's answer is shown on this screen, not in the next test
        finishTasks();
    }
}
