/*
 * Collects post text, a category from 1 to 3 and a list of images with matching thumbnails in
 * mLlImages, then passes all of it to UtilFotoUpload when the send button is pressed. Gallery
 * picks are copied into a new file in the public Pictures folder. Camera shots go into a file
 * created before the camera starts, whose URI waits in mImageCaptureUri until onActivityResult.
 * When editing, text, category and existing images are read from the local DB first. sendPost
 * checks for non-blank text and a network before handing over.
 */
package de.jaldezo.fooboowall;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Writes a new post, a comment (extras _parentPostId, _parentPostContent) or edits an own post or
 * comment (_editPostId). Images come from the gallery or the camera and are kept as local files,
 * because UtilFotoUpload reads and deletes them by path. Images the edited post already has are
 * listed with their media and post id, so UtilFotoUpload does not send them again.
 */
public class ActCreatePost extends CustomActionBarActivity {

    /** Request codes, distinct from each other. */
    private static final int SELECT_PHOTO = 1007;
    /**
     * Tells the gallery and camera results apart in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888;

    /** Longest side a thumbnail is decoded to (rounded to a power-of-two sample). */
    private static final int THUMBNAIL_SIZE = 256;

    private EditText mEditTextContent;
    private LinearLayout mLlImages;
    /**
     * The button at index i stands for category id i + 1.
     */
    private ImageButton[] mCategoryButtons;

    /**
     * 0 means no parent post (not a comment) and no post being edited.
     */
    private int mParentPostId;
    private int mEditPostId;
    private String mParentPostContent;
    /**
     * Stays 1 unless an edited post has a category from 1 to 3.
     */
    private int mCategoryId = 1;

    /**
     * One entry per thumbnail in mLlImages, in the same order. New images carry media id and post
     * id 0.
     */
    private ArrayList<ClsCreateAndUploadPostImage> mImages = new ArrayList<ClsCreateAndUploadPostImage>();

    /** File the camera writes to. */
    private Uri mImageCaptureUri;

    @Override
    protected int getLayoutResourceId() {
        // Layout and drawer ids handed to the base activity.
        return R.layout.activity_create_post;
    }

