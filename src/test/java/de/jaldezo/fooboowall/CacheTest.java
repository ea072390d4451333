/*
 * Checks DB's SQLite storage and the date helpers in UtilFunctions. Posts are upserted by id,
 * filtered by parent and type, and deleted with their whole subtree. Images are kept per full URL.
 * The login row falls back to user "0" with an empty token. Each test builds its own DB on the
 * application context, and the base class drops the helper singleton before each test, so no rows
 * carry over from the test before.
 */
package de.jaldezo.fooboowall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Job 26: posts, images and the login kept in SQLite, and the rules they are read back by. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheTest extends AppTestBase {

    /**
     * Only id, parent, type and likes vary; every other constructor argument is fixed, so the
     * posts in a test differ in nothing else.
     */
    private static ClsPost post(int id, int parent, int type, int likes) {
        ClsPost post = new ClsPost(id, "Text " + id, "2026-12-01T10:00:00.000+0000", "", 10, 1, 0, 0, likes, parent, type,
                0, 0, 0, 0, "0", 0, 0, 0, 0, 0, "Anna", 0, 0);
        return post;
    }

    @Test
    public void postsAreInsertedUpdatedFilteredAndDeletedWithTheirChildren() throws Exception {
        DB db = new DB(context());
        db.insertOrUpdatePost(post(1, 0, 0, 0));
        db.insertOrUpdatePost(post(2, 1, 1, 0));
        db.insertOrUpdatePost(post(3, 1, 2, 0));
        db.insertOrUpdatePost(post(4, 2, 2, 0));
        // The same id as the first insert updates that row rather than adding one, so likes reads
        // 5 and the counts below are unchanged.
        db.insertOrUpdatePost(post(1, 0, 0, 5));

        assertEquals(5, db.loadPost(1).likesCount);
        // Parent 1 holds post 2 (type 1) and post 3 (type 2): type 1 finds only post 2, type 2
        // only post 3, and type 0 returns both.
        assertEquals(1, db.loadPosts(1, 1).size());
        assertEquals(3, db.loadPosts(1, 2).get(0).postId);
        assertEquals(2, db.loadPosts(1, 0).size());

        db.deletePostAndAllChildPosts(1);
        // Post 4 is a child of post 2, not of post 1, so its absence shows the delete follows
        // children of children; a missing post reads back with id 0, not null.
        assertEquals(0, db.loadPost(4).postId);
        assertEquals(0, db.loadPosts(0, 0).size());
    }

    @Test
    public void imagesAreKeptPerMediaAndSize() throws Exception {
        DB db = new DB(context());
        // Cacheable URLs carry no time stamp, so saving and loading a URL meet in the same row;
        // sizes "4" and "6" of one media give two URLs and two rows.
        String large = UtilWS.getImageUrlFromMediaID("1001", "4", true);
        String small = UtilWS.getImageUrlFromMediaID("1001", "6", true);
        String user = UtilWS.getUserImageUrlFromUserID("10", 0, true);
        db.saveImageByURL(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), large);
        db.saveImageByURL(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), small);
        db.saveImageByURL(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888), user);

        assertEquals(40, db.loadImageByURL(large, 0).getWidth());
        assertEquals(8, db.loadImageByURL(small, 0).getWidth());
        assertEquals(5, db.loadImageByURL(user, 0).getWidth());
        // A URL never saved yields null, which TCImageLoader takes as a miss and then downloads.
        assertNull(db.loadImageByURL(UtilWS.getImageUrlFromMediaID("1002", "4", true), 0));
    }

    @Test
    public void loginIsStoredAndLogoutClearsIt() throws Exception {
        DB db = new DB(context());
        // With no login row, the credentials read as user "0" and an empty token, the same pair
        // that logout leaves behind.
        assertArrayEquals(new String[] {"0", ""}, db.getLoginCredentials());
        db.insertUserData("12", "abc", "Anna", "", "anna@mail.example", "", "False");
        assertArrayEquals(new String[] {"12", "abc"}, db.getLoginCredentials());
        assertEquals("Anna", db.loadUserData().nick);

        db.logoutUser();
        assertArrayEquals(new String[] {"0", ""}, db.getLoginCredentials());
        assertEquals("", db.loadUserData().nick);
    }

    @Test
    public void postDatesReadAsTimeAgo() throws Exception {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        long now = new java.util.Date().getTime();
        // Worked cases: 20 s reads "just now", 2 h 1 min "2 hours ago", 26 h "1 day ago", a week
        // and a minute "1 week", and 40 days "older than a month".
        assertEquals("gerade eben", UtilFunctions.getPostDate(format.format(new java.util.Date(now - 20000L))));
        assertEquals("vor 2 Stunden", UtilFunctions.getPostDate(format.format(new java.util.Date(now - 2 * 3600000L - 60000L))));
        assertEquals("vor 1 Tag", UtilFunctions.getPostDate(format.format(new java.util.Date(now - 26 * 3600000L))));
        assertEquals("1 Woche", UtilFunctions.getPostDate(format.format(new java.util.Date(now - 7 * 24 * 3600000L - 60000L))));
        assertEquals("älter als ein Monat", UtilFunctions.getPostDate(format.format(new java.util.Date(now - 40 * 24 * 3600000L))));
        // Text that does not parse yields an empty string rather than an exception.
        assertEquals("", UtilFunctions.getPostDate("gestern"));

        // A UTC time in the local zone: the same instant, with the local offset applied once
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is process-wide, so it is restored in finally even when the assertion
        // fails; Berlin in winter is UTC+1, so 12:00 UTC reads as 13:00 +0100.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals("2026-01-15T13:00:00.000+0100", UtilFunctions.GetLocalDateStringFromUTCString("2026-01-15T12:00:00.000+0000"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
}
