/*
 * Defines the chatgroup table and reads back the rows for one uri as ChatGroupInfo objects, most
 * recently updated first.
 */
package com.quataren.gstonechat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quataren.gstonechat.data.ChatGroupInfo;

import java.util.ArrayList;

public class ChatGroup {
	public static void create(SQLiteDatabase db){
		// uri is only used to filter queries; it isn't read back into ChatGroupInfo.
		String sql = "CREATE TABLE IF NOT EXISTS chatgroup(id INTEGER PRIMARY KEY autoincrement, uri TEXT, groupId TEXT, groupType INTEGER, groupName text, ownerId TEXT, updatetime INTEGER)";
		db.execSQL(sql);
		// Index on chatgroup for the uri lookup ordered by updatetime in getMyGroups.
		sql = "CREATE INDEX IF NOT EXISTS chatgroup_uri_updatetime ON chatgroup(uri ASC,updatetime DESC)";
		db.execSQL(sql);
	}

	public static void drop(SQLiteDatabase db){
		String sql = "DROP TABLE IF EXISTS chatgroup";
		db.execSQL(sql);
	}
	
	public static void upgrade(SQLiteDatabase db,int oldVersion,int newVersion){
	}
		
	/**
	 * Indexes 0 to 5 follow the SELECT list in getMyGroups, so the two must change together.
	 */
	private static ChatGroupInfo prepareForGroupInfo(Cursor cursor){
		ChatGroupInfo item = new ChatGroupInfo();
		item.setId(cursor.getInt(0));
		item.setGroupId(cursor.getString(1));
		item.setGroupType(cursor.getInt(2));
		item.setGroupName(cursor.getString(3));
		item.setOwnerId(cursor.getString(4));
		item.setUpdatetime(cursor.getLong(5));		
		return item;
	}
	
	/**
	 * Returns null, not an empty list, when no row matches. Each call builds a new helper and
	 * closes both the cursor and the database before returning.
	 */
	public ArrayList<ChatGroupInfo> getMyGroups(Context context,String uri){
		String sql = "SELECT id,groupId,groupType,groupName,ownerId,updatetime FROM chatgroup WHERE uri=? ORDER BY updatetime desc";
		ChatDatabase dbFactory = new ChatDatabase(context);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try{
			db = dbFactory.getReadableDatabase();
			String[] params ={uri};
			cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()){
				ArrayList<ChatGroupInfo>groups = new ArrayList<ChatGroupInfo>();
				ChatGroupInfo item = null;
				while(!cursor.isAfterLast()){
					item = prepareForGroupInfo(cursor);
					groups.add(item);
					cursor.moveToNext();
				}
				return groups;
			}			
		}finally{
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return null;
	}
}