    @Override
    protected int getDrawerLayoutResourceId() {
        return R.id.drawer_layoutcreatepost;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume and pause lifecycle to the tracking SDK.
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

        Mint.leaveBreadcrumb("ActCreatePost");
        ((GlobalApplicationState) getApplication()).doTrackingScreen(getResources().getString(R.string.track_create_post));

        // Missing extras give 0, which means a new top-level post.
        mParentPostId = getIntent().getIntExtra("_parentPostId", 0);
        mEditPostId = getIntent().getIntExtra("_editPostId", 0);
        mParentPostContent = getIntent().getStringExtra("_parentPostContent");

        mEditTextContent = (EditText) findViewById(R.id.edit_text_post_content);
        mLlImages = (LinearLayout) findViewById(R.id.ll_images);

        // Comments show the parent's text and get no category choice (the category is still sent)
        TextView txtParent = (TextView) findViewById(R.id.tv_parent_post_content);
        // A null or empty parent text hides the parent view.
        if (mParentPostContent != null && !mParentPostContent.equals("")) {
            txtParent.setText(mParentPostContent);
            txtParent.setVisibility(View.VISIBLE);
        } else {
            txtParent.setVisibility(View.GONE);
        }
        // A non-zero parent id means a comment: the category row is hidden and the hint changes.
        if (mParentPostId != 0) {
            findViewById(R.id.ll_category).setVisibility(View.GONE);
            mEditTextContent.setHint(getResources().getString(R.string.create_comment_hint));
        }

        mCategoryButtons = new ImageButton[] {
                (ImageButton) findViewById(R.id.btn_category1),
                (ImageButton) findViewById(R.id.btn_category2),
                (ImageButton) findViewById(R.id.btn_category3) };
        for (int i = 0; i < mCategoryButtons.length; i++) {
            // A fresh final copy per loop pass, so each listener keeps its own id.
            final int categoryId = i + 1;
            mCategoryButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCategory(categoryId);
                }
            });
        }

        // Editing: text, category and images come from the local DB
        if (mEditPostId != 0) {
            DB db = new DB(this);
            ClsPost post = db.loadPost(mEditPostId);
            // Text and category are only filled in when the loaded post has a non-zero id.
            if (post.postId != 0) {
                mEditTextContent.setText(post.postContent);
                if (post.postCategoryId >= 1 && post.postCategoryId <= 3) {
                    mCategoryId = post.postCategoryId;
                }
            }
            ArrayList<ClsPost> imagePosts = db.loadPosts(mEditPostId, 2);
            // Each loaded post adds one existing image: its media id builds the URL, and both ids
            // go into the list.
            for (ClsPost imagePost : imagePosts) {
                String url = UtilWS.getImageUrlFromMediaID(imagePost.mediaId + "", "6", true);
                // These entries hold a remote URL, not a local file.
                mImages.add(new ClsCreateAndUploadPostImage(Uri.parse(url), imagePost.mediaId, imagePost.postId));
                ImageView iv = addThumbnailView();
                ((GlobalApplicationState) getApplicationContext()).getTCImageLoader().display(url, iv, 0, true);
            }
        }
        // Runs after any DB load, so the buttons show the loaded category, or 1 by default.
        setCategory(mCategoryId);

        ((Button) findViewById(R.id.btn_add_gallery)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayPhotoPicker();
            }
        });

        ((Button) findViewById(R.id.btn_add_camera)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        ((Button) findViewById(R.id.btn_send_post)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPost();
            }
        });
    }

    /**
     * Marks the chosen category icon.
     */
    private void setCategory(int categoryId) {
        mCategoryId = categoryId;
        for (int i = 0; i < mCategoryButtons.length; i++) {
            // Only the matching button is selected and yellow; the others get a transparent
            // background.
            mCategoryButtons[i].setSelected(i + 1 == categoryId);
            mCategoryButtons[i].setBackgroundResource(i + 1 == categoryId ? R.color.yellow : android.R.color.transparent);
        }
    }

    private void sendPost() {
        String text = mEditTextContent.getText().toString();
        // Whitespace-only text counts as empty; the error shows both on the field and as a toast.
        if (text.trim().length() == 0) {
            mEditTextContent.setError(getResources().getString(R.string.create_post_empty_text));
            Toast.makeText(this, getResources().getString(R.string.create_post_empty_text), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stops when UtilWS.isConnected returns false; the no-network message is passed to it.
        if (!UtilWS.isConnected(this, getString(R.string.no_network_available))) {
            return;
        }
        // For a new top-level post both ids are 0.
        new UtilFotoUpload(this).startUpload(mImages, text, mCategoryId, mParentPostId, mEditPostId);
    }

    private void DisplayPhotoPicker() {
        // The picked image comes back as SELECT_PHOTO in onActivityResult.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Null means no app can take the picture, and the button then does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // If the file cannot be created, the error is logged and the camera is not
                // started.
                Mint.logException(ex);
            }
            if (photoFile != null) {
                // The CAMERA_REQUEST branch reads this field, not the returned Intent, to find the
                // photo.
                mImageCaptureUri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // a rotation while the camera is open would recreate this screen and lose the file
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Creates an empty .jpg in Pictures/JALDEZO, as ActUserWall does.
     */
    private File createImageFile() throws IOException {
        // The timestamp goes to the second; createTempFile adds a unique part, so two files in the
        // same second do not clash.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "image-" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/JALDEZO/");
        // A failed mkdirs goes unnoticed here; createTempFile then throws IOException.
        storageDir.mkdirs();
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PHOTO:
                // Cancelled picks, or results without a URI, add nothing.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    // UtilFotoUpload needs a file path: copy the picked image into an own file
                    try {
                        File f = createImageFile();
                        InputStream in = getContentResolver().openInputStream(data.getData());
                        OutputStream out = new FileOutputStream(f);
                        try {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) > 0) {
                                out.write(buffer, 0, len);
                            }
                        } finally {
                            in.close();
                            out.close();
                        }
                        // The image is only added once the copy has finished.
                        addNewImage(Uri.fromFile(f));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Mint.logException(e);
                        Toast.makeText(this, getResources().getString(R.string.create_post_image_error), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    if (mImageCaptureUri != null) {
                        addNewImage(mImageCaptureUri);
                        // Cleared, so a later camera result without a new capture shows the retake
                        // message.
                        mImageCaptureUri = null;
                    } else {
                        Toast.makeText(this, getString(R.string.error_retake_photo), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Adds a local image file to the upload list and shows its thumbnail.
     */
    private void addNewImage(Uri fileUri) {
        // Ids 0 and 0 mark the image as new.
        mImages.add(new ClsCreateAndUploadPostImage(fileUri, 0, 0));
        // The placeholder thumbnail stays if decoding fails, but the image stays in mImages.
        ImageView iv = addThumbnailView();
        try {
            Bitmap bmp = getThumbnail(fileUri);
            if (bmp != null) {
                iv.setImageBitmap(bmp);
            }
        } catch (IOException e) {
            Mint.logException(e);
        }
    }

    private ImageView addThumbnailView() {
        // An 80dp square with 4dp margins, in pixels for this screen.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageResource(R.drawable.no_pic_small);
        mLlImages.addView(iv);
        return iv;
    }

    /**
     * Decodes the image downsampled, as ActPreviewUploadImage.getThumbnail does.
     */
    private Bitmap getThumbnail(Uri uri) throws IOException {
        InputStream input = getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // A size of -1 means the stream could not be read as an image, so null is returned.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = Math.max(onlyBoundsOptions.outHeight, onlyBoundsOptions.outWidth);
        // Example: 3000x2000 gives originalSize 3000 and ratio 11. highestOneBit turns that into
        // 8, so the image decodes to 375x250.
        int ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = Math.max(1, Integer.highestOneBit(ratio));
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The stream is opened again because the bounds pass has already consumed the first one.
        input = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }
}
