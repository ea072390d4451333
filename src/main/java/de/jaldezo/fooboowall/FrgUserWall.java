/*
 * Shows one profile page inside a pager and picks its content from the title argument. For
 * "Foodwall" it shows a paged grid of that user's posts, with pull-to-refresh and loading of more
 * posts while scrolling; for "Abonnenten" and "Abonnements" it shows a three-column grid of users.
 * Each load is a SOAP web service call run by a static AsyncTask that holds the fragment through a
 * WeakReference; the task parses the answer into fields on the worker thread, then calls fillList,
 * extendList or fillUserList on the UI thread. The scroll listener, the post task and the parser
 * share the paging state: mActResultSet is the page index sent, mCompleteResultCount is the server
 * total read from the first page, and mUpdateRequestIsRunning stops a second load from starting
 * until the first has been shown. Two ImageFetchers with their own cache settings load post and
 * user pictures, and the lifecycle methods pause, flush and close them.
 */
package de.jaldezo.fooboowall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredView;
import com.splunk.mint.Mint;

import de.jaldezo.displayingbitmaps.util.ImageCache;
import de.jaldezo.displayingbitmaps.util.ImageFetcher;
import de.jaldezo.displayingbitmaps.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Needs the arguments built by newInstance; without them onViewCreated sets up nothing, and the
 * page stays blank.
 */
public class FrgUserWall extends Fragment {

    /**
     * Directory name handed to ImageCacheParams; both fetchers get the same params object and so
     * the same name.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";
    /**
     * Argument keys written by newInstance and read in onViewCreated; the title value decides
     * which of the three pages is built.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_USERID = "userID";

    /**
     * Profile owner whose posts or users are requested; both loaders send it as the userID SOAP
     * parameter.
     */
    private int mUserID;
    /**
     * Written only by getLoadPostsContent: true when the web service answered, false when callWS
     * returned null. fillList and extendList use it to tell an empty answer from a failed one.
     */
    private Boolean mWebServiceCallSuccessful = false;
    /**
     * Load guard: set before each post task starts and cleared in fillList, extendList or the
     * offline path of onLastListItemDisplayed, so the scroll listener starts no second page load
     * while one is pending.
     */
    private Boolean mUpdateRequestIsRunning = false;

    /* postWall control */
    private ArrayList<ClsPost> mPostListItems = new ArrayList<ClsPost>();
    /**
     * Users from the last getLoadUsersContent call, read by fillUserList; the post list above
     * holds only the most recent page of posts.
     */
    private ArrayList<ClsUser> mUserListItems = new ArrayList<ClsUser>();
    /**
     * Each page has its own adapter. Item clicks read the post list from this page's adapter.
     */
    private ArrayAdapterPost mAdapter;
    /**
     * Adapter of the user pages, built anew in each fillUserList call that finds users.
     */
    private ArrayAdapterUser mAdapterUser;

    /**
     * Network-error alert shown by fillList or fillUserList, kept so onDestroy can dismiss it.
     */
    public Dialog mDialog;
    /**
     * Progress dialog for the first page of posts (page index 0): created in onCreate, shown in
     * onPreExecute, dismissed in onPostExecute.
     */
    public CustomProgressDialog mDialogLoading;

    public Dialog mDialogAA;
    /**
     * Upper bound for loading more: once the grid holds 100 items, onLastListItemDisplayed starts
     * no further page while the total is known.
     */
    private int mMaxResults = 100;

    /**
     * Grid inside mStaggeredListView; it receives the adapters, listeners and column count, while
     * the wrapper handles pull-to-refresh and visibility.
     */
    StaggeredGridView mStaggeredGridView;
    PullToRefreshStaggeredView mStaggeredListView;

    /**
     * Loads post images with the no_pic_small placeholder and is handed to each ArrayAdapterPost.
     */
    private ImageFetcher mImageFetcher;
    /**
     * Loads user pictures with the ic_user_nopic placeholder and is handed to ArrayAdapterUser.
     */
    private ImageFetcher mImageFetcherUserPics;

    /**
     * Set only on the "Foodwall" page, the one page whose loader stores each parsed post through
     * it.
     */
    private DB mDB;

    /**
     * Empty public constructor the framework uses when it recreates the fragment; the arguments
     * set by newInstance are kept across that recreation.
     */
    public FrgUserWall() {
    }

