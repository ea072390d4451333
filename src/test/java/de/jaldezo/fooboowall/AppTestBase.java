package de.jaldezo.fooboowall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import de.jaldezo.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Runs the app in Robolectric against the stand-in server, which each test class starts in its JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;
    private static int sNickCount = 0;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    public void forgetDatabaseOfLastTest() throws Exception {
        // The helper is a singleton that would keep the previous test's database open.
        Field instance = DBHelperJaldeZo.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Robolectric gives an activity's resources the JVM's class loader, which holds a second,
     * foreign copy of the Android classes: framework drawables inflated by class name (a
     * ProgressBar's) would fail. They get the sandbox's loader, as the application's have.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    protected static void click(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> ActivityController<T> build(Class<T> activityClass, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        Field loader = Resources.class.getDeclaredField("mClassLoader");
        loader.setAccessible(true);
        loader.set(controller.get().getResources(), context().getClassLoader());
        return controller;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; background tasks run on real threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20000000000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Lets the background tasks started so far finish, their results included, and then those
     * that these results start (a post load starts its comment load).
     */
    protected static void finishTasks() throws Exception {
        for (int i = 0; i < 2; i++) {
            final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitFor(() -> done.get());
            idle();
        }
    }

    /** Anna with that many posts, "Post 0" the oldest; returns her id. */
    protected static int annaWithPosts(int count) {
        int user = Integer.parseInt(server.store().createUser("Anna", "geheim")[0]);
        for (int i = 0; i < count; i++) {
            server.store().createPost(user, "Post " + i, 1, 0, null);
        }
        return user;
    }

    /** A new user on the server, stored as the app's login; returns {userId, token, nick}. */
    protected static String[] login() {
        String nick = "Koch" + (++sNickCount);
        String[] user = server.store().createUser(nick, "geheim");
        new DB(context()).insertUserData(user[0], user[1], nick, "", "", "", "False");
        return new String[] {user[0], user[1], nick};
    }

    /** Calls the web service as user with one parameter, as the app does elsewhere. */
    protected static void callWS(String method, String name, Object value, String[] user) {
        org.ksoap2.serialization.PropertyInfo property = new org.ksoap2.serialization.PropertyInfo();
        property.setName(name);
        property.setValue(value);
        UtilWS.callWS(method, new java.util.ArrayList<>(java.util.Arrays.asList(property)), false, 0, null, user);
    }

    /** Waits until the view shows a bitmap of the server's image, not a placeholder. */
    protected static void assertShows(final android.widget.ImageView view, final int width, int height) throws Exception {
        waitFor(() -> view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width);
        org.junit.Assert.assertEquals(height, ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    /** A small real JPEG. */
    protected static byte[] jpeg(int width, int height) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A gallery picture: a content URI whose JPEG the content resolver hands out. */
    protected static android.net.Uri galleryImage(String name) throws Exception {
        final byte[] bytes = jpeg(120, 90);
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/" + name);
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(bytes));
        return uri;
    }

    /**
     * The media scanner that Android asks, for apps targeting SDK 29 or lower, to turn a camera
     * intent's file:// output into a content URI; it answers with the file URI itself.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return out;
        }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(android.net.Uri u) { return null; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** A camera app that takes ACTION_IMAGE_CAPTURE. */
    protected static void installCamera() {
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        camera.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = "com.example.camera";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) throws Exception {
        return build(activityClass, intent).setup().get();
    }

    protected static Intent intent(Class<?> activityClass) {
        return new Intent(context(), activityClass);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
