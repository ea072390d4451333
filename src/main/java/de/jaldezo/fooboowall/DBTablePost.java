/*
 * Defines the SQLite schema for the post table: public column-name constants for other code to
 * build queries with, and one CREATE TABLE statement assembled from them. onCreate runs that
 * statement once. onUpgrade leaves an existing table unchanged.
 */
package de.jaldezo.fooboowall;

import android.database.sqlite.SQLiteDatabase;

public class DBTablePost {

	public static final String TABLENAME = "post";

	/**
	 * "_id" is the row-identifier column name that Android's cursor adapters expect.
	 */
	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_CREATIONDATETIME = "creationdatetime";
	public static final String COLUMN_MODIFICATIONDATETIME = "modificationdatetime";
	public static final String COLUMN_DBINSERTDATE = "dbinsertdate";
	public static final String COLUMN_CONTENTTEXT = "contenttext";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_POSTCATEGORY_ID = "postcategory_id";
	public static final String COLUMN_LOCATION_LONG = "locationlong";
	public static final String COLUMN_LOCATION_LAT = "locationlat";
	public static final String COLUMN_LIKESCOUNT = "likescount";
	public static final String COLUMN_COMMENTCHILDPOSTSCOUNT = "commentchildpostscount";
	public static final String COLUMN_IMAGECHILDPOSTSCOUNT = "imagechildpostscount";
	public static final String COLUMN_PARENTPOST_ID = "parentpost_id";
	public static final String COLUMN_POSTTYPE_ID = "posttype_id";
	public static final String COLUMN_MEDIA_ID = "media_id";
	public static final String COLUMN_FIRSTIMAGEOFPOST = "firstimageofpost";
	public static final String COLUMN_IMAGEWIDTH = "imagewidth";
	public static final String COLUMN_IMAGEHEIGHT = "imageheight";
	public static final String COLUMN_RECIPE_ID = "recipe_id";
	public static final String COLUMN_RECIPENAME = "recipename";
	public static final String COLUMN_NICK = "nick";
	public static final String COLUMN_FIRSTIMAGEOFPOSTWIDTH = "firstimageofpostwidth";
	public static final String COLUMN_FIRSTIMAGEOFPOSTHEIGHT = "firstimageofposheight";

	/**
	 * Each column fragment ends with ", " except the last one, nick, which is followed directly by
	 * ");". A column appended after nick needs a comma added to nick's fragment, or the SQL fails.
	 * Inserts that omit any not-null column (contenttext, creationdatetime, user_id, recipename,
	 * dbinsertdate, both child-post counts, firstimageofpost) are rejected. As an "integer primary
	 * key", _id is SQLite's rowid alias and gets a value automatically when none is given.
	 */
	private static final String DATABASE_CREATE = 
		 "create table " + TABLENAME 
		 + "(" + COLUMN_ID 
		 + " integer primary key, "
		 + COLUMN_CONTENTTEXT
		 + " text not null, "  // post content as text
		 + COLUMN_CREATIONDATETIME
		 + " datetime not null, "         //   date creation
		 + COLUMN_MODIFICATIONDATETIME
		 + " datetime, "         //   date modification
		 + COLUMN_USER_ID		 
		 + " integer not null, "		 // userID as int
		 + COLUMN_POSTCATEGORY_ID		 
		 + " integer, "
		 + COLUMN_LOCATION_LONG		 
		 + " real, "	 
		 + COLUMN_LOCATION_LAT
		 + " real, " // gps position
		 + COLUMN_LIKESCOUNT
		 + " integer, "
		 + COLUMN_PARENTPOST_ID	
		 + " integer, "       //  PostID of parent/wall post
		 + COLUMN_POSTTYPE_ID
  		 + " integer, "
		 + COLUMN_MEDIA_ID		 
		 + " integer, "
		 + COLUMN_IMAGEWIDTH		 
		 + " integer, "
		 + COLUMN_IMAGEHEIGHT		 
		 + " integer, "		 
		 + COLUMN_RECIPE_ID		 
		 + " integer, " 
		 + COLUMN_RECIPENAME		 
		 + " text not null, "		 
		 + COLUMN_DBINSERTDATE
		 + " datetime not null, " 
		 + COLUMN_COMMENTCHILDPOSTSCOUNT
		 + " integer not null, " 
		 + COLUMN_IMAGECHILDPOSTSCOUNT
		 + " integer not null, "
		 + COLUMN_FIRSTIMAGEOFPOST
		 + " integer not null, "
		 + COLUMN_FIRSTIMAGEOFPOSTWIDTH
		 + " integer, "
		 + COLUMN_FIRSTIMAGEOFPOSTHEIGHT
		 + " integer, "
		 
		 + COLUMN_NICK
		 + " text "
		
		 + ");";

	/**
	 * The statement has no "if not exists", so calling this on a database that already has the
	 * table throws an SQLException.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Database upgrade not needed now	
	}
	
}
