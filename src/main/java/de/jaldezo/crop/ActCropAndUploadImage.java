package de.jaldezo.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.splunk.mint.Mint;

import de.jaldezo.fooboowall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Square crop of a gallery image ("uriIntent", a content URI string) or a camera photo
 * ("image-path", a file path). Save writes the crop as JPEG to "output" (at most 600x600 when
 * "scale" is true) and returns RESULT_OK with "ImageURI" = the file URI of "output". Discard
 * returns RESULT_CANCELED.
 */
public class ActCropAndUploadImage extends Activity {

    /** Longest side of the source decoded for the crop. */
    private static final int MAX_SOURCE_SIZE = 2048;
    /** Longest side of the saved crop when "scale" is true. */
    private static final int MAX_OUTPUT_SIZE = 600;

    private CropImageView mCropImageView;
    private Uri mSourceUri;
    private String mOutputPath;
    private boolean mScale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_crop_image);

        Mint.leaveBreadcrumb("ActCropAndUploadImage");

        Intent intent = getIntent();
        if (intent.getStringExtra("uriIntent") != null) {
            mSourceUri = Uri.parse(intent.getStringExtra("uriIntent"));
        } else if (intent.getStringExtra("image-path") != null) {
            mSourceUri = Uri.fromFile(new File(intent.getStringExtra("image-path")));
        }
        mScale = intent.getBooleanExtra("scale", false);
        mOutputPath = intent.getStringExtra("output");

        mCropImageView = (CropImageView) findViewById(R.id.crop_image_view);

        // the shown image only needs the screen's size
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int maxSide = Math.max(display.getWidth(), display.getHeight());

        Bitmap bmp = null;
        if (mSourceUri != null) {
            try {
                bmp = decodeSampled(mSourceUri, maxSide);
            } catch (IOException e) {
                Mint.logException(e);
            }
        }
        if (bmp == null) {
            Toast.makeText(this, getString(R.string.crop_load_error), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mCropImageView.setImageBitmap(bmp);

        findViewById(R.id.cropimage_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCrop();
            }
        });

        findViewById(R.id.cropimage_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Cuts the frame from the source pixels, scales it if asked, writes the JPEG and returns.
     */
    private void saveCrop() {
        try {
            Bitmap source = decodeSampled(mSourceUri, MAX_SOURCE_SIZE);
            if (source == null) {
                throw new IOException("Image could not be decoded: " + mSourceUri);
            }
            Bitmap shown = mCropImageView.getImageBitmap();
            RectF crop = mCropImageView.getCropRect();

            // map the frame from the shown bitmap to the source bitmap
            float fx = source.getWidth() / (float) shown.getWidth();
            float fy = source.getHeight() / (float) shown.getHeight();
            Rect r = new Rect(Math.round(crop.left * fx), Math.round(crop.top * fy),
                    Math.round(crop.right * fx), Math.round(crop.bottom * fy));
            if (!r.intersect(0, 0, source.getWidth(), source.getHeight()) || r.width() == 0 || r.height() == 0) {
                r.set(0, 0, source.getWidth(), source.getHeight());
            }
            Bitmap cropped = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());

            if (mScale && (cropped.getWidth() > MAX_OUTPUT_SIZE || cropped.getHeight() > MAX_OUTPUT_SIZE)) {
                float f = Math.min(MAX_OUTPUT_SIZE / (float) cropped.getWidth(), MAX_OUTPUT_SIZE / (float) cropped.getHeight());
                int w = Math.max(1, Math.min(MAX_OUTPUT_SIZE, Math.round(cropped.getWidth() * f)));
                int h = Math.max(1, Math.min(MAX_OUTPUT_SIZE, Math.round(cropped.getHeight() * f)));
                cropped = Bitmap.createScaledBitmap(cropped, w, h, true);
            }

            File outFile = new File(mOutputPath);
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }

            Intent result = new Intent();
            result.putExtra("ImageURI", Uri.fromFile(outFile).toString());
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
            Toast.makeText(this, getString(R.string.crop_save_error), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Decodes the image with a power-of-two sample size so its longer side is at most maxSide.
     * Returns null if it cannot be decoded.
     */
    private Bitmap decodeSampled(Uri uri, int maxSide) throws IOException {
        // first pass reads only the bounds, a read stream cannot be used again
        InputStream input = getContentResolver().openInputStream(uri);
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, boundsOptions);
        input.close();
        if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        while (Math.max(boundsOptions.outWidth, boundsOptions.outHeight) / sampleSize > maxSide) {
            sampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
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
}
