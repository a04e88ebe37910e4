/*
 * Stores and reads per-eid review rows in a SQLite table named reviews, through the shared
 * DBHelper instance. The static create, drop and upgrade methods act on a database the caller
 * hands in, while the instance methods open one from DBHelper themselves. For one eid, add writes
 * reviews in bulk, getReviews reads them back newest first, getLatestReviewTime finds the newest
 * time, and delete removes them all.
 */
package com.quataren.exp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quataren.exp.data.ReviewInfo;

import java.util.ArrayList;
import java.util.List;

public class Reviews {
	
	public static void create(SQLiteDatabase db)
	{
		String tbl = "CREATE TABLE IF NOT EXISTS reviews(id INTEGER PRIMARY KEY autoincrement, eid INTEGER, name TEXT, stars INTEGER, content TEXT, reviewtime INTEGER)";
		db.execSQL(tbl);
	}
	
	public static void drop(SQLiteDatabase db)
	{
		String tbl = "DROP TABLE IF EXISTS reviews";
		db.execSQL(tbl);
	}
	
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	
	/**
	 * Reads columns by position, so it depends on the SELECT in getReviews listing id, name,
	 * stars, content and reviewtime in that order; the eid column is not read.
	 */
	private static ReviewInfo prepareForReviewInfo(Cursor cursor)
	{
		ReviewInfo item = new ReviewInfo();
		
		item.setId(cursor.getInt(0));
		item.setName(cursor.getString(1));
		item.setStars(cursor.getInt(2));
		item.setContent(cursor.getString(3));
		item.setTimestamp(cursor.getLong(4));
		
		return item;
	}
	
	public long getLatestReviewTime(Context context, int eid)
	{
		// Stays 0 when the query yields no row to read.
		long r = 0;
		String sql = "SELECT max(reviewtime) FROM reviews WHERE eid=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		SQLiteDatabase db;
		Cursor cursor = null;
		
		try {
			 db = dbFactory.getReadableDatabase();
			 String[] params = {String.valueOf(eid)};
			 cursor = db.rawQuery(sql, params);
			 if(cursor.moveToFirst() && !cursor.isAfterLast())
			 {
				r = cursor.getLong(0);
			 }
		} finally
		{
			if(cursor != null) cursor.close();
		}
	
		return r;
	}
	
	public List<ReviewInfo> getReviews(Context context, int eid)
	{
		// Stays null, not an empty list, when the eid has no reviews, so callers must check for
		// null.
		List<ReviewInfo> r = null;
		
		String sql = "SELECT id,name,stars,content,reviewtime FROM reviews WHERE eid=? ORDER BY reviewtime DESC";
		DBHelper dbFactory = DBHelper.getInstance(context);
		SQLiteDatabase db;
		Cursor cursor = null;
		
		try {
			 db = dbFactory.getReadableDatabase();
			 String[] params = {String.valueOf(eid)};
			 cursor = db.rawQuery(sql, params);
			 if(cursor.moveToFirst())
			 {
				 r = new ArrayList<ReviewInfo>();
				 while(!cursor.isAfterLast())
				 {
					ReviewInfo item = prepareForReviewInfo(cursor);
					r.add(item);
					cursor.moveToNext();
				 }
			 }
		} finally
		{
			if(cursor != null) cursor.close();
		}
	
		return r;
	}
	
	public void add(Context context, int eid, List<ReviewInfo> lst)
	{
		String sql = "INSERT INTO reviews(eid,name,stars,content,reviewtime)VALUES(?,?,?,?,?)";
		DBHelper dbFactory = DBHelper.getInstance(context);
		SQLiteDatabase db = dbFactory.getWritableDatabase();
		
		// Each item goes in through its own INSERT; eid, stars and the timestamp travel as text
		// parameters and are stored in INTEGER columns.
		for(int i=0; i<lst.size(); i++)
		{
			ReviewInfo item = lst.get(i);
			String[] params = {String.valueOf(eid), item.getName(), String.valueOf(item.getStars()), 
					item.getContent(), String.valueOf(item.getTimestamp())};
			db.execSQL(sql, params);
		}
	}

	public void delete(Context context, int eid)
	{
		// Removes every review stored for the eid; rows of other eids are untouched.
		String sql = "DELETE FROM reviews WHERE eid=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		SQLiteDatabase db = dbFactory.getWritableDatabase();
		String[] params = {String.valueOf(eid)};
		db.execSQL(sql, params);
	}
}
