/*
 * Keeps a key/value store in the dictionary table, where each integer key holds one text value and
 * one timestamp. Reads and writes go through the shared DBHelper instance, and update replaces the
 * whole row, so value and timestamp are always written together.
 */
package com.quataren.exp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Dictionary {
	public Dictionary() {
	}

	public static void create(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS dictionary(key INTEGER PRIMARY KEY, value TEXT, timestamp INTEGER)";
		db.execSQL(sql);
	}

	public static void drop(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS dictionary";
		db.execSQL(sql);
	}

	public static void upgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

	/**
	 * Returns null when the key has no row; a stored NULL value also comes back as null, so the
	 * two cases look the same.
	 */
	public String getValue(Context context, int key) {
		String value = null;
		String sql = "SELECT value FROM dictionary WHERE key=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbFactory.getReadableDatabase();
			String[] selectionArgs = new String[] { String.valueOf(key) };
			cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				value = cursor.getString(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return value;
	}

	/**
	 * Returns 0 when the key has no row, so getTimestamp(ctx, 7) on an empty table gives 0.
	 */
	public long getTimestamp(Context context, int key) {
		long value = 0;
		String sql = "SELECT timestamp FROM dictionary WHERE key=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbFactory.getReadableDatabase();
			String[] selectionArgs = new String[] { String.valueOf(key) };
			cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				value = cursor.getLong(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return value;
	}

	public void update(Context context, int key, String value, long timestamp) {
		// INSERT OR REPLACE overwrites any existing row for the primary key, and SQLite type
		// affinity stores the text arguments as integers in the INTEGER columns.
		String sql = "INSERT OR REPLACE INTO dictionary(key, value, timestamp)VALUES(?,?,?)";
		DBHelper dbfactory = DBHelper.getInstance(context);
		SQLiteDatabase db = dbfactory.getWritableDatabase();
		String[] bindArgs = new String[] { String.valueOf(key), value,
				String.valueOf(timestamp) };
		db.execSQL(sql, bindArgs);
	}
}
