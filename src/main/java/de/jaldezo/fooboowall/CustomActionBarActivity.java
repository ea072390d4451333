/*
 * Base activity that gives each subclass a navigation drawer, an action bar toggle and a logout
 * action. onCreate inflates the subclass's layout and sizes the drawer to two thirds of the screen
 * width. It loads the stored user from DB and builds five drawer entries whose targets depend on
 * whether a user is logged in. The drawer toggle is created in onCreate and then relied on by
 * onPostCreate, onConfigurationChanged and onOptionsItemSelected, so those must run after
 * onCreate. doLogout clears the Facebook and local sessions, then returns to ActMain.
 */
package de.jaldezo.fooboowall;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.jakewharton.processphoenix.ProcessPhoenix;


public abstract class CustomActionBarActivity extends ActionBarActivity {

    private String mRecipeID = null;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerLstView;
    private LinearLayout mFrameDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private ShareActionProvider mShareActionProvider;
    private Dialog mDialog;
    private RelativeLayout mLogout;

    /**
     * Loaded once in onCreate and not refreshed on resume, so a login made elsewhere shows only
     * when the activity is recreated.
     */
    private ClsUserInfo mUserInfo;
    /**
     * Kept as a field because doLogout reuses it to clear the stored user.
     */
    private DB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // lock portrait orientation on older devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The subclass layout must contain frame_drawer, drawer_logout, left_drawer and
        // drawer_home; otherwise the findViewById lookups below return null and the later calls on
        // them throw.
        setContentView(getLayoutResourceId());

        // get screensize
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        int screenWidth = display.getWidth();  // deprecated
        int screenHeight = display.getHeight();  // deprecated


        // The drawer container ID comes from the subclass, so different layouts can host it.
        mDrawerLayout = (DrawerLayout) findViewById(getDrawerLayoutResourceId());

        mFrameDrawer = (LinearLayout) findViewById(R.id.frame_drawer);
        mLogout = (RelativeLayout) findViewById(R.id.drawer_logout);

        // The drawer takes two thirds of the width using integer division: a width of 1080 gives
        // 1080 - 360 = 720, and 1000 gives 1000 - 333 = 667.
        mFrameDrawer.getLayoutParams().width = screenWidth - (screenWidth / 3);

        // Each open or close invalidates the options menu, which makes onPrepareOptionsMenu run
        // again for the new drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_navigation_drawer, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        mDrawerLstView = (ListView) findViewById(R.id.left_drawer);

        // Intents for the items in the left drawer

        // Privacy Policy
        Intent ppIntent = new Intent(getApplicationContext(), ActWebView.class);
        ppIntent.putExtra("URL", getResources().getString(R.string.privacy_policy_url));
        ppIntent.putExtra("Headline", getResources().getString(R.string.privacy_policy));

        // AGB
        Intent agbIntent = new Intent(getApplicationContext(), ActWebView.class);
        agbIntent.putExtra("URL", getResources().getString(R.string.terms_url));
        agbIntent.putExtra("Headline", getResources().getString(R.string.terms));

        // Imprint
        Intent imIntent = new Intent(getApplicationContext(), ActProfilePictureTest.class);
        imIntent = new Intent(getApplicationContext(), ActImprint.class);

        // Link to the recipe website
        Intent kochIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.recipes.example"));


        // loadUserData may yield null, so every use of mUserInfo below is guarded by a null check.
        db = new DB(getBaseContext());
        mUserInfo = db.loadUserData();

        if (mUserInfo != null && !mUserInfo.userID.equals("0") && !mUserInfo.userID.equals("")) {
            String nick = mUserInfo.nick;
        }

        Intent lgIntentSettings;
        Intent wallIntent;

