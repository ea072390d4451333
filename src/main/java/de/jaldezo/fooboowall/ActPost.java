/*
 * Shows one post with its images and a paged list of comments, and lets the user like, report,
 * follow or unfollow its creator, edit their own post or add a comment. onCreate shows any cached
 * copy from the local DB at once and then starts AsyncCallWSLoadPost; that task refreshes the post
 * and its child rows in the DB on a worker thread and calls displayPost on the UI thread.
 * displayPost requests comment page 0 through AsyncCallCommentsWS, whose result goes to fillList,
 * while scrolling to the bottom of the CustomScrollView asks for further pages that extendList
 * appends. Each action runs as an AsyncTask holding the activity through a WeakReference. Its
 * background method writes result fields such as mLastInsertLikeAnswer, mPostLiked or
 * mUserFollowed, which onPostExecute then reads on the UI thread to update views and show a toast.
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
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.splunk.mint.Mint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Implements CustomScrollViewListener so the scroll view it registers in onCreate reports scroll
 * positions to onScrollChanged, which drives comment paging. The layout and drawer IDs are
 * supplied to the base class through the two getters below.
 */
public class ActPost extends CustomActionBarActivity implements CustomScrollViewListener{ 
    /**
     * Local post store, opened in onCreate. It is read and written from the UI thread and from
     * background task methods such as getLoadPostContent and getLoadCommentsContent.
     */
    private DB mDB;
    private TextView btn_editPost;
    private TextView btn_follow;
    private TextView btn_like;
    private TextView btn_report;
    private TextView txt_follow;
    private TextView txt_like;    

    /**
     * Parent post ID taken from the "_postId" intent extra. 0 means the extra was missing. It is
     * sent as the post or parent ID in every web service call.
     */
    private int mPostID;
    /**
     * Like count of the displayed post. After a successful like, the like task shows this value
     * plus one without reloading the post.
     */
    private int mLikesCount;        
    /**
     * Image child posts, loaded from the DB with type 2 in displayPost. Each image click listener
     * reads its entry by index.
     */
    private ArrayList<ClsPost> imagePosts;
    /**
     * After a web load this holds only the comment page just downloaded. Offline it holds every
     * cached comment (type 1) at once.
     */
    private ArrayList<ClsPost> commentPosts = new ArrayList<ClsPost>();
    
    /**
     * Each screen has its own list and adapter; AsyncCallCommentsWS reads the list of the screen
     * that started it.
     */
    private ArrayAdapterComment commentsAdapter;
    /**
     * Comment list, resized to its full content height by setListViewHeightBasedOnItems after each
     * load.
     */
    private ListView listview;
    private CustomScrollView customScrollView;
    
    /**
     * Upper bound compared with the list's child count before another page is requested in
     * onLastListItemDisplayed.
     */
    private int mMaxResults = 50;
    /**
     * Sent as pageSize to fbwLoadPostComments, so each page carries at most 5 comments.
     */
    private final int mItemsPerPage = 5;
    /**
     * Guard set when the scroll reaches the bottom and cleared by fillList, by extendList or when
     * the device is offline, so repeated bottom scroll events start only one page request at a
     * time.
     */
    private Boolean mUpdateRequestIsRunning = false;
    /**
     * Total number of comments. 0 means not yet known. It is filled once from the first row of a
     * comment response, or offline from the size of the cached list.
     */
    private int mCompleteResultCount = 0;
    /**
     * Page index sent as pageIndex. 0 also tells AsyncCallCommentsWS to rebuild the list through
     * fillList instead of appending through extendList.
     */
    private int mActResultSet = 0;
    /**
     * Outcome of the last getLoadCommentsContent call. It is true only when the response contained
     * a NewDataSet.
     */
    private Boolean mWebServiceCallSuccessful = false;
    /**
     * 1 when the server reports that the current user already liked the post. It is set from the
     * first row of the post load.
     */
    private int mUserLikesPost = 0;
    /**
     * 1 when the server reports that the current user follows the post's creator. It picks the
     * follow label in displayPost.
     */
    private int mUserFollowsPostCreator = 0;
    private LinearLayout button_create_comment;
    /**
     * The three answer fields hold messages built on a worker thread and shown as toasts by the
     * matching task's onPostExecute.
     */
    private String mPostContent, mLastInsertLikeAnswer, mLastInsertReportAnswer, mLastInsertDeleteFollowAnswer;
    /**
     * Creator of the post, taken from the cache or the first row of the post load. It is sent as
     * followedUserID when following or unfollowing.
     */
    private int mUserIdPost;        
    /**
     * mUserFollowed changes only after a successful follow call or a post load, so a failed call
     * leaves the label as it was. mPostLiked becomes true only after a successful like.
     */
    private boolean mUserFollowed, mPostLiked = false;

    /**
     * Most recently shown dialog. Each new dialog overwrites this reference, and onDestroy
     * dismisses whatever it points to.
     */
    private Dialog mDialog;
    /**
     * Dismissed in onDestroy together with mDialog.
     */
    public Dialog mDialogAA;
        
