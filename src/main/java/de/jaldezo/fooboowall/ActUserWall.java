/*
 * Shows a user's profile page: the name, the picture, a tabbed fragment for the user's content,
 * and then either photo upload controls (own profile) or a follow button (someone else's profile).
 * The shown user comes from the "_userId"/"_nick" extras and falls back to the stored login.
 * Follow state passes through two static AsyncTasks: the background half calls a SOAP service and
 * writes mUserFollowed and mLastInsertDeleteFollowAnswer, and the UI half then reads them to draw
 * the button, its label and a toast. A new profile picture goes from the picker or camera to the
 * crop activity, then to the media scan and the upload, chained through request codes handled in
 * onActivityResult.
 */
package de.jaldezo.fooboowall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.splunk.mint.Mint;

import de.jaldezo.crop.ActCropAndUploadImage;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ActUserWall extends CustomActionBarActivity {
    private String mNick;
    private int mUserID;
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to route picker,
     * crop and camera results, so they must stay distinct.
     */
    private static final int SELECT_PHOTO = 1007;
    private static final int CROP_FINISHED = 1599;

    private LinearLayout mBtnCreatePost;
    private DB mDB;
    /**
     * Written by getCheckFollowContent or getInsertDeleteFollowContent on an AsyncTask worker
     * thread, and read afterwards on the UI thread in onPostExecute. It is false when the viewer
     * is not logged in.
     */
    private boolean mUserFollowed;
    /**
     * Toast text for the last follow or unfollow call. getInsertDeleteFollowContent sets it and
     * setFollowText shows it.
     */
    private String mLastInsertDeleteFollowAnswer;
    private TextView mTxtFollow;
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    public Dialog mDialog;
    public Dialog mDialogAA;

    /**
     * Either the file URI the camera writes to (set in openCamera) or the content URI the picker
     * returned. onActivityResult reads it to start cropping.
     */
    private Uri mImageCaptureUri;
    private Uri mLastImageUri;
    private Uri mLastCroppedImageUri;

    private TextView mUploadPhotoButton;

    private LinearLayout mLlUploadContainer;

    private TextView mMakePhotoButton;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Null or false lets one camera result through. It is set true on the first RESULT_OK and
     * reset to null by the next openCamera, so a repeated delivery of the same result does not
     * start a second crop.
     */
    private Boolean mCameraRequestActive;

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_user_wall;
    }

    @Override
    protected int getDrawerLayoutResourceId() {
        return R.id.drawer_layout_user_wall;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Below API 17, every configuration change locks the screen to portrait again.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLlUploadContainer = (LinearLayout) findViewById(R.id.layoutUploadContainer);

        mDB = new DB(this);

        // 0 is the default when the extra is missing, and it triggers the fallback to the stored
        // user below.
        mUserID = getIntent().getIntExtra("_userId", 0);
        mNick = getIntent().getStringExtra("_nick");
        //in case that the intent didn't deliver the data use the last login data
        ClsUserInfo userinfo = mDB.loadUserData();
        if (mUserID == 0) {
            // Example: the activity is opened without extras, so mUserID is 0 and becomes the
            // stored login's id, which makes the own-profile branch below true.
            mUserID = Integer.parseInt(userinfo.userID);
            mNick = userinfo.nick;
        }


        // On recreation the fragment manager restores the tabs fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            Bundle bundle = new Bundle();
            // The fragment gets the shown user under the key "_userID" (capital ID), which differs
            // from the "_userId" intent key.
            bundle.putInt("_userID", mUserID);
            FrgSlidingTabs fragment = new FrgSlidingTabs();
            fragment.setArguments(bundle);
            transaction.replace(R.id.sample_content_fragment, fragment);
            transaction.commit();
        }

        TextView txtNickname = ((TextView) findViewById(R.id.txtNickname));
        txtNickname.setText("Profil von " + mNick);
        // Reopens this wall for the same user. FLAG_ACTIVITY_CLEAR_TOP reuses an instance already
        // in the task and closes the activities above it.
        txtNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActUserWall.class);
                intent.putExtra("_userId", mUserID);
                intent.putExtra("_nick", mNick);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        CustomCircledImageView iv = (CustomCircledImageView) findViewById(R.id.imageViewProfilePicture);
        String imageUrl = UtilWS.getUserImageUrlFromUserID("" + mUserID, 5, false);
        ((GlobalApplicationState) getApplicationContext()).getTCImageLoader().displayUserImg(imageUrl, iv, 0, false);

        // User can change profile only of himself !
        if (mUserID == Integer.parseInt(userinfo.userID)) {
            // Reached only when the shown id equals the stored login id. In that case the upload
            // container stays visible and its two buttons are wired.
            mUploadPhotoButton = (TextView) findViewById(R.id.button_upload_photo);
            mUploadPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisplayPhotoPicker();
                }
            });

            mMakePhotoButton = (TextView) findViewById(R.id.button_make_photo);
            mMakePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera();
                }
            });



        } else { //User is Viewing someone elses profil
            // For another user's wall the upload controls are hidden and the follow check runs off
            // the UI thread. Its onPostExecute then makes the follow button visible.
            mLlUploadContainer.setVisibility(View.GONE);
            AsyncCallWSFollowing taskFollow = new AsyncCallWSFollowing(ActUserWall.this);
            taskFollow.execute();
        }
        ((GlobalApplicationState) getApplication()).doTrackingScreen(getResources().getString(R.string.track_userwall));
    }


    /**
     * Called on the UI thread after getCheckFollowContent. When there is no follow, the button
     * keeps the layout's default label. The click handler picks its action from the label shown,
     * not from mUserFollowed.
     */
    private void displayFollowButton() {
        mTxtFollow = ((TextView) findViewById(R.id.btn_follow));
        if (mUserFollowed) {
            mTxtFollow.setText(getResources().getString(R.string.userfollows));
        }
        mTxtFollow.setVisibility(View.VISIBLE);
        mTxtFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] loginCredentials = mDB.getLoginCredentials();
                // Element 0 of the credentials is treated as the user id. Empty or "0" means
                // nobody is logged in, so a login prompt is shown instead of a service call.
                if (loginCredentials[0].equals("") || loginCredentials[0].equals("0")) {
                    //Login
                    AlertDialog.Builder alert = new AlertDialog.Builder(ActUserWall.this);
                    alert.setTitle(getResources().getString(R.string.login));
                    alert.setMessage(getResources().getString(R.string.user_has_to_login));
                    alert.setCancelable(false);
                    alert.setPositiveButton(getResources().getString(R.string.login_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), ActLogin.class);
                            // These extra keys differ from the "_userId"/"_nick" keys this
                            // activity reads.
                            intent.putExtra("_userWalluserId", mUserID);
                            intent.putExtra("_userWallNick", mNick);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                    alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    });
                    AlertDialog alertObj = alert.create();
                    alertObj.show();
                    // Stored so onDestroy can dismiss it if the activity ends while the dialog is
                    // open.
                    mDialog = alertObj;
                } else {
                    // The "userfollows" label means the user already follows, so a click unfollows
                    // (false). Any other label follows (true).
                    if (mTxtFollow.getText().toString().equals(getResources().getString(R.string.userfollows))) {
                        AsyncCallWSFollow taskFollow = new AsyncCallWSFollow(false, ActUserWall.this);
                        taskFollow.execute();
                    } else {
                        AsyncCallWSFollow taskFollow = new AsyncCallWSFollow(true, ActUserWall.this);
                        taskFollow.execute();
                    }
                }
            }
        });
    }

    /**
     * Runs on the AsyncCallWSFollow worker thread, so it does not touch views. It only sets
     * mUserFollowed and mLastInsertDeleteFollowAnswer for setFollowText. The followed id is the
     * shown user, and the login credentials go along with the call.
     */
    private void getInsertDeleteFollowContent(boolean _userIsFollowing) {

        //Following user

        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

        PropertyInfo PI = new PropertyInfo();
        PI.setName("followedUserID");
        PI.setValue(mUserID);
        PI.setType(int.class);
        propList.add(PI);

        String serviceName = "fbwInsertFollow";
        // true calls fbwInsertFollow and false calls fbwDeleteFollow.
        if (_userIsFollowing) {
            serviceName = "fbwInsertFollow";
        } else {
            serviceName = "fbwDeleteFollow";
        }

        DB db = new DB(this);

        SoapObject res = UtilWS.callWS(serviceName, propList, false, 0, null, db.getLoginCredentials());

        // A null result, a missing success node and a response without the marker all give the
        // same failure message and leave mUserFollowed unchanged.
        if (res != null) {
            SoapObject RespDiffgram = (SoapObject) res.getProperty("diffgram");

            SoapObject RespNewDataSet = (SoapObject) RespDiffgram.getProperty("NewDataSet");

            SoapObject RespList = (SoapObject) RespNewDataSet.getProperty("success");

            if (RespList != null) {
                // Success needs "=success" somewhere after the first character of the node's
                // string form. An index of 0 or -1 counts as failure.
                if (RespList.toString().indexOf("=success") > 0) {
                    // Only a confirmed call changes the stored follow state, so after a failure
                    // setFollowText draws the previous label again.
                    mUserFollowed = _userIsFollowing;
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

    /**
     * Runs on the AsyncCallWSFollowing worker thread. Every branch ends with mUserFollowed set,
     * and displayFollowButton reads it next.
     */
    private void getCheckFollowContent() {


        int followedUserID = mUserID;
        int followingUserID;

        String[] loginCredentials = mDB.getLoginCredentials();
        if (loginCredentials[0].equals("") || loginCredentials[0].equals("0")) {
            //Login
            mUserFollowed = false;
        } else {
            // The same credential element 0 as above, parsed here as the follower id.
            followingUserID = Integer.parseInt(mDB.getLoginCredentials()[0]);

            ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

            PropertyInfo PI = new PropertyInfo();
            PI.setName("followedUserID");
            PI.setValue(followedUserID);
            PI.setType(int.class);
            propList.add(PI);

            PropertyInfo PI1 = new PropertyInfo();
            PI1.setName("followingUserID");
            PI1.setValue(followingUserID);
            PI1.setType(int.class);
            propList.add(PI1);

            DB db = new DB(this);

            // Sends both ids to fbwCheckFollow, the followed user first.
            SoapObject res = UtilWS.callWS("fbwCheckFollow", propList, false, 0, null, db.getLoginCredentials());

            if (res != null) {
                SoapObject RespDiffgram = (SoapObject) res.getProperty("diffgram");
                SoapObject RespNewDataSet = (SoapObject) RespDiffgram.getProperty("NewDataSet");
                SoapObject RespList = (SoapObject) RespNewDataSet.getProperty("isFollowing");
                if (RespList != null) {
                    // Example: a node whose string form holds "=true" after position 0 gives true.
                    // "=false", an index of 0 or a missing node give false.
                    if (RespList.toString().indexOf("=true") > 0) {
                        mUserFollowed = true;
                    } else {
                        mUserFollowed = false;
                    }
                } else {
                    mUserFollowed = false;
                }
            } else {
                mUserFollowed = false;
            }
        }
    }

    /**
     * Needs mTxtFollow, which displayFollowButton assigned before the button could be clicked.
     * Both branches show the last answer as a toast.
     */
    private void setFollowText() {
        if (mUserFollowed == false) {
            mTxtFollow.setText(getResources().getString(R.string.follow));
            Toast.makeText(getApplicationContext(), mLastInsertDeleteFollowAnswer, Toast.LENGTH_SHORT).show();
        } else {
            mTxtFollow.setText(getResources().getString(R.string.userfollows));
            Toast.makeText(getApplicationContext(), mLastInsertDeleteFollowAnswer, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps dialog windows from outliving the activity. Any
        // exception here is only logged to Mint, so teardown continues.
        try {
            if (mDialog != null)
                mDialog.dismiss();
            if (mDialogAA != null)
                mDialogAA.dismiss();
        } catch (Exception ex) {
            Mint.logException(ex);
        }
        super.onDestroy();
        System.gc();
    }

    /**
     * Clearing mLastImageUri lets the next pick through the check in onActivityResult.
     */
    private void DisplayPhotoPicker() {

        //resetting to avoid multiple selection problem
        mLastImageUri = null;

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        // The result arrives in onActivityResult under SELECT_PHOTO.
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    private void openCamera() {

        // Without a connection no camera is started, and a dialog offers the home screen instead.
        if (UtilWS.isConnected(this, getResources().getString(R.string.no_network_available))) {
            System.gc();
            // Re-arms the CAMERA_REQUEST guard for this capture.
            mCameraRequestActive = null;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                //resetting to avoid multiple selection problem
                mLastCroppedImageUri = null;

                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // false gives a name without "-crop". If creation throws, the error is logged
                    // and the camera is not started.
                    photoFile = createImageFile(false);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Mint.logException(ex);
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // With EXTRA_OUTPUT the camera writes into this file, and onActivityResult
                    // finds the file through mImageCaptureUri.
                    mImageCaptureUri = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));

                    // Locks the screen to portrait before handing over to the camera.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                }
            }
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.network_problems));
            alert.setMessage(getResources().getString(R.string.no_network_available));
            alert.setPositiveButton(getResources().getString(R.string.homepage), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // start homepage activity
                    Intent intent = new Intent(alert.getContext(), ActMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });
            AlertDialog alertObj = alert.create();
            alertObj.show();
            // Stored so onDestroy can dismiss it.
            mDialog = alertObj;
        }
    }

    /**
     * True only when stored user data exists and its id is neither "0" nor empty.
     */
    protected boolean CheckLoginStatus() {
        boolean status = false;
        ClsUserInfo mUserInfo = mDB.loadUserData();
        if (mUserInfo != null && !mUserInfo.userID.equals("0") && !mUserInfo.userID.equals("")) {
            status = true;
        }

        return status;
    }

    /**
     * Creates an empty .jpg in the public Pictures/JALDEZO folder, named "image-" plus a
     * yyyyMMdd_HHmmss timestamp, with "-crop" added when scaled. createTempFile appends random
     * digits, so two calls in the same second still get different files. If the folder cannot be
     * created, createTempFile throws IOException.
     */
    private File createImageFile(boolean scaled) throws IOException {

        String folder = Environment.DIRECTORY_PICTURES + "/JALDEZO/";
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "image-" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(folder);

        storageDir.mkdirs();
        File image = File.createTempFile(
                imageFileName + ((scaled) ? "-crop" : ""),  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Chains the picture flow. SELECT_PHOTO and CAMERA_REQUEST both start the crop activity with a
     * "-crop" output file. CROP_FINISHED registers the cropped file with the media scanner and
     * uploads it. A result other than RESULT_OK ends the chain at that step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String capturedImage;
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    mImageCaptureUri = data.getData();
                    // Skips the crop when this result carries the same URI object that was already
                    // handled.
                    if (mLastImageUri == null || mLastImageUri != mImageCaptureUri) {
                        mLastImageUri = mImageCaptureUri;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        // create a temporary output file
                        File f = new File("");
                        try {
                            f = createImageFile(true);
                        } catch (IOException e) {
                        }

                        Intent cropIntent = new Intent(this, ActCropAndUploadImage.class);
                        // Picker results pass the source as a URI string under "uriIntent", while
                        // camera results pass a file path under "image-path". "output" names the
                        // file for the cropped image.
                        cropIntent.putExtra("uriIntent", mImageCaptureUri.toString());
                        cropIntent.putExtra("scale", true);
                        cropIntent.putExtra("output", f.getPath());

                        mLastCroppedImageUri = null; //allow only selection of one image after the other
                        startActivityForResult(cropIntent, CROP_FINISHED);
                    }
                }
                break;
            case CROP_FINISHED:
                if (resultCode == RESULT_OK) {
                    // The crop activity returns the cropped image as a URI string under
                    // "ImageURI".
                    capturedImage = data.getExtras().getString("ImageURI");

                    // Scanned first so the cropped file appears in the gallery, then uploaded as
                    // the new profile picture.
                    galleryAddPic(Uri.parse(capturedImage));

                    UtilProfilePictureUpload uf = new UtilProfilePictureUpload(this);
                    uf.startUpload(Uri.parse(capturedImage));
                }
                break;
            case CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Example: the first RESULT_OK sees null, sets true and starts the crop. A
                    // second delivery before the next openCamera sees true and is dropped.
                    if (mCameraRequestActive == null || !mCameraRequestActive) {
                        mCameraRequestActive = true;
                        // Null means no capture target was recorded, so the user is asked to take
                        // the photo again.
                        if (mImageCaptureUri != null) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            // The full-size camera file is scanned into the gallery before
                            // cropping.
                            galleryAddPic(mImageCaptureUri);

                            // create a temporary output file
                            File f = new File("");
                            try {
                                f = createImageFile(true);
                            } catch (IOException e) {
                            }

                            Intent cropIntent = new Intent(this, ActCropAndUploadImage.class);
                            cropIntent.putExtra("image-path", mImageCaptureUri.getPath());
                            cropIntent.putExtra("scale", true);
                            cropIntent.putExtra("output", f.getPath());

                            mLastCroppedImageUri = null; //allow only selection of one image after the other
                            startActivityForResult(cropIntent, CROP_FINISHED);
                        } else {
                            Toast.makeText(this, getString(R.string.error_retake_photo), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so gallery apps list
     * it.
     */
    private void galleryAddPic(Uri contentUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Checks whether the logged-in user follows the shown user and then displays the follow button
     */
    private static class AsyncCallWSFollowing extends AsyncTask<String, Void, Void> {
        /**
         * Weak so that a pending task does not keep a finished activity alive. Both halves of the
         * task skip their work once the activity has been collected.
         */
        private WeakReference<ActUserWall> mRef;

        public AsyncCallWSFollowing(ActUserWall _activity) {
            mRef = new WeakReference<ActUserWall>(_activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            ActUserWall activity = mRef.get();

            if (activity != null)
                activity.getCheckFollowContent();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ActUserWall activity = mRef.get();

            if (activity != null)
                activity.displayFollowButton();
        }

    }


    /**
     * This AyncCall Task is called by the follow button when the user would like to follow or unfollow the shown user
     */
    private static class AsyncCallWSFollow extends AsyncTask<String, Void, Void> {
        /**
         * true follows and false unfollows. The value is passed on to
         * getInsertDeleteFollowContent.
         */
        boolean mIsFollowing = false;
        private WeakReference<ActUserWall> mRef;

        public AsyncCallWSFollow(boolean _IsFollowing, ActUserWall _activity) {
            mIsFollowing = _IsFollowing;
            mRef = new WeakReference<ActUserWall>(_activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            ActUserWall activity = mRef.get();

            if (activity != null)
                activity.getInsertDeleteFollowContent(mIsFollowing);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ActUserWall activity = mRef.get();

            // Runs on the UI thread after the service call, so setFollowText sees the updated
            // fields.
            if (activity != null)
                activity.setFollowText();

        }

    }


}
