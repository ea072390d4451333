/*
 * Lets the signed-in user replace their profile picture, either from the device gallery or from a
 * new camera shot. onCreate shows the current picture and wires the two buttons.
 * DisplayPhotoPicker and openCamera each start an external activity. onActivityResult then routes
 * every result through ActCropAndUploadImage, and a finished crop is registered with the media
 * scanner and uploaded. The Uri fields carry state from one step to the next, and
 * mCameraRequestActive keeps one capture from starting two crops.
 */
package de.jaldezo.fooboowall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.splunk.mint.Mint;

import de.jaldezo.crop.ActCropAndUploadImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActProfilePictureTest extends CustomActionBarActivity {
    /**
     * Source image of the current flow: the file Uri that openCamera hands to the camera, or the
     * Uri returned by the gallery picker; onActivityResult reads it back when the result arrives.
     */
    private Uri mImageCaptureUri;
    /**
     * Last gallery Uri sent to cropping; DisplayPhotoPicker clears it so each new pick is
     * accepted.
     */
    private Uri mLastImageUri;
    private Uri mLastCroppedImageUri;
    /**
     * Tri-state guard: openCamera sets it to null and the first OK camera result sets it to true,
     * so a repeated OK result for the same capture starts no second crop.
     */
    private Boolean mCameraRequestActive;
    private DB mDB;

    private Dialog mDialog;
    private Dialog mDialog2;

    private Button mUploadPhotoButton;
    private Button mMakePhotoButton;

    /**
     * Request codes that onActivityResult uses to tell the three external activities apart.
     */
    private final static int SELECT_PHOTO = 1007;
    private static final int CAMERA_REQUEST = 1888;
    private static final int CROP_FINISHED = 1599;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_profile_picture_test;
    }

    @Override
    protected int getDrawerLayoutResourceId() {
        return R.id.drawer_layoutprofilepicturetest;
    }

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDB = new DB(this);
        // The user ID from the local DB builds the URL of the picture currently shown.
        ClsUserInfo userinfo = mDB.loadUserData();

        // Fill View fields
        ImageView iv = (ImageView)findViewById(R.id.imageViewProfilePicture);
        ((GlobalApplicationState) getApplicationContext()).getTCImageLoader().displayUserImg(UtilWS.getUserImageUrlFromUserID("" + userinfo.userID, 10, false), iv, 0, false);

        // Init file browser button
        mUploadPhotoButton = (Button) findViewById(R.id.button_select_image);
        mUploadPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DisplayPhotoPicker();
            }
        });

        // Init cam button
        mMakePhotoButton = (Button) findViewById(R.id.button_new_image);
        mMakePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
    }

    /**
     * Dismisses any open dialogs so they are not left attached to a finished activity; each one
     * has its own try so a failure on the first still lets the second be dismissed.
     */
    @Override
    public void onDestroy() {
        try {
            if (mDialog != null)
                mDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
            Mint.logException(ex);
        }

        try {
            if (mDialog2 != null)
                mDialog2.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
            Mint.logException(ex);
        }
        super.onDestroy();
    }

    /**
     * Displays a dialog for choosing from a library.
     */
    private void DisplayPhotoPicker() {
        // Resets the duplicate check in onActivityResult so the coming pick always goes on to
        // cropping.
        mLastImageUri = null;
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    private void openCamera() {
        // check connection
        if (UtilWS.isConnected(this, getResources().getString(R.string.no_network_available))) {
            System.gc();

            mCameraRequestActive = null;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                // A camera result is only acted on if an app can handle ACTION_IMAGE_CAPTURE; with
                // none installed the tap does nothing.
                mLastCroppedImageUri = null;

                try {
                    photoFile = createImageFile(false);
                } catch (IOException ex) {
                    Mint.logException(ex);
                }

                // If the file could not be created, the IOException has already been logged and
                // the camera is not opened.
                if (photoFile != null) {
                    // Kept so the CAMERA_REQUEST branch can find the photo, because the camera
                    // writes it to the EXTRA_OUTPUT file rather than to the returned Intent.
                    mImageCaptureUri = Uri.fromFile(photoFile);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                    // Locks the screen to portrait before the external activity starts, and
                    // onActivityResult locks it again before cropping.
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
                    Intent intent = new Intent(alert.getContext(), ActMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog alertObj = alert.create();
            alertObj.show();
            // Stored so onDestroy can dismiss the alert if the activity ends while it is showing.
            mDialog = alertObj;
        }
    }

    /**
     * Returns true only when a user record exists and its ID is neither "0" nor empty; for
     * example, userID "0" gives false.
     */
    protected boolean CheckLoginStatus() {
        ClsUserInfo mUserInfo = mDB.loadUserData();

        if (mUserInfo != null && !mUserInfo.userID.equals("0") && !mUserInfo.userID.equals("")) {
            return true;
        }

        return false;
    }

    /**
     * Creates a file for an image.
     */
    private File createImageFile(boolean crop) throws IOException {
        // The name is "image-" plus a timestamp to the second, with "-crop" added for crop
        // targets; createTempFile appends a unique part before ".jpg", so two calls in the same
        // second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "image-" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/JALDEZO/");
        // The app folder under the public Pictures directory is created on demand; mkdirs does
        // nothing when it already exists.
        storageDir.mkdirs();

        File image = File.createTempFile(imageFileName + (crop ? "-crop" : ""), ".jpg", storageDir);
        return image;
    }

    /**
     * Called when an image has been selected or taken.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // This is fired after selecting a photo
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    // For the gallery, the picked content Uri becomes the source; the crop
                    // activity receives it under "uriIntent" as a string.
                    mImageCaptureUri = data.getData();

                    if (mLastImageUri == null || mLastImageUri != mImageCaptureUri) {
                        mLastImageUri = mImageCaptureUri;

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        File f = new File("");
                        try {
                            f = createImageFile(true);

                        } catch (IOException e) {
                        }

                        Intent intent = new Intent(this, ActCropAndUploadImage.class);
                        intent.putExtra("uriIntent", mImageCaptureUri.toString());
                        intent.putExtra("scale", true);
                        // The crop activity writes its result to this pre-created "-crop" file.
                        intent.putExtra("output", f.getPath());

                        mLastCroppedImageUri = null;
                        startActivityForResult(intent, CROP_FINISHED);
                    }
                }
                break;
            case CROP_FINISHED:
                if (resultCode == RESULT_OK) {
                    // The crop activity returns the location of the cropped image as the
                    // "ImageURI" string extra.
                    String value = data.getExtras().getString("ImageURI");

                    // The cropped file is registered with the media scanner so it shows up in the
                    // gallery, and is then handed to the uploader.
                    galleryAddPic(Uri.parse(value));

                    UtilProfilePictureUpload uf = new UtilProfilePictureUpload(this);
                    uf.startUpload(Uri.parse(value));
                }
                break;
            case CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    if (mCameraRequestActive == null || mCameraRequestActive != true) {
                        mCameraRequestActive = true;

                        if (mImageCaptureUri != null) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            // The raw camera photo is also made visible in the gallery before it
                            // is cropped.
                            galleryAddPic(mImageCaptureUri);

                            File f = new File("");
                            try {
                                f = createImageFile(true);

                            } catch (IOException e) {
                            }

                            Intent intent = new Intent(this, ActCropAndUploadImage.class);
                            // Unlike the gallery branch, the camera branch passes a file path
                            // under "image-path", because its Uri is a file Uri.
                            intent.putExtra("image-path", mImageCaptureUri.getPath());
                            intent.putExtra("scale", true);
                            intent.putExtra("output", f.getPath());

                            mLastCroppedImageUri = null;
                            startActivityForResult(intent, CROP_FINISHED);
                        } else {
                            // Reached when the capture Uri is gone, for example after the activity
                            // was recreated while the camera was open, so the user is asked to
                            // take the photo again.
                            Toast.makeText(this, getString(R.string.error_retake_photo), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    private void galleryAddPic(Uri contentUri) {
        // Broadcasts a media-scanner request for one file Uri so the system media index picks up
        // the new image.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
}