    //Adjust tracking start
    @Override
    protected void onResume() {
        // Runs each time the activity comes back to the foreground, for example after returning
        // from the comment or edit screen, and reloads the post so the display matches the server.
        super.onResume();
        // Adjust session tracking, paired with Adjust.onPause in onPause.
        Adjust.onResume();
        AsyncCallWSLoadPost task = new AsyncCallWSLoadPost(this);
        task.execute();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected int getLayoutResourceId(){
        return R.layout.activity_post;
    }
    
    @Override
    protected int getDrawerLayoutResourceId(){
        return R.id.drawer_layoutpost;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Below API 17 the screen is held in portrait. This repeats the onCreate check after every
        // configuration change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    @Override
    public void onDestroy() {
        try
        {
            // Open dialogs are dismissed before super.onDestroy, because a dialog still showing
            // when its activity goes away is reported by Android as a leaked window. Any error
            // here is logged to Mint rather than thrown.
            if (mDialog != null)
            {
                mDialog.dismiss();
            }
            if (mDialogAA != null)
            {
                mDialogAA.dismiss();
            }
        } catch (Exception ex) {
            Mint.logException(ex);            
        }
        
        super.onDestroy(); 
    }
    
    /**
     * Returns to ActMain. If ActMain is already in the task, FLAG_ACTIVITY_CLEAR_TOP removes the
     * activities above it, including this one.
     */
    private void SwipeToMainActivity(){
        Intent intent = new Intent(getApplicationContext(), ActMain.class);        
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent); 
    }
    
    /**
     * Wires all views and listeners, shows the cached post if there is one, then always starts a
     * server load. Deprecation warnings are suppressed for the older API calls used here.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState){   
        super.onCreate(savedInstanceState);
        
        //mint
        Mint.leaveBreadcrumb("ActPost");
        //GA Tagging
        GlobalApplicationState globalApp = ((GlobalApplicationState)getApplication());
        // Reports this screen to analytics under the name held in the track_post string resource.
        globalApp.doTrackingScreen(getResources().getString(R.string.track_post));
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        btn_editPost = (TextView) findViewById(R.id.tv_editPost);
        btn_like = (TextView) findViewById(R.id.btn_like);
        
        // A missing extra yields 0, which the next check treats as an error.
        mPostID = getIntent().getIntExtra("_postId", 0);
        
        // The dialog cannot be cancelled; its only button leads to ActMain. The rest of onCreate
        // still runs with post ID 0.
        if (mPostID == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Fehler");
            alert.setMessage("Es ist ein Fehler beim Laden dieses Posts aufgetreten");
            alert.setCancelable(false);
            alert.setPositiveButton("Zur Startseite", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), ActMain.class);        
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            AlertDialog alertObj = alert.create();
            alertObj.show();
            mDialog = alertObj;
        }
        
        listview = (ListView) findViewById(R.id.lv_comments);

        customScrollView = (CustomScrollView) findViewById(R.id.relMain);
        customScrollView.setScrollViewListener(this);
        
        mDB = new DB(this);
        
        // A cached post with postId 0 means no row was found, so nothing is displayed until the
        // server load finishes. At this point the like and follow flags are still 0, so the like
        // button stays clickable and the follow label shows the not-following text until fresh
        // data arrives.
        ClsPost post = mDB.loadPost(mPostID);                
        if (post.postId != 0){
            displayPost(post);
            mUserIdPost = post.userId;
        } else {
            //Do nothing, we asynchronously request the full WebService now
        }
        
        //COMMENT TOUCH LISTENER FOR SWIPE LEFT (-> MAINPAGE)
        listview.setOnTouchListener(new OnSwipeTouchListener(){
            public boolean onSwipeLeft(){
                SwipeToMainActivity();
                return true;
            }
        }); 

        //MAIN PAGE TAB SWIPE LISTENER (-> MAINPAGE)
        customScrollView.setOnTouchListener(new OnSwipeTouchListener(){
            public boolean onSwipeLeft(){
                SwipeToMainActivity();
                return true;
            } 
        });
        
        //Report a post
        btn_report = (TextView) findViewById(R.id.ic_reportPost);

        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting proceeds only when UtilWS.isConnected returns true. The no-network
                // string is passed to that check.
                if (UtilWS.isConnected(getApplication(), getResources().getString(R.string.no_network_available))){
                    // A first credential that is empty or "0" means no user is logged in. Such
                    // users get the login prompt instead of the report confirmation.
                    if (!mDB.getLoginCredentials()[0].equals("")&&!mDB.getLoginCredentials()[0].equals("0"))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActPost.this);
                        builder.setMessage(getResources().getString(R.string.report_post)).setTitle(getResources().getString(R.string.report_post_sure));
                        builder.setPositiveButton(getResources().getString(R.string.report_post), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {            
                                        // The failure text is set before the task starts, so the
                                        // toast has a message even if the background call does not
                                        // replace it.
                                        mLastInsertReportAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
                                        AsyncCallInsertReportWS taskMakeReport = new AsyncCallInsertReportWS(ActPost.this);
                                        taskMakeReport.execute();
                                    }
                                });
                        builder.setNegativeButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //Do nothing
                                    }
                                }); 

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Stored so onDestroy can dismiss it.
                        mDialog = dialog;
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(ActPost.this);

                        alert.setTitle(getResources().getString(R.string.login));
                        alert.setMessage(getResources().getString(R.string.user_has_to_login));
                        alert.setCancelable(false);
                        alert.setPositiveButton(getResources().getString(R.string.login_now), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), ActLogin.class);
                                // The login screen receives the current post ID along with the
                                // request.
                                intent.putExtra("_postId", mPostID);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //Do nothing
                            }
                        });
                        
                        AlertDialog alertObj = alert.create();
                        alertObj.show();
                        mDialog = alertObj;
                    }
                }
            }
        });
        
        //CREATE A COMMENT
        button_create_comment = (LinearLayout) findViewById(R.id.button_create_post);
        button_create_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same login rule as for reporting: an empty or "0" first credential opens the
                // login prompt instead of the comment editor.
                if (!mDB.getLoginCredentials()[0].equals("")&&!mDB.getLoginCredentials()[0].equals("0"))
                {
                    Intent intent = new Intent(getApplicationContext(), ActCreatePost.class);
                    // The editor receives the parent ID and the text that displayPost stored in
                    // mPostContent. That text is still null if no post has been displayed yet.
                    intent.putExtra("_parentPostId", mPostID);
                    intent.putExtra("_parentPostContent", mPostContent);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ActPost.this);

                    alert.setTitle(getResources().getString(R.string.login));
                    alert.setMessage(getResources().getString(R.string.user_has_to_login));
                    alert.setCancelable(false);
                    alert.setPositiveButton(getResources().getString(R.string.login_now), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), ActLogin.class);
                            intent.putExtra("_postId", mPostID);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                    alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing
                        }
                    });

                    AlertDialog alertObj = alert.create();
                    alertObj.show();
                    mDialog = alertObj;
                }
            }
        });
        
        // When the screen was opened from a notification, the app registers for notifications
        // again through the application state.
        boolean isClickNotification = getIntent().getBooleanExtra("isNotificationClick", false);
        if (isClickNotification){
            GlobalApplicationState globalAppState = ((GlobalApplicationState)getApplication());
            globalAppState.registerForNotifications();
        }
        
        //Call full WebService asynchronously in every case to get fresh data
        AsyncCallWSLoadPost task = new AsyncCallWSLoadPost(this);
        task.execute();
    }
   
    /**
     * diff is the bottom of the scroll view's last child minus the bottom of the visible area. For
     * example, a child bottom of 2000, a view height of 800 and scrollY 1200 give 0, which starts
     * the next page. At scrollY 1199 the diff is 1 and nothing happens. The guard flag keeps
     * further zero readings from starting a second request.
     */
    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
        
        // if diff is zero, then the bottom has been reached
        if ((diff == 0)&&(!mUpdateRequestIsRunning)){
            mUpdateRequestIsRunning = true;
            onLastListItemDisplayed();
        }
    }
    