        // A user counts as logged in only when the record exists and its userID is neither "0" nor
        // the empty default.
        if (mUserInfo != null && !mUserInfo.userID.equals("0") && !mUserInfo.userID.equals("")) {
            // Only logged-in users get a visible logout row; otherwise it keeps whatever
            // visibility the layout declares.
            mLogout.setVisibility(View.VISIBLE);
            mLogout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    doLogout();
                }
            });


            lgIntentSettings = new Intent(getApplicationContext(), ActUserSettings.class);
            wallIntent = new Intent(getApplicationContext(), ActUserWall.class);

            Bundle b = new Bundle();
            // userID must be numeric text here because it is parsed to int for the wall screen's
            // "_userId" extra.
            b.putInt("_userId", Integer.parseInt(mUserInfo.userID));
            b.putString("_nick", mUserInfo.nick);
            wallIntent.putExtras(b);
        } else {

            // Login User / Social Network
            lgIntentSettings = new Intent(getApplicationContext(), ActLogin.class);
            Bundle b = new Bundle();
            // The flag tells ActLogin which screen the user wanted, here the settings, before
            // login was required.
            b.putBoolean("_showUserSettings", true);
            lgIntentSettings.putExtras(b);

            Intent lgIntentMyImages = new Intent(getApplicationContext(), ActLogin.class);
            b = new Bundle();
            b.putBoolean("_showMyRecipeImages", true);
            lgIntentMyImages.putExtras(b);

            // Without a user, the wall entry leads to the login screen instead.
            wallIntent = new Intent(getApplicationContext(), ActLogin.class);


        }

        // Array order is the order of the rows in the drawer list, starting with the wall at index
        // 0.
        ClsDrawerItem[] drawerItem = new ClsDrawerItem[5];
        drawerItem[0] = new ClsDrawerItem(R.drawable.ic_chef, "Meine Foodwall", "Meine Foodwall", wallIntent, R.color.white);
        drawerItem[1] = new ClsDrawerItem(R.drawable.ic_action_settings, getString(R.string.drawer_config), getString(R.string.drawer_config), lgIntentSettings, R.color.lightgray);
        drawerItem[2] = new ClsDrawerItem(R.drawable.ic_action_about, getString(R.string.drawer_imprint), getString(R.string.drawer_imprint), imIntent, R.color.lightgray);
        drawerItem[3] = new ClsDrawerItem(R.drawable.ic_action_accounts, getString(R.string.drawer_privacy), getString(R.string.drawer_privacy), ppIntent, R.color.lightgray);
        drawerItem[4] = new ClsDrawerItem(R.drawable.ic_action_directions, getString(R.string.drawer_agb), getString(R.string.drawer_agb), agbIntent, R.color.lightgray);

        ArrayAdapterDrawerItem adapter = new ArrayAdapterDrawerItem(this, R.layout.drawer_item, drawerItem, mDrawerLayout);
        mDrawerLstView.setAdapter(adapter);
        // Registering the toggle as the drawer listener is what drives its icon animation and the
        // menu invalidation above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        RelativeLayout rLHome = (RelativeLayout) findViewById(R.id.drawer_home);
        rLHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GlobalApplicationState) getApplication()).doTracking("Drawer", "Click", "Startseite");
                Intent intent = new Intent(getApplicationContext(), ActMain.class);
                startActivity(intent);
                // ProcessPhoenix restarts the application process and launches the given intent in
                // the new process, so Home also resets in-memory state.
                ProcessPhoenix.triggerRebirth(getApplicationContext(), intent);
            }
        });


        // Show the up button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // The toggle must see configuration changes to keep its icon in step with the drawer.
        mDrawerToggle.onConfigurationChanged(newConfig);

        // lock portrait orientation on older devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes taps on the home/up icon to open or close the drawer; other items
        // fall through to the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Called again after each invalidateOptionsMenu from the drawer callbacks.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mFrameDrawer);

        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Layout inflated by onCreate for the whole activity.
     */
    protected abstract int getLayoutResourceId();

    /**
     * ID of the DrawerLayout inside that layout.
     */
    protected abstract int getDrawerLayoutResourceId();


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        ActionBar actionbar = getSupportActionBar();
        // The action bar shows neither title nor home icon, only the up button enabled in
        // onCreate.
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);

        // subtitle view of the action bar
        Resources resources = getResources();
        // getIdentifier returns 0 when the platform has no such ID, and findViewById then yields
        // null.
        int subtitleID = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
        TextView textView = (TextView) findViewById(subtitleID);


        // Returning true keeps the options menu shown.
        return true;
    }


    /**
     * The Facebook session and the stored user are cleared before navigating, so ActMain starts
     * without a logged-in user.
     */
    private void doLogout() {

        // Logout from Facebook
        callFacebookLogout(getBaseContext());

        db.logoutUser();

        // Notifications von GCM an / abmelden
        ((GlobalApplicationState) getApplication()).registerForNotifications();

        Intent intent = new Intent(getBaseContext(), ActMain.class);
        // CLEAR_TOP removes activities above an existing ActMain from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Aufruf Tracking GA
        ((GlobalApplicationState) getApplicationContext()).doTracking(getResources().getString(R.string.track_user_settings), "Click Logout Button", "");
    }

    /**
     * Static so it can be called without an activity instance; it ends only the Facebook SDK
     * login.
     */
    public static void callFacebookLogout(Context context) {

        LoginManager.getInstance().logOut();
    }

}
