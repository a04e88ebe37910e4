/*
 * Stores and reads the app's local data in SQLite through a single shared instance: contact
 * notices, contact buddies, circle notices, cached circle feeds, chat groups, group members and
 * chat messages, each kept in its own table reached through DBHelper. Each method asks dbHelper
 * for a database handle. It then either writes rows built from ContentValues with bound
 * where-arguments, or walks a Cursor into model objects that it returns. The read methods catch
 * exceptions raised while reading rows, print them and close the cursor in finally, so callers get
 * an empty list, null or a partial result rather than an exception. Many chat group, member and
 * message methods scope rows by AppContext.getCurrentUser().getUid(), so a current user must be
 * available when they run. Chat messages are kept both as a JSON column and as separate columns;
 * read paths rebuild EMMessage objects from the JSON through ChatMessageUtils, then overwrite id,
 * time, status and read flag from the columns.
 */
package com.quataren.exp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chat.EMMessage;
import com.quataren.common.context.AppContext;
import com.quataren.common.data.CircleNotice;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.data.GreenStoneCircleFeedBean;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.data.MemberInfo;
import com.quataren.gstonechat.util.ChatMessageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object per process, built on the first getInstance call; it holds no cached rows, so every
 * read goes back to the database and every write is visible to the next read.
 */
public class LocalDataManager {

	/**
	 * Created lazily inside the synchronized getInstance and never replaced afterwards.
	 */
	private static LocalDataManager INSTANCE;
	/**
	 * The context given to the first getInstance call; later callers' contexts are not stored.
	 */
	private Context mContext;
	/**
	 * Shared helper obtained once in the constructor; each method asks it for a database handle
	 * per call instead of keeping an SQLiteDatabase field.
	 */
	private DBHelper dbHelper;
	/**
	 * Simple name of the runtime class, used as the tag for every LogUtil.i call in this class.
	 */
	private String TAG = this.getClass().getSimpleName();

