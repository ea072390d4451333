/*
 * Supplies ViewPager pages for a list of image posts, inflating one overlay page per position with
 * a zoomable image loaded by media id and a close button that finishes the activity.
 * instantiateItem adds each page to the container and returns it as the page key. isViewFromObject
 * compares that key with a view, and destroyItem removes it again, so all three rely on the page
 * root being a RelativeLayout.
 */
package de.jaldezo.fooboowall;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class ArrayAdapterFullScreenImage extends PagerAdapter
{
	private String mImageDescription = "";
	private Activity mActivity;
	private TextView txtImageOwner;
	private TextView textviewImageDescription;
	private ScrollView mSvImgDesc;
	private ArrayList<ClsPost> _imagePosts;
	private LayoutInflater inflater;
	private ImageView btnDelete;
	private DB mDB;

	public ArrayAdapterFullScreenImage(Activity activity, ArrayList<ClsPost> imageList)
	{
		this.mActivity = activity;
		this._imagePosts = imageList;
	}

	@Override
	public int getCount()
	{
		return this._imagePosts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The cast throws ClassCastException unless the overlay layout's root is a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	/**
	 * Returns 1 when the display is wider than it is tall and 2 otherwise, a square screen
	 * included.
	 */
	public int getOrientation()
	{
		return ((mActivity.getResources().getDisplayMetrics().widthPixels > mActivity.getResources().getDisplayMetrics().heightPixels) ? 1
				: 2);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		// These fields are overwritten for every page, and ViewPager also builds neighbouring
		// pages, so they point at whichever page was created last.
		mDB = new DB(container.getContext());
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.activity_fullscreen_view_overlay, container, false);

		CustomTouchImageView imgDisplay = (CustomTouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		ImageView btnClose = (ImageView) viewLayout.findViewById(R.id.btnClose);
		textviewImageDescription = (TextView) viewLayout.findViewById(R.id.textviewImageDescription);
		mSvImgDesc = (ScrollView) viewLayout.findViewById(R.id.svImgDesc);
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);

		@SuppressWarnings("deprecation")
		int screenHeight = wm.getDefaultDisplay().getHeight();
		// The description box gets a quarter of the screen height, for example 1920/2*1/2 = 480.
		mSvImgDesc.getLayoutParams().height = (screenHeight / 2 * 1 / 2);

		GlobalApplicationState appState = (GlobalApplicationState) (imgDisplay.getContext().getApplicationContext());
		appState.getTCImageLoader().display(UtilWS.getImageUrlFromMediaID(_imagePosts.get(position).mediaId + "", "5", true), imgDisplay, 0, true);

		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mActivity.finish();
			}
		});

		((ViewPager) container).addView(viewLayout);

		// The inflated page serves as its own key, which isViewFromObject and destroyItem expect.
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((RelativeLayout) object);

	}

}
