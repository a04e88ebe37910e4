/*
 * Contact helpers. They derive the A-Z section letter from a name's pinyin, convert dp sizes, and
 * read or write the signed-in user's friend rows through LocalDataManager. getSortLetter feeds
 * insertBuddyToDB, so stored rows carry the same letters SideBar lists.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.util.TypedValue;

import com.quataren.common.context.AppContext;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.db.LocalDataManager;

public class Utils {

	/** The A-Z letter a contact is listed under ("#" for anything else). */
	public static String getSortLetter(String name) {
		String pinyin = name == null ? "" : CharacterParser.getInstance().converterToPinYin(name);
		// Only the first converted character counts. Pinyin "zhang" gives "Z", while empty text, a
		// digit or a symbol ends as "#".
		String letter = pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
		return letter.matches("[A-Z]") ? letter : "#";
	}

	/** A size given in dp as pixels (the wheel's row height). */
	public static float pixelToDp(Context context, int dp) {
		// applyDimension multiplies by the display density, so 40 at density 3.0 returns 120.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/** Whether the uri is in the signed-in user's local friend list. */
	public static boolean checkIsFriend(Context context, String uri) {
		// Needs a signed-in user. A missing row and a row that is not in the friend list both give
		// false.
		ContactInfo buddy = LocalDataManager.getInstance(context)
				.queryContactBuddyByUri(AppContext.getCurrentUser().getUid(), uri);
		return buddy != null && buddy.isInFriendList();
	}

	/** Keeps a new friend in the local friend list of the signed-in user. */
	public static void insertBuddyToDB(Context context, String uri, String name, String headPath) {
		ContactInfo buddy = new ContactInfo();
		buddy.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
		buddy.setUsr_uri(uri);
		buddy.setName(name);
		buddy.setOldName(name);
		buddy.setHeadPath(headPath);
		// type is 1 for a uri starting with "e" and 0 otherwise, including a null uri.
		buddy.setType(uri != null && uri.startsWith("e") ? 1 : 0);
		buddy.setRelation(1);
		buddy.setSortLetters(getSortLetter(name));
		LocalDataManager.getInstance(context).insertContactBuddy(buddy);
	}
}
