/*
 * Uploads a post or comment, together with its new photos, as one multipart POST and acts on the
 * server's text reply. startUpload stores the images and post fields in the outer object and then
 * starts a FotoUploadTask, whose doInBackground reads those fields, so they must be set before
 * execute. The task shows a non-cancelable progress dialog, sends the request off the UI thread
 * and sets the bar to 100. onPostExecute dismisses the dialog and, on a reply starting with
 * "success", deletes the uploaded local files and opens the post.
 */
package de.jaldezo.fooboowall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class UtilFotoUpload {

    private ArrayList<ClsCreateAndUploadPostImage> mImages;
    private Context mContext;
	String mPostContentText;
    int mPostCategoryID;
    int mParentPostID;
    int mEditPostID;
    int serverResponseCode = 0;
	ProgressDialog dialog = null;
	FotoUploadTask mFotoUplTask;

	public UtilFotoUpload(Context context) {
		this.mContext = context;
	}

	/**
	 * A nonzero parentPostID makes the success path reopen that parent post as a comment; with 0
	 * the new post id is read from the reply instead.
	 */
	public void startUpload(ArrayList<ClsCreateAndUploadPostImage> images, String postContentText, int postCategoryID, int parentPostID, int editPostID)
	{
		this.mImages = images;
		this.mPostContentText = postContentText;
		this.mPostCategoryID = postCategoryID;
		this.mParentPostID = parentPostID;
		this.mEditPostID = editPostID;
		
		new FotoUploadTask().execute();
	}
	
  public class FotoUploadTask extends AsyncTask<Object, Integer, Void> {
    // HTTP Post
	public  String responseBody;
	public  String responseHeader;
	public ProgressDialog dialog;

	/**
	 * The same base URL yields both a host with its scheme stripped and a flag for whether it used
	 * https, so the client receives host, path and TLS choice separately.
	 */
	HttpMultipartClient httpMultipartClient = new HttpMultipartClient("https://uploads.example".replace("http://", "").replace("https://", ""), 
			  "/JaldezoPostUpload.aspx","https://uploads.example".toLowerCase().indexOf("https://") >= 0);


	/**
	 * Errors are logged rather than thrown, for example a call made before onPreExecute has
	 * created the dialog.
	 */
	public void setProgressTitle(String progressTitle){
		 try{
		   dialog.setMessage(progressTitle);
		   }
		  catch(Exception exc){
			 
			  Mint.logException(exc);
		  }
	}
	
	@Override
	protected void onPreExecute(){
		    
		    dialog = new ProgressDialog(mContext);
		     
		    dialog.setMessage("Lade hoch...");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);		
			dialog.setProgress(0);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
	}
	
    @Override
	protected Void doInBackground(Object... params)
    {	    
	 	int i = 0;
	 	
	
		try {
		// The inner catch handles a missing image file and the outer one any other IOException
		// from building or sending the request; either way the task still reaches
		// publishProgress(100).
		try {
			
				DB mDB = new DB(mContext);
				String [] loginCredentials = mDB.getLoginCredentials();
				
			 	String authString = "Basic "+Base64.encodeToString("UPLOAD_USER:UPLOAD_PASSWORD".getBytes(),
						  Base64.NO_WRAP);
					 
				httpMultipartClient.setRequestMethod("POST");
				httpMultipartClient.addHeader("Authorization", authString);

				// Per-user values from the local DB go in their own headers beside the Basic
				// authorization: element 0 as ucUser, element 1 as ucToken.
				httpMultipartClient.addHeader("ucUser",loginCredentials[0]);
				httpMultipartClient.addHeader("ucToken",loginCredentials[1]);
				
				 /* Einzelne Bilder nur bei neuen Posts (und wenn es sich bei dem Bild nicht schon um ein Uploaded Bild handelt) (dies kann man durch eine prüfung auf die MediaID bzw. der PostID feststellen
				  * bei neuen Posts werden der MediaID und PostID 0 zugewiesen. Bei bereits hochgeladenen Posts werden der MediaID und PostID 
				  * die entpsrechenden Werte zugewiesen.
				  */
				 for(i = 0; i < mImages.size(); i++)
				 {
					 // Only images with both ids 0 are attached, so photos already on the server
					 // are skipped when a post is edited. Part names follow the loop index, so the
					 // third image becomes filename2.jpg even if earlier ones were skipped.
					 if(mImages.get(i).mediaID == 0 && mImages.get(i).postID == 0)
					 {
						 
						 // The file length, a long, is cast to int for the part size.
						 httpMultipartClient.addFile("filename" + i + ".jpg", new FileInputStream(mImages.get(i).uri.getPath().toString()), (int) (new File(mImages.get(i).uri.getPath())).length());
					 }				 
				 }

				 //Alle Werte vom Post
				httpMultipartClient.addField("postCategoryID", mPostCategoryID + "");
				httpMultipartClient.addField("postContentText", mPostContentText);
				httpMultipartClient.addField("parentPostID", mParentPostID + ""); 
				httpMultipartClient.addField("editPostID", mEditPostID + "");
			    httpMultipartClient.send(this);

			} catch (FileNotFoundException e) {
			    // Error: File not found
				e.printStackTrace();		
			    Mint.logException(e);
			}
 
		}
		catch (IOException ioe) {
		    // Error: IOException
			ioe.printStackTrace();
		    Mint.logException(ioe);
		}
	    
    	// Progress jumps straight to 100 once the request is over, whether it succeeded or failed.
    	publishProgress(100);
        return null;
    }

	@Override
	protected void onProgressUpdate(Integer... progress) {		
			dialog.setProgress(progress[0]);
	}
	
	
	@Override
	protected void onPostExecute(Void params){
		try{
			
			dialog.dismiss();
			Log.e("XXX", httpMultipartClient.getResponseBody());
			
			// A reply starting with "success" counts as success; any other reply shows the
			// upload_error text followed by the body.
			if(httpMultipartClient.getResponseBody().startsWith("success"))
			{	
				 for(int i = 0; i < mImages.size(); i++)
				  {
					  // Uses the same filter as the upload loop, so only files just sent are
					  // deleted, and each deletion is followed by a media scan broadcast for its
					  // Uri.
					  if(mImages.get(i).mediaID == 0 && mImages.get(i).postID == 0)
					  {
						  //Löschen
						  File file = new File(mImages.get(i).uri.getPath());
						  file.delete();
						  //Galerie aktualisieren
						  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						  mediaScanIntent.setData(mImages.get(i).uri);
						  mContext.sendBroadcast(mediaScanIntent);	
					  }				 
				  }		 
				
				if (mParentPostID != 0)
				{
					// CLEAR_TOP brings back an existing ActPost in the task stack instead of
					// stacking another on top.
					mContext.startActivity(new Intent(mContext, ActPost.class).putExtra("_postId", mParentPostID).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					Toast.makeText(mContext, "Dein Kommentar wurde erfolgreich gespeichert", Toast.LENGTH_LONG).show();
				}
				else
				{
					try{
					// The new id starts after the seven letters of "success" plus one more
					// character, so a body of "success:42" yields 42. A parse failure lands in the
					// catch and shows the error toast.
					Integer newPostID = Integer.parseInt(httpMultipartClient.getResponseBody().substring(8));
					mContext.startActivity(new Intent(mContext, ActPost.class).putExtra("_postId", newPostID).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					Toast.makeText(mContext, "Dein Post wurde erfolgreich gespeichert", Toast.LENGTH_LONG).show();
					}
					catch(Exception ex)
					{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.upload_error) + httpMultipartClient.getResponseBody(), Toast.LENGTH_LONG).show();
						ex.printStackTrace();
						Mint.logException(ex);
					}	
				}				
				
			}
			else
			{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.upload_error) + httpMultipartClient.getResponseBody(), Toast.LENGTH_LONG).show();
			}		
		}
		catch(Exception ex){
			ex.printStackTrace();
			Mint.logException(ex);
		}
	}
    
	/**
	 * Strips <, > and double quotes; null becomes an empty string.
	 */
	private String characterFilter(String stringToFilter)
	{
	  if (stringToFilter != null) {
	     return stringToFilter.replace("<", "").replace(">", "").replace("\"", "");
	   } else {
	     return "";
	   }
	}
  }
}
