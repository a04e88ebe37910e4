/*
 * Opens the app's SQLite database through Android's SQLiteOpenHelper and builds its tables when
 * the file is first created: some through the static create methods of MessageOrder, Reviews and
 * Dictionary, and eight from the SQL strings in DBHelperSetting. Callers share one helper through
 * getInstance. Upgrading from a version below 10 drops all those tables and runs onCreate again,
 * so stored rows are lost.
 */
package com.quataren.exp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static DBHelper dbHelper ; 
    	
    /**
     * Builds the helper on the first call and returns that same object on every later call,
     * ignoring any later context argument.
     */
    public static DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }
	
	private static final String DATABASE_NAME = "gstone_exp.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; a lower stored version
	 * triggers onUpgrade.
	 */
	private static final int DATABASE_VERSION = 10;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MessageOrder.create(db);
		Reviews.create(db);
		Dictionary.create(db);
		
		db.execSQL(DBHelperSetting.SQL_CREATE_TABLE_CONTACT_NOTICE);
		db.execSQL(DBHelperSetting.SQL_CREATE_TABLE_CONTACT_BUDDY);
		db.execSQL(DBHelperSetting.SQL_CREATE_TABLE_BUDDY_GROUP);
		db.execSQL(DBHelperSetting.SQL_CREATE_TABLE_CIRCLE_NOTICE);
		db.execSQL(DBHelperSetting.SQL_CREATE_TABLE_CIRCLE_FEED);
		db.execSQL(DBHelperSetting.SQL_CREATE_TABLE_CHAT_GROUP);
		db.execSQL(DBHelperSetting.SQL_CREATE_TABLE_CHAT_GROUP_MEMBER);
		db.execSQL(DBHelperSetting.SQL_CREATE_TABLE_CHAT_MESSAGE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 10 goes to upgrade10To11, which leaves the tables as they are; a version above
		// 10 reaches default and changes nothing.
		switch (oldVersion) {
		case 10:
			upgrade10To11(db);
			break;
		default:
			if (oldVersion < 10) {
				upgradeOldVersionLess10(db);
				onCreate(db);
			}
			break;
		}
	}

	private void upgradeOldVersionLess10(SQLiteDatabase db) {
		MessageOrder.drop(db);
		Reviews.drop(db);
		Dictionary.drop(db);
		
		db.execSQL("DROP TABLE IF EXISTS "+DBHelperSetting.TABLE_BUDDY_GROUP);
		db.execSQL("DROP TABLE IF EXISTS "+DBHelperSetting.TABLE_CIRCLE_NOTICE);
		db.execSQL("DROP TABLE IF EXISTS "+DBHelperSetting.TABLE_CONTACT_BUDDY);
		db.execSQL("DROP TABLE IF EXISTS "+DBHelperSetting.TABLE_CONTACT_NOTICE);
		db.execSQL("DROP TABLE IF EXISTS "+DBHelperSetting.TABLE_CIRCLE_FEED);
		db.execSQL("DROP TABLE IF EXISTS "+DBHelperSetting.TABLE_CHAT_GROUP);
		db.execSQL("DROP TABLE IF EXISTS "+DBHelperSetting.TABLE_CHAT_GROUP_MEMBER);
		db.execSQL("DROP TABLE IF EXISTS "+DBHelperSetting.TABLE_CHAT_MESSAGE);
	}

	private void upgrade10To11(SQLiteDatabase db) {

	}
}
