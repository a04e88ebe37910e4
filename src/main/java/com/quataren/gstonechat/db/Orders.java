/*
 * Stores order rows per eid, keyed by message id, and reads them back as OrderInfo objects. add
 * calls exists first and then either updates or inserts, setting updatetime to the current time in
 * milliseconds. Each method opens its own ChatDatabase helper from the given Context.
 */
package com.quataren.gstonechat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quataren.gstonechat.data.OrderInfo;

import java.util.Date;
import java.util.HashMap;

public class Orders {	
	public static void create(SQLiteDatabase db){
		String sql = "CREATE TABLE IF NOT EXISTS orders(id INTEGER PRIMARY KEY autoincrement, eid INTEGER, msgid TEXT, status INTEGER, updatetime INTEGER, expiredtime INTEGER)";
		db.execSQL(sql);
		// Allows one row per (eid, msgid) pair, so getOrders can key its map by msgId without
		// losing rows.
		sql = "CREATE UNIQUE INDEX orders_eid_msgid ON orders(eid ASC,msgid ASC)";
		db.execSQL(sql);
	}

	public static void drop(SQLiteDatabase db){
		String sql = "DROP TABLE IF EXISTS orders";
		db.execSQL(sql);
	}
	
	public static void upgrade(SQLiteDatabase db,int oldVersion,int newVersion){
	}
		
	/**
	 * Indexes 0 to 4 follow the SELECT lists in getOrders and get; eid is not selected, so it is
	 * never read here.
	 */
	private static OrderInfo prepareForOrderInfo(Cursor cursor){
		OrderInfo item = new OrderInfo();
		item.setId(cursor.getInt(0));
		item.setMsgId(cursor.getString(1));
		item.setStatus(cursor.getInt(2));				
		item.setUpdatetime(cursor.getLong(3));		
		item.setExpiredtime(cursor.getLong(4));
		return item;
	}
			
	/**
	 * Returns every order of one eid mapped by message id, or null when there are none.
	 */
	public HashMap<String, OrderInfo> getOrders(Context context,int eid){
		// msgId matches the msgid column because SQLite column names are case-insensitive.
		String sql = "SELECT id,msgId,status,updatetime,expiredtime FROM orders WHERE eid=?";
		ChatDatabase dbFactory = new ChatDatabase(context);
		Cursor cursor = null;
		try{
			SQLiteDatabase db = dbFactory.getReadableDatabase();
			String[] params ={String.valueOf(eid)};
			cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()){
				HashMap<String, OrderInfo>orders = new HashMap<String, OrderInfo>();
				OrderInfo item = null;
				while(!cursor.isAfterLast()){
					item = prepareForOrderInfo(cursor);
					orders.put(item.getMsgId(), item);
					cursor.moveToNext();
				}
				return orders;
			}			
		}finally{
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	
	public boolean exists(Context context,int eid,String msgid){
		String sql = "SELECT eid FROM orders WHERE eid=? and msgId=? limit 1";
		ChatDatabase dbFactory = new ChatDatabase(context);
		Cursor cursor = null;
		try{
			SQLiteDatabase db = dbFactory.getReadableDatabase();
			String[] params ={String.valueOf(eid),msgid};
			cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst() && !cursor.isAfterLast()){
				return true;
			}			
		}finally{
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	public OrderInfo get(Context context,int eid,String msgid){
		String sql = "SELECT id,msgId,status,updatetime,expiredtime FROM orders WHERE eid=? and msgId=?";
		ChatDatabase dbFactory = new ChatDatabase(context);
		Cursor cursor = null;
		try{
			SQLiteDatabase db = dbFactory.getReadableDatabase();
			String[] params ={String.valueOf(eid),msgid};
			cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst() && !cursor.isAfterLast()){
				OrderInfo item = prepareForOrderInfo(cursor);
				return item;
			}			
		}finally{
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	
	/**
	 * An existing (eid, msgId) row has only its status and updatetime changed and keeps its
	 * expiredtime, while a new row takes expiredtime from the item. In both cases updatetime is
	 * set to now, ignoring the item's own value.
	 */
	public void add(Context context,int eid,OrderInfo item){
		String sql;
		ChatDatabase dbFactory = new ChatDatabase(context);
		SQLiteDatabase db;
		if (exists(context, eid, item.getMsgId())){
			sql = "UPDATE orders SET status=?,updatetime=? WHERE eid=? and msgId=?";
			db = dbFactory.getWritableDatabase();
			String[] params ={String.valueOf(item.getStatus()),String.valueOf( new Date().getTime()), String.valueOf(eid), item.getMsgId()};
			db.execSQL(sql, params);			
		}else{
			sql = "INSERT INTO orders(eid,msgId,status,updatetime,expiredtime)VALUES(?,?,?,?,?)";
			db = dbFactory.getWritableDatabase();
			String[] params ={String.valueOf(eid),item.getMsgId(), String.valueOf(item.getStatus()),String.valueOf(new Date().getTime()), String.valueOf(item.getExpiredtime())};
			db.execSQL(sql, params);			
		}
	}
	
	/**
	 * Removes every order row for this eid.
	 */
	public void delete(Context context,int eid){
		String sql = "DELETE FROM orders WHERE eid=?";
		ChatDatabase dbFactory = new ChatDatabase(context);
		SQLiteDatabase db = dbFactory.getWritableDatabase();
		String[] params ={String.valueOf(eid)};
		db.execSQL(sql, params);
	}
}
