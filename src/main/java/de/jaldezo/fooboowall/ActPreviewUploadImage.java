/*
 * Shows a preview of an image passed in the "saveUri" extra before upload. onCreate decodes a
 * downsampled copy through getThumbnail, sizes the image view to a third of the screen height and
 * wires the discard button to close the screen. getThumbnail opens the Uri twice: first it reads
 * only the image bounds, then it decodes with a power-of-two sample size from
 * getPowerOfTwoForSampleRatio. onDestroy recycles the shown bitmap to free its memory.
 */
package de.jaldezo.fooboowall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.adjust.sdk.Adjust;
import com.splunk.mint.Mint;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ActPreviewUploadImage extends Activity {


	/** Image view*/ 
	private ImageView mImageView;

	/** Button */ 
	private Button mButtonCropimageSave;
	private EditText mEditTextImageComment;
	/**
	 * Read from the "recipeId" extra, but only when "saveUri" is present; otherwise it stays 0.
	 */
	private int mRecipeId;
	private ToggleButton mToggleButtonJaldeZoWall;
	private RadioGroup mRadioGroupPreparation;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to be called before any content is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_crop_image_upload_step2);

		mEditTextImageComment = (EditText) findViewById(R.id.edit_text_immagecomment);


		String imageSrc = "";

		Intent intent = getIntent();

		Bundle extras = intent.getExtras();
		if (extras != null) {

			// Without "saveUri", imageSrc stays "" and is parsed into an empty Uri below.
			if(extras.getString("saveUri") != null){

				imageSrc = extras.getString("saveUri");
				mRecipeId = extras.getInt("recipeId",0);

			}
		}

		Uri uri = Uri.parse(imageSrc);

		mImageView = (ImageView) findViewById(R.id.image_view_preview);

		Bitmap bmp;
		try {

			bmp = getThumbnail(uri);
			// getThumbnail returns null when the bounds cannot be read, which leaves the view with
			// no image.
			mImageView.setImageBitmap(bmp);

		} 
		catch (IOException e) {
			Mint.logException(e);
		}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = wm.getDefaultDisplay().getHeight();

		// For example, a display 1920 pixels tall gives an image view 640 pixels tall.
		mImageView.getLayoutParams().height = screenHeight * 1 / 3;

		//Button speichern 
		mButtonCropimageSave = (Button) findViewById(R.id.cropimage_save);

		//Button Verwerfen
		findViewById(R.id.cropimage_discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/*	Beschreibung: Lade Bild in Thumbnail größe
	 * 	Input: 		uri
	 * 	Output: 	Thumbnail Bitmap
	 *  Parameter:	//
	 *  Aufrufer: 	onCreate
	 */
	private Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {

		// First pass: inJustDecodeBounds makes decodeStream fill outWidth and outHeight without
		// allocating pixels; the stream is used up, so a second one is opened below.
		InputStream input = this.getContentResolver().openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither=true;//optional
		onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		// -1 means the data could not be decoded as an image.
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		// The division is on ints, so the result is truncated: a longest side of 3000 gives
		// 3000/1024 = 2, and a side of 1024 or less gives 1.0.
		double ratio = (originalSize > 1024) ? (originalSize / 1024) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// A sample size of 2 keeps every second pixel in each dimension, so a 3000x2000 image
		// loads as 1500x1000.
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither=true;//optional
		bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
		input = this.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();		
		return bitmap;
	}

	/*	Beschreibung: berechne Sample-Größe (Zweierpotenz) zum Skalieren
	 * 	Input: 		ratio, double
	 * 	Output: 	int
	 *  Parameter:	//
	 *  Aufrufer: 	getThumbnail()
	 */
	private int getPowerOfTwoForSampleRatio(double ratio){
		// Rounds down to a power of two: ratio 3.0 gives 2 and 5.0 gives 4; a ratio below 1 gives
		// 0, which is mapped to 1, meaning no downsampling.
		int k = Integer.highestOneBit((int)Math.floor(ratio));
		if(k==0) return 1;
		else return k;
	}

	@Override
	protected void onDestroy() {


		super.onDestroy();

		// Looks the view up again after super.onDestroy to release its bitmap.
		mImageView = (ImageView) findViewById(R.id.image_view_preview);

		if (mImageView != null)
		{
			BitmapDrawable bd = (BitmapDrawable) mImageView.getDrawable();

			if (bd != null && bd.getBitmap() != null)
			{

				// Recycling frees the bitmap's pixel memory, and the view's bitmap is cleared
				// afterwards so the view no longer refers to it.
				bd.getBitmap().recycle();
				System.gc();

			}

			mImageView.setImageBitmap(null);
		}

	}
	
		
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}	
}
