/*
 * Creates the user_info table and seeds it with a single placeholder row, so after onCreate the
 * table is never empty. Column constants are public for query code. The placeholder uses id 0 and
 * empty strings, which satisfy every not-null constraint without real user data. onUpgrade leaves
 * the table unchanged.
 */
package de.jaldezo.fooboowall;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class DBTableUserInfo {

	public static final String TABLENAME = "user_info";
	public static final String COLUMN_ID = "userid";
	public static final String COLUMN_TOKEN = "login_token";
	public static final String COLUMN_NICK = "nick";
	public static final String COLUMN_GENDER = "gender";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_ACTIVE_SUBSCRIPTION = "active_subscription";

	private static final String DATABASE_CREATE = "create table " + TABLENAME
			+ "(" + COLUMN_ID + " integer primary key, " + COLUMN_TOKEN
			+ " text not null, " + COLUMN_NICK + " text not null," + COLUMN_GENDER
			+ " text not null," + COLUMN_EMAIL + " text," + COLUMN_IMAGE
			+ " text," + COLUMN_ACTIVE_SUBSCRIPTION
			+ " boolean not null);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
				
		//Add a dummy row to the user_info table
		ContentValues values = new ContentValues();			
		// Id 0 is fixed, so running this insert a second time would collide with the primary key.
		values.put(COLUMN_ID, 0);
		values.put(COLUMN_TOKEN, "");
		values.put(COLUMN_NICK, "");
		values.put(COLUMN_GENDER, "");
		values.put(COLUMN_EMAIL, "");
		values.put(COLUMN_IMAGE, "");
		// SQLite has no real boolean type, so false is stored as the integer 0.
		values.put(COLUMN_ACTIVE_SUBSCRIPTION, false);
			
		// The insert returns -1 instead of throwing if it fails, and that result is not checked
		// here.
		database.insert(DBTableUserInfo.TABLENAME, null, values);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {

		// Database upgrade not needed now	
	}

}