    /**
     * Factory method to generate a new instance of the fragment for the given
     * title and user.
     *
     * @param title  The title that selects the content of the page
     * @param userID The user whose content is displayed
     * @return A new instance of FrgUserWall with title and userID extras
     */
    public static FrgUserWall newInstance(CharSequence title, int indicatorColor,
                                          int dividerColor, int userID) {
        // Only the title and userID go into the arguments; onViewCreated reads both back.
        final Bundle bundle = new Bundle();
        bundle.putCharSequence(KEY_TITLE, title);

        bundle.putInt(KEY_USERID, userID);

        final FrgUserWall fragment = new FrgUserWall();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sent as pageSize, so each page request asks for 20 posts.
     */
    private final int mItemsPerPage = 20;
    /**
     * Total number of posts reported by the server, read from the first row of an answer while it
     * is still 0. Zero means unknown, and refreshPosts resets it so that a new total is read.
     */
    private int mCompleteResultCount = 0;
    /**
     * Zero-based page index sent as pageIndex. Page 0 is the first page; onLastListItemDisplayed
     * raises it by one for each further page, and extendList lowers it again after a failed page.
     */
    private int mActResultSet = 0;
    /**
     * True from refreshPosts until the next post task finishes, so that task rebuilds the list
     * through fillList instead of appending to it.
     */
    private Boolean mIsRefresh = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // inflate and return the layout
        final View v = inflater.inflate(R.layout.pager_item, container, false);

        // All lookups and wiring wait for onViewCreated, where getView() returns this view.
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so it exists before any post task's onPreExecute shows it and before
        // onDestroy dismisses it.
        mDialogLoading = new CustomProgressDialog(getActivity(), "Darstellung wird geladen");

        // One params object serves both fetchers; its memory share is changed between the two
        // addImageCache calls.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
        // app memory

        mImageFetcher = new ImageFetcher(getActivity(), 500);
        mImageFetcher.setLoadingImage(R.drawable.no_pic_small);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

        cacheParams.setMemCacheSizePercent(0.15f); // Set memory cache to 15% of app memory

        mImageFetcherUserPics = new ImageFetcher(getActivity(), 500);
        mImageFetcherUserPics.setLoadingImage(R.drawable.ic_user_nopic);
        // Registered through the activity's fragment manager like the first fetcher, but after the
        // share was lowered to 15%.
        mImageFetcherUserPics
                .addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        // Without arguments nothing below runs: no list setup, no listeners, no load and no screen
        // tracking.
        if (args != null) {

            // Width and height are the default display's current pixel size, which follows
            // rotation, so they also decide the orientation below.
            final WindowManager w = (WindowManager) getActivity().getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            Display d = w.getDefaultDisplay();
            // set up width & height :
            int screenWidth = d.getWidth();
            int screenHeight = d.getHeight();

            int orientation;

            // Orientation comes from the pixel size, not from the configuration: equal sides count
            // as square, a smaller width as portrait and anything else as landscape.
            Display getOrient = w.getDefaultDisplay();
            // Find the orientation of the device
            if (getOrient.getWidth() == getOrient.getHeight()) {
                orientation = Configuration.ORIENTATION_SQUARE;
            } else {
                if (getOrient.getWidth() < getOrient.getHeight()) {
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                } else {
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                }
            }

            // Read before any task starts, since both loaders send it as userID.
            mUserID = args.getInt(KEY_USERID);

            mStaggeredListView = (PullToRefreshStaggeredView) getView()
                    .findViewById(R.id.staggered_list);

            mStaggeredGridView = mStaggeredListView.getRefreshableView();

            final float density = getResources().getDisplayMetrics().density;

            // On landscape screens with density above 2, the grid is narrowed to two thirds of the
            // screen less 1/25.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && density > 2) {
                // Example for a screen 1920 pixels wide: 1920 * 2 / 3 = 1280 and 1920 / 25 = 76
                // after integer division, which gives a width of 1204 pixels. Multiplying before
                // dividing keeps the integer loss small.
                mStaggeredGridView.getLayoutParams().width =
                        ((screenWidth * 2) / 3) - ((screenWidth * 1) / 25);
            }

            // Each page is chosen by exact, case-sensitive comparison of the title. A title that
            // matches none of the three builds no content, but the screen tracking below still
            // runs.
            if ("Foodwall".equals(args.getString(KEY_TITLE).toString())) {

                mStaggeredListView.setBackgroundColor(getResources().getColor(R.color.blue));

                // Must exist before the first post task runs, because getLoadPostsContent writes
                // every parsed post through mDB.
                mDB = new DB(getActivity().getApplicationContext());

                // Below API 17 the activity is fixed to portrait and the grid to a single column.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mStaggeredGridView.setColumnCount(1);
                }

                //pull to refresh Evt
                mStaggeredListView.setOnRefreshListener(
                        new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

                            @Override
                            public void onRefresh(final PullToRefreshBase<StaggeredGridView>
                                                          refreshView) {
                                // Starts again from page 0 and replaces the grid content.
                                refreshPosts();
                            }

                        });
                // irgendwas erkennung fuers nachladen

                mStaggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // First visible position at the last trigger. The same position never triggers
                    // twice, so repeated onScroll calls at the end of the list don't ask for one
                    // page many times.
                    private int priorFirst = -1;

                    @Override
                    public void onScrollStateChanged(final AbsListView view,
                                                     final int scrollState) {
                        // Work is unpaused on every state change first; only a fling before
                        // Honeycomb pauses it again, and every other state leaves it running.
                        mImageFetcher.setPauseWork(false);
                        mImageFetcherUserPics.setPauseWork(false);
                        // Pause fetcher to ensure smoother scrolling when flinging
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                            // Before Honeycomb pause image loading on scroll to help with
                            // performance
                            if (!Utils.hasHoneycomb()) {
                                mImageFetcher.setPauseWork(true);
                                mImageFetcherUserPics.setPauseWork(true);
                            }
                        } else {
                            mImageFetcher.setPauseWork(false);
                            mImageFetcherUserPics.setPauseWork(false);
                        }
                    }

                    @Override
                    public void onScroll(final AbsListView view, final int first, final
                    int visible,
                                         final int total) {
                        // Fires when the list is longer than the screen (visible < total), its
                        // last item is on screen (first + visible == total), the position changed
                        // since the last trigger and no load is pending. Example: total 20,
                        // visible 6 and first 14 give 14 + 6 = 20, so page index 1 may be
                        // requested.
                        if (visible < total && ((first + visible) == total)
                                && first != this.priorFirst && !mUpdateRequestIsRunning) {
                            // Set on the UI thread before the call, so onScroll events that arrive
                            // while the page loads are ignored.
                            mUpdateRequestIsRunning = true;
                            this.priorFirst = first;
                            onLastListItemDisplayed(total, visible, mStaggeredGridView);
                        }
                    }
                });

                mStaggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                        try {
                            ((GlobalApplicationState) getActivity().getApplication()).doTracking(
                                    getResources().getString(R.string.track_main),
                                    getResources().getString(R.string.click), "PostID: " +
                                            view.getId());

                            // The clicked item view's id goes along as _postId and the post list
                            // in mAdapter's values field as _postListItems. CLEAR_TOP removes any
                            // activities above an ActPost that is already in the task.
                            startActivity(new Intent(getActivity().getApplication(), ActPost
                                    .class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra
                                    ("_postId", view
                                            .getId()).putParcelableArrayListExtra
                                    ("_postListItems",
                                            mAdapter.values));

                        } catch (Exception e) {
                            // A failure in tracking or in starting the activity is printed and
                            // reported to Mint, and the click has no further effect.
                            e.printStackTrace();
                            Mint.logException(e);
                        }
                    }
                });

                // The first load sets the guard itself, since no scroll event started it; without
                // a connection the grid is hidden and no task runs.
                if (UtilWS.isConnected(getActivity().getApplication(), "")) {
                    mUpdateRequestIsRunning = true;

                    // The page index is still 0 here, so the task shows the loading dialog and
                    // ends in fillList.
                    AsyncCallWSLoadPosts taskLoadPosts = new AsyncCallWSLoadPosts(this);
                    taskLoadPosts.execute();

                } else {
                    mStaggeredListView.setVisibility(View.GONE);
                }

            } else if ("Abonnenten".equals(args.getString(KEY_TITLE).toString())) {

                mStaggeredListView.setBackgroundColor(getResources().getColor(R.color.yellow));

                // The user pages load once, with no paging and no guard.
                if (UtilWS.isConnected(getActivity().getApplication(), "")) {

                    // Passes true to getLoadUsersContent as loadFollowersNotFollowing.
                    AsyncCallWSLoadUsers taskLoadUsers = new AsyncCallWSLoadUsers(this);
                    taskLoadUsers.execute();
                } else {
                    mStaggeredListView.setVisibility(View.GONE);
                }

            } else if ("Abonnements".equals(args.getString(KEY_TITLE).toString())) {

                mStaggeredListView.setBackgroundColor(getResources().getColor(R.color.green));

                if (UtilWS.isConnected(getActivity().getApplication(), "")) {

                    // Passes false to getLoadUsersContent, while the "Abonnenten" task passes
                    // true; the boolean decides the request, not the class name.
                    AsyncCallWSLoadFollowers taskLoadFollowers = new AsyncCallWSLoadFollowers(this);
                    taskLoadFollowers.execute();
                } else {
                    mStaggeredListView.setVisibility(View.GONE);
                }

            }

            ((GlobalApplicationState) getActivity().getApplication())
                    .doTrackingScreen(getResources().getString(R.string.track_userwall));

        }
    }

    /**
     * Reloads the post grid from page 0 after a pull. Without a connection it hides the grid and
     * shows a message that restarts ActMain when tapped.
     */
    private void refreshPosts() {
        if (UtilWS.isConnected(getActivity().getApplication(), "")) {
            mUpdateRequestIsRunning = true;

            // Both counters go back to 0: page 0 makes onPreExecute show the dialog and
            // onPostExecute call fillList, and a zero total lets getLoadPostsContent read a fresh
            // total.
            mActResultSet = 0;
            mCompleteResultCount = 0;

            AsyncCallWSLoadPosts taskLoadPosts = new AsyncCallWSLoadPosts(this);
            taskLoadPosts.execute();

            // Set after execute() returns. onPreExecute has already run on this thread, and
            // onPostExecute is posted to the UI thread later, so it sees the flag set.
            mIsRefresh = true;
        } else {
            mStaggeredListView.setVisibility(View.GONE);
            // The offline message reuses the no-connection text view; tapping it restarts ActMain
            // with CLEAR_TOP instead of retrying in place.
            TextView textViewNoNetworkConnection = (TextView) getView().findViewById(R.id
                    .textViewNoNetworkConnection);
            textViewNoNetworkConnection.setText(getActivity().getApplication().getResources()
                    .getString(R.string.noNetworkError));
            textViewNoNetworkConnection.setVisibility(View.VISIBLE);
            textViewNoNetworkConnection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GlobalApplicationState) getActivity().getApplication())
                            .doTracking(
                                    getActivity().getApplication().getResources()
                                            .getString(R.string.track_main),
                                    "Click",
                                    "Neu versuchen");
                    Intent intent = new Intent(getActivity().getApplication(), ActMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        // Call onRefreshComplete when the list has been refreshed.
        mStaggeredListView.onRefreshComplete();
    }

    /**
     * Lets both fetchers process loads again after onPause told them to exit early; Adjust gets
     * its resume call as well.
     */
    public void onResume() {
        super.onResume();
        Adjust.onResume();

        mImageFetcher.setExitTasksEarly(false);
        mImageFetcherUserPics.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        // Each fetcher is unpaused, told to exit pending work early and flushed; onResume turns
        // the exit flag off again.
        super.onPause();
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
        mImageFetcherUserPics.setPauseWork(false);
        mImageFetcherUserPics.setExitTasksEarly(true);
        mImageFetcherUserPics.flushCache();
    }

    @Override
    public void onDestroy() {
        // Any of the dialogs may still be showing when the fragment is destroyed; a failure to
        // dismiss is reported to Mint and doesn't stop destruction.
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (mDialogAA != null) {
                mDialogAA.dismiss();
            }
            if (this.mDialogLoading != null) {
                this.mDialogLoading.dismiss();
            }
        } catch (Exception e) {
            Mint.logException(e);
        }

        super.onDestroy();
        // The caches close after super.onDestroy, once this fragment makes no further image
        // requests.
        mImageFetcher.closeCache();
        mImageFetcherUserPics.closeCache();
    }

    /**
     * Loads the users for the "Abonnements" page. Because the class is static and keeps only a
     * WeakReference, a running call doesn't keep the fragment alive; if the fragment was already
     * collected, the call and the UI update are both skipped.
     */
    private static class AsyncCallWSLoadFollowers extends AsyncTask<String, Void, Void> {
        private WeakReference<FrgUserWall> mRef;

        public AsyncCallWSLoadFollowers(FrgUserWall fragment) {
            super();
            mRef = new WeakReference<FrgUserWall>(fragment);
        }

        @Override
        protected Void doInBackground(String... params) {
            FrgUserWall fragment = mRef.get();
            if (fragment != null) {
                // Runs the blocking SOAP call on the worker thread; the results land in fields of
                // the fragment.
                fragment.getLoadUsersContent(false);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            FrgUserWall fragment = mRef.get();
            if (fragment != null) {
                // Runs on the UI thread, where fillUserList may touch views.
                fragment.fillUserList();
            }
        }
    }

    /**
     * Works like the task above, but serves the "Abonnenten" page and passes true.
     */
    private static class AsyncCallWSLoadUsers extends AsyncTask<String, Void, Void> {
        private WeakReference<FrgUserWall> mRef;

        public AsyncCallWSLoadUsers(FrgUserWall fragment) {
            super();
            mRef = new WeakReference<FrgUserWall>(fragment);
        }

        @Override
        protected Void doInBackground(String... params) {
            FrgUserWall fragment = mRef.get();
            if (fragment != null) {
                fragment.getLoadUsersContent(true);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            FrgUserWall fragment = mRef.get();
            if (fragment != null) {
                fragment.fillUserList();
            }
        }
    }

    /**
     * Loads one page of posts: the page that mActResultSet names when doInBackground runs.
     */
    private static class AsyncCallWSLoadPosts extends AsyncTask<String, Void, Void> {
        private WeakReference<FrgUserWall> mRef;

        public AsyncCallWSLoadPosts(FrgUserWall fragment) {
            super();
            mRef = new WeakReference<FrgUserWall>(fragment);
        }

        @Override
        protected Void doInBackground(String... params) {
            FrgUserWall fragment = mRef.get();
            if (fragment != null) {
                fragment.getLoadPostsContent();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            FrgUserWall fragment = mRef.get();
            if (fragment != null) {
                // The dialog covers only the first page; later pages show the per-item loading
                // view set by onLastListItemDisplayed instead.
                if (fragment.mActResultSet == 0) {
                    fragment.mDialogLoading.show();
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            FrgUserWall fragment = mRef.get();
            if (fragment != null) {
                // Dismissal is wrapped because the dialog's window may already be gone; any
                // failure is only reported.
                if (fragment.mDialogLoading.isShowing()) {
                    try {
                        fragment.mDialogLoading.dismiss();
                    } catch (final Exception ex) {
                        Mint.logException(ex);
                    }
                }
                // Page 0 or a refresh rebuilds the adapter, and any later page is appended.
                // Example: after two further pages without a refresh, mActResultSet is 2 and
                // extendList runs.
                if (fragment.mActResultSet == 0 || fragment.mIsRefresh) {
                    fragment.fillList();
                } else {
                    fragment.extendList();
                }
                // Cleared in every case, so only the first task to finish after a pull counts as a
                // refresh.
                fragment.mIsRefresh = false;
            }
        }
    }

    /**
     * Builds a new adapter over the latest page and then either shows it or explains an empty
     * result: success with no posts shows a message, a failure shows a blocking alert.
     */
    private void fillList() {
        // Cleared first, so loading more works again whatever the outcome below.
        mUpdateRequestIsRunning = false;
        mAdapter = new ArrayAdapterPost(getActivity().getApplicationContext(), mPostListItems,
                mImageFetcher);

        TextView tv = (TextView) getView().findViewById(R.id.textViewNoNetworkConnection);

        if (mAdapter.getCount() == 0) {
            // Wenn Response erfolgreich war, aber keine Posts hat
            if (mWebServiceCallSuccessful) {
                tv.setText("Schade, es sind noch keine leckeren Food-Bilder hochgeladen worden!");
                tv.setBackgroundColor(getResources().getColor(R.color.blue));

                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setText("");
                tv.setVisibility(View.VISIBLE);

                // The alert can't be cancelled, so the user must pick one of its two buttons; both
                // restart ActMain with CLEAR_TOP.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle(getResources().getString(R.string.network_problems));
                alert.setMessage(getResources().getString(R.string.no_network_available));
                alert.setCancelable(false);
                alert.setPositiveButton(getResources().getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(getActivity().getApplication(),
                                        ActMain.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                alert.setNegativeButton(getResources().getString(R.string.homepage),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(getActivity().getApplication(),
                                        ActMain.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });

                final AlertDialog alertObj = alert.create();

                alertObj.show();

                // Stored so onDestroy can dismiss it if it is still showing.
                this.mDialog = alertObj;
            }
        } else {
            tv.setText("");
            tv.setVisibility(View.GONE);
            // Setting a new adapter replaces any rows from earlier pages, which a refresh relies
            // on.
            mStaggeredGridView.setAdapter(mAdapter);
        }
    }

    /**
     * Appends the latest page to the existing adapter. mPostListItems holds only that page,
     * because getLoadPostsContent replaces it on every answered call.
     */
    private void extendList() {
        // Cleared before anything else, so the next scroll to the end may load again.
        mUpdateRequestIsRunning = false;

        // A page that failed to load adds nothing and is asked for again on the next scroll.
        if (mWebServiceCallSuccessful) {
            mAdapter.addAll(mPostListItems);
        } else {
            // Example: when page 3 fails, the index goes back to 2, so the next trigger raises it
            // to 3 and asks for the same page again.
            mActResultSet = mActResultSet - 1;
        }
        // Called in both cases, so the grid redraws after the failure path too.
        mAdapter.notifyDataSetChanged();

        // Every visible child gets its content view back and its loading view hidden. This undoes
        // the placeholder that onLastListItemDisplayed put on one child, and all children are
        // reset because that child's position may have changed.
        for (int i = 0; i < mStaggeredGridView.getChildCount(); i++) {
            if (mStaggeredGridView.getChildAt(i) != null) {
                mStaggeredGridView.getChildAt(i).findViewById(R.id.itemContent_post)
                        .setVisibility(View.VISIBLE);
                mStaggeredGridView.getChildAt(i).findViewById(R.id.itemLoading_post)
                        .setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the users loaded by getLoadUsersContent. When the last call found no rows or threw,
     * mCompleteResultCount is 0 and the view is left as it is.
     */
    private void fillUserList() {
        if (mCompleteResultCount > 0) {
            mAdapterUser = new ArrayAdapterUser(getActivity(), mUserListItems,
                    mImageFetcherUserPics);

            // User pages use three columns and can't be pulled to refresh.
            mStaggeredGridView.setColumnCount(3);
            mStaggeredListView.setMode(PullToRefreshBase.Mode.DISABLED);

            TextView tv = (TextView) getView().findViewById(R.id.textViewNoNetworkConnection);

            if (mAdapterUser.getCount() == 0) {
                // Wenn Response erfolgreizch war, aber keine Posts hat
                if (mWebServiceCallSuccessful) {
                    tv.setText("Schade, es gibt noch keine Follower zu diesem Profil");
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setText("");
                    tv.setVisibility(View.VISIBLE);

                    // Same non-cancelable alert as in fillList; both buttons restart ActMain.
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(getResources().getString(R.string.network_problems));
                    alert.setMessage(getResources().getString(R.string.no_network_available));
                    alert.setCancelable(false);
                    alert.setPositiveButton(getResources().getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(getActivity().getApplication(),
                                            ActMain
                                                    .class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
                    alert.setNegativeButton(getResources().getString(R.string.homepage),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(getActivity().getApplication(),
                                            ActMain.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });

                    final AlertDialog alertObj = alert.create();

                    alertObj.show();

                    this.mDialog = alertObj;
                }
            } else {
                tv.setText("");
                tv.setVisibility(View.GONE);
                // Replaces the grid's adapter with the user adapter.
                mStaggeredGridView.setAdapter(mAdapterUser);
            }
        }
    }

    /**
     * Called from onScroll with the grid's total and visible counts. It loads when the total is
     * unknown (0), or when the grid holds fewer than 100 items and fewer than the total. Example:
     * with 45 posts on the server, 20 shown loads page 1, 40 shown loads page 2 and 45 shown
     * stops; with 300 posts, loading stops at 100 items.
     */
    protected void onLastListItemDisplayed(int total, int visible,
                                           StaggeredGridView staggeredGridView) {
        //prüfen ob weitere Daten nachgeladen werden sollen

        if ((total < mMaxResults && mCompleteResultCount != 0 && total < mCompleteResultCount)
                || mCompleteResultCount == 0) {
            // The child at visible - 1 is the last one on screen; its content is swapped for the
            // loading view until extendList restores it.
            View item = staggeredGridView.getChildAt(visible - 1);
            if (item != null) {
                item.findViewById(R.id.itemContent_post).setVisibility(View.GONE);
                item.findViewById(R.id.itemLoading_post).setVisibility(View.VISIBLE);
            }
            // Raised before the task starts, since getLoadPostsContent sends it as pageIndex.
            mActResultSet = mActResultSet + 1;

            if (UtilWS.isConnected(getActivity().getApplication(), getResources()
                    .getString(R.string.no_network_available))) {
                AsyncCallWSLoadPosts task = new AsyncCallWSLoadPosts(this);
                task.execute();
            } else {
                // Without a connection the guard is cleared at once, because no task will clear
                // it, and ActMain is restarted.
                mUpdateRequestIsRunning = false;

                Intent intent = new Intent(getActivity().getApplication(), ActMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Runs on the worker thread: requests page mActResultSet, with mItemsPerPage posts of mUserID,
     * and replaces mPostListItems with the parsed page.
     */
    public void getLoadPostsContent() {
        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

        // All three values are sent as strings tagged with type int.
        PropertyInfo PI = new PropertyInfo();
        PI.setName("pageSize");
        PI.setValue(Integer.toString(mItemsPerPage));
        PI.setType(int.class);
        propList.add(PI);

        PropertyInfo PI1 = new PropertyInfo();
        PI1.setName("pageIndex");
        PI1.setValue(mActResultSet + "");
        PI1.setType(int.class);
        propList.add(PI1);

        PropertyInfo PI2 = new PropertyInfo();
        PI2.setName("userID");
        PI2.setValue(mUserID + "");
        PI2.setType(int.class);
        propList.add(PI2);

        // A fresh DB instance supplies the login credentials for the call; a null result counts as
        // a failed call.
        SoapObject res = UtilWS
                .callWS("fbwLoadPosts", propList, false, 0, null,
                        new DB(getActivity().getApplicationContext()).getLoginCredentials());

        if (res != null) {

            // Rows sit under diffgram and NewDataSet; row 0 holds CompleteResultCount, and the
            // posts start at row 1.
            SoapObject res1 = (SoapObject) res.getProperty("diffgram");
            //// The DataSet
            SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");
            //// Child
            int cntPosts = res2.getPropertyCount();

            // the first entry carries the total result count
            SoapObject tempPost = (SoapObject) res2.getProperty(0);

            // The total is read only while it is still unknown and only when it is non-empty, so
            // later pages keep the first page's total. Example: a first answer with
            // CompleteResultCount 45 sets 45, and the answer for page 1 doesn't change it.
            if (mCompleteResultCount == 0 && tempPost.hasProperty("CompleteResultCount") &&
                    !"".equals(tempPost.getPropertyAsString("CompleteResultCount"))) {
                mCompleteResultCount = Integer
                        .parseInt(tempPost.getPropertyAsString("CompleteResultCount"));
            }

            // The previous page is dropped, and the capacity is the number of post rows. When the
            // answer holds only the count row, cntPosts is 1 and the new list stays empty.
            mPostListItems = new ArrayList<ClsPost>(cntPosts - 1);

            // A missing numeric column falls back to "0" before parsing and a missing text column
            // to an empty string, except RecipeName, which falls back to "0".
            for (int i = 1; i < cntPosts; i++) {
                SoapObject tempPost1 = (SoapObject) res2.getProperty(i);
                ClsPost tempClsPost = new ClsPost(
                        UtilFunctions
                                .tryParse(tempPost1.hasProperty("ID") ? tempPost1.getPropertyAsString
                                        ("ID") :
                                        "0"),
                        tempPost1.hasProperty("ContentText") ? tempPost1.getPropertyAsString
                                ("ContentText") :
                                "",
                        tempPost1.hasProperty("CreationDateTime") ? tempPost1.getPropertyAsString
                                ("CreationDateTime") :
                                "",
                        tempPost1.hasProperty("ModificationDateTime") ? tempPost1
                                .getPropertyAsString("ModificationDateTime") :
                                "",
                        UtilFunctions
                                .tryParse(
                                        tempPost1.hasProperty("User_ID") ? tempPost1
                                                .getPropertyAsString(
                                                        "User_ID") :
                                                "0"),
                        UtilFunctions
                                .tryParse(
                                        tempPost1.hasProperty("PostCategory_ID") ? tempPost1
                                                .getPropertyAsString
                                                        ("PostCategory_ID") :
                                                "0"),
                        UtilFunctions
                                .tryParseDouble(
                                        tempPost1.hasProperty("LocationLong") ? tempPost1
                                                .getPropertyAsString(
                                                        "LocationLong") :
                                                "0"),
                        UtilFunctions
                                .tryParseDouble(
                                        tempPost1.hasProperty("LocationLat") ? tempPost1
                                                .getPropertyAsString(
                                                        "LocationLat") :
                                                "0"),
                        UtilFunctions
                                .tryParse(
                                        tempPost1.hasProperty("LikesCount") ? tempPost1
                                                .getPropertyAsString(
                                                        "LikesCount") :
                                                "0"),
                        UtilFunctions
                                .tryParse(
                                        tempPost1.hasProperty("ParentPost_ID") ? tempPost1
                                                .getPropertyAsString(
                                                        "ParentPost_ID") :
                                                "0"),
                        UtilFunctions
                                .tryParse(
                                        tempPost1.hasProperty("PostType_ID") ? tempPost1
                                                .getPropertyAsString(
                                                        "PostType_ID") :
                                                "0"),
                        UtilFunctions
                                .tryParseLong(
                                        tempPost1.hasProperty("Media_ID") ? tempPost1
                                                .getPropertyAsString(
                                                        "Media_ID") :
                                                "0"),
                        UtilFunctions
                                .tryParse(tempPost1.hasProperty("ImageWidth") ? tempPost1
                                        .getPropertyAsString(
                                                "ImageWidth") :
                                        "0"),
                        UtilFunctions
                                .tryParse(tempPost1.hasProperty("ImageHeight") ? tempPost1
                                        .getPropertyAsString(
                                                "ImageHeight") :
                                        "0"),
                        UtilFunctions
                                .tryParse(tempPost1.hasProperty("Recipe_ID") ? tempPost1
                                        .getPropertyAsString(
                                                "Recipe_ID") :
                                        "0"),
                        tempPost1.hasProperty("RecipeName") ? tempPost1.getPropertyAsString
                                ("RecipeName") :
                                "0",
                        UtilFunctions
                                .tryParse(tempPost1.hasProperty("CommentChildPostsCount") ?
                                        tempPost1
                                                .getPropertyAsString(
                                                        "CommentChildPostsCount") :
                                        "0"),
                        UtilFunctions
                                .tryParse(tempPost1.hasProperty("ImageChildPostsCount") ? tempPost1
                                        .getPropertyAsString(
                                                "ImageChildPostsCount") :
                                        "0"),
                        UtilFunctions
                                .tryParseLong(tempPost1.hasProperty("FirstImageOfPost") ? tempPost1
                                        .getPropertyAsString(
                                                "FirstImageOfPost") :
                                        "0"),
                        UtilFunctions
                                .tryParse(tempPost1.hasProperty("FirstImageOfPostWidth") ? tempPost1
                                        .getPropertyAsString(
                                                "FirstImageOfPostWidth") :
                                        "0"),
                        UtilFunctions
                                .tryParse(tempPost1.hasProperty("FirstImageOfPostHeight") ? tempPost1
                                        .getPropertyAsString(
                                                "FirstImageOfPostHeight") :
                                        "0"),
                        tempPost1.hasProperty("Nick") ? tempPost1.getPropertyAsString("Nick") :
                                "",
                        UtilFunctions.tryParse(tempPost1.hasProperty("UserLikesPost") ?
                                tempPost1
                                        .getPropertyAsString(
                                                "UserLikesPost") :
                                "0"),
                        UtilFunctions
                                .tryParse(tempPost1.hasProperty("UserFollowsPostCreator") ?
                                        tempPost1
                                                .getPropertyAsString(
                                                        "UserFollowsPostCreator") :
                                        "0"));

                mPostListItems.add(tempClsPost);

                // Every parsed post is also stored in the local database through mDB's
                // insert-or-update call.
                mDB.insertOrUpdatePost(tempClsPost);

            }

            // Set even when the answer held no posts, so fillList shows the empty-wall message
            // instead of the alert.
            mWebServiceCallSuccessful = true;


        } else {
            // todo: Fehlerdialog für No Network Available
            mWebServiceCallSuccessful = false;
        }
    }

    /**
     * Runs on the worker thread: asks fbwLoadFollower for the users linked to mUserID in the
     * direction chosen by the flag, and on success replaces mUserListItems and
     * mCompleteResultCount.
     */
    public void getLoadUsersContent(boolean loadFollowersNotFollowing)

    {
        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

        PropertyInfo PI = new PropertyInfo();
        PI.setName("userID");
        PI.setValue(mUserID + "");
        PI.setType(int.class);
        propList.add(PI);

        PropertyInfo PI1 = new PropertyInfo();
        PI1.setName("loadFollowersNotFollowing");
        // The flag goes over as a boolean value, unlike the other parameters, which are sent as
        // strings.
        PI1.setValue(loadFollowersNotFollowing);
        PI1.setType(boolean.class);
        propList.add(PI1);

        SoapObject res = UtilWS
                .callWS("fbwLoadFollower", propList, false, 0, null,
                        new DB(getActivity().getApplicationContext()).getLoginCredentials());

        // When callWS returns null, both result fields keep their earlier values.
        if (res != null) {

            SoapObject vResponse = (SoapObject) res.getProperty(0);

            // Any failure while parsing resets the count to 0, which makes fillUserList leave the
            // view unchanged.
            try {

                SoapObject res1 = (SoapObject) res.getProperty("diffgram");
                //// The DataSet
                SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");
                //// Child
                int cntUsers = res2.getPropertyCount();

                // The count is simply the number of rows: unlike the post answer there is no
                // leading count row, so users start at row 0.
                mCompleteResultCount = cntUsers;

                mUserListItems = new ArrayList<ClsUser>(cntUsers);

                for (int i = 0; i < cntUsers; i++) {
                    SoapObject tempUsers = (SoapObject) res2.getProperty(i);
                    // A missing User_ID or UserPostsCount becomes "0" before parsing, and a
                    // missing Nick becomes an empty string.
                    ClsUser tempClsUser = new ClsUser(
                            UtilFunctions
                                    .tryParse(
                                            tempUsers.hasProperty("User_ID") ? tempUsers
                                                    .getPropertyAsString(
                                                            "User_ID") :
                                                    "0"),
                            tempUsers.hasProperty("Nick") ? tempUsers.getPropertyAsString("Nick")
                                    :
                                    "",
                            UtilFunctions
                                    .tryParse(tempUsers.hasProperty("UserPostsCount") ? tempUsers
                                            .getPropertyAsString(
                                                    "UserPostsCount") :
                                            "0"));
                    mUserListItems.add(tempClsUser);
                }

            } catch (Exception ex) {
                // mUserListItems may already hold part of the new rows, but fillUserList ignores
                // it while the count is 0.
                mCompleteResultCount = 0;
            }
        }
    }

}
