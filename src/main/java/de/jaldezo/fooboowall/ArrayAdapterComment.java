/*
 * Binds a list of ClsPost comments to list rows, filling each recycled row through a ViewHolder
 * and wiring taps that open the full-screen image, the author's wall, the edit screen or a report
 * dialog. A report runs a SOAP call on a background AsyncTask that holds the adapter only weakly.
 * That call writes a message into a field, and onPostExecute reads the field back on the UI thread
 * to show it as a toast. Credentials passed to the constructor decide who may edit a row, while
 * the report click reads credentials again from DB at tap time.
 */
package de.jaldezo.fooboowall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ArrayAdapterComment extends ArrayAdapter<ClsPost>
{
	/**
	 * Obtained by casting callingObject, so the constructor throws ClassCastException unless the
	 * caller is a Context.
	 */
	private final Context context;
	private Object mCallingObject;
	public final ArrayList<ClsPost> values;
	private LayoutInflater mInflater;
	private String mLastInsertLikeAnswer;
	private String mLastInsertReportAnswer;
	private String[] mLoginCredentials;
	private boolean mPostLiked = false;
	private DB mDB;

	/**
	 * loginCredentials must hold at least one element, because getView reads index 0 as the
	 * logged-in user id; values is the same list reference handed to the superclass.
	 */
	public ArrayAdapterComment(Object callingObject, ArrayList<ClsPost> values, String[] loginCredentials)
	{
		super((Context) callingObject, R.layout.post_list_fragment, values);

		this.context = (Context) callingObject;
		this.mCallingObject = callingObject;
		this.values = values;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mLoginCredentials = loginCredentials;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// Inflate and look up child views only for a new row; a recycled row brings its holder
		// back through its tag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.comment_list_fragment, null);

			holder = new ViewHolder();

			holder.txtCommentContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.imgPostType = (ImageView) convertView.findViewById(R.id.iv_comment_post_type);
			holder.txtLikes = (TextView) convertView.findViewById(R.id.tv_comment_likes);
			holder.txtNick = (TextView) convertView.findViewById(R.id.tv_comment_nick);
			holder.txtPostdate = (TextView) convertView.findViewById(R.id.tv_comment_date);
			holder.txtPicturesCount = (TextView) convertView.findViewById(R.id.tv_comment_pictures_cnt);
			holder.btnEditComment = (TextView) convertView.findViewById(R.id.btn_edit_comment);
			holder.btnLike = (TextView) convertView.findViewById(R.id.btn_like);
			holder.btnReportPost = (TextView) convertView.findViewById(R.id.ic_reportPost);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_comment);
			holder.imageViewUserImage = (CustomCircledImageView) convertView.findViewById(R.id.iv_comment_user_image);

			convertView.setTag(holder);
		}
		else holder = (ViewHolder) convertView.getTag();

		// The row id becomes the post id, so each row can be identified by its post.
		convertView.setId(values.get(position).postId);
		holder.postID = values.get(position).postId;

		// A new DB is created on every bind, and the report listeners read whichever instance was
		// assigned last.
		mDB = new DB(context);

		int[] listItemBackground =
			{ R.color.white, R.color.lightgray };
		// Alternates stripes by index: position 0 is white, 1 is lightgray, 2 is white again.
		int listItemBackgroundPosition = position % listItemBackground.length;

		convertView.setBackgroundResource(listItemBackground[listItemBackgroundPosition]);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		@SuppressWarnings("deprecation") int screenWidth = display.getWidth();

		@SuppressWarnings("deprecation") int screenHeight = display.getHeight();

		// Only portrait is tested later, so square and landscape share the same height rules.
		int orientation;
		Display getOrient = wm.getDefaultDisplay();

		@SuppressWarnings("deprecation") int width = getOrient.getWidth();

		@SuppressWarnings("deprecation") int height = getOrient.getHeight();

		if (width == height) orientation = Configuration.ORIENTATION_SQUARE;
		else if (width < height) orientation = Configuration.ORIENTATION_PORTRAIT;
		else orientation = Configuration.ORIENTATION_LANDSCAPE;

		// Listeners keep this index and look up values when tapped, so they read whatever post
		// sits at that index at tap time.
		final int clckPosition = position;

		// A firstImageOfPost of 0 means the post has no image; INVISIBLE keeps the view in the
		// layout, and its height is cut to a small strip further down.
		if (values.get(position).firstImageOfPost == 0)
		{
			holder.imageView.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setTag(UtilWS.getImageUrlFromMediaID(values.get(position).firstImageOfPost + "", "6", true));

			((GlobalApplicationState) context.getApplicationContext()).getTCImageLoader().display(UtilWS.getImageUrlFromMediaID(values.get(position).firstImageOfPost + "", "6", true),
					holder.imageView, 0,
					true);

			// Opens the full-screen viewer at page 0, passing the image id and post id of the
			// tapped row.
			holder.imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent fsvIntent = new Intent(context, ActFullScreenView.class);
					fsvIntent.putExtra("position", 0);
					fsvIntent.putExtra("imageID", values.get(clckPosition).firstImageOfPost);
					fsvIntent.putExtra("postID", values.get(clckPosition).postId);

					context.startActivity(fsvIntent);
				}
			});
		}
		holder.imageViewUserImage.setTag(UtilWS.getUserImageUrlFromUserID(values.get(position).userId + "", 0, true));

		((GlobalApplicationState) context.getApplicationContext()).getTCImageLoader().displayUserImg(
				UtilWS.getUserImageUrlFromUserID(values.get(position).userId + "", 0, true), holder.imageViewUserImage, 0,
				true);

		// The avatar and the nick open the same user wall with the same extras.
		holder.imageViewUserImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ActUserWall.class);
				intent.putExtra("_userId", values.get(clckPosition).userId);
				intent.putExtra("_nick", values.get(clckPosition).nick);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});

		int likesCount = values.get(position).likesCount;
		int picturesCount = values.get(position).imageChildPostsCount;
		int firstImageOfPostWidth = values.get(position).firstImageOfPostWidth;
		int firstImageOfPostHeight = values.get(position).firstImageOfPostHeight;

		holder.txtNick.setText(values.get(position).nick);
		holder.txtNick.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ActUserWall.class);
				intent.putExtra("_userId", values.get(clckPosition).userId);
				intent.putExtra("_nick", values.get(clckPosition).nick);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});

		// Set on every bind, zero included, so a recycled row does not keep the last post's counts.
		holder.txtPicturesCount.setText(picturesCount + "");

		holder.txtLikes.setText(likesCount + "");

		holder.txtPostdate.setText(UtilFunctions.getPostDate(values.get(position).creationDate));
		int postCategoryId = values.get(position).postCategoryId;

		// recycled rows may have hidden the type icon
		holder.imgPostType.setVisibility(View.VISIBLE);

		// Categories 1 to 3 each get their own icon and background colour; any other value hides
		// the icon, which is why visibility is reset to VISIBLE just above.
		switch (postCategoryId)
		{
			case 1:
				holder.imgPostType.setImageResource(R.drawable.ic_cooked);
				holder.imgPostType.setBackgroundColor(context.getResources().getColor(R.color.yellow));
				break;

			case 2:
				holder.imgPostType.setImageResource(R.drawable.ic_car);
				holder.imgPostType.setBackgroundColor(context.getResources().getColor(R.color.blue));
				break;

			case 3:
				holder.imgPostType.setImageResource(R.drawable.ic_silverware_variant);
				holder.imgPostType.setBackgroundColor(context.getResources().getColor(R.color.green));
				break;

			default:
				holder.imgPostType.setVisibility(View.GONE);
				break;
		}
		String postContent = values.get(position).postContent;

		holder.txtCommentContent.setText(postContent);

		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Image height depends on orientation and image shape; with screenHeight 1920 in portrait,
		// a tall image gets 640 and a wide one gets 640*3/4 = 480.
		if (values.get(position).firstImageOfPost != 0)
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (firstImageOfPostHeight > firstImageOfPostWidth)
				{
					holder.imageView.getLayoutParams().height = (screenHeight * 1 / 3);
				}
				else
				{
					holder.imageView.getLayoutParams().height = (screenHeight * 1 / 3) * 3 / 4;
				}
			}
			else
			{
				// In landscape or square with screenHeight 1080, a tall image gets 1080 - 270 =
				// 810 and a wide one gets 540.
				if (firstImageOfPostHeight > firstImageOfPostWidth)
				{
					holder.imageView.getLayoutParams().height = (screenHeight - (screenHeight * 1 / 4));
				}
				else
				{
					holder.imageView.getLayoutParams().height = (screenHeight * 1 / 2);
				}
			}
		}
		else
		{
			// Rows without an image keep a thin strip, for example 1920/40 = 48 pixels.
			holder.imageView.getLayoutParams().height = (screenHeight * 1 / 40);
		}

		// The edit button shows only for the author's own comments; the checks against "" and "0"
		// short-circuit so that parseInt never sees an empty id, but a non-numeric id would throw
		// NumberFormatException.
		if (!mLoginCredentials[0].equals("") && !mLoginCredentials[0].equals("0")
				&& values.get(position).userId == Integer.parseInt(mLoginCredentials[0]))
		{
			// The parent post id is captured at bind time and sent along, so the edit screen knows
			// which post the comment belongs to.
			final int parPostId = values.get(position).parentPostId;

			holder.btnEditComment.setVisibility(View.VISIBLE);
			holder.btnEditComment.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context.getApplicationContext(), ActCreatePost.class);

					intent.putExtra("_editPostId", values.get(clckPosition).postId);
					intent.putExtra("_parentPostContent", "");
					intent.putExtra("_parentPostId", parPostId);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			});
		}
		else
		{
			holder.btnEditComment.setVisibility(View.GONE);
		}
		// The like button is hidden on every row.
		holder.btnLike.setVisibility(View.GONE);
		holder.btnReportPost.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (UtilWS.isConnected(context, context.getResources().getString(R.string.no_network_available)))
				{
					// Credentials come from DB at tap time rather than from the constructor copy,
					// so a login made after the row was bound still counts.
					if (!mDB.getLoginCredentials()[0].equals("") && !mDB.getLoginCredentials()[0].equals("0"))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(context.getString(R.string.report_post)).setTitle(
								context.getString(R.string.report_post_sure));
						builder.setPositiveButton(context.getString(R.string.report_post), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// Sets the failure text before the task starts;
								// getLoadInsertReportContent replaces it on every path it
								// completes.
								mLastInsertReportAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
								AsyncCallInsertReportWS taskMakeReport = new AsyncCallInsertReportWS(ArrayAdapterComment.this);
								// The post id is passed as a string and the SOAP call runs off the
								// UI thread.
								taskMakeReport.execute(values.get(clckPosition).postId + "");
							}
						});
						builder.setNegativeButton(context.getString(R.string.dismiss), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
					else
					{
						// A user who is not logged in is sent to the login screen with the parent
						// post id.
						Intent intent = new Intent(context.getApplicationContext(), ActLogin.class);

						intent.putExtra("_postId", values.get(clckPosition).parentPostId);

						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				}
				else
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle(context.getResources().getString(R.string.network_problems));

					alert.setMessage(context.getResources().getString(R.string.no_network_available));

					// Not cancelable, so only the OK button, which does nothing else, closes the
					// dialog.
					alert.setCancelable(false);

					alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{}
					});
					AlertDialog alertObj = alert.create();

					alertObj.show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views once at inflation so rebinding skips the findViewById lookups.
	 */
	static class ViewHolder
	{
		TextView txtCommentContent;
		ImageView imgPostType;
		TextView txtLikes;
		TextView txtNick;
		TextView txtPostdate;
		TextView txtPicturesCount;
		TextView btnEditComment;
		TextView btnLike;
		TextView btnReportPost;
		ImageView imageView;
		CustomCircledImageView imageViewUserImage;
		int postID;
	}

	/**
	 * The weak reference keeps a pending call from holding the adapter and its context alive; once
	 * the adapter has been collected, both the call and the toast are skipped.
	 */
	private static class AsyncCallInsertReportWS extends AsyncTask<String, Void, Void>
	{
		private WeakReference<ArrayAdapterComment> mRef;

		public AsyncCallInsertReportWS(ArrayAdapterComment arrayadapter)
		{
			mRef = new WeakReference<ArrayAdapterComment>(arrayadapter);
		}

		@Override
		protected Void doInBackground(String... params)
		{
			ArrayAdapterComment arrayadapter = mRef.get();
			// Runs on the background thread and writes mLastInsertReportAnswer for onPostExecute
			// to read.
			if (arrayadapter != null) arrayadapter.getLoadInsertReportContent(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			ArrayAdapterComment arrayadapter = mRef.get();

			// Runs on the UI thread after doInBackground and shows whatever message the call left
			// behind.
			if (arrayadapter != null) Toast.makeText(arrayadapter.context, arrayadapter.mLastInsertReportAnswer, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Follows the same pattern as the report task, but calls the like service and toasts
	 * mLastInsertLikeAnswer.
	 */
	private static class AsyncCallInsertLikeWS extends AsyncTask<String, Void, Void>
	{
		private WeakReference<ArrayAdapterComment> mRef;

		public AsyncCallInsertLikeWS(ArrayAdapterComment arrayadapter)
		{
			mRef = new WeakReference<ArrayAdapterComment>(arrayadapter);
		}

		@Override
		protected Void doInBackground(String... params)
		{
			ArrayAdapterComment arrayadapter = mRef.get();
			if (arrayadapter != null) arrayadapter.getLoadInsertLikeContent(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			ArrayAdapterComment arrayadapter = mRef.get();

			if (arrayadapter != null)
			{
				Toast.makeText(arrayadapter.context, arrayadapter.mLastInsertLikeAnswer, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends PostID, typed as int, together with the stored credentials to fbwInsertLike, then
	 * walks the response from diffgram to NewDataSet to success to decide which message to store.
	 */
	public void getLoadInsertLikeContent(String postID)
	{
		ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

		PropertyInfo PI = new PropertyInfo();

		PI.setName("PostID");
		PI.setValue(postID);
		PI.setType(int.class);
		propList.add(PI);

		SoapObject res = UtilWS.callWS("fbwInsertLike", propList, false, 0, null, mLoginCredentials);

		if (res != null)
		{
			SoapObject res1 = (SoapObject) res.getProperty("diffgram");
			SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");
			// A response without a success entry leads to the "already liked" message.
			SoapObject res3 = res2.hasProperty("success") ? (SoapObject) res2.getProperty("success") : null;

			// indexOf must be greater than 0, so "=success" counts only when it appears after the
			// first character of the entry's text.
			if ((res3 != null) && res3.toString().indexOf("=success") > 0)
			{
				mPostLiked = true;
				mLastInsertLikeAnswer = "Danke, Du hast den Post geleckert.";
			}
			else
			{
				mLastInsertLikeAnswer = "Du hast bereits geleckert!";
			}

		}
		else
		{
			// A null response from callWS gets the generic failure message.
			mLastInsertLikeAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
		}
	}
	
	/**
	 * Reports the post to fbwInsertReporting with a fixed reasonTypeID of 1, then reads the result
	 * the same way the like call does.
	 */
	public void getLoadInsertReportContent(String postID)
	{
		ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

		PropertyInfo PI = new PropertyInfo();

		PI.setName("PostID");
		PI.setValue(postID);
		PI.setType(int.class);
		propList.add(PI);
		
		PropertyInfo PI1 = new PropertyInfo();

		PI1.setName("reasonTypeID");
		PI1.setValue(1);
		PI1.setType(int.class);
		propList.add(PI1);

		SoapObject res = UtilWS.callWS("fbwInsertReporting", propList, false, 0, null, mLoginCredentials);

		if (res != null)
		{
			SoapObject res1 = (SoapObject) res.getProperty("diffgram");
			SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");
			SoapObject res3 = (SoapObject) res2.getProperty("success");

			// Any success entry without "=success" after its first character gives the "already
			// reported or other error" message.
			if ((res3 != null) && res3.toString().indexOf("=success") > 0)
			{
				mLastInsertReportAnswer = "Danke, du hast diesen Post erfolgreich gemeldet.";
			}
			else
			{
				mLastInsertReportAnswer = "Du hast diesen Post bereits gemeldet, oder ein anderer Fehler ist aufgetreten.";
			}

		}
		else
		{
			mLastInsertReportAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
		}
	}
}
