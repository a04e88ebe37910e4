/*
 * Opens the app's SQLite database, creating the orders and chatgroup tables on first use and
 * passing version changes to Orders.upgrade.
 */
package com.quataren.gstonechat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ChatDatabase extends SQLiteOpenHelper {
	private static final String dbName = "gstone-chat";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	private static final int dbVersion = 1;
	
	public ChatDatabase(Context context) {
		super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Orders.create(database);
		ChatGroup.create(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Orders.upgrade(database, oldVersion, newVersion);
	}
}