    /**
     * A page is requested when the total is still unknown (0), or when the list has fewer children
     * than both mMaxResults and the known total. For example, a total of 12 with 5 rows present
     * qualifies. Offline, the guard is released at once so a later scroll can try again.
     */
    protected void onLastListItemDisplayed() {
        int total = listview.getChildCount();
        
        if (((total < mMaxResults)&&(mCompleteResultCount != 0)&&(total < mCompleteResultCount)) || 
                (mCompleteResultCount == 0)){            
            // The last row swaps its content for the loading indicator. extendList switches every
            // row back once the page arrives.
            View item = listview.getChildAt(listview.getChildCount() - 1);
            if (item!=null){
                View LL = item.findViewById(R.id.llitemContent);
                LL.setVisibility(View.GONE);
                LL = item.findViewById(R.id.itemLoading);
                LL.setVisibility(View.VISIBLE);
            }
            
            // The page index moves forward only when the request is sent, so no page is skipped.
            if (UtilWS.isConnected(getApplication(), getResources().getString(R.string.no_network_available))){
                mActResultSet = mActResultSet + 1;
                AsyncCallCommentsWS task = new AsyncCallCommentsWS(this);
                task.execute();
            }
            else
            {
                mUpdateRequestIsRunning = false;
            }
        }
    }
    
    /**
     * Fills the whole post view from a ClsPost and then starts loading the comments. It is called
     * with the cached post and again after each server load, so every listener and image is set up
     * afresh each time. A null post or one with postId 0 is ignored.
     */
    @SuppressWarnings("deprecation")
    public void displayPost(final ClsPost post){
        if ((post != null) && (post.postId != 0)){
            // The stored user ID must be a numeric string here, because Integer.parseInt throws an
            // exception for anything else. The owner sees the edit button; everyone else sees the
            // follow control.
            if (post.userId == Integer.parseInt(mDB.loadUserData().userID)){
                //Show editPost-method
                btn_editPost.setVisibility(View.VISIBLE);
                btn_editPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ActCreatePost.class);
                        // The editor is opened in edit mode through the "_editPostId" extra,
                        // unlike the comment button, which passes "_parentPostId".
                        intent.putExtra("_editPostId", mPostID);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                   

            } else {
                btn_editPost.setVisibility(View.GONE);
                
                //Show the follow-method
                txt_follow = (TextView) findViewById(R.id.tv_follow);                
                txt_follow.setVisibility(View.VISIBLE);
                
                // The label shows the followed state that the server reported.
                if(mUserFollowsPostCreator == 1){
                    txt_follow.setText(getResources().getString(R.string.userfollows));
                } else {
                    txt_follow.setText(getResources().getString(R.string.follow));
                }
                
                txt_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {   
                        if (!mDB.getLoginCredentials()[0].equals("")&&!mDB.getLoginCredentials()[0].equals("0"))
                        {
                           
                            // The direction of the request comes from the current label: if it
                            // reads as following, the tap unfollows; otherwise it follows.
                            // setFollowText updates the label after each call, so the label is
                            // what the next tap acts on.
                            if (txt_follow.getText().toString().equals(getResources().getString(R.string.userfollows))){
                                AsyncCallWSFollow taskFollow = new AsyncCallWSFollow(false, ActPost.this);
                                taskFollow.execute();
                            }
                            else
                            {
                                AsyncCallWSFollow taskFollow = new AsyncCallWSFollow(true, ActPost.this);
                                taskFollow.execute();
                            }
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ActPost.this);
                            
                            alert.setTitle(getResources().getString(R.string.login));
                            alert.setMessage(getResources().getString(R.string.user_has_to_login));
                            alert.setCancelable(false);
                            alert.setPositiveButton(getResources().getString(R.string.login_now), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getApplicationContext(), ActLogin.class);
                                    intent.putExtra("_postId", mPostID);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
                            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Do nothing
                                }
                            });
                           
