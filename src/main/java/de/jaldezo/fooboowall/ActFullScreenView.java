/*
 * Shows the image posts that belong to one parent post in a swipeable full-screen pager. The posts
 * come first from the local database and are then refreshed from a SOAP web service when a network
 * is available. onCreate reads the parent post id and start position from the launching intent,
 * fills the pager from the database and starts AsyncCallImagesWS. That task runs
 * getLoadImagesContent off the UI thread, which replaces mImagePosts and writes each post to the
 * database, and then calls displayImagesContent on the UI thread to rebuild the adapter.
 * mImagePosts and mPosition are the state these steps share.
 */
package de.jaldezo.fooboowall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.adjust.sdk.Adjust;
import com.splunk.mint.Mint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ActFullScreenView extends Activity {

	/**
	 * Local store that supplies the first post list and receives every post returned by the web
	 * service.
	 */
	private DB mDB;
	/**
	 * Posts currently shown; getLoadImagesContent replaces the whole list, so the adapter has to
	 * be rebuilt afterwards.
	 */
	private ArrayList<ClsPost> mImagePosts;	
	private ViewPager viewPager;
	private ArrayAdapterFullScreenImage adapter;
	/**
	 * Public; onDestroy dismisses it when it is non-null, so the dialog does not outlive the
	 * activity.
	 */
	public Dialog mDialogAA;
	private UtilFullScreenImage utils;
	/**
	 * Pager index to show, taken from the "position" extra and applied again after each adapter
	 * rebuild.
	 */
	private int mPosition;
	/**
	 * Parent post whose images are shown; comes from the "postID" extra, defaults to 0 and is read
	 * by the background task.
	 */
	public int mParentPostId;

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to Adjust, paired with Adjust.onPause in onPause.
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen_view);
		viewPager = (ViewPager) findViewById(R.id.pager);

		mDB = new DB(this);
		utils = new UtilFullScreenImage(getApplicationContext());

		Intent i = getIntent();
		// Both extras default to 0 when the caller leaves them out.
		mPosition = i.getIntExtra("position", 0);
		mParentPostId = i.getIntExtra("postID", 0);
		@SuppressWarnings("unused")
		long ImageID = i.getLongExtra("imageID", 0);

		// Shows cached posts at once, so the pager is not empty while the web service call runs.
		mImagePosts = mDB.loadPosts(mParentPostId, 2);
		adapter = new ArrayAdapterFullScreenImage(ActFullScreenView.this, mImagePosts);
		viewPager.setAdapter(adapter);
		//markiere Bild
		viewPager.setCurrentItem(mPosition);
		
		//prüfe ob Netz ist 
		if(UtilWS.isConnected(getApplication(), getResources().getString(R.string.no_network_available)))

		{
			//Start Async
			AsyncCallImagesWS taskImages = new AsyncCallImagesWS(this);
			// The task holds only a weak reference to this activity, so a destroyed activity is
			// skipped rather than updated.
			taskImages.execute();
			//Ende Async
		}
	}// end oncreate

	@Override
	public void onDestroy() {
		// Exceptions from dismissing are logged instead of thrown, so super.onDestroy still runs.
		try {
			if (mDialogAA != null) {
				mDialogAA.dismiss();
			}
		} catch (Exception ex) {
			Mint.logException(ex);
		}
		super.onDestroy();
	}
	
	
	/**
	 * lädt die Bild-Posts des Eltern-Posts via Webservice
	 */
	private void getLoadImagesContent(String parentPostID) {

		// Builds the single SOAP parameter; the id arrives as a string but is declared with int
		// type.
		ArrayList<PropertyInfo> propList = new ArrayList<>(); //initialisiere property list

		PropertyInfo PI = new PropertyInfo();

		PI.setName("parentPostID");
		PI.setValue(parentPostID);
		PI.setType(int.class);
		propList.add(PI);

		// Blocking network call, so this method runs only from doInBackground; the login
		// credentials come from a new DB instance.
		SoapObject res = UtilWS.callWS("fbwLoadImagePostsFromPost", 
				propList,false,0,null,
				new DB(this).getLoginCredentials());

		// On a null response mImagePosts keeps its database contents, so the later display redraws
		// the same list.
		if(res != null)

		{
			// Follows the diffgram/NewDataSet path of the response, where each child of NewDataSet
			// is one post row.
			SoapObject res1 = (SoapObject) res.getProperty("diffgram"); //interessante xml-Children ansprechen
			SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");

			int cntImagePosts = res2.getPropertyCount(); //schnittstelle übertragen prop-Anzahl holen

			// The list is replaced rather than appended to, so the pager ends up with exactly the
			// rows the service returned.
			mImagePosts = new ArrayList<ClsPost>(cntImagePosts);	
			

			//zuerst alle Attribute ansprechen (hasProp.. abfragen) und entsprechenden Wert zurückgeben

			for(int i=0; i < cntImagePosts  ; i++){

				// Every missing field gets a default: numeric fields fall back to "0" before
				// parsing, and text fields fall back to "", except RecipeName, which falls back to
				// "0".
				SoapObject tempPost = (SoapObject) res2.getProperty(i);

				// Create ClsPost object and fill it
				ClsPost tmpClsPost = new ClsPost(
						UtilFunctions.tryParse((tempPost.hasProperty("ID")==true ? tempPost.getPropertyAsString("ID") : "0")),
						(tempPost.hasProperty("ContentText")==true ? tempPost.getPropertyAsString("ContentText") : ""),
						(tempPost.hasProperty("CreationDateTime")==true ? tempPost.getPropertyAsString("CreationDateTime") : ""),
						(tempPost.hasProperty("ModificationDateTime")==true ? tempPost.getPropertyAsString("ModificationDateTime") : ""),
						UtilFunctions.tryParse((tempPost.hasProperty("User_ID")==true ? tempPost.getPropertyAsString("User_ID") : "0")),
						UtilFunctions.tryParse((tempPost.hasProperty("PostCategory_ID")==true ? tempPost.getPropertyAsString("PostCategory_ID") : "0")),
						UtilFunctions.tryParseDouble((tempPost.hasProperty("LocationLong")==true ? tempPost.getPropertyAsString("LocationLong") : "0")),
						UtilFunctions.tryParseDouble((tempPost.hasProperty("LocationLat")==true ? tempPost.getPropertyAsString("LocationLat") : "0")),
						UtilFunctions.tryParse((tempPost.hasProperty("LikesCount")==true ? tempPost.getPropertyAsString("LikesCount") : "0")),
						UtilFunctions.tryParse((tempPost.hasProperty("ParentPost_ID")==true ? tempPost.getPropertyAsString("ParentPost_ID") : "0")),
						UtilFunctions.tryParse((tempPost.hasProperty("PostType_ID")==true ? tempPost.getPropertyAsString("PostType_ID") : "0")),
						UtilFunctions.tryParseLong((tempPost.hasProperty("Media_ID")==true ? tempPost.getPropertyAsString("Media_ID") : "0")),
						UtilFunctions.tryParse((tempPost.hasProperty("ImageWidth")==true ? tempPost.getPropertyAsString("ImageWidth") : "0")),
						UtilFunctions.tryParse((tempPost.hasProperty("ImageHeight")==true ? tempPost.getPropertyAsString("ImageHeight") : "0")), 							
						UtilFunctions.tryParse((tempPost.hasProperty("Recipe_ID")==true ? tempPost.getPropertyAsString("Recipe_ID") : "0")),
						tempPost.hasProperty("RecipeName")==true ? tempPost.getPropertyAsString("RecipeName") : "0",
						UtilFunctions.tryParse((tempPost.hasProperty("CommentChildPostsCount")==true ? tempPost.getPropertyAsString("CommentChildPostsCount") : "0")),
						UtilFunctions.tryParse((tempPost.hasProperty("ImageChildPostsCount")==true ? tempPost.getPropertyAsString("ImageChildPostsCount") : "0")), 	
						UtilFunctions.tryParseLong((tempPost.hasProperty("FirstImageOfPost")==true ? tempPost.getPropertyAsString("FirstImageOfPost") : "0")), 
						UtilFunctions.tryParse((tempPost.hasProperty("FirstImageOfPostWidth")==true ? tempPost.getPropertyAsString("FirstImageOfPostWidth") : "0")),
						UtilFunctions.tryParse((tempPost.hasProperty("FirstImageOfPostHeight")==true ? tempPost.getPropertyAsString("FirstImageOfPostHeight") : "0")),
						(tempPost.hasProperty("Nick")==true ? tempPost.getPropertyAsString("Nick") : ""),
						UtilFunctions.tryParse(tempPost.hasProperty("UserLikesPost")==true ? tempPost.getPropertyAsString("UserLikesPost") : "0"),
						UtilFunctions.tryParse(tempPost.hasProperty("UserFollowsPostCreator")==true ? tempPost.getPropertyAsString("UserFollowsPostCreator") : "0")); // -> Followability

				// Each post is stored in the local database as well, so the next onCreate shows it
				// without a network.
				mImagePosts.add(tmpClsPost);
				mDB.insertOrUpdatePost(tmpClsPost);
			}	
		}
	}//Ende: Webservice getLoadImagesContent()


	/**
	 * Aktualisiere GUI mit den geladenen Bildern
	 */
	private void displayImagesContent() {

		// A new adapter is set instead of notifying the old one, because mImagePosts now refers to
		// a different list object.
		adapter = new ArrayAdapterFullScreenImage(ActFullScreenView.this, mImagePosts);
		viewPager.setAdapter(adapter);

		//markiere Bild
		viewPager.setCurrentItem(mPosition);
		
	}	
	
	
	
	/**
	 * Async Class
	 *
	 */
	private static class AsyncCallImagesWS extends AsyncTask<String, Void, Void> {
		/**
		 * The weak reference lets the activity be garbage-collected if it is destroyed while the
		 * call is running.
		 */
		private WeakReference<ActFullScreenView> mRef;

		public AsyncCallImagesWS(ActFullScreenView activity) {
			mRef = new WeakReference<ActFullScreenView>(activity);
		}

		@Override
		protected Void doInBackground(String... params) {

			// Runs on a background thread; the network call and the database writes happen here.
			ActFullScreenView activity = mRef.get();

			if (activity != null) {

				activity.getLoadImagesContent(activity.mParentPostId + ""); // Call a method from Activity.
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread, where the pager adapter may be changed.
			ActFullScreenView activity = mRef.get();

			if (activity != null) {

				activity.displayImagesContent();
			}
		}
	} //Ende: Async class

}//Ende: Activity ActFullScreenView
