/*
 * Tracks per-eid status records for message ids in the t_message_order table and reads them back
 * as OrderInfo objects. create builds the table and a unique index on (eid, msgid), so each pair
 * has at most one row; add relies on this by calling exists first and then updating or inserting.
 * Reads use the shared DBHelper, map cursor rows through prepareForOrderInfo and close their
 * cursor in finally.
 */
package com.quataren.exp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quataren.gstonechat.data.OrderInfo;

import java.util.Date;
import java.util.HashMap;

public class MessageOrder {
	public MessageOrder() {
	}

	public static void create(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS t_message_order (id INTEGER PRIMARY KEY autoincrement, eid INTEGER, msgid TEXT, status INTEGER, updatetime INTEGER, expiredtime INTEGER)";
		db.execSQL(sql);
		// Unlike the table statement, this has no IF NOT EXISTS, so running create on a database
		// that already holds the index throws.
		sql = "CREATE UNIQUE INDEX t_message_order_eid_msgid ON t_message_order (eid ASC,msgid ASC)";
		db.execSQL(sql);
	}

	public static void drop(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS t_message_order";
		db.execSQL(sql);
	}

	public static void upgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

	/**
	 * Reads by position, so the selected columns must stay in the order id, msgId, status,
	 * updatetime, expiredtime, as in the SELECT statements of getOrders and get.
	 */
	private static OrderInfo prepareForOrderInfo(Cursor cursor) {
		OrderInfo item = new OrderInfo();
		item.setId(cursor.getInt(0));
		item.setMsgId(cursor.getString(1));
		item.setStatus(cursor.getInt(2));
		item.setUpdatetime(cursor.getLong(3));
		item.setExpiredtime(cursor.getLong(4));
		return item;
	}

	public HashMap<String, OrderInfo> getOrders(Context context, int eid) {
		HashMap<String, OrderInfo> items = null;
		// msgId here matches the msgid column because SQLite column names are case-insensitive.
		String sql = "SELECT id,msgId,status,updatetime,expiredtime FROM t_message_order WHERE eid=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbFactory.getReadableDatabase();
			String[] selectionArgs = new String[] { String.valueOf(eid) };
			cursor = db.rawQuery(sql, selectionArgs);
			// Returns null, not an empty map, when eid has no rows; otherwise it maps msgId to its
			// record, so two rows for eid 5 with msgids "a" and "b" give a map of two entries.
			if (cursor.moveToFirst()) {
				items = new HashMap<String, OrderInfo>();
				while (!cursor.isAfterLast()) {
					OrderInfo item = prepareForOrderInfo(cursor);
					items.put(item.getMsgId(), item);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return items;
	}

	public boolean exists(Context context, int eid, String msgid) {
		boolean result = false;
		String sql = "SELECT eid FROM t_message_order WHERE eid=? and msgId=? limit 1";
		DBHelper dbFactory = DBHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbFactory.getReadableDatabase();
			String[] selectionArgs = new String[] { String.valueOf(eid), msgid };
			cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				result = true;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	public OrderInfo get(Context context, int eid, String msgId) {
		OrderInfo item = null;
		String sql = "SELECT id,msgId,status,updatetime,expiredtime FROM t_message_order WHERE eid=? and msgId=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbFactory.getReadableDatabase();
			String[] selectionArgs = new String[] { String.valueOf(eid), msgId };
			cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				item = prepareForOrderInfo(cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return item;
	}

	public void add(Context context, int eid, OrderInfo item) {
		DBHelper dbFactory = DBHelper.getInstance(context);
		String sql;
		SQLiteDatabase db;
		// An existing (eid, msgId) pair gets only status and updatetime changed, and its
		// expiredtime stays as first inserted.
		if (exists(context, eid, item.getMsgId())) {
			sql = "UPDATE t_message_order SET status=?,updatetime=? WHERE eid=? and msgId=?";
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { String.valueOf(item.getStatus()),
					String.valueOf(new Date().getTime()), String.valueOf(eid),
					item.getMsgId() };
			db.execSQL(sql, bindArgs);
		} else {
			sql = "INSERT INTO t_message_order (eid,msgId,status,updatetime,expiredtime) VALUES (?,?,?,?,?)";
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { String.valueOf(eid),
					item.getMsgId(), String.valueOf(item.getStatus()),
					String.valueOf(new Date().getTime()),
					String.valueOf(item.getExpiredtime()) };
			db.execSQL(sql, bindArgs);
		}
	}

	/**
	 * Removes every order row for eid in one statement.
	 */
	public void delete(Context context, int eid) {
		String sql = "DELETE FROM t_message_order WHERE eid=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		SQLiteDatabase db = dbFactory.getWritableDatabase();
		String[] bindArgs = new String[] { String.valueOf(eid) };
		db.execSQL(sql, bindArgs);
	}
}