                            AlertDialog alertObj = alert.create();
                            alertObj.show();
                            mDialog = alertObj;
                        }
                    }
                }); 
            }
            
            // A post the user already liked shows the thank-you text and cannot be clicked.
            // Otherwise a listener starts the like request, subject to the same network and login
            // checks as reporting.
            if (mUserLikesPost == 1){
                btn_like.setText("Danke fürs Leckern!");
                btn_like.setClickable(false);
            }
            else
            {
                btn_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UtilWS.isConnected(getApplication(), getResources().getString(R.string.no_network_available))){
                            if (!mDB.getLoginCredentials()[0].equals("")&&!mDB.getLoginCredentials()[0].equals("0"))
                            {
                                // Failure text is preset for the toast, as in the report flow.
                                mLastInsertLikeAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
                                AsyncCallInsertLikeWS taskMakeLike = new AsyncCallInsertLikeWS(ActPost.this);
                                taskMakeLike.execute();
                            }
                            else
                            {
                                AlertDialog.Builder alert = new AlertDialog.Builder(ActPost.this);

                                alert.setTitle(getResources().getString(R.string.login));
                                alert.setMessage(getResources().getString(R.string.user_has_to_login));
                                alert.setCancelable(false);
                                alert.setPositiveButton(getResources().getString(R.string.login_now), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getApplicationContext(), ActLogin.class);
                                        intent.putExtra("_postId", mPostID);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                });
                                alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Do nothing
                                    }
                                });
                                
                                AlertDialog alertObj = alert.create();
                                alertObj.show();
                                mDialog = alertObj;
                            }
                        }
                    }
                }); 
            }
            
            final TextView txt_postcontent = (TextView) findViewById(R.id.txt_postcontent);
            final LinearLayout postDetailViewImagesFrame = (LinearLayout) findViewById(R.id.postDetailViewImagesFrame);
            
            // Kept for the comment button, which passes it to the editor as the parent content.
            mPostContent = post.postContent;
            txt_postcontent.setText(post.postContent);
            // A category of 0 or below falls back to 1, so a post without a category shows the
            // yellow cooked icon. Values other than 1 to 3 hide the icon.
            int postCategoryId = 1;
            
            if (post.postCategoryId > 0){
                postCategoryId = post.postCategoryId;
            }
            
            final TextView txt_nick = (TextView) findViewById(R.id.txt_nick);
            txt_nick.setText(post.nick);
            txt_nick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ActUserWall.class);
                    intent.putExtra("_userId", post.userId);
                    intent.putExtra("_nick", post.nick);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                    startActivity(intent);
                }
            });
            
            final TextView txt_postdate = (TextView) findViewById(R.id.txt_postdate);
            // If the creation date cannot be formatted, the date line shows fixed fallback text
            // instead of failing.
            try{
                txt_postdate.setText(UtilFunctions.getPostDate(post.creationDate));
            }
            catch (Exception e)
            {
                txt_postdate.setText("gerade eben");
            }
            
            final ImageView ic_poststyle = (ImageView) findViewById(R.id.ic_poststyle);
            
            mLikesCount = post.likesCount;
            final int commentCount = post.commentChildPostsCount;
            final int picturesCount = post.imageChildPostsCount;
            
            final TextView txt_postpictures = (TextView) findViewById(R.id.txt_postpictures);
            TextView txt_comments = (TextView) findViewById(R.id.txt_comments);
            txt_like = (TextView) findViewById(R.id.txt_like);
            
            // Counts are written only when positive. A zero count leaves whatever text the view
            // already had, from the layout or from an earlier display.
            if (picturesCount > 0){
                txt_postpictures.setText(picturesCount + "");
            }
            if (commentCount > 0){
                txt_comments.setText(commentCount + "");
            }
            if (mLikesCount > 0){
                txt_like.setText(mLikesCount + "");
            }
            
            switch (postCategoryId){
                case 1:
                    ic_poststyle.setImageResource(R.drawable.ic_cooked);
                    ic_poststyle.setBackgroundColor(getResources().getColor(R.color.yellow));
                    break;
                case 2:
                    ic_poststyle.setImageResource(R.drawable.ic_car);
                    ic_poststyle.setBackgroundColor(getResources().getColor(R.color.blue));
                    break;
                case 3:
                    ic_poststyle.setImageResource(R.drawable.ic_silverware_variant);
                    ic_poststyle.setBackgroundColor(getResources().getColor(R.color.green));
                    break;
                default:
                    ic_poststyle.setVisibility(View.GONE);
                    break;
            }
            
            final CustomCircledImageView iv_user_ic = (CustomCircledImageView) findViewById(R.id.iv_user_ic);
            
            GlobalApplicationState globalApp = ((GlobalApplicationState)getApplicationContext());
            // The image loader is taken from the application state, so all screens use the same
            // instance.
            TCImageLoader imageLoader = globalApp.getTCImageLoader();
    		  		
            // Loads the creator's profile image from a URL built from the user ID.
            imageLoader.displayUserImg(UtilWS.getUserImageUrlFromUserID(post.userId + "",0,true), iv_user_ic, 0, true); 
            
            // The avatar and the nick both open the creator's wall with the same user ID and nick
            // extras.
            final int userID = post.userId;
            final String nick = post.nick; 
            iv_user_ic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ActUserWall.class);
                    intent.putExtra("_userId", userID);
                    intent.putExtra("_nick", nick);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                    startActivity(intent);
                }
            });
            
            // Old image views are removed first, so displaying the cached post and then the fresh
            // one does not show each image twice. The images come from the DB rows that
            // getLoadPostContent stored with type 2.
            if (postDetailViewImagesFrame != null) {
                postDetailViewImagesFrame.removeAllViews();
                imagePosts = mDB.loadPosts(post.postId, 2);
                if (imagePosts.size() > 0) {
                    for(int i=0; i< imagePosts.size(); i++){
                        // create a new container for every image, so that
                        // the images stand beneath each other and not next to
                        // each other
                        final int itCnt = i;
                        LinearLayout llTmpCont = new LinearLayout(postDetailViewImagesFrame.getContext());
                        LinearLayout.LayoutParams llTmpContParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        llTmpCont.setLayoutParams(llTmpContParams);
                        llTmpCont.setPadding(0, 0, 10, 20);
                        llTmpCont.setGravity(Gravity.CENTER);

                        // get width of display (this is way simpler than
                        // querying the real view width...)
                        WindowManager wm = (WindowManager) postDetailViewImagesFrame.getContext().getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        int screenWidth = display.getWidth();

                        // create new view for image and add to container; make
                        // image load dynamically from the Internet
                        ImageView img = new ImageView(postDetailViewImagesFrame.getContext());

                        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        
                        img.setLayoutParams(lParam);
                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The image URL is used as the content description.
                        img.setContentDescription(UtilWS.getImageUrlFromMediaID(imagePosts.get(i).mediaId + "", "4", true));
                        
                        globalApp = ((GlobalApplicationState)postDetailViewImagesFrame.getContext().getApplicationContext());
                        imageLoader = globalApp.getTCImageLoader();
                        
                        imageLoader.display(UtilWS.getImageUrlFromMediaID(imagePosts.get(i).mediaId + "", "4", true), img, 0, true);
                       
                        img.getLayoutParams().width = screenWidth;
                        // The height is the width scaled by 3/4 twice in integer steps from left
                        // to right. For example, 1080 becomes 3240/4 = 810, then 2430/4 = 607,
                        // which is about 56 percent of the width.
                        img.getLayoutParams().height = screenWidth*3/4*3/4;
                       
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The full-screen viewer receives the image's position, its media
                                // ID and the parent post ID.
                                if (imagePosts.get(itCnt)!=null){
                                    Intent fsvIntent = new Intent(postDetailViewImagesFrame.getContext(), ActFullScreenView.class); 
                                    fsvIntent.putExtra("position",itCnt);
                                    fsvIntent.putExtra("imageID",imagePosts.get(itCnt).mediaId);
                                    fsvIntent.putExtra("postID",mPostID);
                                    postDetailViewImagesFrame.getContext().startActivity(fsvIntent);
                                }
                            }
                        });
                        
                        llTmpCont.addView(img);
                        postDetailViewImagesFrame.addView(llTmpCont);
                    }
                }
            }
            
            // Runs on every displayPost call, including the one after each post load. Each load
            // starts again from the first page, which replaces the list.
            if (UtilWS.isConnected(getApplication(), getResources().getString(R.string.no_network_available))){
                mActResultSet = 0;
                //Web Service call of comments asynchronously
                AsyncCallCommentsWS taskComments = new AsyncCallCommentsWS(this);
                taskComments.execute();
            }
            else
            {
                //fetch comments from database
                commentPosts = mDB.loadPosts(mPostID, 1);
                
                mCompleteResultCount = commentPosts.size();
                
                fillList(true);
                setListViewHeightBasedOnItems(listview);
            }
        }
    }
    
    /**
     * Runs on a worker thread. It calls fbwInsertFollow or fbwDeleteFollow for the post's creator
     * and leaves its result in mUserFollowed and mLastInsertDeleteFollowAnswer. Every branch that
     * does not end in a confirmed success sets the same failure message and leaves mUserFollowed
     * unchanged.
     */
    private void getInsertDeleteFollowContent(boolean followuser){
        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();  
        PropertyInfo PI = new PropertyInfo();
        PI.setName("followedUserID");
        PI.setValue(mUserIdPost);
        PI.setType(int.class);
        propList.add(PI); 
        
    	// Credentials are read through a new DB instance, which every web service method in this
    	// class also does.
    	SoapObject res = UtilWS.callWS((followuser? "fbwInsertFollow":"fbwDeleteFollow"), propList, false, 0, null, new DB(this).getLoginCredentials());
    	
        if(res != null){
        	SoapObject res1 = (SoapObject)res.getProperty("diffgram");
        	
        	if (res1 != null)
        	{
        		if (res1.hasProperty("NewDataSet")){  
        			SoapObject res2 = (SoapObject)res1.getProperty("NewDataSet");
        			
        			if (res2 != null)
                	{
        				if(res2.hasProperty("success")){
                            SoapObject res3 = (SoapObject)res2.getProperty("success");                             
                            
                            if (res3 != null){
								// Success means the text form of the "success" element contains
								// "=success" after its first character. A match at position 0, or
								// no match, counts as failure.
								if (res3.toString().indexOf("=success") > 0) {
                                    mUserFollowed = followuser;

                                    if (mUserFollowed) {
                                        mLastInsertDeleteFollowAnswer = "Danke, ab sofort folgst du diesem User.";
                                    } else {
                                        mLastInsertDeleteFollowAnswer = "Ab sofort folgst du diesem User nicht mehr.";
                                    }
                                } else {
                                    mLastInsertDeleteFollowAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
                                }

                            } else {
                                mLastInsertDeleteFollowAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
                            }
        				} else {
        					mLastInsertDeleteFollowAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
        				} 

        			}
        			else
                	{
        				mLastInsertDeleteFollowAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
        			} 
        		}
        		else
            	{
        			mLastInsertDeleteFollowAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
    			} 
        	}
        	else
        	{
        		mLastInsertDeleteFollowAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
        	}
        }   
        else
    	{
    		mLastInsertDeleteFollowAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
    	}
    }
    
    /**
     * Runs on the UI thread after the follow task. The label is set from mUserFollowed, so after a
     * failed call it shows the previous state, and the message from the background call is shown
     * as a toast in either case.
     */
    private void setFollowText()
    {
    	if (!mUserFollowed){
            txt_follow.setText(getResources().getString(R.string.follow));
            Toast.makeText(getApplicationContext(), mLastInsertDeleteFollowAnswer, Toast.LENGTH_SHORT).show();
        }
        else
        {
            txt_follow.setText(getResources().getString(R.string.userfollows));
            Toast.makeText(getApplicationContext(), mLastInsertDeleteFollowAnswer, Toast.LENGTH_SHORT).show();
        }   
    }
    
    /**
     * Runs on a worker thread. It fetches the post together with its image children and top
     * comments and replaces all of that in the local DB. The first response row is the post itself
     * and carries the user's like and follow flags. When the call fails or has no NewDataSet, the
     * DB is left untouched, so the cached copy is shown again.
     */
    public void getLoadPostContent() {
        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();
        PropertyInfo PI = new PropertyInfo();
        PI.setName("parentPostID");
        // The ID is sent as a string even though the property type is int. getLoadCommentsContent
        // sends its values the same way.
        PI.setValue(mPostID+ "");
        PI.setType(int.class);
        propList.add(PI);
        
        SoapObject res = UtilWS.callWS("fbwLoadImagePostsAndTop5CommentsWithLikeAndFollow", propList, false, 0, null, new DB(this).getLoginCredentials());
        if (res != null) {
            SoapObject res1 = (SoapObject) res.getProperty("diffgram");
            if (res1 != null){
                if (res1.hasProperty("NewDataSet")){
                    SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");
                    int cntPosts = res2.getPropertyCount();
                    SoapObject tempPost = cntPosts > 0 ? (SoapObject)res2.getProperty(0) : null;
                    
                    // The post and all its children are deleted before any row is inserted, even
                    // when the set holds no rows, so children removed on the server also vanish
                    // locally.
                    mDB.deletePostAndAllChildPosts(mPostID);
                    ArrayList<ClsPost> mPostListItems = new ArrayList<ClsPost>(cntPosts);
                    for (int i=0; i < cntPosts;i++) {
                    	SoapObject tempPost1 = (SoapObject)res2.getProperty(i);
                        // Each missing field falls back to "0", or to empty text for the text
                        // fields, before parsing. RecipeName falls back to the text "0".
                        ClsPost tempClsPost = new ClsPost(UtilFunctions.tryParse(tempPost1.hasProperty("ID") ? tempPost1.getPropertyAsString("ID") : "0" ),
                        tempPost1.hasProperty("ContentText") ? tempPost1.getPropertyAsString("ContentText") : "", 
                        tempPost1.hasProperty("CreationDateTime") ? tempPost1.getPropertyAsString("CreationDateTime") : "",
                        tempPost1.hasProperty("ModificationDateTime") ? tempPost1.getPropertyAsString("ModificationDateTime") : "",
                        UtilFunctions.tryParse(tempPost1.hasProperty("User_ID") ? tempPost1.getPropertyAsString("User_ID") : "0" ),
                        UtilFunctions.tryParse(tempPost1.hasProperty("PostCategory_ID") ?  tempPost1.getPropertyAsString("PostCategory_ID") : "0" ),
                        UtilFunctions.tryParseDouble(tempPost1.hasProperty("LocationLong") ? tempPost1.getPropertyAsString("LocationLong") : "0" ) ,
                        UtilFunctions.tryParseDouble(tempPost1.hasProperty("LocationLat") ? tempPost1.getPropertyAsString("LocationLat") : "0" ),
                        UtilFunctions.tryParse(tempPost1.hasProperty("LikesCount") ? tempPost1.getPropertyAsString("LikesCount") : "0" ),
                        UtilFunctions.tryParse(tempPost1.hasProperty("ParentPost_ID") ? tempPost1.getPropertyAsString("ParentPost_ID") : "0"), 
                        UtilFunctions.tryParse(tempPost1.hasProperty("PostType_ID") ? tempPost1.getPropertyAsString("PostType_ID") : "0"),
                        UtilFunctions.tryParseLong(tempPost1.hasProperty("Media_ID") ? tempPost1.getPropertyAsString("Media_ID") : "0"),
                        UtilFunctions.tryParse(tempPost1.hasProperty("ImageWidth") ? tempPost1.getPropertyAsString("ImageWidth") : "0"),
                        UtilFunctions.tryParse(tempPost1.hasProperty("ImageHeight") ? tempPost1.getPropertyAsString("ImageHeight") : "0"),
                        UtilFunctions.tryParse(tempPost1.hasProperty("Recipe_ID") ? tempPost1.getPropertyAsString("Recipe_ID") : "0"),
                        tempPost1.hasProperty("RecipeName") ? tempPost1.getPropertyAsString("RecipeName") : "0",
                        UtilFunctions.tryParse(tempPost1.hasProperty("CommentChildPostsCount") ? tempPost1.getPropertyAsString("CommentChildPostsCount") : "0"), 
                        UtilFunctions.tryParse(tempPost1.hasProperty("ImageChildPostsCount") ? tempPost1.getPropertyAsString("ImageChildPostsCount") : "0"),
                        UtilFunctions.tryParseLong(tempPost1.hasProperty("FirstImageOfPost") ? tempPost1.getPropertyAsString("FirstImageOfPost") : "0"),
                        UtilFunctions.tryParse(tempPost1.hasProperty("FirstImageOfPostWidth") ? tempPost1.getPropertyAsString("FirstImageOfPostWidth") : "0"),
                        UtilFunctions.tryParse(tempPost1.hasProperty("FirstImageOfPostHeight") ? tempPost1.getPropertyAsString("FirstImageOfPostHeight") : "0"),
                        tempPost1.hasProperty("Nick") ? tempPost1.getPropertyAsString("Nick") : "",
                        UtilFunctions.tryParse(tempPost1.hasProperty("UserLikesPost") ? tempPost1.getPropertyAsString("UserLikesPost") : "0"),
                        UtilFunctions.tryParse(tempPost1.hasProperty("UserFollowsPostCreator") ? tempPost1.getPropertyAsString("UserFollowsPostCreator") : "0"));      
                        
                        // Only the first row sets the flags and creator ID that displayPost and
                        // the follow call use. mUserFollowed is kept in step with the server's
                        // follow flag here.
                        if (i == 0) {
                            mUserLikesPost = UtilFunctions.tryParse(tempPost1.hasProperty("UserLikesPost") ? tempPost1.getPropertyAsString("UserLikesPost") : "0");
                            mUserFollowsPostCreator = UtilFunctions.tryParse(tempPost1.hasProperty("UserFollowsPostCreator") ? tempPost1.getPropertyAsString("UserFollowsPostCreator") : "0");
                            mUserFollowed = mUserFollowsPostCreator == 1;
                            mUserIdPost = tempClsPost.userId;
                        }                          
                        mPostListItems.add(tempClsPost);
                        // Each row is written to the DB, where displayPost and its image list then
                        // read it.
                        mDB.insertOrUpdatePost(tempClsPost);
                    }
                }
            }
        }
    }
    
    //Web Service call - Send the Like of this post
    public void getLoadInsertLikeContent(){
        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();
        PropertyInfo PI = new PropertyInfo();
        PI.setName("PostID");
        PI.setValue(mPostID);
        PI.setType(int.class);
        propList.add(PI);
        
        SoapObject res = UtilWS.callWS("fbwInsertLike", propList, false, 0, null, new DB(this).getLoginCredentials());
        if(res != null){
            SoapObject res1 = (SoapObject)res.getProperty("diffgram");
            if(res1 != null){
                if (res1.hasProperty("NewDataSet")){    
                    SoapObject res2 = (SoapObject)res1.getProperty("NewDataSet");
                    // A NewDataSet without a "success" element is reported as already liked, just
                    // like a response that does not match "=success".
                    SoapObject res3 = res2.hasProperty("success") ? (SoapObject)res2.getProperty("success") : null;
                    if (res3 != null){
						if (res3.toString().indexOf("=success") > 0) {
                            mPostLiked = true;
                            mLastInsertLikeAnswer = "Danke, Du hast den Post geleckert.";
                        } else {
                            mLastInsertLikeAnswer = "Du hast bereits geleckert!";
                        }
                    } else {
                        mLastInsertLikeAnswer = "Du hast bereits geleckert!";
                    }
                }
                else
                {
                    mLastInsertLikeAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
                }
            }
            else
            {
                mLastInsertLikeAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
            }
        }
        else
        {
            mLastInsertLikeAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
        }
    }
    
    //Web Service call - Send the report of this post
    public void getLoadInsertReportContent(){
        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();
        PropertyInfo PI = new PropertyInfo();
        PI.setName("PostID");
        PI.setValue(mPostID);
        PI.setType(int.class);
        propList.add(PI);
        
        PropertyInfo PI1 = new PropertyInfo();
        PI1.setName("reasonTypeID");
        PI1.setValue(1);
        PI1.setType(int.class);
        propList.add(PI1);
        
        SoapObject res = UtilWS.callWS("fbwInsertReporting", propList, false, 0, null, new DB(this).getLoginCredentials());
        if(res != null){
            SoapObject res1 = (SoapObject)res.getProperty("diffgram");
            if(res1 != null){
                if (res1.hasProperty("NewDataSet")){    
                    SoapObject res2 = (SoapObject)res1.getProperty("NewDataSet");
                    
                    if (res2 != null)
                    {
                        if(res2.hasProperty("success")){
                            SoapObject res3 = (SoapObject)res2.getProperty("success");                             
                            
                            if (res3 != null){
								if (res3.toString().indexOf("=success") > 0) {
                                    mLastInsertReportAnswer = "Danke, du hast diesen Post erfolgreich gemeldet.";
                                } else {
                                    mLastInsertReportAnswer = "Du hast diesen Post bereits gemeldet, oder ein anderer Fehler ist aufgetreten.";
                                }

                            } else {
                                mLastInsertReportAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
                            }
                        }
                        else
                        {
                            mLastInsertReportAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
                        }
                    }
                    else
                    {
                        mLastInsertReportAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
                    }

                }
                else
                {
                    mLastInsertReportAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
                }
            }
            else
            {
                mLastInsertReportAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
            }
        }
        else
        {
            mLastInsertReportAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
        }
    } 
    
    //Web Service call where the comments will get downloaded
    public void getLoadCommentsContent(){
        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();
        PropertyInfo PI = new PropertyInfo();
        PI.setName("pageSize");
        PI.setValue(mItemsPerPage + "");
        PI.setType(int.class);
        propList.add(PI);
        
        PropertyInfo PI1 = new PropertyInfo();
        PI1.setName("pageIndex");
        PI1.setValue(mActResultSet+ "");
        PI1.setType(int.class);
        propList.add(PI1);
        
        PropertyInfo PI2 = new PropertyInfo();
        PI2.setName("parentPostID");
        PI2.setValue(mPostID+ "");
        PI2.setType(int.class);
        propList.add(PI2);
        
        SoapObject res = UtilWS.callWS("fbwLoadPostComments", propList, false, 0, null, new DB(this).getLoginCredentials());
        if (res != null) {
            SoapObject res1 = (SoapObject) res.getProperty("diffgram");
            if (res1 != null){
                if (res1.hasProperty("NewDataSet")){   
                    SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");
                    
                    int cntComments = res2.getPropertyCount();
                    
                    //Rows-Table itself       
                    SoapObject tempPost = (SoapObject)res2.getProperty(0);
                    // The total is read only while still unknown, so it stays fixed for later
                    // pages. An empty value leaves it at 0.
                    if (mCompleteResultCount == 0)
                    {
                        if (tempPost.hasProperty("CompleteResultCount"))
                        {
                            if (!tempPost.getPropertyAsString("CompleteResultCount").equals("")){
                                mCompleteResultCount = Integer.parseInt(tempPost.getPropertyAsString("CompleteResultCount"));    
                            }  
                        }  
                    }
                    
                    // The list is replaced rather than extended, so after this call it holds only
                    // the current page. Each comment is also cached in the DB for offline use.
                    commentPosts = new ArrayList<ClsPost>(cntComments - 1);
                    for (int i=1; i < cntComments;i++) {    
                        SoapObject tmpPost = (SoapObject)res2.getProperty(i);
                        ClsPost tmpClsPost = new ClsPost(UtilFunctions.tryParse(tmpPost.hasProperty("ID") ? tmpPost.getPropertyAsString("ID") : "0" ),
                                tmpPost.hasProperty("ContentText") ? tmpPost.getPropertyAsString("ContentText") : "", 
                                tmpPost.hasProperty("CreationDateTime") ? tmpPost.getPropertyAsString("CreationDateTime") : "",
                                tmpPost.hasProperty("ModificationDateTime") ? tmpPost.getPropertyAsString("ModificationDateTime") : "",
                                UtilFunctions.tryParse(tmpPost.hasProperty("User_ID") ? tmpPost.getPropertyAsString("User_ID") : "0" ),
                                UtilFunctions.tryParse(tmpPost.hasProperty("PostCategory_ID") ?  tmpPost.getPropertyAsString("PostCategory_ID") : "0" ),
                                UtilFunctions.tryParseDouble(tmpPost.hasProperty("LocationLong") ? tmpPost.getPropertyAsString("LocationLong") : "0" ) ,
                                UtilFunctions.tryParseDouble(tmpPost.hasProperty("LocationLat") ? tmpPost.getPropertyAsString("LocationLat") : "0" ),
                                UtilFunctions.tryParse(tmpPost.hasProperty("LikesCount") ? tmpPost.getPropertyAsString("LikesCount") : "0" ),
                                UtilFunctions.tryParse(tmpPost.hasProperty("ParentPost_ID") ? tmpPost.getPropertyAsString("ParentPost_ID") : "0"), 
                                UtilFunctions.tryParse(tmpPost.hasProperty("PostType_ID") ? tmpPost.getPropertyAsString("PostType_ID") : "0"),
                                UtilFunctions.tryParseLong(tmpPost.hasProperty("Media_ID") ? tmpPost.getPropertyAsString("Media_ID") : "0"),
                                UtilFunctions.tryParse(tmpPost.hasProperty("ImageWidth") ? tmpPost.getPropertyAsString("ImageWidth") : "0"),
                                UtilFunctions.tryParse(tmpPost.hasProperty("ImageHeight") ? tmpPost.getPropertyAsString("ImageHeight") : "0"),
                                UtilFunctions.tryParse(tmpPost.hasProperty("Recipe_ID") ? tmpPost.getPropertyAsString("Recipe_ID") : "0"),
                                tmpPost.hasProperty("RecipeName") ? tmpPost.getPropertyAsString("RecipeName") : "0",
                                UtilFunctions.tryParse(tmpPost.hasProperty("CommentChildPostsCount") ? tmpPost.getPropertyAsString("CommentChildPostsCount") : "0"), 
                                UtilFunctions.tryParse(tmpPost.hasProperty("ImageChildPostsCount") ? tmpPost.getPropertyAsString("ImageChildPostsCount") : "0"),
                                UtilFunctions.tryParseLong(tmpPost.hasProperty("FirstImageOfPost") ? tmpPost.getPropertyAsString("FirstImageOfPost") : "0"),
                                UtilFunctions.tryParse(tmpPost.hasProperty("FirstImageOfPostWidth") ? tmpPost.getPropertyAsString("FirstImageOfPostWidth") : "0"),
                                UtilFunctions.tryParse(tmpPost.hasProperty("FirstImageOfPostHeight") ? tmpPost.getPropertyAsString("FirstImageOfPostHeight") : "0"),
                                tmpPost.hasProperty("Nick") ? tmpPost.getPropertyAsString("Nick") : "",
                                UtilFunctions.tryParse(tmpPost.hasProperty("UserLikesPost") ? tmpPost.getPropertyAsString("UserLikesPost") : "0"),
                                UtilFunctions.tryParse(tmpPost.hasProperty("UserFollowsPostCreator") ? tmpPost.getPropertyAsString("UserFollowsPostCreator") : "0"));      
                        commentPosts.add(tmpClsPost);
                        mDB.insertOrUpdatePost(tmpClsPost);
                    }
                    mWebServiceCallSuccessful = true; 
                }
                else
                {
                    mWebServiceCallSuccessful = false;
                }
            } 
            else
            {
                mWebServiceCallSuccessful = false;
            }
        }
        else
        {
            mWebServiceCallSuccessful = false;
        }
    }

    /**
     * Rebuilds the list from commentPosts and releases the paging guard. firstCall is true only
     * for the offline path, so the network error dialog can appear only after a failed web load
     * that produced no comments.
     */
    private void fillList(Boolean firstCall){ 
        mUpdateRequestIsRunning = false;
        
        commentsAdapter = new ArrayAdapterComment(this, commentPosts, mDB.getLoginCredentials());
        
        final TextView tv = (TextView) findViewById(R.id.tv_no_comments);
        
        if (commentsAdapter.getCount() == 0){
            // An empty result after a failed web load shows the network dialog. Any other empty
            // result, including a successful load with no comments, shows the no-comments text.
            if ((!firstCall)&&(!mWebServiceCallSuccessful)){
                tv.setText("");
                tv.setVisibility(View.VISIBLE);
                AlertDialog.Builder alert = new AlertDialog.Builder(ActPost.this);

                alert.setTitle(getResources().getString(R.string.network_problems));
                alert.setMessage(getResources().getString(R.string.no_network_available));
                alert.setCancelable(false);
                alert.setPositiveButton("ABRBECHEN", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.homepage), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), ActMain.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });

                AlertDialog alertObj = alert.create();
                alertObj.show();
                mDialog = alertObj;
            }
            else
            {
                tv.setText(getResources().getString(R.string.no_comments));
                tv.setVisibility(View.VISIBLE);                
            }
        }
        else
        {
            tv.setText("");
            tv.setVisibility(View.GONE);
            // A non-empty first page replaces the adapter on the list, and the page scrolls back
            // to the top.
            listview.setAdapter(commentsAdapter);
            customScrollView.smoothScrollTo(0, 0);
        }
    }
    
    private void extendList(){
        mUpdateRequestIsRunning = false;
        
        // Appends only the page just downloaded, because commentPosts holds one page at a time. A
        // page that failed to load adds nothing and is asked for again on the next scroll.
        if (mWebServiceCallSuccessful) {
            commentsAdapter.addAll(commentPosts);
        } else {
            mActResultSet = mActResultSet - 1;
        }
        // After the page is appended or the index is rolled back, every row is switched from the
        // loading state back to its content. This undoes what onLastListItemDisplayed did to the
        // last row.
        commentsAdapter.notifyDataSetChanged();
        
        for (int i=0; i < listview.getChildCount(); i++) {
            if (listview.getChildAt(i) != null){
                listview.getChildAt(i).findViewById(R.id.llitemContent).setVisibility(View.VISIBLE);
                listview.getChildAt(i).findViewById(R.id.itemLoading).setVisibility(View.GONE);   
            }
        }
    }

    /**
     * Measures every row through the adapter and sets the list height to hold all of them, so the
     * list shows every row at once within the CustomScrollView. For example, 3 rows of 100 px,
     * padding 10+10 and a 2 px divider give 320 + 4 + 320/3 (106) = 430 px. A list with no adapter
     * is left unchanged.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
    	
        ListAdapter listAdapter = listView.getAdapter(); 
        
        if (listAdapter != null) {
        	
            int numberOfItems = listAdapter.getCount();
            
            // Get total height of all items.
            int totalItemsHeight = 0;
            totalItemsHeight = listView.getPaddingTop() + listView.getPaddingBottom();
            
            
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                
                // Only ViewGroup rows get WRAP_CONTENT parameters before they are measured.
                if (item instanceof ViewGroup){
                	item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                
                // measure(0, 0) passes an UNSPECIFIED spec for both dimensions, so each row
                // reports the size it wants without limits.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The sum of rows, padding and dividers is increased by a further third of the row
            // height, using integer arithmetic.
            params.height = totalItemsHeight + totalDividersHeight + (totalItemsHeight*1/3);
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }
    
    //Asynchronous Web Service action SendLikePost
    private static class AsyncCallInsertLikeWS extends AsyncTask<String, Void, Void> {
        
        private WeakReference<ActPost> mRef;
        
        public AsyncCallInsertLikeWS(ActPost activity) {
            mRef = new WeakReference<ActPost>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
        	ActPost activity = mRef.get();
            if (activity != null){
            	activity.getLoadInsertLikeContent();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            ActPost activity = mRef.get();
            if (activity != null){
            	// On success the count shown is the stored count plus one, and the button is
            	// locked. A toast with the answer appears whether or not the like succeeded.
            	if (activity.mPostLiked){ 
                    activity.txt_like.setText((activity.mLikesCount + 1) + "");
                    activity.btn_like.setText("Danke fürs Leckern!");
                    activity.btn_like.setClickable(false);
                }
                Toast.makeText(activity.getApplicationContext(), activity.mLastInsertLikeAnswer, Toast.LENGTH_SHORT).show();                 
            }
        }
    }  

    /**
     * Sends a report off the UI thread and shows the resulting message as a toast, following the
     * same WeakReference pattern as the like task.
     */
    private static class AsyncCallInsertReportWS extends AsyncTask<String, Void, Void> {
        
        private WeakReference<ActPost> mRef;
        
        public AsyncCallInsertReportWS(ActPost activity) {
            mRef = new WeakReference<ActPost>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            ActPost activity = mRef.get();
            if (activity != null){
            	activity.getLoadInsertReportContent();                
            }
            
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            ActPost activity = mRef.get();
            if (activity != null){
            	Toast.makeText(activity.getApplicationContext(), activity.mLastInsertReportAnswer, Toast.LENGTH_SHORT).show();	
            }
            
        }
    } 
    
    /**
     * Loads one comment page off the UI thread. Whether the result rebuilds or extends the list
     * depends on the page index at completion time, and the list height is recalculated afterwards
     * in both cases.
     */
    private static class AsyncCallCommentsWS extends AsyncTask<String, Void, Void> {
        
        private WeakReference<ActPost> mRef;
        
        public AsyncCallCommentsWS(ActPost activity) {
            mRef = new WeakReference<ActPost>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            ActPost activity = mRef.get();
            if (activity != null){
            	activity.getLoadCommentsContent();                
            }
            
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            ActPost activity = mRef.get();
            if (activity != null){
            	if (activity.mActResultSet == 0) {
            		activity.fillList(false);
                } else {
                	activity.extendList();
                }
                setListViewHeightBasedOnItems(activity.listview);
            }
            
        }
    }
    
    /**
     * Refreshes the post from the server off the UI thread, then displays it from the DB rather
     * than from the response. If the call failed, the cached copy is shown again.
     */
    private static class AsyncCallWSLoadPost extends AsyncTask<String, Void, Void> {
    
        private WeakReference<ActPost> mRef;
        
        public AsyncCallWSLoadPost(ActPost activity) {
            mRef = new WeakReference<ActPost>(activity);
        }
        
        @Override
        protected Void doInBackground(String... params) {
            ActPost activity = mRef.get();
            if (activity != null){
                activity.getLoadPostContent(); 
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            ActPost activity = mRef.get();
            if (activity != null){
                activity.displayPost(activity.mDB.loadPost(activity.mPostID));
            }
        }
    }
    
    //Asynchronous background task to send the decision to follow or not follow this user
    private static class AsyncCallWSFollow extends AsyncTask<String, Void, Void> {
           
        boolean mIsFollowing = false;
        
        private WeakReference<ActPost> mRef;
           
        public AsyncCallWSFollow(boolean isfollowing, ActPost activity) {
            mRef = new WeakReference<ActPost>(activity);
               mIsFollowing = isfollowing;
        }
           
        @Override
        protected Void doInBackground(String... params) {
        	ActPost activity = mRef.get();
            if (activity != null){
            	activity.getInsertDeleteFollowContent(mIsFollowing);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        	ActPost activity = mRef.get();
            if (activity != null){
            	// Updates the follow label and shows the answer once the call has finished.
            	activity.setFollowText();
            }
        }
    } 
}
