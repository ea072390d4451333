/*
 * Uploads one profile picture as a multipart POST on an AsyncTask, with a single file and no post
 * fields. startUpload stores the image Uri and starts FotoUploadTask, which shows a blocking
 * progress dialog and sends the file with Basic authorization and the local user's credentials. On
 * a reply starting with "success" it deletes the local file, broadcasts a media scan and opens
 * ActUserWall.
 */
package de.jaldezo.fooboowall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UtilProfilePictureUpload {

    private Context mContext;
	String mPostContentText;
    int mPostCategoryID;
    int mParentPostID;
    int mEditPostID;
    int serverResponseCode = 0;
	ProgressDialog dialog = null;
	FotoUploadTask mFotoUplTask;
	Uri mImageUri;

	public UtilProfilePictureUpload(Context context) {
		this.mContext = context;
	}

	public void startUpload(Uri imageUri)
	{
		this.mImageUri = imageUri;
		
		new FotoUploadTask().execute();
	}
	
  public class FotoUploadTask extends AsyncTask<Object, Integer, Void> {
    // HTTP Post
	public  String responseBody;
	public  String responseHeader;
	public ProgressDialog dialog;

	/**
	 * The host has its scheme stripped and the https flag comes from the same URL, so the client
	 * receives host, path and TLS choice separately.
	 */
	HttpMultipartClient httpMultipartClient = new HttpMultipartClient("https://uploads.example".replace("http://", "").replace("https://", ""), 
			  "/ProfilePictureUpload.aspx","https://uploads.example".toLowerCase().indexOf("https://") >= 0);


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
		// The inner catch handles a missing image file and the outer one any other IOException;
		// both fall through to publishProgress(100).
		try {
		try {
				DB mDB = new DB(mContext);
				String [] loginCredentials = mDB.getLoginCredentials();
				
			 	String authString = "Basic "+Base64.encodeToString("UPLOAD_USER:UPLOAD_PASSWORD".getBytes(),
						  Base64.NO_WRAP);
					 
				httpMultipartClient.setRequestMethod("POST");
				httpMultipartClient.addHeader("Authorization", authString);

				httpMultipartClient.addHeader("ucUser",loginCredentials[0]);
				httpMultipartClient.addHeader("ucToken",loginCredentials[1]);
				
				 // The part is always named filename1.jpg, and its size is the file length cast to
				 // int.
				 httpMultipartClient.addFile("filename" + 1 + ".jpg", new FileInputStream(mImageUri.getPath().toString()), (int) (new File(mImageUri.getPath())).length());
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
			
			// Any reply not starting with "success" shows upload_error followed by the server's
			// body.
			if(httpMultipartClient.getResponseBody().startsWith("success"))
			{	
					  //Löschen
					  File file = new File(mImageUri.getPath());
					  // The local file is deleted first, and the scan broadcast for its Uri
					  // follows.
					  file.delete();
					  //Galerie aktualisieren
					  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					  mediaScanIntent.setData(mImageUri);
					  mContext.sendBroadcast(mediaScanIntent);	

					  // CLEAR_TOP returns to an existing ActUserWall instance instead of pushing
					  // another on top.
					  mContext.startActivity(new Intent(mContext, ActUserWall.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					  Toast.makeText(mContext, "Dein Profilbild wurde erfolgreich hochgeladen", Toast.LENGTH_LONG).show();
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
	 * Removes <, > and double quotes, and maps null to an empty string.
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
