/*
 * Defines the post_image table, which holds image blobs keyed by a media_id column that shares its
 * name with the post table's media id column. onCreate builds the table, and onUpgrade does
 * nothing.
 */
package de.jaldezo.fooboowall;

import android.database.sqlite.SQLiteDatabase;

public class DBTablePostImage {
	
	public static final String TABLENAME = "post_image";
	/**
	 * This column is not a primary key or unique, so several rows may carry the same media_id.
	 */
	public static final String COLUMN_ID = "media_id";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_IMAGE_SIZES_ID = "imagesizes_id";
	public static final String COLUMN_DBINSERTDATE = "dbinsertdate";
	
	
	
	/**
	 * Only dbinsertdate is required, so a row may have a null image or size id.
	 */
	private static final String DATABASE_CREATE = 
			"create table "
			+ TABLENAME 
			+ "(" + COLUMN_ID
			+ " integer, "
			+ COLUMN_IMAGE
			+ " blob,"			
			+ COLUMN_IMAGE_SIZES_ID
			+ " integer,"		
			+ COLUMN_DBINSERTDATE
			+ " datetime not null"			
			+");";


	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);		
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {

		// Database upgrade not needed now	
	}
	
}
