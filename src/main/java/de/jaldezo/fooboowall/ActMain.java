/*
 * Shows posts from a SOAP web service in a pull-to-refresh staggered grid, loading them page by
 * page, and handles the create-post button, a login prompt and an app-update notice. When online,
 * onCreate starts two background tasks: one loads page 0 of the posts and the other looks up an
 * update message for this version code. getLoadPostsContent runs on a worker thread, parses one
 * page into mPostListItems and saves each post to the local DB. The load task's onPostExecute then
 * calls fillList for page 0 or a refresh, or extendList for later pages. Reaching the end of the
 * grid calls onLastListItemDisplayed, which moves to the next page index and starts another load;
 * the scroll listener only does this while mUpdateRequestIsRunning is false.
 */
package de.jaldezo.fooboowall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.etsy.android.grid.StaggeredGridView;
import com.facebook.FacebookSdk;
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

public class ActMain extends CustomActionBarActivity {

	/**
	 * Set on the worker thread by getAppUpdateContent and read by displayAppUpdateMessage; an
	 * empty string means no notice is shown.
	 */
	private String mAlertMessage = "";
	private String mThisAppVersionCode = "";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private DB mDB;
	/**
	 * Result of the last getLoadPostsContent call: true once a response was parsed, false when the
	 * service returned null.
	 */
	private Boolean mWebServiceCallSuccessful = false;
	/**
	 * Set true before each load starts and false in fillList, extendList or an offline fallback,
	 * so the scroll listener cannot start a second page load while one is pending.
	 */
	private Boolean mUpdateRequestIsRunning = false;

	private LinearLayout mBtnCreatePost;

	/**
	 * Holds only the most recently fetched page; getLoadPostsContent replaces it with a new list
	 * on every successful call.
	 */
	private ArrayList<ClsPost> mPostListItems = new ArrayList<ClsPost>();
	public Dialog mDialog, mDialogAA;

	StaggeredGridView mStaggeredGridView;
	PullToRefreshStaggeredView mStaggeredListView;

	private static ArrayAdapterPost mAdapter;
	/**
	 * Upper bound on the item count; onLastListItemDisplayed stops asking for pages once the grid
	 * holds this many items, even if the server reports more.
	 */
	private int mMaxResults = 200;
	/**
	 * Sent as pageSize, so each request asks for 20 posts.
	 */
	private final int mItemsPerPage = 20;
	/**
	 * Total post count reported by the server; 0 means not known yet, and while it stays 0 every
	 * scroll to the end requests another page.
	 */
	private int mCompleteResultCount = 0;
	/**
	 * Zero-based page index sent as pageIndex; 0 also tells onPostExecute to rebuild the adapter
	 * instead of appending.
	 */
	private int mActResultSet = 0;
	/**
	 * Forces the next finished load to rebuild the list through fillList even when the page index
	 * is not 0; onPostExecute clears it.
	 */
	private Boolean mIsRefresh = false;

	private ImageFetcher mImageFetcher;
	private ArrayList<ClsBlackListEntry> mBlackListEntries;

