package de.jaldezo.fooboowall;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperJaldeZo extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fooboowall.db";
    /**
     * Raising this number makes existing installs run onUpgrade once on their next open.
     */
    private static final int DATABASE_VERSION = 3;

    private static DBHelperJaldeZo sInstance = null;

    // make this class singleton
    public static DBHelperJaldeZo getInstance(Context context) {
        // Use the application context, which will ensure that you 
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            // The application context outlives any Activity, so the static instance never holds on
            // to an Activity.
            sInstance = new DBHelperJaldeZo(context.getApplicationContext());
        }
        return sInstance;
    }


    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
    private DBHelperJaldeZo(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		//Tabellen Erstellen
		DBTableUserInfo.onCreate(database);
		DBTablePost.onCreate(database);
		DBTablePostImage.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        DBTableUserInfo.onUpgrade(database, oldVersion, newVersion);
        DBTablePost.onUpgrade(database, oldVersion, newVersion);
        DBTablePostImage.onUpgrade(database, oldVersion, newVersion);
	}

}