	private LocalDataManager(Context context) {
		mContext = context;
		// The helper is created from the same context as this manager, so both live as long as the
		// process keeps the singleton.
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * The class-level lock makes the null check and the construction one step, so two threads
	 * calling at once still share one instance; the context passed on any call after the first is
	 * ignored.
	 */
	public synchronized static LocalDataManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LocalDataManager(context);
		}
		return INSTANCE;
	}

	//--------------------------    NEW ContactInfoNotice Start     ---------------------------------

	public void insertContactInfoNotice(ContactInfo contactInfoNotice) {

		// Each call adds a new row; nothing here checks for an existing notice with the same user,
		// uri and trade_type, so repeated calls give duplicates unless the caller deletes or
		// queries first.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("trade_type", contactInfoNotice.getTradeType());
		values.put("current_uid", contactInfoNotice.getCurrentUsrUid());
		values.put("msg_id", contactInfoNotice.getMsgId());
		values.put("msg_time", contactInfoNotice.getMsgTime());
		values.put("uri", contactInfoNotice.getUsr_uri());
		values.put("tag", contactInfoNotice.getTag());
		values.put("name", contactInfoNotice.getName());
		values.put("head_path", contactInfoNotice.getHeadPath());
		values.put("certify", contactInfoNotice.getCertifiStatus());
		values.put("sort_Letter", contactInfoNotice.getSortLetters());
		values.put("message", contactInfoNotice.getMessage());

		// insert returns the new row id, or -1 when SQLite rejects the row; the value is only
		// logged, so a failed insert is invisible to callers.
		long result = db.insert("t_contact_notice", null, values);
		LogUtil.i(TAG, "insertContactInfoNotice result:" + result);
	}

	/**
	 * Removes every notice of this user from this uri that has the given trade_type; notices of
	 * other trade_types for the same uri stay.
	 */
	public void deleteContactInfoNotice(int userid, String uri, int noticeType) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "current_uid = ? AND uri = ? AND trade_type = ?";
		// Both ints are bound as text, in the same order as the three placeholders in the where
		// clause above.
		String[] ws = new String[] { String.valueOf(userid), uri, String.valueOf(noticeType) };
		db.delete("t_contact_notice", where, ws);
		LogUtil.i(TAG, "deleteContactInfoNoticeNew(int userid, String uri, int noticeType)");
	}

	/**
	 * Broader than the three-argument form: every notice for this user and uri is removed,
	 * whatever its trade_type.
	 */
	public void deleteContactInfoNotice(int userid, String uri) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("t_contact_notice", "current_uid = ? AND uri = ?", new String[] { String.valueOf(userid),
				uri });
	}

	/**
	 * Deletes by primary key, so the ContactInfo must come from one of the queryContactInfoNotice
	 * methods, the only readers in this class that copy _id into the object.
	 */
	public void deleteContactInfoNotice(ContactInfo contactInfoNotice) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// delete returns the number of rows removed, so a logged 0 means no row carried this _id.
		int result = db.delete("t_contact_notice", "_id = ?", new String[] { String.valueOf(contactInfoNotice.get_id()) });
		LogUtil.i(TAG, "deleteContactInfoNoticeNew(ContactInfo contactInfo):" + result);
	}

	/**
	 * Returns every notice of this user in storage order, since the query has no ORDER BY; an
	 * empty list means none were found or the first row failed to read.
	 */
	public List<ContactInfo> queryContactInfoNotice(int userid) {
		String sql = "SELECT * FROM t_contact_notice WHERE current_uid = " + userid;
		Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
		List<ContactInfo> persons = new ArrayList<ContactInfo>();
		try {
			// Each row becomes a fresh ContactInfo with every notice column copied, including _id
			// so the object can later be passed to deleteContactInfoNotice(ContactInfo).
			while (c.moveToNext()) {
				ContactInfo contactInfoNotice = new ContactInfo();
				// getColumnIndex returns -1 for a column that the table lacks, and reading index
				// -1 throws, which ends the loop through the catch below.
				contactInfoNotice.set_id(c.getInt(c.getColumnIndex("_id")));
				contactInfoNotice.setTradeType(c.getInt(c.getColumnIndex("trade_type")));
				contactInfoNotice.setCurrentUsrUid(c.getInt(c.getColumnIndex("current_uid")));
				contactInfoNotice.setMsgId(c.getString(c.getColumnIndex("msg_id")));
				contactInfoNotice.setMsgTime(c.getLong(c.getColumnIndex("msg_time")));
				contactInfoNotice.setUsr_uri(c.getString(c.getColumnIndex("uri")));
				contactInfoNotice.setTag(c.getInt(c.getColumnIndex("tag")));
				contactInfoNotice.setName(c.getString(c.getColumnIndex("name")));
				contactInfoNotice.setHeadPath(c.getString(c.getColumnIndex("head_path")));
				contactInfoNotice.setCertifiStatus(c.getInt(c.getColumnIndex("certify")));
				contactInfoNotice.setSortLetters(c.getString(c.getColumnIndex("sort_Letter")));
				contactInfoNotice.setMessage(c.getString(c.getColumnIndex("message")));
				persons.add(contactInfoNotice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on both the normal and the failing path, which releases it
			// before the list is handed back.
			if (c != null) {
				c.close();
			}
		}
		LogUtil.i(TAG, "List<ContactInfo> queryContactInfoNoticeNew(int userid)");
		return persons;
	}

	/**
	 * Narrowest notice lookup: the user, the uri and the trade_type must all match; the two ints
	 * are placed into the SQL text and only the uri is a bound argument.
	 */
	public List<ContactInfo> queryContactInfoNotice(int userid, String uri, int noticeType) {
		String sql = "SELECT * FROM t_contact_notice WHERE current_uid = " + userid + " AND uri = ? AND trade_type = " + noticeType;
		// String.valueOf turns a null uri into the four-letter text null, so it is bound as that
		// text instead of being passed to SQLite as a null argument.
		Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(uri) });
		List<ContactInfo> persons = new ArrayList<ContactInfo>();
		try {
			// Same column-to-field mapping as the single-user query, so the three readers must be
			// changed together when a column is added.
			while (c.moveToNext()) {
				ContactInfo contactInfoNotice = new ContactInfo();
				contactInfoNotice.set_id(c.getInt(c.getColumnIndex("_id")));
				contactInfoNotice.setTradeType(c.getInt(c.getColumnIndex("trade_type")));
				contactInfoNotice.setCurrentUsrUid(c.getInt(c.getColumnIndex("current_uid")));
				contactInfoNotice.setMsgId(c.getString(c.getColumnIndex("msg_id")));
				contactInfoNotice.setMsgTime(c.getLong(c.getColumnIndex("msg_time")));
				contactInfoNotice.setUsr_uri(c.getString(c.getColumnIndex("uri")));
				contactInfoNotice.setTag(c.getInt(c.getColumnIndex("tag")));
				contactInfoNotice.setName(c.getString(c.getColumnIndex("name")));
				contactInfoNotice.setHeadPath(c.getString(c.getColumnIndex("head_path")));
				contactInfoNotice.setCertifiStatus(c.getInt(c.getColumnIndex("certify")));
				contactInfoNotice.setSortLetters(c.getString(c.getColumnIndex("sort_Letter")));
				contactInfoNotice.setMessage(c.getString(c.getColumnIndex("message")));
				persons.add(contactInfoNotice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		LogUtil.i(TAG, "List<ContactInfo> queryContactInfoNoticeNew(int userid, String noticeUid, int noticeType)");
		return persons;
	}

	/**
	 * Filters the user's notices by trade_type only, returning notices from every uri for that
	 * type.
	 */
	public List<ContactInfo> queryContactInfoNotice(int userid, int noticeType) {
		String sql = "SELECT * FROM t_contact_notice WHERE current_uid = " + userid + " AND trade_type = " + noticeType;
		Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
		List<ContactInfo> persons = new ArrayList<ContactInfo>();
		try {
			while (c.moveToNext()) {
				ContactInfo contactInfoNotice = new ContactInfo();
				contactInfoNotice.set_id(c.getInt(c.getColumnIndex("_id")));
				contactInfoNotice.setTradeType(c.getInt(c.getColumnIndex("trade_type")));
				contactInfoNotice.setCurrentUsrUid(c.getInt(c.getColumnIndex("current_uid")));
				contactInfoNotice.setMsgId(c.getString(c.getColumnIndex("msg_id")));
				contactInfoNotice.setMsgTime(c.getLong(c.getColumnIndex("msg_time")));
				contactInfoNotice.setUsr_uri(c.getString(c.getColumnIndex("uri")));
				contactInfoNotice.setTag(c.getInt(c.getColumnIndex("tag")));
				contactInfoNotice.setName(c.getString(c.getColumnIndex("name")));
				contactInfoNotice.setHeadPath(c.getString(c.getColumnIndex("head_path")));
				contactInfoNotice.setCertifiStatus(c.getInt(c.getColumnIndex("certify")));
				contactInfoNotice.setSortLetters(c.getString(c.getColumnIndex("sort_Letter")));
				contactInfoNotice.setMessage(c.getString(c.getColumnIndex("message")));
				persons.add(contactInfoNotice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		LogUtil.i(TAG, "List<ContactInfo> queryContactInfoNoticeNew(int userid, int noticeType)");
		return persons;
	}

	/**
	 * Moves the matching notices from oldNoticeType to newNoticeType; rows of this user and uri
	 * with any other type are untouched, and the number of changed rows is logged.
	 */
	public void updateContactInfoNotice(int currentUsrID, String uri, int oldNoticeType, int newNoticeType) {
		ContentValues cv = new ContentValues();
		cv.put("trade_type", newNoticeType);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The double space before the equals sign does not change the SQL; the clause selects by
		// user, uri and the old type.
		String where = "current_uid = ? AND uri  = ? AND trade_type = ? ";
		String[] ws = new String[] { String.valueOf(currentUsrID), uri, String.valueOf(oldNoticeType) };
		// update returns the count of rows changed, so 0 means no notice of oldNoticeType existed
		// for this user and uri.
		long result = db.update("t_contact_notice", cv, where, ws);
		LogUtil.i(TAG, "updateContactInfoNotice result:" + result);
	}

	/**
	 * Only the message column is copied from contactInfoNotice; its other fields, including its
	 * own trade_type, are ignored, and oldNoticeType alone decides which rows change.
	 */
	public void updateContactInfoNotice(int currentUsrID, String uri, int oldNoticeType, ContactInfo contactInfoNotice) {
		ContentValues cv = new ContentValues();
		cv.put("message", contactInfoNotice.getMessage());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "current_uid = ? AND uri  = ? AND trade_type = ? ";
		String[] ws = new String[] { String.valueOf(currentUsrID), uri, String.valueOf(oldNoticeType) };
		long result = db.update("t_contact_notice", cv, where, ws);
		LogUtil.i(TAG, "updateContactInfoNotice result:" + result);
	}

	//--------------------------    NEW ContactInfoNotice End     ------------------------------------

	//--------------------------    ContactBuddy Start     -------------------------------------------

	public void insertContactBuddy(ContactInfo buddyInfo) {
		// This log line runs before the existence check, so it appears even when the insert is
		// skipped.
		LogUtil.i(TAG, "insertContactBuddy result:");

		// The insert happens only when queryContactBuddyByUri returns null for this user and uri,
		// so a buddy already stored is left as it was; changed names or avatars are written in
		// this class only by upadeContactBuddyByUri.
		if (queryContactBuddyByUri(buddyInfo.getCurrentUsrUid(), buddyInfo.getUsr_uri()) == null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("current_uid", buddyInfo.getCurrentUsrUid());
			values.put("uri", buddyInfo.getUsr_uri());
			values.put("type", buddyInfo.getType());
			values.put("name", buddyInfo.getName());
			values.put("old_name", buddyInfo.getOldName());
			values.put("head_path", buddyInfo.getHeadPath());
			values.put("certify", buddyInfo.getCertifiStatus());
			values.put("sort_Letter", buddyInfo.getSortLetters());
			// relation is stored as given; the read methods turn values 1 and 2 into the
			// in-friend-list and registered flags.
			values.put("relation", buddyInfo.getRelation());
			long result = db.insert("t_contact_buddy", null, values);
			LogUtil.i(TAG, "insertContactBuddy result:" + result);
		}
	}

	/**
	 * Matches uri alone, so the buddy is removed from the lists of every current_uid that stored
	 * it.
	 */
	public void deleteContactBuddyByUri(String uri) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_contact_buddy", "uri = ?", new String[] { uri });
		LogUtil.i(TAG, "deleteContactBuddyByUri result:" + result);
	}

	/**
	 * Clears the whole buddy list of one user, for example before a full list is written again row
	 * by row.
	 */
	public void deleteContactBuddyByUid(int uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_contact_buddy", "current_uid = ?", new String[] { String.valueOf(uid) });
		LogUtil.i(TAG, "deleteContactBuddyByUid result:" + result);
	}

	/**
	 * Loads every buddy of user id in storage order; _id and old columns not listed below stay at
	 * the ContactInfo defaults.
	 */
	public List<ContactInfo> queryContactBuddy(int id) {
		List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			c = db.query("t_contact_buddy", null, "current_uid = ?", new String[] { String.valueOf(id) }, null, null, null);
			while (c.moveToNext()) {
				ContactInfo contactInfo = new ContactInfo();
				contactInfo.setCurrentUsrUid(c.getInt(c.getColumnIndex("current_uid")));
				contactInfo.setName(c.getString(c.getColumnIndex("name")));
				contactInfo.setOldName(c.getString(c.getColumnIndex("old_name")));
				contactInfo.setHeadPath(c.getString(c.getColumnIndex("head_path")));
				contactInfo.setCertifiStatus(c.getInt(c.getColumnIndex("certify")));
				// Logged once per row, so a long buddy list produces one log line per contact.
				LogUtil.i(TAG, "queryContactBuddy headpath:" + contactInfo.getHeadPath());
				contactInfo.setUsr_uri(c.getString(c.getColumnIndex("uri")));
				contactInfo.setType(c.getInt(c.getColumnIndex("type")));
				contactInfo.setSortLetters(c.getString(c.getColumnIndex("sort_Letter")));
				// relation 1 and relation 2 are treated alike: both mark the contact as in the
				// friend list and as registered; any other value, such as 0, leaves both flags as
				// ContactInfo initialises them.
				int relation = c.getInt(c.getColumnIndex("relation"));
				if (relation == 1 || relation == 2) {
					contactInfo.setInFriendList(true);;
					contactInfo.setRegistered(true);
				}
				contactInfos.add(contactInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		LogUtil.i(TAG, "queryContactBuddy " + contactInfos.size());
		return contactInfos;
	}

	/**
	 * Same mapping as the one-argument form, with type added to the filter; both ints are bound as
	 * text.
	 */
	public List<ContactInfo> queryContactBuddy(int id, int type) {
		List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			c = db.query("t_contact_buddy", null, "current_uid = ? AND type = ?", new String[] { String.valueOf(id),
					String.valueOf(type) }, null, null, null);
			while (c.moveToNext()) {
				ContactInfo contactInfo = new ContactInfo();
				contactInfo.setCurrentUsrUid(c.getInt(c.getColumnIndex("current_uid")));
				contactInfo.setName(c.getString(c.getColumnIndex("name")));
				contactInfo.setOldName(c.getString(c.getColumnIndex("old_name")));
				contactInfo.setHeadPath(c.getString(c.getColumnIndex("head_path")));
				contactInfo.setCertifiStatus(c.getInt(c.getColumnIndex("certify")));
				LogUtil.i(TAG, "queryContactBuddy headpath:" + contactInfo.getHeadPath());
				contactInfo.setUsr_uri(c.getString(c.getColumnIndex("uri")));
				contactInfo.setType(c.getInt(c.getColumnIndex("type")));
				contactInfo.setSortLetters(c.getString(c.getColumnIndex("sort_Letter")));
				int relation = c.getInt(c.getColumnIndex("relation"));
				if (relation == 1 || relation == 2) {
					contactInfo.setInFriendList(true);;
					contactInfo.setRegistered(true);
				}
				contactInfos.add(contactInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		LogUtil.i(TAG, "queryContactBuddy " + contactInfos.size());
		return contactInfos;
	}

	/**
	 * Returns null when no row matches, which insertContactBuddy relies on as its test that the
	 * buddy is not yet stored.
	 */
	public ContactInfo queryContactBuddyByUri(int id, String uri) {
		Cursor c = null;
		ContactInfo contactInfo = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			c = db.query("t_contact_buddy", null, "current_uid = ? AND uri = ?", new String[] { String.valueOf(id), uri }, null, null, null);
			// If several rows match, each overwrites contactInfo and the last one read is
			// returned; with one row the loop runs once.
			while (c.moveToNext()) {
				contactInfo = new ContactInfo();
				contactInfo.setCurrentUsrUid(c.getInt(c.getColumnIndex("current_uid")));
				contactInfo.setName(c.getString(c.getColumnIndex("name")));
				contactInfo.setOldName(c.getString(c.getColumnIndex("old_name")));
				contactInfo.setHeadPath(c.getString(c.getColumnIndex("head_path")));
				contactInfo.setCertifiStatus(c.getInt(c.getColumnIndex("certify")));
				contactInfo.setUsr_uri(c.getString(c.getColumnIndex("uri")));
				contactInfo.setType(c.getInt(c.getColumnIndex("type")));
				contactInfo.setSortLetters(c.getString(c.getColumnIndex("sort_Letter")));
				int relation = c.getInt(c.getColumnIndex("relation"));
				// Same relation rule as the list readers: 1 or 2 sets both flags.
				if (relation == 1 || relation == 2) {
					contactInfo.setInFriendList(true);;
					contactInfo.setRegistered(true);
				}
				LogUtil.i(TAG, "queryContactBuddyByUri " + contactInfo.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		LogUtil.i(TAG, "queryContactBuddyByUri ");
		return contactInfo;
	}

	/**
	 * cv is written as given, so the caller decides which columns change; the count of matched
	 * rows is logged, and any exception is printed and swallowed, so callers never learn of a
	 * failure.
	 */
	public void upadeContactBuddyByUri(int id, String uri, ContentValues cv) {
		int result;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// The row is selected by user and uri, the same pair insertContactBuddy uses to decide
			// whether a buddy exists.
			result = db.update("t_contact_buddy", cv, "current_uid = ? AND uri = ? ", new String[] { String.valueOf(id), uri });
			LogUtil.i(TAG, "updateContactBuddyByUid result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//--------------------------    ContactBuddy End     -----------------------------------------

	//--------------------------    Circle Notice Start     -------------------------------------------

	public void insertCircleNotice(CircleNotice circleNotice) {
		// The database handle is opened before the duplicate check below, but is used only if that
		// check finds nothing.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("comment_time", circleNotice.getCommentTime());
		values.put("comment_type", circleNotice.getCommentType());
		values.put("feed_id", circleNotice.getFeedId());
		values.put("is_read", circleNotice.getHasRead());
		values.put("name", circleNotice.getName());
		values.put("head_path", circleNotice.getHeadPath());
		values.put("certify", circleNotice.getCertifiStatus());
		values.put("notify_type", circleNotice.getNotifyType());
		values.put("uri", circleNotice.getUri());
		values.put("feed_contant", circleNotice.getFeedContent());
		values.put("comment_content", circleNotice.getCommentContent());
		// The column name is spelled currnet_user_uri here and in both query methods; a rename
		// must change all three places and the table definition together.
		values.put("currnet_user_uri", circleNotice.getCurrentUserUri());

		// Deduplicates on user uri, feed id and comment time: the row is written only when
		// queryCircleNotice finds none with that triple. Example: a second notice for feed 42 at
		// comment time 1000 for the same user finds the first row and is dropped.
		List<CircleNotice> listCircles = queryCircleNotice(circleNotice.getCurrentUserUri(), circleNotice.getFeedId(), circleNotice.getCommentTime());
		if (listCircles.size() == 0) {
			long newRowId = db.insert("t_circle_notice", null, values);
			LogUtil.i(TAG, "insertCircleNotice result:" + newRowId);
		}
	}

	/**
	 * Exact-match lookup that insertCircleNotice uses as its duplicate check; it returns an empty
	 * list rather than null when nothing matches.
	 */
	public List<CircleNotice> queryCircleNotice(String currentUserUri, long feedID, long commentTime) {
		List<CircleNotice> circleNotices = new ArrayList<CircleNotice>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selection = "currnet_user_uri = ? AND feed_id = ? AND comment_time = ? ";
		String[] selectionArgs = { currentUserUri, String.valueOf(feedID), String.valueOf(commentTime) };
		String sortOrder = "comment_time DESC";
		// The query runs before the try, so an error raised by the query itself reaches the
		// caller; only errors while reading rows are caught.
		Cursor c = db.query("t_circle_notice", // The table to query
				null, // The columns to return
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
				);

		try {
			while (c.moveToNext()) {
				CircleNotice circleNotice = new CircleNotice();
				// getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
				// which the catch below turns into an early stop. _id is copied so
				// updateCircleNotice(List) can later mark this notice read.
				circleNotice.set_ID(c.getInt(c.getColumnIndexOrThrow("_id")));
				circleNotice.setCommentTime(c.getLong(c.getColumnIndexOrThrow("comment_time")));
				circleNotice.setCommentType(c.getInt(c.getColumnIndexOrThrow("comment_type")));
				circleNotice.setFeedId(c.getLong(c.getColumnIndexOrThrow("feed_id")));

				circleNotice.setHasRead(c.getInt(c.getColumnIndexOrThrow("is_read")));
				circleNotice.setName(c.getString(c.getColumnIndexOrThrow("name")));
				circleNotice.setHeadPath(c.getString(c.getColumnIndexOrThrow("head_path")));
				circleNotice.setCertifiStatus(c.getInt(c.getColumnIndexOrThrow("certify")));
				circleNotice.setNotifyType(c.getInt(c.getColumnIndexOrThrow("notify_type")));
				circleNotice.setUri(c.getString(c.getColumnIndexOrThrow("uri")));

				// The user uri column is not read back, so returned notices do not carry the
				// current user's uri.
				circleNotice.setFeedContent(c.getString(c.getColumnIndexOrThrow("feed_contant")));
				circleNotice.setCommentContent(c.getString(c.getColumnIndexOrThrow("comment_content")));

				circleNotices.add(circleNotice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return circleNotices;
	}

	/**
	 * Returns the user's notices with the given read flag, newest comment first; isRead 0 gives
	 * unread and 1 gives read notices, matching what the update methods write.
	 */
	public List<CircleNotice> queryCircleNotices(String currentUserUri, Integer isRead) {
		List<CircleNotice> circleNotices = new ArrayList<CircleNotice>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selection = "currnet_user_uri = ? AND is_read = ?";
		// String.valueOf on the Integer turns a null isRead into the text null, which is then
		// bound like any other value.
		String[] selectionArgs = { currentUserUri, String.valueOf(isRead) };
		String sortOrder = "comment_time DESC";
		Cursor c = db.query("t_circle_notice", // The table to query
				null, // The columns to return
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
				);

		try {
			// Same field mapping as queryCircleNotice, so a column change must be made in both
			// readers.
			while (c.moveToNext()) {
				CircleNotice circleNotice = new CircleNotice();
				circleNotice.set_ID(c.getInt(c.getColumnIndexOrThrow("_id")));
				circleNotice.setCommentTime(c.getLong(c.getColumnIndexOrThrow("comment_time")));
				circleNotice.setCommentType(c.getInt(c.getColumnIndexOrThrow("comment_type")));
				circleNotice.setFeedId(c.getLong(c.getColumnIndexOrThrow("feed_id")));

				circleNotice.setHasRead(c.getInt(c.getColumnIndexOrThrow("is_read")));
				circleNotice.setName(c.getString(c.getColumnIndexOrThrow("name")));
				circleNotice.setHeadPath(c.getString(c.getColumnIndexOrThrow("head_path")));
				circleNotice.setCertifiStatus(c.getInt(c.getColumnIndexOrThrow("certify")));
				circleNotice.setNotifyType(c.getInt(c.getColumnIndexOrThrow("notify_type")));
				circleNotice.setUri(c.getString(c.getColumnIndexOrThrow("uri")));

				circleNotice.setFeedContent(c.getString(c.getColumnIndexOrThrow("feed_contant")));
				circleNotice.setCommentContent(c.getString(c.getColumnIndexOrThrow("comment_content")));

				circleNotices.add(circleNotice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return circleNotices;
	}

	/**
	 * Marks each notice read by its _id, one UPDATE per item, with no transaction around the loop;
	 * an empty list does nothing, and notices must come from the query methods, which set _ID.
	 */
	public void updateCircleNotice(List<CircleNotice> circleNoticesList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (CircleNotice circleNotice : circleNoticesList) {
			ContentValues cv = new ContentValues();
			cv.put("is_read", 1);
			String where = "_id = ?";
			String[] ws = new String[] { String.valueOf(circleNotice.get_ID()) };
			long result = db.update("t_circle_notice", cv, where, ws);
			LogUtil.i(TAG, "updateCircleNotice result:" + result);
		}
	}

	/**
	 * searchKey is placed into the SQL as a column name, so it must be one of t_circle_notice's
	 * columns, such as feed_id or uri; value is bound, and every row whose column equals it is set
	 * to is_read 1.
	 */
	public void updateCircleNotice(String searchKey, String value) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("is_read", 1);
		String where = searchKey + " = ?";
		String[] ws = new String[] { value };
		long result = db.update("t_circle_notice", cv, where, ws);
		LogUtil.i(TAG, "updateCircleNotice result:" + result);
	}

	//--------------------------    Circle Notice End     -------------------------------------------

	//--------------------------    CircleAllFeeds Start     -------------------------------------------

	public void insertCircleFeed(List<GreenStoneCircleFeedBean> circleFeed, int type, int tag) {
		// Writes each bean as a new row stamped with the caller's type and tag; the comment, image
		// and love lists are stored as JSON text from the bean's own converters and are read back
		// by its convertJsonStrTo methods.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (int i = 0; i < circleFeed.size(); i++) {
			ContentValues values = new ContentValues();
			GreenStoneCircleFeedBean bean = circleFeed.get(i);
			values.put("feed_id", bean.getFeedId());
			values.put("uri", bean.getUri());
			values.put("nick_name", bean.getNickName());
			values.put("head_path", bean.getHeadPath());
			values.put("comment_list", bean.convertCommentListToJsonStr());
			values.put("content", bean.getContent());
			values.put("image_list", bean.convertImageListToJsonStr());
			values.put("love_list", bean.convertLoveListToJsonStr());
			values.put("love_status", bean.getLoveStatus());
			values.put("time", bean.getTime());
			// tag and type come from the arguments, not from the bean, so one call stores the
			// whole list under a single type and tag pair.
			values.put("tag", tag);
			values.put("type", type);

			// There is no duplicate check, so saving the same feeds again for a type and tag adds
			// more rows unless deleteCircleFeed(type, tag) has cleared them first.
			long rowID = db.insert("t_circle_feed", null, values);
			LogUtil.i(TAG, "insertCircleFeed result:" + rowID);
		}
	}

	/**
	 * Single-bean form of the list insert, writing the same columns with the same type and tag
	 * stamping.
	 */
	public void insertCircleFeed(GreenStoneCircleFeedBean bean, int type, int tag) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("feed_id", bean.getFeedId());
		values.put("uri", bean.getUri());
		values.put("nick_name", bean.getNickName());
		values.put("head_path", bean.getHeadPath());
		values.put("tag", tag);
		values.put("comment_list", bean.convertCommentListToJsonStr());
		values.put("content", bean.getContent());
		values.put("image_list", bean.convertImageListToJsonStr());
		values.put("love_list", bean.convertLoveListToJsonStr());
		values.put("love_status", bean.getLoveStatus());
		values.put("time", bean.getTime());
		values.put("type", type);
		// Setting tag a second time overwrites the same key with the same value, so the row gets
		// one tag column.
		values.put("tag", tag);

		long rowID = db.insert("t_circle_feed", null, values);
		LogUtil.i(TAG, "insertCircleFeed result:" + rowID);
	}

	/**
	 * Removes every cached feed stored under this type and tag pair, leaving other pairs intact.
	 */
	public void deleteCircleFeed(int type, int tag) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "type = ? AND tag = ?";
		String[] selectionArgs = { String.valueOf(type), String.valueOf(tag) };
		int result = db.delete("t_circle_feed", where, selectionArgs);
		LogUtil.i(TAG, "deleteCircleFeed result:" + result);
	}

	/**
	 * Looks up one cached feed by author uri and feed id; returns null when it is not cached.
	 */
	public GreenStoneCircleFeedBean queryCircleFeed(String uri, long feedId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selection = "uri = ? AND feed_id = ?";
		// String.valueOf turns a null uri into the text null before binding.
		String[] selectionArgs = { String.valueOf(uri), String.valueOf(feedId) };
		String sortOrder = "time DESC";
		Cursor c = db.query("t_circle_feed", // The table to query
				null, // The columns to return
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
				);
		GreenStoneCircleFeedBean bean = null;
		try {
			// Rows come newest time first and each overwrites bean, so when several rows match,
			// the one with the smallest time is returned.
			while (c.moveToNext()) {
				bean = new GreenStoneCircleFeedBean();
				bean.setFeedId(c.getLong(c.getColumnIndexOrThrow("feed_id")));
				bean.setUri(c.getString(c.getColumnIndexOrThrow("uri")));
				bean.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
				bean.setHeadPath(c.getString(c.getColumnIndexOrThrow("head_path")));
				bean.setContent(c.getString(c.getColumnIndexOrThrow("content")));
				// The bean being filled is also used to parse its stored JSON text back into
				// lists, so these converters must accept the format the convert*ToJsonStr methods
				// wrote.
				bean.setCommentList(bean.convertJsonStrToCommentList(c.getString(c.getColumnIndexOrThrow("comment_list"))));
				bean.setLoveList(bean.convertJsonStrToLoveList(c.getString(c.getColumnIndexOrThrow("love_list"))));
				bean.setPictureUrls(bean.convertJsonStrToImageList(c.getString(c.getColumnIndexOrThrow("image_list"))));
				bean.setLoveStatus(c.getInt(c.getColumnIndexOrThrow("love_status")));
				// A failure in any setter after bean is created leaves a partly filled bean, which
				// is still returned by the catch path.
				bean.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bean;
	}

	/**
	 * Returns cached hot feeds in SQLite's storage order, since no ORDER BY is given; tag is not
	 * filtered, so hot rows saved under every tag are included.
	 */
	public ArrayList<GreenStoneCircleFeedBean> queryCircleFeedByHot(int type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<GreenStoneCircleFeedBean> beans = new ArrayList<GreenStoneCircleFeedBean>();
		// Hot feeds are stored with type 1 (GreenStoneCircleFeedListFragment.TYPE_HOT).
		String selection = "type = ? ";
		String[] selectionArgs = { String.valueOf(1) };
		Cursor c = db.query("t_circle_feed", // The table to query
				null, // The columns to return
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				null // The sort order
				);

		try {
			// Same mapping as queryCircleFeed, collecting every row instead of keeping one.
			while (c.moveToNext()) {
				GreenStoneCircleFeedBean bean = new GreenStoneCircleFeedBean();
				bean.setFeedId(c.getLong(c.getColumnIndexOrThrow("feed_id")));
				bean.setUri(c.getString(c.getColumnIndexOrThrow("uri")));
				bean.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
				bean.setHeadPath(c.getString(c.getColumnIndexOrThrow("head_path")));
				bean.setContent(c.getString(c.getColumnIndexOrThrow("content")));
				bean.setCommentList(bean.convertJsonStrToCommentList(c.getString(c.getColumnIndexOrThrow("comment_list"))));
				bean.setLoveList(bean.convertJsonStrToLoveList(c.getString(c.getColumnIndexOrThrow("love_list"))));
				bean.setPictureUrls(bean.convertJsonStrToImageList(c.getString(c.getColumnIndexOrThrow("image_list"))));
				bean.setLoveStatus(c.getInt(c.getColumnIndexOrThrow("love_status")));
				bean.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
				beans.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return beans;
	}

	/**
	 * Ordered by _id ascending, which returns the rows of this type and tag in the order
	 * insertCircleFeed wrote them.
	 */
	public ArrayList<GreenStoneCircleFeedBean> queryCircleFeedByTypeAndTag(int type, int tag) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<GreenStoneCircleFeedBean> beans = new ArrayList<GreenStoneCircleFeedBean>();
		String selection = "type = ? AND tag = ?";
		String[] selectionArgs = { String.valueOf(type), String.valueOf(tag) };
		String orderBy = "_id ASC";
		Cursor c = db.query("t_circle_feed", // The table to query
				null, // The columns to return
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				orderBy // The sort order
				);

		try {
			// A row that fails to convert ends the loop, and the feeds already built are returned.
			while (c.moveToNext()) {
				GreenStoneCircleFeedBean bean = new GreenStoneCircleFeedBean();
				bean.setFeedId(c.getLong(c.getColumnIndexOrThrow("feed_id")));
				bean.setUri(c.getString(c.getColumnIndexOrThrow("uri")));
				bean.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
				bean.setHeadPath(c.getString(c.getColumnIndexOrThrow("head_path")));
				bean.setContent(c.getString(c.getColumnIndexOrThrow("content")));
				bean.setCommentList(bean.convertJsonStrToCommentList(c.getString(c.getColumnIndexOrThrow("comment_list"))));
				bean.setLoveList(bean.convertJsonStrToLoveList(c.getString(c.getColumnIndexOrThrow("love_list"))));
				bean.setPictureUrls(bean.convertJsonStrToImageList(c.getString(c.getColumnIndexOrThrow("image_list"))));
				bean.setLoveStatus(c.getInt(c.getColumnIndexOrThrow("love_status")));
				bean.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
				beans.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return beans;
	}

	/**
	 * searchKey is matched against the author uri column, and the feeds come back newest time
	 * first.
	 */
	public ArrayList<GreenStoneCircleFeedBean> queryCircleFeedByNew(String searchKey) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<GreenStoneCircleFeedBean> beans = new ArrayList<GreenStoneCircleFeedBean>();
		String selection = "uri = ? ";
		String[] selectionArgs = { searchKey };
		String orderBy = "time DESC";
		Cursor c = db.query("t_circle_feed", // The table to query
				null, // The columns to return
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				orderBy // The sort order
				);

		try {
			while (c.moveToNext()) {
				GreenStoneCircleFeedBean bean = new GreenStoneCircleFeedBean();
				bean.setFeedId(c.getLong(c.getColumnIndexOrThrow("feed_id")));
				bean.setUri(c.getString(c.getColumnIndexOrThrow("uri")));
				bean.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
				bean.setHeadPath(c.getString(c.getColumnIndexOrThrow("head_path")));
				bean.setContent(c.getString(c.getColumnIndexOrThrow("content")));
				bean.setCommentList(bean.convertJsonStrToCommentList(c.getString(c.getColumnIndexOrThrow("comment_list"))));
				bean.setLoveList(bean.convertJsonStrToLoveList(c.getString(c.getColumnIndexOrThrow("love_list"))));
				bean.setPictureUrls(bean.convertJsonStrToImageList(c.getString(c.getColumnIndexOrThrow("image_list"))));
				bean.setLoveStatus(c.getInt(c.getColumnIndexOrThrow("love_status")));
				bean.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
				beans.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return beans;
	}

	/**
	 * Rewrites the feed's comment, image and love lists, content, nick name and time for rows
	 * matching its uri and feed id; head_path, love_status, type and tag keep their stored values.
	 */
	public void updateCircleFeed(GreenStoneCircleFeedBean feedBean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		JSONArray jsonArray;
		// The lists are serialised here with org.json JSONArray, whereas insertCircleFeed uses the
		// bean's convert*ToJsonStr methods; the readers parse both through convertJsonStrTo*, so
		// the two outputs must stay compatible.
		jsonArray = new JSONArray(feedBean.getCommentList());
		value.put("comment_list", jsonArray.toString());
		value.put("content", feedBean.getContent());
		value.put("feed_id", feedBean.getFeedId());
		jsonArray = new JSONArray(feedBean.getPictureUrls());
		value.put("image_list", jsonArray.toString());
		value.put("nick_name", feedBean.getNickName());
		jsonArray = new JSONArray(feedBean.getLoveList());
		value.put("love_list", jsonArray.toString());
		value.put("time", feedBean.getTime());
		value.put("uri", feedBean.getUri());

		String where = "uri = ? AND feed_id = ?";
		String[] selectionArgs = { feedBean.getUri(), String.valueOf(feedBean.getFeedId()) };
		// update never inserts: a feed that was never cached yields a count of 0 and nothing is
		// stored.
		long id = db.update("t_circle_feed", value, where, selectionArgs);
		LogUtil.i(TAG, "updateCircleFeed result:" + id);
	}

	//--------------------------    CircleAllFeeds End     ----------------------------------------

	//-----------------------        ChatGroup Start     ------------------------------------------

	public void insertChatGroupList(List<ChatGroupInfo> chatGroups) {
		// chatGroups.size() runs before the database is opened, so a null list throws here before
		// any row is written.
		LogUtil.i(TAG, "insertChatGroup chatGroups size:" + chatGroups.size());

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (int i = 0; i < chatGroups.size(); i++) {
			ChatGroupInfo chatGroupInfo = chatGroups.get(i);
			ContentValues values = new ContentValues();
			// current_uid comes from the user logged in at call time, not from the group object;
			// getCurrentUser() must return a user or this line throws.
			values.put("current_uid", AppContext.getCurrentUser().getUid());
			values.put("group_id", chatGroupInfo.getGroupId());
			values.put("group_type", chatGroupInfo.getGroupType());
			values.put("group_owner", chatGroupInfo.getOwnerId());
			values.put("group_name", chatGroupInfo.getGroupName());
			values.put("group_members", chatGroupInfo.getMemberJson());
			values.put("time", chatGroupInfo.getUpdatetime());
			// replace inserts the row or, when the table's uniqueness rules clash, removes the old
			// row and inserts this one; it returns the new row id, or -1 on failure.
			long result = db.replace("t_chat_group", null, values);
			LogUtil.i(TAG, "insertChatGroup result:" + result);
		}
	}

	/**
	 * Single-group form of insertChatGroupList, writing the same columns with the same replace
	 * behaviour.
	 */
	public void insertChatGroup(ChatGroupInfo chatGroup) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("current_uid", AppContext.getCurrentUser().getUid());
		values.put("group_id", chatGroup.getGroupId());
		values.put("group_type", chatGroup.getGroupType());
		values.put("group_owner", chatGroup.getOwnerId());
		values.put("group_name", chatGroup.getGroupName());
		values.put("group_members", chatGroup.getMemberJson());
		values.put("time", chatGroup.getUpdatetime());
		long result = db.replace("t_chat_group", null, values);
		LogUtil.i(TAG, "insertChatGroup result:" + result);
	}

	/**
	 * Matches group_id for every current_uid and removes only the group row; the group's members
	 * and messages are removed separately by deleteChatGroupMember(groupId) and
	 * deleteChatMessage(groupId).
	 */
	public void deleteChatGroup(String groupId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_group", "group_id = ?", new String[] { groupId });
		LogUtil.i(TAG, "deleteChatGroup result:" + result);
	}

	/**
	 * Changes only the stored member JSON; the name is changed by updateChatGroupName, and both
	 * match group_id for every current_uid.
	 */
	public void updateChatGroup(ChatGroupInfo chatGroup) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("group_members", chatGroup.getMemberJson());
		String where = "group_id = ?";
		String[] ws = new String[] { chatGroup.getGroupId() };
		int result = db.update("t_chat_group", values, where, ws);
		LogUtil.i(TAG, "updateChatGroup result:" + result);
	}

	/**
	 * Changes only group_name, leaving members, owner and time as stored.
	 */
	public void updateChatGroupName(ChatGroupInfo chatGroup) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("group_name", chatGroup.getGroupName());
		String where = "group_id = ?";
		String[] ws = new String[] { chatGroup.getGroupId() };
		int result = db.update("t_chat_group", values, where, ws);
		LogUtil.i(TAG, "updateChatGroup result:" + result);
	}

	/**
	 * True when any row has this group id, whichever user stored it, unlike
	 * queryChatGroupByGroupId, which also filters by the current user.
	 */
	public boolean queryChatGroupExistByGroupId(String groupId) {
		boolean isExists = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "group_id = ? ";
		String[] ws = new String[] { groupId };
		Cursor c = db.query("t_chat_group", null, select, ws, null, null, null);

		try {
			// Any one row is enough; the loop only keeps setting the same flag until the cursor
			// ends.
			while (c.moveToNext()) {
				isExists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isExists;
	}

	/**
	 * Returns the current user's row for the group, or null when there is none or the first row
	 * fails to read.
	 */
	public ChatGroupInfo queryChatGroupByGroupId(String groupId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		ChatGroupInfo chatGroupInfo = null;

		try {
			// The user id is an int placed into the SQL text, while groupId is bound.
			String select = "current_uid = " + AppContext.getCurrentUser().getUid() + " AND group_id = ? ";
			String[] ws = new String[] { groupId };
			String order = "time DESC";
			c = db.query("t_chat_group", null, select, ws, null, null, order);
			// Rows come newest time first and each overwrites chatGroupInfo, so with several
			// matches the one with the smallest time is returned.
			while (c.moveToNext()) {
				chatGroupInfo = new ChatGroupInfo();
				chatGroupInfo.setGroupId(c.getString(c.getColumnIndex("group_id")));
				chatGroupInfo.setUpdatetime(c.getLong(c.getColumnIndex("time")));
				chatGroupInfo.setGroupName(c.getString(c.getColumnIndex("group_name")));
				chatGroupInfo.setOwnerId(c.getString(c.getColumnIndex("group_owner")));
				// group_type is read as text and parsed; a null or non-numeric value throws
				// NumberFormatException after chatGroupInfo was created, so the catch returns a
				// partly filled object.
				chatGroupInfo.setGroupType(Integer.valueOf(c.getString(c.getColumnIndex("group_type"))));
				String memberJson = c.getString(c.getColumnIndex("group_members"));
				chatGroupInfo.setMemberJson(memberJson);
				// Runs after setMemberJson, so the member list is built from the JSON just read
				// from the row.
				chatGroupInfo.convertMembersJsonToMemberList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return chatGroupInfo;
	}

	/**
	 * Lists every group of the current user, most recent time first; a row that fails to parse
	 * stops the loop, and earlier groups are still returned.
	 */
	public ArrayList<ChatGroupInfo> queryChatGroupAll() {
		ArrayList<ChatGroupInfo> chatGroups = new ArrayList<ChatGroupInfo>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "current_uid = ? ";
		String[] ws = new String[] { String.valueOf(AppContext.getCurrentUser().getUid()) };
		String order = "time DESC";
		Cursor c = db.query("t_chat_group", null, select, ws, null, null, order);

		try {
			while (c.moveToNext()) {
				ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
				chatGroupInfo.setGroupId(c.getString(c.getColumnIndex("group_id")));
				chatGroupInfo.setUpdatetime(c.getLong(c.getColumnIndex("time")));
				chatGroupInfo.setGroupName(c.getString(c.getColumnIndex("group_name")));
				chatGroupInfo.setOwnerId(c.getString(c.getColumnIndex("group_owner")));
				chatGroupInfo.setGroupType(Integer.valueOf(c.getString(c.getColumnIndex("group_type"))));
				String memberJson = c.getString(c.getColumnIndex("group_members"));
				chatGroupInfo.setMemberJson(memberJson);
				chatGroupInfo.convertMembersJsonToMemberList();
				chatGroups.add(chatGroupInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return chatGroups;
	}

	//-----------------------    ChatGroup End     ------------------------------------------

	//-----------------------    ChatGroupMember Start     -----------------------------------

	public void insertChatGroupMember(String groupId, List<MemberInfo> memberList) {
		// Writes one row per member under groupId, which comes from the argument rather than from
		// the members; an empty list writes nothing.
		LogUtil.i(TAG, "insertChatGroupMember result:");

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (int i = 0; i < memberList.size(); i++) {
			MemberInfo memberInfo = memberList.get(i);
			ContentValues values = new ContentValues();
			values.put("group_id", groupId);
			// This writes the user's uid into current_uid, as the deletes below match on
			// getUid(). Both values must be the same for deletes to find these rows.
			values.put("current_uid", AppContext.getCurrentUser().getUid());
			// The member's mid is stored in the uri column, and queryChatGroupMemberByGroupId
			// reads it back into setMid.
			values.put("uri", memberInfo.getMid());
			values.put("name", memberInfo.getName());
			values.put("head_path", memberInfo.getHeadPath());
			values.put("certify", memberInfo.getCertifiStatus());
			values.put("status", memberInfo.getStatus());

			// replace lets the same member be written again without a separate existence check,
			// provided the table's uniqueness rules cover these columns.
			long result = db.replace("t_chat_group_member", null, values);
			LogUtil.i(TAG, "insertChatGroupMember result:" + result);
		}
	}

	/**
	 * Removes one member of one group for the current user only; rows other accounts stored for
	 * the same group stay.
	 */
	public void deleteChatGroupMember(String groupId, String memberUri) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_group_member", "group_id = ? AND uri = ? AND current_uid = ?",
				new String[] { groupId, memberUri, "" + AppContext.getCurrentUser().getUid() });
		LogUtil.i(TAG, "deleteChatGroupMember result:" + result);
	}

	/**
	 * Clears every stored member of the group for the current user, which lets a fresh list be
	 * written by insertChatGroupMember without leftover rows.
	 */
	public void deleteChatGroupMember(String groupId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_group_member", "group_id = ? AND current_uid = ?",
				new String[] { groupId, "" + AppContext.getCurrentUser().getUid() });
		LogUtil.i(TAG, "deleteChatGroupMember result:" + result);
	}

	/**
	 * Matched by uri alone, so the member's name, avatar and certify value change in every group
	 * and for every current_uid; status is not touched.
	 */
	public void updateChatGroupMember(MemberInfo memberInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("head_path", memberInfo.getHeadPath());
		values.put("name", memberInfo.getName());
		values.put("certify", memberInfo.getCertifiStatus());
		String where = "uri = ?";
		String[] ws = new String[] { memberInfo.getMid() };
		int result = db.update("t_chat_group_member", values, where, ws);
		LogUtil.i(TAG, "updateChatGroup result:" + result);
	}

	public ArrayList<MemberInfo> queryChatGroupMemberByGroupId(String groupId) {
		ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only members of this group stored for the current user are returned.
		Cursor c = db.query("t_chat_group_member", null, "group_id = ? AND current_uid = ?",
				new String[] { groupId, "" + AppContext.getCurrentUser().getUid() }, null, null, null);

		try {
			// Rows come in storage order, since the query has no ORDER BY.
			while (c.moveToNext()) {
				MemberInfo memberInfo = new MemberInfo();
				memberInfo.setMid(c.getString(c.getColumnIndex("uri")));
				memberInfo.setName(c.getString(c.getColumnIndex("name")));
				memberInfo.setHeadPath(c.getString(c.getColumnIndex("head_path")));
				memberInfo.setCertifiStatus(c.getInt(c.getColumnIndex("certify")));
				memberInfo.setStatus(c.getInt(c.getColumnIndex("status")));

				memberList.add(memberInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return memberList;
	}

	//-----------------------        ChatGroupMember End     ------------------------------------

	//-----------------------    Chat Message Start     --------------------------------------------

	public void insertChatMessageList(String groupId, List<EMMessage> emMessages) {
		// The whole loop is inside one try, so an exception on any message stops the remaining
		// messages from being saved; those written before it stay.
		try {
			LogUtil.i(TAG, "insertChatMessageList result:");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			for (int i = 0; i < emMessages.size(); i++) {
				EMMessage emMessage = emMessages.get(i);
				ContentValues values = new ContentValues();
				// current_uid is the logged-in user at call time, which the user-scoped queries
				// and deletes later match on.
				values.put("current_uid", AppContext.getCurrentUser().getUid());
				// group_id comes from the groupId argument here, whereas insertChatMessage takes
				// it from emMessage.getTo().
				values.put("group_id", groupId);
				// msg_id stores the message's mi attribute, empty text when it is absent, while
				// the SDK's own id from getMsgId() goes into participant.
				values.put("msg_id", emMessage.getStringAttribute("mi", ""));
				values.put("msg_type", emMessage.getIntAttribute("mt", 0));
				values.put("msg_mime_type", emMessage.getStringAttribute("mm", ""));
				values.put("msg_uri", emMessage.getFrom());
				values.put("msg_name", emMessage.getUserName());
				// The full message is kept as JSON; every reader rebuilds its EMMessage from this
				// column and then corrects fields from the other columns.
				values.put("msg_json", ChatMessageUtils.toJSONObject(emMessage).toString());
				values.put("participant", emMessage.getMsgId());
				values.put("notice_uri", emMessage.getStringAttribute("u", ""));
				// A message without an nt attribute gets notice_type 0, which is the value the
				// unread-chat counts use to leave notices out.
				values.put("notice_type", emMessage.getIntAttribute("nt", 0));
				// direction and status are stored by enum name, so EMMessage.Direct.valueOf and
				// EMMessage.Status.valueOf can parse them back exactly.
				values.put("direction", emMessage.direct.name());
				values.put("status", emMessage.status.name());
				// pay_status and listener_status start at 0 and are raised to 1 only by
				// updateChatMessagePayStatus and updateChatMessageVoiceListener.
				values.put("pay_status", 0);
				values.put("listener_status", 0);
				// is_read is stored as 0 for unread and 1 for read; readers turn the text 0 back
				// into setUnread(true).
				values.put("is_read", emMessage.isUnread() ? 0 : 1);
				values.put("msg_time", emMessage.getMsgTime());
				// The existence check matches getMsgId() against msg_id; readers in this class
				// reset a message's id to its mi attribute, so for messages loaded from here the
				// lookup targets the value that was stored.
				if (queryChatMessageExsit(emMessage.getMsgId()) == false) {
					long result = db.insert("t_chat_message", null, values);
					LogUtil.i(TAG, "insertChatMessageList result:" + result);
				} else {
					// For a message already stored, only its status column changes, and it is
					// forced to SUCCESS whatever the message itself reports; the other columns
					// keep their first values.
					updateChatMessageStatusSucess(emMessage);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the new row id, -1 if SQLite rejects the insert, and 0 when the message was already
	 * stored or an exception was caught.
	 */
	public long insertChatMessage(EMMessage emMessage) {

		long result = 0;
		try {
			LogUtil.i(TAG, "insertChatMessage result:");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("current_uid", AppContext.getCurrentUser().getUid());
			// The group comes from the message's recipient, so this form is for messages whose
			// getTo() is the group id.
			values.put("group_id", emMessage.getTo());
			values.put("msg_id", emMessage.getStringAttribute("mi", ""));
			values.put("msg_type", emMessage.getIntAttribute("mt", 0));
			values.put("msg_mime_type", emMessage.getStringAttribute("mm", ""));
			values.put("msg_uri", emMessage.getFrom());
			values.put("msg_name", emMessage.getUserName());
			values.put("msg_json", ChatMessageUtils.toJSONObject(emMessage).toString());
			values.put("participant", emMessage.getMsgId());
			values.put("notice_uri", emMessage.getStringAttribute("u", ""));
			values.put("notice_type", emMessage.getIntAttribute("nt", 0));
			values.put("direction", emMessage.direct.name());
			values.put("status", emMessage.status.name());
			values.put("pay_status", 0);
			values.put("listener_status", 0);
			values.put("is_read", emMessage.isUnread() ? 0 : 1);
			values.put("msg_time", emMessage.getMsgTime());
			if (queryChatMessageExsit(emMessage.getMsgId()) == false) {
				result = db.insert("t_chat_message", null, values);
				queryChatMessageByMsgId(emMessage.getMsgId());
				LogUtil.i(TAG, "insertChatMessage result:" + result);
			} else {
				// Unlike insertChatMessageList, an existing row takes the message's current status
				// rather than a forced SUCCESS.
				updateChatMessageStatus(emMessage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Removes every message of the group for the current user; the user id is placed into the SQL
	 * text and groupId is bound.
	 */
	public void deleteChatMessage(String groupId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_message", "current_uid = " + AppContext.getCurrentUser().getUid() + " AND group_id = ? ", new String[] { groupId });
		LogUtil.i(TAG, "deleteChatMessage result:" + result);
	}

	/**
	 * msgId is matched against msg_id, which holds the mi attribute written at insert time.
	 */
	public void deleteChatMessageByMsgId(String msgId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_message", "current_uid = " + AppContext.getCurrentUser().getUid() + " AND msg_id = ? ", new String[] { msgId });
		LogUtil.i(TAG, "deleteChatMessageByMsgId result:" + result);
	}

	/**
	 * Removes the current user's notices of one type from one sender uri.
	 */
	public void deleteNoticeMessage(int noticeType, String uri) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_message", "current_uid = " + AppContext.getCurrentUser().getUid() + " AND notice_type = ? AND notice_uri = ?",
				new String[] { String.valueOf(noticeType), uri });
		LogUtil.i(TAG, "deleteNoticeMessage result:" + result);
	}

	/**
	 * Removes every notice of the type for the current user, whichever sender it came from.
	 */
	public void deleteNoticeMessageByNoticeType(int noticeType) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_message", "current_uid = " + AppContext.getCurrentUser().getUid() + " AND notice_type = ? ",
				new String[] { String.valueOf(noticeType) });
		LogUtil.i(TAG, "deleteNoticeMessageByNoticeType result:" + result);
	}

	/**
	 * Removes every notice from this uri for the current user, whatever its type, including rows
	 * whose notice_type is 0.
	 */
	public void deleteNoticeMessageByNoticeUri(String noticeUri) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_message", "current_uid = " + AppContext.getCurrentUser().getUid() + " AND notice_uri = ?", new String[] { noticeUri });
		LogUtil.i(TAG, "deleteNoticeMessageByNoticeUri result:" + result);
	}

	/**
	 * Uses the same eight notice_type values that queryFriendNoticeMessage reads, so what that
	 * query lists, this delete can clear for one uri.
	 */
	public void deleteFriendNoticeMessageByNoticeUri(String noticeUri) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_message", "current_uid = " + AppContext.getCurrentUser().getUid()
				+ " AND notice_type IN (9, 1003, 16, 10, 1002, 17, 1001, 1000)  AND notice_uri = ?", new String[] { noticeUri });
		LogUtil.i(TAG, "deleteFriendNoticeMessageByNoticeUri result:" + result);
	}

	/**
	 * Same as deleteFriendNoticeMessageByNoticeUri but without type 9, so rows of that type from
	 * this uri are kept.
	 */
	public void deleteFriendNoticeMessageByNoticeUriNoFriendApply(String noticeUri) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_message", "current_uid = " + AppContext.getCurrentUser().getUid()
				+ " AND notice_type IN (1003, 16, 10, 1002, 17, 1001, 1000)  AND notice_uri = ?", new String[] { noticeUri });
		LogUtil.i(TAG, "deleteFriendNoticeMessageByNoticeUriNoFriendApply result:" + result);
	}
	/**
	 * Same set as deleteFriendNoticeMessageByNoticeUri minus 1001 and 1000, so rows of those two
	 * types from this uri are kept.
	 */
	public void deleteFriendNoticeMessageByNoticeUriNoFriendWaitAccept(String noticeUri) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_message", "current_uid = " + AppContext.getCurrentUser().getUid()
				+ " AND notice_type IN (9, 1003, 16, 10, 1002, 17)  AND notice_uri = ?", new String[] { noticeUri });
		LogUtil.i(TAG, "deleteFriendNoticeMessageByNoticeUriNoFriendWaitAccept result:" + result);
	}

	/**
	 * Narrowest notice delete: the user, type, uri and msg_id must all match, so at most the rows
	 * of one notice are removed.
	 */
	public void deleteNoticeMessageByMsgidAndNoticeTypeAndUri(String messageId, int noticeType, String uri) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("t_chat_message",
				"current_uid = " + AppContext.getCurrentUser().getUid() + " AND notice_type = ? AND notice_uri = ? AND msg_id = ?",
				new String[] { String.valueOf(noticeType), uri, messageId });
		LogUtil.i(TAG, "deleteNoticeMessage result:" + result);
	}

	/**
	 * Moves the current user's notices from this uri from oldNoticeType to newNoticeType; any
	 * error is printed and not thrown.
	 */
	public void updateNoticeMessageNoticeType(int oldNoticeType, String noticeUri, int newNoticeType) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("notice_type", newNoticeType);
			String where = "current_uid = " + AppContext.getCurrentUser().getUid() + " AND notice_type = ? AND notice_uri = ?";
			String[] ws = new String[] { String.valueOf(oldNoticeType), noticeUri };
			int result = db.update("t_chat_message", cv, where, ws);
			LogUtil.i(TAG, "updateNoticeMessage result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks every notice of this type read, with no current_uid filter, so matching rows of every
	 * stored account are changed.
	 */
	public void updateNoticeMessageRead(int noticeType) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("is_read", 1);
			String where = "notice_type = ?";
			String[] ws = new String[] { String.valueOf(noticeType) };
			int result = db.update("t_chat_message", cv, where, ws);
			LogUtil.i(TAG, "updateNoticeMessageRead result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the message's status name onto the stored row matched by msg_id; the log text names
	 * updateChatGroup but reports this update's count.
	 */
	public void updateChatMessageStatus(EMMessage emMessage) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("status", emMessage.status.name());
			// msg_id holds the mi attribute, so the lookup needs a message whose getMsgId()
			// returns that value, as messages rebuilt here do.
			String where = "msg_id = ?";
			String[] ws = new String[] { emMessage.getMsgId() };
			int result = db.update("t_chat_message", cv, where, ws);
			LogUtil.i(TAG, "updateChatGroup result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets listener_status to 1; readers that read this column turn it into setListened(true).
	 */
	public void updateChatMessageVoiceListener(EMMessage emMessage) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("listener_status", 1);
			String where = "msg_id = ?";
			String[] ws = new String[] { emMessage.getMsgId() };
			int result = db.update("t_chat_message", cv, where, ws);
			LogUtil.i(TAG, "updateChatGroup result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets pay_status to 1, which the read paths report as the message's pay_status attribute.
	 */
	public void updateChatMessagePayStatus(EMMessage emMessage) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("pay_status", 1);
			String where = "msg_id = ?";
			String[] ws = new String[] { emMessage.getMsgId() };
			int result = db.update("t_chat_message", cv, where, ws);
			LogUtil.i(TAG, "updateChatGroup result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the message's read state onto its stored row, so a message marked unread again is
	 * counted as unread by the unread queries.
	 */
	public void updateChatMessageUnread(EMMessage emMessage) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Stored as 0 for unread and 1 for read, the same as the insert path, where unread
			// messages get 0.
			cv.put("is_read", emMessage.isUnread() ? 0 : 1);
			String where = "msg_id = ?";
			String[] ws = new String[] { emMessage.getMsgId() };
			int result = db.update("t_chat_message", cv, where, ws);
			LogUtil.i(TAG, "updateChatGroup result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forces status to SUCCESS whatever the message reports; insertChatMessageList uses it when a
	 * message is already stored.
	 */
	public void updateChatMessageStatusSucess(EMMessage emMessage) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("status", EMMessage.Status.SUCCESS.name());
			String where = "msg_id = ?";
			String[] ws = new String[] { emMessage.getMsgId() };
			int result = db.update("t_chat_message", cv, where, ws);
			LogUtil.i(TAG, "updateChatGroup result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks every message of the group read, notices included and with no current_uid filter, so
	 * the unread group count drops to 0.
	 */
	public void updateChatMessageRead(String groupId) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("is_read", 1);
			String where = "group_id = ?";
			String[] ws = new String[] { groupId };
			int result = db.update("t_chat_message", cv, where, ws);
			LogUtil.i(TAG, "updateChatMessageRead result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks every unread row in the table read, across all groups, notice types and users.
	 */
	public void updateChatMessageReaded() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("is_read", 1);
			String where = "is_read = 0";
			int result = db.update("t_chat_message", cv, where, null);
			LogUtil.i(TAG, "updateChatMessageReaded result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when at least one row has this msg_id; only the first cursor step is needed.
	 */
	public boolean queryChatMessageExsit(String msgId) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "msg_id = ?";
		String[] ws = new String[] { msgId };
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, null);
		try {
			if (c.moveToNext()) {
				result = true;;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	/**
	 * Returns null when no row has this msg_id; the group id comes from the stored row.
	 */
	public EMMessage queryChatMessageByMsgId(String msgId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "msg_id = ?";
		String[] ws = new String[] { msgId };
		String order = "msg_time DESC ";
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			// Rows come newest first and each overwrites emMessage, so with several matches the
			// one with the smallest msg_time is returned.
			while (c.moveToNext()) {
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				String groupId = c.getString(c.getColumnIndex("group_id"));
				jsonObject = new JSONObject(jsonString);
				// The message is rebuilt from the stored JSON, then its id, time, status and read
				// flag are overwritten from the columns, so the columns win over the JSON.
				emMessage = ChatMessageUtils.createEMMessageFromJSON(groupId, msgId, from, jsonObject);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				// msg_time is read as text and parsed; SQLite returns an integer column as its
				// decimal text, for example 1700 as the text 1700.
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				// Status.valueOf throws IllegalArgumentException for an unknown name after
				// emMessage was assigned, so the catch can return a partly restored message.
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				// The text 0 means unread, the same encoding the insert paths write.
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessage;
	}

	/**
	 * True only when the stored status is exactly the SUCCESS name, as written by
	 * updateChatMessageStatusSucess or by an insert of an already successful message.
	 */
	public boolean queryChatMessageStatusSuccess(String msgId) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The status literal is quoted into the SQL from the enum name; msgId stays a bound
		// argument.
		String select = "msg_id = ? AND status = '" + EMMessage.Status.SUCCESS.name() + "'";
		String[] ws = new String[] { msgId };
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, null);
		try {
			if (c.moveToNext()) {
				result = true;;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	/**
	 * True when the current user has at least one notice of this type from this uri.
	 */
	public boolean queryNoticeMessageExsitByUri(int noticeType, String uri) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "notice_type = ? AND notice_uri = ? AND current_uid = "
				+ AppContext.getCurrentUser().getUid();
		String[] ws = new String[] { String.valueOf(noticeType), uri };
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, null);
		try {
			if (c.moveToNext()) {
				result = true;;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	/**
	 * Returns the first matching notice, or null; with no ORDER BY, which row is first among
	 * several is left to SQLite.
	 */
	public EMMessage queryFriendNoticeMessageByNoticeTypeAndNoticeUri(int noticeType, String uri) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "notice_type = ? AND notice_uri = ? AND current_uid = "
				+ AppContext.getCurrentUser().getUid();
		String[] ws = new String[] { String.valueOf(noticeType), uri };
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, null);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			if (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				// Notices are rebuilt with an empty group id, since they are not tied to a chat
				// group.
				emMessage = ChatMessageUtils.createEMMessageFromJSON("", msgId, from, jsonObject);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessage;
	}

	/**
	 * Returns the current user's unread notices of one type, newest first.
	 */
	public ArrayList<EMMessage> queryNoticeMessageUnreadByNoticeType(int noticeType) {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "notice_type = ? AND is_read = 0 AND current_uid = "
				+ AppContext.getCurrentUser().getUid();
		String[] ws = new String[] { String.valueOf(noticeType) };
		String order = "msg_time DESC ";
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON("", msgId, from, jsonObject);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				emMessages.add(emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}

	/**
	 * Returns all the current user's notices of one type, oldest first.
	 */
	public ArrayList<EMMessage> queryNoticeMessageByNoticeType(int noticeType) {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "notice_type = ? AND current_uid = " + AppContext.getCurrentUser().getUid();
		String[] ws = new String[] { String.valueOf(noticeType) };
		String order = "msg_time ASC ";
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON("", msgId, from, jsonObject);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				// The nt attribute is set from the column, so the message reflects the stored type
				// even when updateNoticeMessageNoticeType changed it after the JSON was written.
				emMessage.setAttribute("nt", Integer.valueOf(c.getString(c.getColumnIndex("notice_type"))));
				emMessages.add(emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}
	/**
	 * Returns the current user's notices of the eight listed types, newest first, each tagged with
	 * its stored type in nt.
	 */
	public ArrayList<EMMessage> queryFriendNoticeMessage() {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "current_uid = " + AppContext.getCurrentUser().getUid()
				+ " AND notice_type IN (9, 1003, 16, 10, 1002, 17, 1001, 1000) ";

		String order = "msg_time DESC ";
		// No bound arguments are needed, because both the user id and the type list are written
		// into the SQL text.
		Cursor c = db.query("t_chat_message", null, select, null, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON("", msgId, from, jsonObject);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				emMessage.setAttribute("nt", Integer.valueOf(c.getString(c.getColumnIndex("notice_type"))));
				emMessages.add(emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		LogUtil.i(TAG, "queryFriendNoticeMessage size:" + emMessages.size());
		return emMessages;
	}
	/**
	 * Same filter and order as queryNoticeMessageUnreadByNoticeType, and it also copies
	 * notice_type into the nt attribute.
	 */
	public ArrayList<EMMessage> queryUnreadFriendNoticeMessageByNoticeType(int noticeType) {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "notice_type = ? AND is_read = 0 AND current_uid = "
				+ AppContext.getCurrentUser().getUid();
		String[] ws = new String[] { String.valueOf(noticeType) };
		String order = "msg_time DESC ";
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON("", msgId, from, jsonObject);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				emMessage.setAttribute("nt", Integer.valueOf(c.getString(c.getColumnIndex("notice_type"))));
				emMessages.add(emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}
	/**
	 * Counts the current user's unread notices of one type: with no rows the first step fails and
	 * 0 is returned, otherwise getCount gives the total, for example 3 for three unread rows.
	 */
	public int queryNoticeMessageUnreadCountByNoticeType(int noticeType) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "notice_type = ? AND is_read = 0 AND current_uid = "
				+ AppContext.getCurrentUser().getUid();
		String[] ws = new String[] { String.valueOf(noticeType) };
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, null);
		try {
			if (c.moveToNext()) {
				result = c.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	/**
	 * Counts every unread row of the current user, chat messages and notices alike, since no
	 * notice_type filter is applied.
	 */
	public int queryNoticeMessageUnreadCount() {
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "is_read = 0 AND current_uid = " + AppContext.getCurrentUser().getUid();
		Cursor c = db.query("t_chat_message", null, select, null, null, null, null);
		try {
			if (c.moveToNext()) {
				result = c.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	/**
	 * Pages through a group's messages newest first, across all current_uids since no user filter
	 * is applied; the stored listener and pay flags are not read.
	 */
	public ArrayList<EMMessage> queryChatMessageByGroupId(String groupId, int pageSize, int pageIndex) {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "group_id = ?";
		String[] ws = new String[] { groupId };
		// The LIMIT and OFFSET are appended to the ORDER BY text. Example: pageSize 20 and
		// pageIndex 2 give msg_time DESC LIMIT 20 OFFSET 40, the third page, and pageIndex 0 is
		// the newest page.
		String order = "msg_time DESC LIMIT " + pageSize + " OFFSET " + (pageSize * pageIndex);
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON(groupId, msgId, from, jsonObject);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessages.add(emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}

	/**
	 * Loads up to pageSize messages older than time for the group and returns them oldest first,
	 * which suits adding an older page above a chat view.
	 */
	public ArrayList<EMMessage> queryChatMessageByGroupIdAndTime(String groupId, String time, int pageSize) {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// time is written into the SQL as is, so it must be the decimal text of a msg_time value.
		String select = "msg_time < " + time + " AND group_id = ?";
		String[] ws = new String[] { groupId };
		String order = "msg_time DESC LIMIT " + pageSize;
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON(groupId, msgId, from, jsonObject);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				// Any non-zero listener_status means listened, so the 1 written by
				// updateChatMessageVoiceListener reads back as true.
				boolean listenerStatus = c.getInt(c.getColumnIndex("listener_status")) == 0 ? false : true;
				emMessage.setListened(listenerStatus);
				int payStatus = c.getInt(c.getColumnIndex("pay_status"));
				// The pay_status attribute takes the stored payStatus read on the line above.
				emMessage.setAttribute("pay_status", payStatus);
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				// Rows arrive newest first and each is put at the front. Example: times 10, 20, 30
				// and 40 with time 35 and pageSize 3 return rows 30, 20, 10 and the list becomes
				// 10, 20, 30.
				emMessages.add(0, emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}

	/**
	 * Returns every message of the group newer than time, with no page limit, oldest first because
	 * each row is put at the front.
	 */
	public ArrayList<EMMessage> queryChatMessageNewByGroupIdAndTime(String groupId, String time) {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "msg_time > " + time + " AND group_id = ?";
		String[] ws = new String[] { groupId };
		String order = "msg_time DESC ";
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON(groupId, msgId, from, jsonObject);
				boolean listenerStatus = c.getInt(c.getColumnIndex("listener_status")) == 0 ? false : true;
				emMessage.setListened(listenerStatus);
				int payStatus = c.getInt(c.getColumnIndex("pay_status"));
				emMessage.setAttribute("pay_status", payStatus);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				emMessages.add(0, emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}

	/**
	 * Returns every message of the group, newest first, with listened and pay flags restored from
	 * the columns.
	 */
	public ArrayList<EMMessage> queryChatMessageByGroupId(String groupId) {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "group_id = ?";
		String[] ws = new String[] { groupId };
		String order = "msg_time DESC ";
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON(groupId, msgId, from, jsonObject);
				boolean listenerStatus = c.getInt(c.getColumnIndex("listener_status")) == 0 ? false : true;
				emMessage.setListened(listenerStatus);
				int payStatus = c.getInt(c.getColumnIndex("pay_status"));
				emMessage.setAttribute("pay_status", payStatus);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessages.add(emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}

	/**
	 * Returns the group's picture messages oldest first, restoring listened and pay flags.
	 */
	public ArrayList<EMMessage> queryChatMessageWithPictureByGroupId(String groupId) {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The SQL keeps rows with msg_type 1 and a png or jpeg mime type, using the columns copied
		// from the mt and mm attributes at insert time.
		String where = "group_id = ? AND msg_type = 1 AND msg_mime_type IN ( 'image/png', 'image/jpeg')";
		String[] ws = new String[] { groupId };
		String order = "msg_time ASC ";
		Cursor c = db.query("t_chat_message", null, where, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON(groupId, msgId, from, jsonObject);
				boolean listenerStatus = c.getInt(c.getColumnIndex("listener_status")) == 0 ? false : true;
				emMessage.setListened(listenerStatus);
				int payStatus = c.getInt(c.getColumnIndex("pay_status"));
				emMessage.setAttribute("pay_status", payStatus);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);

				// The rebuilt message's own mm attribute is checked again, so a row is kept only
				// when both the column and the message JSON say png or jpeg.
				String mimeType = emMessage.getStringAttribute("mm", "");
				LogUtil.i(TAG, "mm: " + mimeType);
				if ("image/png".equals(mimeType) || "image/jpeg".equals(mimeType)) {
					LogUtil.i(TAG, "mm1: " + mimeType);
					emMessages.add(emMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}

	/**
	 * Returns every message of the group oldest first, with the same restored fields as the
	 * newest-first reader.
	 */
	public ArrayList<EMMessage> queryChatMessageByGroupIdAsc(String groupId) {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "group_id = ?";
		String[] ws = new String[] { groupId };
		String order = "msg_time ASC ";
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON(groupId, msgId, from, jsonObject);
				boolean listenerStatus = c.getInt(c.getColumnIndex("listener_status")) == 0 ? false : true;
				emMessage.setListened(listenerStatus);
				int payStatus = c.getInt(c.getColumnIndex("pay_status"));
				emMessage.setAttribute("pay_status", payStatus);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessages.add(emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}

	/**
	 * Returns only the newest message of the group, or null; its status and read flag are not
	 * restored from the columns.
	 */
	public EMMessage queryLastChatMessageByGroupId(String groupId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "group_id = ?";
		String[] ws = new String[] { groupId };
		String order = "msg_time DESC ";
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON(groupId, msgId, from, jsonObject);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				// Leaving after the first row keeps the newest message, since rows are sorted by
				// msg_time descending.
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessage;
	}

	/**
	 * Counts the group's unread chat messages; getCount is read directly, so no rows give 0.
	 */
	public int queryChatMessageUnreadCountByGroupId(String groupId) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// notice_type 0 is what insert writes when a message has no nt attribute, so this counts
		// ordinary chat messages and leaves notices out.
		String select = "group_id = ? AND is_read = 0 AND notice_type = 0";

		String[] ws = new String[] { groupId };
		String order = "msg_time DESC ";
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		try {
			result = c.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	/**
	 * Returns the group's unread chat messages, leaving notices out, oldest first because each row
	 * is put at the front.
	 */
	public ArrayList<EMMessage> queryChatMessageUnreadByGroupId(String groupId) {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "group_id = ? AND is_read = 0 AND notice_type = 0";
		String[] ws = new String[] { groupId };
		String order = "msg_time DESC ";
		Cursor c = db.query("t_chat_message", null, select, ws, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON(groupId, msgId, from, jsonObject);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				emMessages.add(0, emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}

	public EMMessage queryChatMessageUnreadLast() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "is_read = 0 AND current_uid = " + AppContext.getCurrentUser().getUid();
		String order = "msg_time ASC ";
		// Limited to the current user, so another account's message is never returned.
		Cursor c = db.query("t_chat_message", null, where, null, null, null, order);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			// Rows come oldest first and each overwrites emMessage, so the message returned is the
			// unread one with the largest msg_time, or null when none is unread.
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				String gopuId_temp = c.getString(c.getColumnIndex("group_id"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON(gopuId_temp, msgId, from, jsonObject);
				// The recipient is set from group_id, so callers can tell which group the unread
				// message belongs to.
				emMessage.setTo(gopuId_temp);
				LogUtil.i(TAG, "group id:" + emMessage.getTo());
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessage;
	}

	/**
	 * Counts the current user's unread chat messages, leaving notices out through notice_type 0.
	 */
	public int queryChatMessageAllUnreadCount() {
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "is_read = 0 AND notice_type = 0 AND current_uid = "
				+ AppContext.getCurrentUser().getUid();
		Cursor c = db.query("t_chat_message", null, select, null, null, null, null);
		try {
			if (c.moveToNext()) {
				result = c.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Returns the current user's unread chat messages in storage order, restoring recipient,
	 * direction, listened and pay flags as well as status.
	 */
	public ArrayList<EMMessage> queryChatMessageAllUnreadList() {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "is_read = 0 AND notice_type = 0 AND current_uid = "
				+ AppContext.getCurrentUser().getUid();
		Cursor c = db.query("t_chat_message", null, select, null, null, null, null);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				String groupId = c.getString(c.getColumnIndex("group_id"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON(groupId, msgId, from, jsonObject);
				boolean listenerStatus = c.getInt(c.getColumnIndex("listener_status")) == 0 ? false : true;
				emMessage.setListened(listenerStatus);
				emMessage.setTo(groupId);
				int payStatus = c.getInt(c.getColumnIndex("pay_status"));
				emMessage.setAttribute("pay_status", payStatus);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				LogUtil.i(TAG, "queryChatMessageAllUnreadList msg id:" + emMessage.getMsgId());
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				// Direction is parsed from the enum name stored at insert time; an unknown name
				// throws and ends the loop.
				emMessage.direct = EMMessage.Direct.valueOf(c.getString(c.getColumnIndex("direction")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessages.add(emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}

	/**
	 * Counts every unread row in the table, for every user and including notices, unlike
	 * queryChatMessageAllUnreadCount.
	 */
	public int queryMessageAllUnreadCount() {

		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "is_read = 0";
		Cursor c = db.query("t_chat_message", null, select, null, null, null, null);
		try {
			if (c.moveToNext()) {
				result = c.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Returns every unread row of every user, notices included; with no ORDER BY, putting each row
	 * at the front gives the reverse of SQLite's row order.
	 */
	public ArrayList<EMMessage> queryMessageAllUnread() {
		ArrayList<EMMessage> emMessages = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String select = "is_read = 0";
		Cursor c = db.query("t_chat_message", null, select, null, null, null, null);
		JSONObject jsonObject = null;
		EMMessage emMessage = null;
		try {
			while (c.moveToNext()) {
				String msgId = c.getString(c.getColumnIndex("msg_id"));
				String from = c.getString(c.getColumnIndex("msg_uri"));
				String jsonString = c.getString(c.getColumnIndex("msg_json"));
				String groupId = c.getString(c.getColumnIndex("group_id"));
				jsonObject = new JSONObject(jsonString);
				emMessage = ChatMessageUtils.createEMMessageFromJSON(groupId, msgId, from, jsonObject);
				emMessage.setMsgId(emMessage.getStringAttribute("mi"));
				emMessage.status = EMMessage.Status.valueOf(c.getString(c.getColumnIndex("status")));
				emMessage.setUnread(c.getString(c.getColumnIndex("is_read")).equals("0") ? true : false);
				emMessage.setMsgTime(Long.parseLong(c.getString(c.getColumnIndex("msg_time"))));
				emMessages.add(0, emMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return emMessages;
	}
	//-----------------------    Chat Message End     ---------------------------------------------
}