	public CustomProgressDialog mDialogLoading;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_main;
	}

	@Override
	protected int getDrawerLayoutResourceId() {
		return R.id.drawer_layout;
	}

	// Reads a string value from the application meta-data
	private static String getMetadata(Context context, String name) {
		try {
			ApplicationInfo ai;
			ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Mint.logException(e);
		}
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Below API 17 the activity is kept in portrait, and the lock is applied again on every
		// configuration change as well as in onCreate.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDialogLoading = new CustomProgressDialog(ActMain.this, "Posts werden geladen");

		// A launch carrying the EXIT extra ends the whole process, so other screens can shut the
		// app down by starting this activity with that flag.
		if (this.getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			System.exit(0);
		}

		// Initialize the Facebook SDK before executing any other operations.
		FacebookSdk.sdkInitialize(getApplicationContext());

		mStaggeredListView = (PullToRefreshStaggeredView) findViewById(R.id.staggered_list);
		mStaggeredGridView = mStaggeredListView
				.getRefreshableView();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Initialize the imageFetcher class.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory

		// The ImageFetcher takes care of loading images into our GridView asynchronously
		mImageFetcher = new ImageFetcher(this, 500);
		mImageFetcher.setLoadingImage(R.drawable.no_pic_small);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		mStaggeredListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						refreshPosts();
					}
				});

		// Pauses image loading during a fling only on pre-Honeycomb devices, and detects when the
		// last item becomes visible to load the next page.
		mStaggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Remembers the first visible position of the last trigger, so repeated onScroll calls
			// at the same bottom position start only one load.
			private int priorFirst = -1;

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// Work is resumed first, so any scroll state other than a pre-Honeycomb fling
				// leaves image loading running.
				mImageFetcher.setPauseWork(false);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (!Utils.hasHoneycomb()) {
						mImageFetcher.setPauseWork(true);
					}
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView v, int first, int visible, int total) {
				// Triggers only when the list is taller than the screen and its last item is
				// visible. Example: total 20, visible 6, first 14 gives 14 + 6 = 20, so page
				// loading starts unless first was already 14 or a load is running.
				if (visible < total && first + visible == total
						&& first != priorFirst && !mUpdateRequestIsRunning) {
					// Do the stuff you want to do when you hit the bottom
					mUpdateRequestIsRunning = true;
					priorFirst = first;
					onLastListItemDisplayed(total, visible, mStaggeredGridView);
				}
			}
		});

		mStaggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					((GlobalApplicationState) getApplicationContext()).doTracking(getResources().getString(R.string.track_main), getResources().getString(R.string.click), "PostID: " + view.getId());
					// The clicked view's id is passed as the post id, together with the adapter's
					// whole list, so the detail screen gets every post loaded so far.
					startActivity(new Intent(ActMain.this, ActPost.class)
					.putExtra("_postId", view.getId())
							.putParcelableArrayListExtra("_postListItems",
									mAdapter.values));
				} catch (Exception x) {
					x.printStackTrace();
					Mint.logException(x);
				}
			}
		});

		mBtnCreatePost = (LinearLayout) findViewById(R.id.button_create_post);

		mBtnCreatePost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first login credential decides the path: any value other than empty or "0"
				// opens the create-post screen, otherwise a dialog offers the login screen.
				if (!mDB.getLoginCredentials()[0].equals("")
						&& !mDB.getLoginCredentials()[0].equals("0")) {

					// already logged in
					Intent intent = new Intent(getApplicationContext(),
							ActCreatePost.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				} else {

					// User is not logged in and wants to create post
					// Create alertdialog to confirm

					AlertDialog.Builder alert = new AlertDialog.Builder(
							ActMain.this);

					alert.setTitle(getResources().getString(R.string.login));
					alert.setMessage(getResources().getString(
							R.string.user_has_to_login));

					alert.setCancelable(false);
					alert.setPositiveButton(
							getResources().getString(R.string.login_now),

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent(
											getApplicationContext(),
											ActLogin.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);

								}
							});

					alert.setNegativeButton(
							getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// nothing
								}
							});

					AlertDialog alertObj = alert.create();
					alertObj.show();
					// Kept in mDialog so onDestroy can dismiss it; each later dialog stored there
					// replaces this reference.
					mDialog = alertObj;

				}
			}
		});

		Mint.leaveBreadcrumb("ActMain");

		// Created after the listeners are attached; the create-post click handler and
		// getLoadPostsContent read it only after onCreate has returned.
		mDB = new DB(this);

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Stored as a string so getAppUpdateContent can compare it directly with the VersionID
			// values from the service.
			mThisAppVersionCode = pInfo.versionCode + "";

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Mint.logException(e);
		}

		// first: get and indicate content elements by starting the call

		if (UtilWS.isConnected(getApplication(), "")) {

			// Blocks the scroll trigger until the first page has been shown by fillList.
			mUpdateRequestIsRunning = true;

			AsyncCallWSLoadPosts taskLoadPosts = new AsyncCallWSLoadPosts(
					ActMain.this);
			taskLoadPosts.execute();

			AsyncCallWSAppUpdate taskAppUpdate = new AsyncCallWSAppUpdate(
					ActMain.this);
			taskAppUpdate.execute();

		} else {

			// Offline: the grid and the create button are hidden, and tapping the error text
			// restarts this activity with CLEAR_TOP to try again.
			mStaggeredListView.setVisibility(View.GONE);

			mBtnCreatePost.setVisibility(View.GONE);

			TextView textViewNoNetworkConnection = (TextView) findViewById(R.id.textViewNoNetworkConnection);

			textViewNoNetworkConnection.setText(getApplicationContext()
					.getResources().getString(R.string.noNetworkError));

			textViewNoNetworkConnection
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((GlobalApplicationState) getApplication()).doTracking(getApplication().getResources().getString(R.string.track_main), "Click", "Neu versuchen");
							Intent intent = new Intent(getApplicationContext(), ActMain.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});

		}

		((GlobalApplicationState) getApplication()).doTrackingScreen(getResources().getString(R.string.track_main));
		((GlobalApplicationState) getApplication()).registerForNotifications();

		// Called on every creation of this screen, whether or not a network connection was found.
		ClsReviewDialog.app_launched(this);

	}

	@Override
	protected void onDestroy() {
		try {
			// Open dialogs are dismissed before the window goes away; any exception thrown while
			// dismissing is only logged, so super.onDestroy and closeCache still run.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (mDialogAA != null) {
				mDialogAA.dismiss();
			}
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
			}
		} catch (Exception e) {
			Mint.logException(e);
		}
		super.onDestroy();
		// The image cache is closed last, after the dialogs and super.onDestroy.
		mImageFetcher.closeCache();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
		mImageFetcher.setPauseWork(false);
		// Pending image loads are told to finish early and the cache is flushed to disk while the
		// screen is not visible; onResume clears the early-exit flag again.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		Adjust.onResume();
		// Lets the fetcher load images again after onPause asked it to stop early.
		mImageFetcher.setExitTasksEarly(false);
	}

	private void refreshPosts() {

		if (UtilWS.isConnected(getApplication(), "")) {

			mUpdateRequestIsRunning = true;

			// Resets paging to page 0 and an unknown total, so the reload starts from the top and
			// the scroll limits are recomputed.
			mActResultSet = 0;
			mCompleteResultCount = 0;

			AsyncCallWSLoadPosts taskLoadPosts = new AsyncCallWSLoadPosts(
					ActMain.this);
			taskLoadPosts.execute();

			// Set after execute returns but before onPostExecute can run, because this method runs
			// on the UI thread; onPreExecute has already seen page 0 and shown the loading dialog.
			mIsRefresh = true;

		} else {

			mStaggeredListView.setVisibility(View.GONE);

			TextView textViewNoNetworkConnection = (TextView) findViewById(R.id.textViewNoNetworkConnection);

			textViewNoNetworkConnection.setText(getApplicationContext()
					.getResources().getString(R.string.noNetworkError));
			textViewNoNetworkConnection.setVisibility(View.VISIBLE);

			textViewNoNetworkConnection
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((GlobalApplicationState) getApplication()).doTracking(getApplication().getResources().getString(R.string.track_main), "Click", "Neu versuchen");
							Intent intent = new Intent(getApplicationContext(), ActMain.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});

		}

		// Called right after the task is started or the offline text is shown, not when the load
		// finishes, so the pull indicator stops at once.
		mStaggeredListView.onRefreshComplete();

	}

	private void fillList() {

		mUpdateRequestIsRunning = false;

		// A new adapter is built over the current page only, which replaces everything shown
		// before; this is how page 0 and a refresh reset the grid.
		mAdapter = new ArrayAdapterPost(getApplicationContext(),
				mPostListItems, mImageFetcher);

		TextView tv = (TextView) findViewById(R.id.textViewNoNetworkConnection);

		// An empty result after a successful call shows a no-posts message; an empty result after
		// a failed call shows a dialog whose buttons both restart this activity.
		if (mAdapter.getCount() == 0) {
			if (mWebServiceCallSuccessful) {
				tv.setText("Schade, es sind noch keine leckeren Food-Bilder hochgeladen worden!");
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setText("");
				tv.setVisibility(View.VISIBLE);

				AlertDialog.Builder alert = new AlertDialog.Builder(
						ActMain.this);

				alert.setTitle(getResources().getString(
						R.string.network_problems));
				alert.setMessage(getResources().getString(
						R.string.no_network_available));

				alert.setCancelable(false);
				alert.setPositiveButton(
						getResources().getString(R.string.retry),

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(
										getApplicationContext(),
										ActMain.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);

							}
						});

				alert.setNegativeButton(
						getResources().getString(R.string.homepage),

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(
										getApplicationContext(),
										ActMain.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);

							}

						});

				AlertDialog alertObj = alert.create();
				alertObj.show();
				mDialog = alertObj;

			}
		} else {
			tv.setText("");
			tv.setVisibility(View.GONE);

			mStaggeredGridView.setAdapter(mAdapter);
		}

	}

	private void extendList() {

		mUpdateRequestIsRunning = false;

		// A page that failed to load adds nothing and is asked for again on the next scroll.
		if (mWebServiceCallSuccessful) {
			mAdapter.addAll(mPostListItems);
		} else {
			mActResultSet--;
		}
		mAdapter.notifyDataSetChanged();

		// Undoes the loading indicator set by onLastListItemDisplayed by showing the content view
		// and hiding the loading view on every visible child.
		for (int i = 0; i < mStaggeredGridView.getChildCount(); i++) {

			if (mStaggeredGridView.getChildAt(i) != null) {

				mStaggeredGridView.getChildAt(i)
						.findViewById(R.id.itemContent_post)
						.setVisibility(View.VISIBLE);
				mStaggeredGridView.getChildAt(i)
						.findViewById(R.id.itemLoading_post)
						.setVisibility(View.GONE);

			}

		}

	}

	/**
	 * Loads the next page while the total is unknown (0), or while the item count is below both
	 * mMaxResults and the server total. Example: with a total of 45, counts 20 and 40 each request
	 * another page, and 45 stops. Offline, it releases the load flag and restarts this activity.
	 */
	protected void onLastListItemDisplayed(int total, int visible,
			StaggeredGridView view) {

		// For Scrolling down
		if ((total < mMaxResults && mCompleteResultCount != 0 && total < mCompleteResultCount)
				|| mCompleteResultCount == 0) {

			// The last visible child shows its loading view until extendList switches it back.
			View item = view.getChildAt(visible - 1);

			if (item != null) {
				item.findViewById(R.id.itemContent_post).setVisibility(
						View.GONE);
				item.findViewById(R.id.itemLoading_post).setVisibility(
						View.VISIBLE);
			}

			// Advanced before the request so getLoadPostsContent sends the new index; extendList
			// steps it back if the call fails.
			mActResultSet++;

			if (UtilWS.isConnected(getApplication(), getResources().getString(R.string.no_network_available))) {

				AsyncCallWSLoadPosts task = new AsyncCallWSLoadPosts(
						ActMain.this);
				task.execute();

			} else {

				mUpdateRequestIsRunning = false;

				Intent intent = new Intent(getApplicationContext(),
						ActMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}

		}

	}

	/**
	 * Static and holding only a weak reference, so a pending task does not keep a destroyed
	 * activity alive; if the activity is gone, the load and the UI update are skipped.
	 */
	private static class AsyncCallWSLoadPosts extends
			AsyncTask<String, Void, Void> {
		private WeakReference<ActMain> mRef;

		public AsyncCallWSLoadPosts(ActMain activity) {
			mRef = new WeakReference<ActMain>(activity);
		}

		@Override
		protected Void doInBackground(String... params) {

			// Runs the SOAP call and parsing on the worker thread; its results reach onPostExecute
			// through the activity's fields.
			ActMain activity = mRef.get();

			if (activity != null) {
				activity.getLoadPostsContent();
			}

			return null;
		}

		protected void onPostExecute(Void result) {

			ActMain activity = mRef.get();

			if (activity != null) {

				// The loading dialog is shown only for page 0, so it is dismissed only if it is
				// still showing; a failed dismiss is logged and the list update still runs.
				if (activity.mDialogLoading.isShowing()) {

					try {
						activity.mDialogLoading.dismiss();
					} catch (Exception e) {
						Mint.logException(e);
					}
				}

				// Page 0 or a refresh rebuilds the adapter, any other page is appended to it.
				if (activity.mActResultSet == 0 || activity.mIsRefresh) {
					activity.fillList();
				} else {
					activity.extendList();
				}

				// Cleared after each finished load so later pages append again.
				activity.mIsRefresh = false;

			}

		}

		protected void onPreExecute() {

			ActMain activity = mRef.get();

			// Only the first page shows the blocking loading dialog; later pages use the per-item
			// loading view.
			if (activity.mActResultSet == 0) {
				activity.mDialogLoading.show();
			}

		}

	}

	public void getLoadPostsContent() {

		// Both paging values are sent as strings with an int type. Example: the third page sends
		// pageSize 20 and pageIndex 2.
		String pageSize = "" + mItemsPerPage;
		String pageIndex = "" + mActResultSet;

		ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

		PropertyInfo PI = new PropertyInfo();
		PI.setName("pageSize");
		PI.setValue(pageSize);
		PI.setType(int.class);
		propList.add(PI);

		PropertyInfo PI1 = new PropertyInfo();
		PI1.setName("pageIndex");
		PI1.setValue(pageIndex);
		PI1.setType(int.class);
		propList.add(PI1);

		// A fresh DB instance supplies the login credentials, because this runs on the worker
		// thread.
		SoapObject res = UtilWS.callWS("fbwLoadPosts", propList, false, 0,
				null, (new DB(ActMain.this).getLoginCredentials()));

		if (res != null) {
			SoapObject res1 = (SoapObject) res.getProperty("diffgram");
			SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");

			// The first entry of NewDataSet is read only for CompleteResultCount, and posts are
			// taken from entries 1 to cntPosts - 1.
			int cntPosts = res2.getPropertyCount();

			SoapObject tempPost = ((SoapObject) res2.getProperty(0));

			// The total is taken only once, from the first response that carries a non-empty
			// value, and kept until refreshPosts resets it to 0.
			if (mCompleteResultCount == 0
					&& tempPost.hasProperty("CompleteResultCount")
					&& !tempPost.getPropertyAsString("CompleteResultCount").equals("")) {

				mCompleteResultCount = Integer.parseInt(tempPost
						.getPropertyAsString("CompleteResultCount"));

			}

			// Sized for the posts without the leading count entry, for example 21 entries give 20
			// posts.
			mPostListItems = new ArrayList<ClsPost>(cntPosts - 1);

			for (int i = 1; i < cntPosts; i++) {

				SoapObject tempPost1 = ((SoapObject) res2.getProperty(i));

				// Each missing field falls back to 0 or an empty string, except RecipeName, which
				// falls back to the text 0.
				ClsPost tempClsPost = new ClsPost(

						(UtilFunctions.tryParse((tempPost1.hasProperty("ID") ? tempPost1
								.getPropertyAsString("ID") : "0")))
								.intValue(),
						(tempPost1.hasProperty("ContentText") ? tempPost1
								.getPropertyAsString("ContentText") : ""),

						(tempPost1.hasProperty("CreationDateTime") ? tempPost1
								.getPropertyAsString("CreationDateTime") : ""),

						(tempPost1.hasProperty("ModificationDateTime") ? tempPost1
								.getPropertyAsString("ModificationDateTime")
								: ""),

						(UtilFunctions.tryParse((tempPost1
								.hasProperty("User_ID") ? tempPost1
								.getPropertyAsString("User_ID") : "0")))
								.intValue(),

						(UtilFunctions.tryParse((tempPost1
								.hasProperty("PostCategory_ID") ? tempPost1
								.getPropertyAsString("PostCategory_ID") : "0")))
								.intValue(),

						UtilFunctions
								.tryParseDouble(
										(tempPost1.hasProperty("LocationLong") ? tempPost1
												.getPropertyAsString("LocationLong")
												: "0")).doubleValue(),

						UtilFunctions
								.tryParseDouble(
										(tempPost1.hasProperty("LocationLat") ? tempPost1
												.getPropertyAsString("LocationLat")
												: "0")).doubleValue(),

						UtilFunctions.tryParse((tempPost1
								.hasProperty("LikesCount") ? tempPost1
								.getPropertyAsString("LikesCount") : "0"))
								.intValue(),

						UtilFunctions.tryParse((tempPost1
								.hasProperty("ParentPost_ID") ? tempPost1
								.getPropertyAsString("ParentPost_ID") : "0"))
								.intValue(),

						UtilFunctions.tryParse((tempPost1
								.hasProperty("PostType_ID") ? tempPost1
								.getPropertyAsString("PostType_ID") : "0"))
								.intValue(),

						UtilFunctions.tryParseLong(
								(tempPost1.hasProperty("Media_ID") ? tempPost1
										.getPropertyAsString("Media_ID") : "0"))
								.longValue(),

						UtilFunctions
								.tryParse(
										(tempPost1.hasProperty("ImageWidth") ? tempPost1
												.getPropertyAsString("ImageWidth")
												: "0")).intValue(),

						UtilFunctions
								.tryParse(
										(tempPost1.hasProperty("ImageHeight") ? tempPost1
												.getPropertyAsString("ImageHeight")
												: "0")).intValue(),

						UtilFunctions.tryParse((tempPost1
								.hasProperty("Recipe_ID") ? tempPost1
								.getPropertyAsString("Recipe_ID") : "0"))
								.intValue(),

						(tempPost1.hasProperty("RecipeName") ? tempPost1
								.getPropertyAsString("RecipeName") : "0"),

						UtilFunctions
								.tryParse(
										(tempPost1.hasProperty("CommentChildPostsCount") ? tempPost1
												.getPropertyAsString("CommentChildPostsCount")
												: "0")).intValue(),

						UtilFunctions
								.tryParse(
										(tempPost1.hasProperty("ImageChildPostsCount") ? tempPost1
												.getPropertyAsString("ImageChildPostsCount")
												: "0")).intValue(),

						UtilFunctions
								.tryParseLong(
										(tempPost1.hasProperty("FirstImageOfPost") ? tempPost1
												.getPropertyAsString("FirstImageOfPost")
												: "0")).longValue(),

						UtilFunctions
								.tryParse(
										(tempPost1
												.hasProperty("FirstImageOfPostWidth") ? tempPost1
												.getPropertyAsString("FirstImageOfPostWidth")
												: "0")).intValue(),

						UtilFunctions
								.tryParse(
										(tempPost1
												.hasProperty("FirstImageOfPostHeight") ? tempPost1
												.getPropertyAsString("FirstImageOfPostHeight")
												: "0")).intValue(),

						(tempPost1.hasProperty("Nick") ? tempPost1
								.getPropertyAsString("Nick") : ""),

						UtilFunctions
								.tryParse(
										(tempPost1.hasProperty("UserLikesPost") ? tempPost1
												.getPropertyAsString("UserLikesPost")
												: "0")).intValue(),

						UtilFunctions
								.tryParse(
										(tempPost1
												.hasProperty("UserFollowsPostCreator") ? tempPost1
												.getPropertyAsString("UserFollowsPostCreator")
												: "0")).intValue()

				);

				// Each post is added to the page list and then stored in the local DB, so the DB
				// keeps every post fetched so far.
				mPostListItems.add(tempClsPost);

				// save it to db
				mDB.insertOrUpdatePost(tempClsPost);

			}

			// Marks the page as loaded; extendList appends it and fillList treats an empty result
			// as no posts instead of a network error.
			mWebServiceCallSuccessful = true;

		} else {
			mWebServiceCallSuccessful = false;
		}

	}

	private static class AsyncCallWSAppUpdate extends
			AsyncTask<String, Void, Void> {
		private WeakReference<ActMain> mRef;

		public AsyncCallWSAppUpdate(ActMain activity) {
			mRef = new WeakReference<ActMain>(activity);
		}

		@Override
		protected Void doInBackground(String... params) {

			ActMain activity = mRef.get();

			if (activity != null) {
				activity.getAppUpdateContent();
			}

			return null;
		}

		protected void onPostExecute(Void result) {

			ActMain activity = mRef.get();

			if (activity != null) {
				activity.displayAppUpdateMessage();
			}

		}
	}

	public void getAppUpdateContent() {

		// Runs on the worker thread; any exception while calling or parsing is logged, and the
		// alert message then stays as it is.
		if (UtilWS.isConnected(this, "")) {

			try {

				SoapObject res = UtilWS.callWS("LoadJaldezoAppUpdateData", null,
						false, 0, null, mDB.getLoginCredentials());

				if (res != null) {
					SoapObject res1 = (SoapObject) res.getProperty("diffgram");

					if (res1.hasProperty("NewDataSet")) {

						SoapObject res2 = (SoapObject) res1
								.getProperty("NewDataSet");
						int cntBLEntries = res2.getPropertyCount();
						mBlackListEntries = new ArrayList<ClsBlackListEntry>(
								cntBLEntries);

						SoapObject property = ((SoapObject) res2.getProperty(0));

						// Scans every entry and keeps the AlertTxt whose VersionID equals this
						// app's version code; with several matches the last one wins.
						for (int i = 0; i < cntBLEntries; i++) {

							SoapObject tempEntry = ((SoapObject) res2
									.getProperty(i));

							if (tempEntry.hasProperty("VersionID")
									&& tempEntry.hasProperty("AlertTxt")) {
								if (tempEntry.getPropertyAsString("VersionID")
										.equals(mThisAppVersionCode)) {
									this.mAlertMessage = tempEntry
											.getPropertyAsString("AlertTxt");
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				Mint.logException(ex);
			}
		}
	}

	private void displayAppUpdateMessage() {
		// Shows a dialog only if the update lookup found a message for this version; its single
		// button opens the store page for this app.
		if (!this.mAlertMessage.equals("")) {
			try {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						ActMain.this);

				alert.setTitle(getResources().getString(
						R.string.update_message_title));

				alert.setMessage(mAlertMessage);

				alert.setPositiveButton(
						getResources().getString(R.string.download_update),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// open play store

								((GlobalApplicationState) getApplication()).doTracking(
										"Drawer", "Click", "Get App Update from Store");

								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=de.jaldezo.fooboowall"));
								startActivity(browserIntent);

							}
						});

				AlertDialog alertObj = alert.create();
				alertObj.show();
				// Stored in mDialog so onDestroy dismisses it, replacing any earlier dialog held
				// there.
				mDialog = alertObj;

			} catch (Exception e) {
				Mint.logException(e);
			}
		}
	}
}
