/*
 * Builds and starts Android intents for the app's screens, so callers pass only an Activity or
 * Context plus an id, uri or path. The five short goGroupChatActivity overloads fill in defaults
 * and all end in the six-argument version, which puts chatType 2, the group id, the position and
 * the question flag on a ChatActivity intent. The profile helpers choose the screen from a uid or
 * uri, and goFriendInfoActivity checks AppContext's current user and
 * MainActivity.ADDRESS_BOOK_IDS_SET to decide. Photo screens get their paths as an ArrayList
 * extra, and only goPhotoViewerActivity starts its screen for a result.
 */
package com.quataren.exp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.activity.BigPhotoActivity;
import com.quataren.exp.activity.ContactsOperationActivity;
import com.quataren.exp.activity.LawyerActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.PhotoViewerActivity;
import com.quataren.exp.activity.RequireLoginDialogFragment;
import com.quataren.exp.activity.UserInfoActivity;
import com.quataren.exp.data.ContactInfo;

import java.util.ArrayList;

public final class IntentUtils {
	public static void goGroupChatActivity(Activity from, String targetId) {
		goGroupChatActivity(from, targetId, null, null);
	}

	public static void goGroupChatActivity(Activity from, String targetId,
			String title) {
		goGroupChatActivity(from, targetId, title, null);
	}

	public static void goGroupChatActivity(Activity from, String targetId,
			EMMessage message) {
		goGroupChatActivity(from, targetId, null, message);
	}

	public static void goGroupChatActivity(Activity from, String targetId,
			String title, EMMessage message) {
		// The -1 passed here is the default position, and it is the value that makes the
		// six-argument version add FLAG_ACTIVITY_CLEAR_TOP.
		goGroupChatActivity(from, targetId, title, message, -1);
	}

	public static void goGroupChatActivity(Activity from, String targetId,
			String title, EMMessage message, int position) {
		goGroupChatActivity(from, targetId, title, message, position, false);
	}

	static void goUserInfoActivity(Activity from, int uid) {
		Intent intent = new Intent(from, UserInfoActivity.class);
		intent.putExtra("uid", uid);
		from.startActivity(intent);
	}

	public static void goExpertInfoActivity(Activity from, int uid) {
		Intent intent = new Intent(from, LawyerActivity.class);
		// The uid goes under the key "id", as in gotoLawyerActivity, while goUserInfoActivity uses
		// the key "uid".
		intent.putExtra("id", uid);
		from.startActivity(intent);
	}

	public static void goSelfInfoActivity(Activity from) {
		Intent intent = new Intent(from, LawyerActivity.class);
		// No id extra is put, which is the only difference from goExpertInfoActivity.
		from.startActivity(intent);
	}

	public static void goFriendInfoActivity(Activity from, String friendUri) {
		// The current user's own uri opens their own profile instead of the contact screen;
		// friendUri must not be null, since equals is called on it.
		if (friendUri.equals(AppContext.getCurrentUser().getUri())) {
			goSelfInfoActivity(from);
			return;
		}
		ContactInfo info = new ContactInfo();
		info.setUsr_uri(friendUri);
		info.setPhoneNumber("");
		// Friend status comes only from the in-memory MainActivity.ADDRESS_BOOK_IDS_SET, so it
		// reflects whatever that set holds at call time.
		boolean isFriend = MainActivity.ADDRESS_BOOK_IDS_SET
				.contains(friendUri);
		if (isFriend) {
			info.setInFriendList(true);
		} else {
			info.setInFriendList(false);
		}
		// Every contact reached from here is marked registered, whether or not it is a friend.
		info.setRegistered(true);
		Intent intent = new Intent(from, ContactsOperationActivity.class);
		intent.putExtra("from", "chat_activity");
		intent.putExtra("ContactInfo", info);
		from.startActivity(intent);
	}
	
	public static void goAvatarPhotoViewerActivity(Context context, int position, String url) {
		ArrayList<String> pathList = new ArrayList<String>();
		String AvatarUrl=url;
		pathList.add(AvatarUrl);
		Intent intent = new Intent(context,BigPhotoActivity.class);
		intent.putExtra("photo_type", 3);
		// The list holds the single avatar url, so the start position is 0.
		intent.putExtra("photo_position", 0);
		intent.putExtra("photo_path_list", pathList);		
		intent.putExtra("photo_default_resid", R.drawable.default_avatar);
		context.startActivity(intent);
	}
	
	public static void goActivityWithChickLogin(Activity from, Class<?> clazz){
		// When no one is logged in, the login dialog is shown and the target screen is not opened.
		if (!AppContext.isLogined()) {
			new RequireLoginDialogFragment().show(from.getFragmentManager());
		}else{
			gotoActivity(from, clazz);
		}
	}
	
	public static void gotoActivity(Activity from, Class<?> clazz) {
		Intent intent = new Intent(from, clazz);
		from.startActivity(intent);
	}
	
	public static final int PHOTO_VIEWER_REQUEST_CODE = 301;

	/**
	 * photoType 0: object keys from the network; otherwise local files, with 删除 unless 100, and
	 * the pictures left come back as the result "photos" for PHOTO_VIEWER_REQUEST_CODE.
	 */
	public static void goPhotoViewerActivity(Activity from, int position, ArrayList<String> imgPathList, int photoType) {
		Intent intent = new Intent(from, PhotoViewerActivity.class);
		intent.putExtra("pos", position);
		intent.putExtra("photos", imgPathList);
		intent.putExtra("photo_type", photoType);
		from.startActivityForResult(intent, PHOTO_VIEWER_REQUEST_CODE);
	}
	
	public static void gotoLawyerActivity(Activity from, int uid) {
		Intent intent = new Intent(from, LawyerActivity.class);
		intent.putExtra("id", uid);
		from.startActivity(intent);
	}
	
	public static void goGroupChatActivity(Activity from, String targetId,
			String title, EMMessage message, int position, boolean questionPage) {
		Intent intent = new Intent(from, com.quataren.exp.activity.ChatActivity.class);
		// Only the default position -1 adds FLAG_ACTIVITY_CLEAR_TOP, which clears the activities
		// above an existing ChatActivity in the task; any other position starts it without that
		// flag.
		if(position==-1){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", targetId);
		LogUtil.e("JULY", "position========="+position);
		intent.putExtra("position", position);
		intent.putExtra("question_page", questionPage);
		// The title and message extras are put only when present, so the chat screen sees them as
		// absent rather than as empty or null values.
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra("title", title);
		}
		if (message != null) {
			intent.putExtra("message", message);
		}
		from.startActivity(intent);
	}
}
