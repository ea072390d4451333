/*
 * Wraps the app's SQLite database, opened through the shared DBHelperJaldeZo, with read and write
 * calls for three tables: post, post_image and user_info. Posts are upserted by a select on _id
 * followed by insertPost or updatePost, and are read back by parsing every column's text into the
 * numeric fields of ClsPost. Images are stored as JPEG blobs under a media id and a size id that
 * are both cut out of the image URL, so loadImageByURL and saveImageByURL must derive their keys
 * the same way. User data lives in user_info, which insertUserData empties before adding one row.
 * The synchronized methods take turns on the mCursor and mCursor2 fields.
 */
package de.jaldezo.fooboowall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.splunk.mint.Mint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DB {

	private DBHelperJaldeZo dbHelper;
	/**
	 * Writable handle that every query and write in this class goes through; it is opened once in
	 * the constructor.
	 */
	private SQLiteDatabase database;
	/**
	 * Shared by the methods that read through them, which are synchronized: screens use one DB
	 * from their UI thread and their background tasks at the same time.
	 */
	private Cursor mCursor;
	/**
	 * Holds the second-level query in deletePostAndAllChildPosts while mCursor is still walking
	 * the first level.
	 */
	private Cursor mCursor2;
	private Context mContext;
    private static final long MAX_DB_SIZE= 10L;
	
	/**
	 * Column separator for printDBToLog; mNLStr ends each row, and newlines inside values are
	 * replaced with "|" so that every row stays on one log line.
	 */
	private String mSepStr = "\t";
	private String mNLStr = "\n";
	private String mSepTabStr = "\tnl\t";

	/**
	 * getInstance returns the process-wide helper, and getWritableDatabase opens or creates the
	 * database file, running the helper's onCreate or onUpgrade when needed, so the first DB built
	 * in a process may do that disk work on the calling thread.
	 */
	public DB(Context context) {
		dbHelper = DBHelperJaldeZo.getInstance(context);
		database = dbHelper.getWritableDatabase();
		mContext = context;
	}
	
	/**
	 * Reads the byte length of the file at the open database's path; File.length returns 0 if no
	 * file is found there.
	 */
	public long getSize(){
		File file=new File(database.getPath());
		long dbfileSize = file.length();
		return dbfileSize;
	}

    /**
     * writes a post to DB if it not exists, updates the post if it exists
     * @param _cls_post
     */
    public synchronized void insertOrUpdatePost(ClsPost _cls_post){
        // The try/finally closes mCursor on the exception path as well; on the normal path it is
        // already closed in both branches before the write starts.
        try {
            // For postId 42 the bound argument is the string "42"; only the existence of a row
            // matters here, not its content.
            mCursor = database.rawQuery(
                    "SELECT _id FROM post WHERE _id = ?"
                    , new String[]{"" + _cls_post.postId});
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.close();
                updatePost(_cls_post);
            } else {
                mCursor.close();
                insertPost(_cls_post);
            }
        }finally {
            if(mCursor !=null)mCursor.close();
        }
    }


	/**
	 * load post from DB by postid.
	 * @param _id post id
	 * @return post object. If post was not found, its fields keep their default values
	 */
	public synchronized ClsPost loadPost(int _id) {
		// Every column is read as text and parsed, so a NULL in any numeric column makes parseInt
		// or parseDouble throw instead of returning a post.
		ClsPost post = new ClsPost();
		try {
			// The first argument, true, asks for DISTINCT, and the null column list selects every
			// column.
			mCursor = database.query(true, "post", null, "_id=?",
					new String[] { "" + _id }, null, null, null, null);
	
			if ((mCursor != null) && (mCursor.getCount() > 0)) {
				mCursor.moveToFirst();
				post.postId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("_id")));
				post.postContent = mCursor.getString(mCursor.getColumnIndex("contenttext"));
				post.creationDate = mCursor.getString(mCursor.getColumnIndex("creationdatetime"));
				post.modificationDate = mCursor.getString(mCursor.getColumnIndex("modificationdatetime"));
				post.userId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("user_id")));
				post.postCategoryId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("postcategory_id")));
				post.locationLong = Double.parseDouble(mCursor.getString(mCursor.getColumnIndex("locationlong")));
				post.locationLat = Double.parseDouble(mCursor.getString(mCursor.getColumnIndex("locationlat")));
				post.likesCount = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("likescount")));
				post.parentPostId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("parentpost_id")));
				post.postTypeId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("posttype_id")));
				post.mediaId = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("media_id")));
				post.imageWidth = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("imagewidth")));
				post.imageHeight = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("imageheight")));
				post.recipeId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("recipe_id")));
				post.recipeName = mCursor.getString(mCursor.getColumnIndex("recipename"));
				post.commentChildPostsCount = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("commentchildpostscount")));
				post.imageChildPostsCount = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("imagechildpostscount")));
				post.firstImageOfPost = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("firstimageofpost")));
				post.firstImageOfPostWidth = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("firstimageofpostwidth")));
				// The column really is named firstimageofposheight, matching the name used in
				// insertPost and updatePost, so it must keep this spelling in all three places.
				post.firstImageOfPostHeight = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("firstimageofposheight")));
				post.nick = mCursor.getString(mCursor.getColumnIndex("nick"));
			}
			mCursor.close();
		}finally {
            if(mCursor !=null)mCursor.close();
        }
		return post;
	}

	/**
	 * load posts by parent id and post type id
	 * @param _parentPost_id parent post id
	 * @param _postType_id post type id
	 * @return arraylist with posts
	 */
	public synchronized ArrayList<ClsPost> loadPosts(int _parentPost_id, int _postType_id) {
		// A zero argument means no filter on that column; for example (12, 0) builds "SELECT *
		// FROM post WHERE parentpost_id=12 ORDER BY creationdatetime DESC", and (0, 0) selects
		// every post.
		ArrayList<ClsPost> posts = new ArrayList<ClsPost>(0);
        try {
            String sqlString = "SELECT * FROM post";
            if (_parentPost_id != 0 || _postType_id != 0)
                sqlString += " WHERE ";

            if (_parentPost_id != 0)
                sqlString += "parentpost_id=" + _parentPost_id;

            if (_parentPost_id != 0 && _postType_id != 0)
                sqlString += " AND ";

            if (_postType_id != 0)
                sqlString += "posttype_id=" + _postType_id;

            // The sort runs on whatever text is stored in creationdatetime, in descending order.
            sqlString += " ORDER BY creationdatetime DESC";
            mCursor = database.rawQuery(sqlString, null);
            if ((mCursor != null) && mCursor.getCount() > 0) {
                mCursor.moveToFirst();

                // The list is presized to the row count, and rows are added in cursor order, which
                // keeps the sort.
                posts = new ArrayList<ClsPost>(mCursor.getCount());
                while (mCursor.isAfterLast() == false) {
                    //Post
                    ClsPost post = new ClsPost();
                    post.postId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("_id")));
                    post.postContent = mCursor.getString(mCursor.getColumnIndex("contenttext"));
                    post.creationDate = mCursor.getString(mCursor.getColumnIndex("creationdatetime"));
                    post.modificationDate = mCursor.getString(mCursor.getColumnIndex("modificationdatetime"));
                    post.userId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("user_id")));
                    post.postCategoryId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("postcategory_id")));
                    post.locationLong = Double.parseDouble(mCursor.getString(mCursor.getColumnIndex("locationlong")));
                    post.locationLat = Double.parseDouble(mCursor.getString(mCursor.getColumnIndex("locationlat")));
                    post.likesCount = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("likescount")));
                    post.parentPostId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("parentpost_id")));
                    post.postTypeId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("posttype_id")));
                    post.mediaId = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("media_id")));
                    post.imageWidth = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("imagewidth")));
                    post.imageHeight = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("imageheight")));
                    post.recipeId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("recipe_id")));
                    post.recipeName = mCursor.getString(mCursor.getColumnIndex("recipename"));
                    post.commentChildPostsCount = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("commentchildpostscount")));
                    post.imageChildPostsCount = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("imagechildpostscount")));
                    post.firstImageOfPost = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("firstimageofpost")));
                    post.firstImageOfPostWidth = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("firstimageofpostwidth")));
                    post.firstImageOfPostHeight = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("firstimageofposheight")));
                    post.nick = mCursor.getString(mCursor.getColumnIndex("nick"));

                    posts.add(post);

                    mCursor.moveToNext();
                }
                mCursor.close();
            } else {
                mCursor.close();
                // With no matching rows the caller gets an empty list, never null.
                posts = new ArrayList<ClsPost>(0);
            }
        }finally {
            if(mCursor !=null)mCursor.close();
        }
		return posts;
	}

	/**
	 * Stores the caller's postId as _id and stamps dbinsertdate with the current local time;
	 * insertOrUpdatePost calls this when no row with that _id is present.
	 */
	public void insertPost(ClsPost _post){
		ContentValues values = new ContentValues();
		values.put("_id", _post.postId);
		values.put("contenttext", _post.postContent);
		values.put("creationdatetime", _post.creationDate);
		values.put("modificationdatetime", _post.modificationDate);
		values.put("user_id", _post.userId);
		values.put("postcategory_id", _post.postCategoryId);
		values.put("locationlong", _post.locationLong);
		values.put("locationlat", _post.locationLat);
		values.put("likescount", _post.likesCount);
		values.put("parentpost_id", _post.parentPostId);
		values.put("posttype_id", _post.postTypeId);
		values.put("media_id", _post.mediaId);
		values.put("imagewidth", _post.imageWidth);
		values.put("imageheight", _post.imageHeight);
		values.put("recipe_id", _post.recipeId);
		values.put("recipename", _post.recipeName);
		values.put("dbinsertdate", getDateTime());
		values.put("commentchildpostscount", _post.commentChildPostsCount);
		values.put("imagechildpostscount", _post.imageChildPostsCount);
		values.put("firstimageofpost", _post.firstImageOfPost);
		values.put("firstimageofpostwidth", _post.firstImageOfPostWidth);
		values.put("firstimageofposheight", _post.firstImageOfPostHeight);
		values.put("nick", _post.nick);

		database.insert("post", null, values);
	}
	
	/**
	 * Writes the same columns as insertPost except _id and dbinsertdate, so an updated row keeps
	 * the insert time of its first save.
	 */
	public void updatePost(ClsPost _post){
		ContentValues values = new ContentValues();
		values.put("contenttext", _post.postContent);
		values.put("creationdatetime", _post.creationDate);
		values.put("modificationdatetime", _post.modificationDate);
		values.put("user_id", _post.userId);
		values.put("postcategory_id", _post.postCategoryId);
		values.put("locationlong", _post.locationLong);
		values.put("locationlat", _post.locationLat);
		values.put("likescount", _post.likesCount);
		values.put("parentpost_id", _post.parentPostId);
		values.put("posttype_id", _post.postTypeId);
		values.put("media_id", _post.mediaId);
		values.put("imagewidth", _post.imageWidth);
		values.put("imageheight", _post.imageHeight);
		values.put("recipe_id", _post.recipeId);
		values.put("recipename", _post.recipeName);
		values.put("commentchildpostscount", _post.commentChildPostsCount);
		values.put("imagechildpostscount", _post.imageChildPostsCount);
		values.put("firstimageofpost", _post.firstImageOfPost);
		values.put("firstimageofpostwidth", _post.firstImageOfPostWidth);
		values.put("firstimageofposheight", _post.firstImageOfPostHeight);
		values.put("nick", _post.nick);
		database.update("post", values, "_id = ?",
			    new String[] { ""+_post.postId });		
	}


	/**
	 * deletes a post, its child posts and their child posts from db.
	 * @param _postID
	 */
	public synchronized void deletePostAndAllChildPosts(int _postID){	
		//delete all child posts that have _postID as parentpost	
		try {
		// Covers two levels below the root. For example, with post 1 having child 2 and grandchild
		// 3, the outer cursor finds 2, the inner query finds 3 and deletes it, then 2 is deleted,
		// and finally 1; rows one level deeper than 3 are not visited.
		mCursor = database.rawQuery("SELECT _id FROM post WHERE parentpost_id = ?"	, new String[] { ""+_postID });
		if (mCursor != null && mCursor.moveToFirst()) {
			if(mCursor.getCount()>0){
			while (mCursor.isAfterLast() == false) {
				mCursor2 = database.rawQuery("SELECT _id FROM post WHERE parentpost_id = ?"	, new String[] { ""+mCursor.getInt(0) });
				if (mCursor2 != null && mCursor2.moveToFirst()) {
					if(mCursor2.getCount()>0){
						while (mCursor2.isAfterLast() == false) {
							deletePost(mCursor2.getInt(0));
							mCursor2.moveToNext();
						}
					}
				}			
				// Closed on each pass because the next outer row assigns a new query to the same
				// field.
				if (mCursor2 != null) mCursor2.close();
				deletePost(mCursor.getInt(0));
				mCursor.moveToNext();
			}
			mCursor.close();
			}		
		}	
		// The root row is deleted last, and it is deleted even when it has no children.
		deletePost(_postID);
		}catch (Exception ex){
			ex.printStackTrace();
            Mint.logException(ex);
		}finally {
            if(mCursor !=null)mCursor.close();
            if(mCursor2 !=null)mCursor2.close();
        }
	}


	/**
	 * Deletes a post from db
	 * @param _postID
	 */
	public void deletePost(int _postID){
		// Removes only the row with this _id; child posts and post_image rows are left alone.
		database.delete("post", "_id=?", new String[] { "" + _postID });
	}
	
	
	/**
	 * load images from db. If image does not exist in db, bitmap==null
	 * @param URL
	 * @param scaleFactor sample size used for decoding
	 * @return bitmap with image
	 */
	public synchronized Bitmap loadImageByURL(String URL, int scaleFactor) {
        // The two keys come from the same URL parsing that saveImageByURL uses, so an image can
        // only be found under the URL shape it was saved with.
        Bitmap bitmap=null;
        try {
            String mediaID = getImageIdFromUrl(URL);
            String imagesizes_id = getImageSizesIdFromUrl(URL);

            mCursor = database.query(true, "post_image", null, "media_id=? and imagesizes_id=?",
                    new String[] { mediaID, imagesizes_id }, null,
                    null, null, null);

            if ((mCursor != null) && (mCursor.getCount() > 0)) {
                mCursor.moveToFirst();
                byte[] blob = mCursor.getBlob(mCursor.getColumnIndex("image"));
                // A matching row with a NULL image column yields null, the same result as no row.
                if (blob == null) {
                    mCursor.close();
                    return null;
                }
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;

                BitmapFactory.decodeByteArray(blob, 0, blob.length, o);
                mCursor.close();

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                // A sample size of 4 decodes a 1024x768 JPEG to about 256x192; Android treats
                // values below 1 as 1.
                o2.inSampleSize = scaleFactor;
                bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length,
                        o2);
            }else{
                mCursor.close();
            }
        }finally {
            if(mCursor !=null)mCursor.close();
        }
		return bitmap;
	}
	

	
	/**
	 * Saves image to Database
	 * @param bitmap
	 * @param URL
	 * @return empty string
	 */
	public synchronized String saveImageByURL(Bitmap bitmap, String URL) {

		// The bitmap is re-encoded as JPEG at quality 100, so the stored bytes are this encoding,
		// not the originally downloaded file.
		String mediaID =  getImageIdFromUrl(URL);
		String imagesizes_id = getImageSizesIdFromUrl(URL);



		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
		byte[] bitmapdata = blob.toByteArray();

        String sw_query ="Select media_id from post_image WHERE media_id=? AND imagesizes_id=?";
        mCursor = database.rawQuery(sw_query, new String[] { mediaID, imagesizes_id });
		// An existing row gets only its image replaced; media_id, imagesizes_id and dbinsertdate
		// keep their values.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.close();
            // record exists. Update
            ContentValues values = new ContentValues();
			values.put("image", bitmapdata);
			database.update("post_image", values, "media_id = ? AND imagesizes_id = ? ",
					new String[] { mediaID , imagesizes_id});
		} else {
			mCursor.close();
			// record does not exist. Insert.
			ContentValues values = new ContentValues();
			values.put("media_id", mediaID);
			values.put("image", bitmapdata);
			values.put("imagesizes_id", imagesizes_id);
			values.put("dbinsertdate", getDateTime());
			database.insert("post_image", null, values);
		}
        // The result is the empty string on every path that returns.
        return "";
	}

    /**
     * gets image id from given URL by removing the file name, the size path parts and the image host
     * @param URL image URL
     * @return image id
     */
    public String getImageIdFromUrl(String URL) {
        // Every occurrence is removed, in this order, anywhere in the URL; for example
        // "X/6/55/i.jpg" becomes "X/6/55" and then "X55" before the host prefix is stripped.
        String mediaID = URL.replace("/i.jpg", "").replace("/1/", "").replace("/2/", "").replace("/3/", "").replace("/4/", "").replace("/5/", "").replace("/6/", "");
        // Removes IMAGE_HOST with its last character cut off, wherever it occurs in the string.
        mediaID = mediaID.replace(UtilWS.IMAGE_HOST.substring(0, UtilWS.IMAGE_HOST.length()-1), "");        
        return mediaID;
    }

    /**
     * gets image sizes id from given URL
     * @param URL image URL
     * @return "6" if the URL contains /6/, otherwise "4"
     */
    public  String getImageSizesIdFromUrl(String URL) {
        // URLs containing /1/, /2/, /3/ or /5/ also map to "4", so once getImageIdFromUrl has
        // reduced them to the same media id, they share one post_image row with size 4.
        String imagesizes_id = "4";
        if (URL.indexOf("/6/") >= 0) imagesizes_id = "6";
        return imagesizes_id;
    }
	

	/**
	 * Deleting every row before the insert leaves user_info with one row. active_subscription is
	 * stored as given, and loadUserData treats "1" as true and "0" as false.
	 */
	public void insertUserData(String _userid, String _login_token, String _nick, String _gender, String _email, String _image, String _active_subscription) {
		ContentValues values = new ContentValues();
		values.put("userid", _userid);
		values.put("login_token", _login_token);
		values.put("nick", _nick);
		values.put("gender", _gender);
		values.put("email", _email);
		values.put("image", _image);
		values.put("active_subscription", _active_subscription);
		// The delete runs before the insert, so any earlier login data is replaced, not kept
		// beside the new row.
		database.delete("user_info", null, null);
		database.insert("user_info", null, values);
	}
	
	/**
	 * Uses a local Cursor that shadows the field, so this method does not touch the shared
	 * mCursor. Only the first row is read; with an empty table it returns a ClsUserInfo with
	 * default fields.
	 */
	public ClsUserInfo loadUserData() {
		ClsUserInfo userInfo = new ClsUserInfo();
		Cursor mCursor = null;
        try {
            mCursor = database.query("user_info", null, null, null,
                    null, null, null, null);
            if ((mCursor != null) && (mCursor.getCount() > 0)) {
                mCursor.moveToFirst();
                userInfo.userID = mCursor.getString(mCursor.getColumnIndex("userid"));
                userInfo.token = mCursor.getString(mCursor.getColumnIndex("login_token"));
                userInfo.nick = mCursor.getString(mCursor.getColumnIndex("nick"));
                userInfo.gender = mCursor.getString(mCursor.getColumnIndex("gender"));
                userInfo.email = mCursor.getString(mCursor.getColumnIndex("email"));
                userInfo.image = mCursor.getString(mCursor.getColumnIndex("image"));
                userInfo.activeSubscription = mCursor.getInt(mCursor.getColumnIndex("active_subscription")) > 0;
            }
            mCursor.close();
        }finally {
            if(mCursor !=null)mCursor.close();
        }
		return userInfo;
	}
	
	/**
	 * get userid and token
	 * @return String array {userid, token}
	 */
	public String[] getLoginCredentials() {
		// With no row the result is {"", ""}; after logoutUser the stored values come back as "0"
		// and "".
		String[] credentials = {"",""};
		Cursor mCursor = null;
        try {
            mCursor = database.query("user_info", null, null, null,
                    null, null, null, null);

            if ((mCursor != null) && (mCursor.getCount() > 0)) {
                mCursor.moveToFirst();
                credentials[0] = mCursor.getString(mCursor.getColumnIndex("userid"));
                credentials[1] = mCursor.getString(mCursor.getColumnIndex("login_token"));
            }
            mCursor.close();
        }finally {
            if(mCursor !=null)mCursor.close();
        }
		return credentials;
	}
	
	/**
	 * sets user data in db but leaves active_subscription unchanged
	 */
	public void logoutUser(){
		// The update has no where clause, so every row in user_info is changed; with an empty
		// table it changes nothing.
		ContentValues values = new ContentValues();
		values.put("userid", 0);
		values.put("login_token", "");
		values.put("nick", "");
		values.put("gender", "");
		values.put("email", "");
		values.put("image", "");
		database.update("user_info", values, null
				, null);	
	}
	
	/**
	 * function to create date/time string from system date/time
	 * @return date/time in format yyyy-MM-dd HH:mm:ss
	 */
	private String getDateTime() {
		// Produces local time in the default locale, such as "2020-03-05 14:07:09" in this
		// pattern; it is used to stamp dbinsertdate.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	private String getDateTime(int secondsToAdd){
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		date.setTime(date.getTime() + secondsToAdd * 1000L);
		return dateFormat.format(date);		
	}
	
	/**
	 * returns seconds from a db date until now
	 * @param _dbDateTime
	 * @return seconds from a db date until now
	 */
	private long getTimeDiffFromNow(String _dbDateTime){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date nowDate = new Date();
		Date dbDate = null;
		long diff=0L;
		try {
			dbDate = dateFormat.parse(_dbDateTime);
			diff = (nowDate.getTime() - dbDate.getTime()) / 1000L;
		} catch (ParseException e) {
            Mint.logException(e);
		}
		return diff;
	}
	

	/**
	 * Writes the three tables to the error log, with one Log.e call per row and the column header
	 * joined to the first row's entry.
	 */
	public synchronized void printDBToLog(){
		String sqlstring="";
		String loginfostr= "";
		int i=0;
		//loop tables
		String[] tables={"user_info", "post", "post_image"};
		for(int t=0; t<tables.length; t++){
			sqlstring = "SELECT * FROM " + tables[t];
			loginfostr += "\n\n-------- "+tables[t]+" --------\n\n";
			mCursor = database.rawQuery(sqlstring,null);
			if (mCursor != null && mCursor.moveToFirst()) {
				if(mCursor.getCount()>0){
					i=0;
					while (mCursor.isAfterLast() == false) {
						i++;				
						if(i==1){
							//Header
							for(int n=0; n< mCursor.getColumnCount(); n++){
								loginfostr += mCursor.getColumnName(n)+mSepStr;
							}				
							loginfostr += mNLStr;
						}
						
						for(int n=0; n< mCursor.getColumnCount(); n++){
							// the login token is masked so it never ends up in the log
							if ("login_token".equals(mCursor.getColumnName(n))) {
								loginfostr += "***" + mSepStr;
								continue;
							}
							// A NULL value makes getString return null and replace throw, and a
							// blob column such as image makes getString throw, so such cells show
							// as "---" and each is reported to Mint.
							try{
								loginfostr += mCursor.getString(n).replace(mNLStr, "|") + mSepStr;
							}
							catch (Exception ex){
								loginfostr += "---"+mSepStr;
                                Mint.logException(ex);
							}
						}
						loginfostr += mNLStr;	
						Log.e("DB", loginfostr);
						// Cleared so the next row's log entry does not repeat this one.
						loginfostr="";
						mCursor.moveToNext();
					}
					mCursor.close();
				}
				else{
					mCursor.close();
				}			
			} else {
				// Runs for an empty table as well, because moveToFirst fails when there are no
				// rows.
				mCursor.close();
			}		
			
		}		
	}
	
}
