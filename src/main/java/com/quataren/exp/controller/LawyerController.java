/*
 * Returns the reviews already stored for an expert at once and, through the callback, delivers the
 * freshly fetched first page, which also replaces the stored copy.
 */
package com.quataren.exp.controller;

import android.content.Context;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.net.NetCallback;
import com.quataren.exp.data.ReviewInfo;
import com.quataren.exp.db.Reviews;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家主页的客户评价: 先返回本地 reviews 表中保存的评价, 再从 CommentList 取最新一页,
 * 存回本地并通过回调交给界面。
 */
public class LawyerController {

	/**
	 * Page size sent as the c parameter; only page 0 is ever requested here.
	 */
	private static final int COUNT = 10;

	/**
	 * The returned list is what the local table holds before the request; on failure the table is
	 * left as it was and the error goes to the callback.
	 */
	public List<ReviewInfo> getReviews(final Context context, final int eid,
			final NetCallback<List<ReviewInfo>> callback) {
		final Reviews db = new Reviews();
		List<ReviewInfo> cached = db.getReviews(context, eid);
		String url = "http://api.service.example/exp/CommentList.do?v=1.0.0&ei=" + eid + "&c=" + COUNT + "&p=0";
		HttpManager.getInstance().getWithNoToast(context, url, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				List<ReviewInfo> reviews = new ArrayList<ReviewInfo>();
				// A missing "s" array yields an empty list, and that empty list still replaces the
				// stored reviews below.
				JSONArray array = json.optJSONArray("s");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					ReviewInfo item = new ReviewInfo();
					item.setName(object.optString("n", ""));
					item.setContent(object.optString("c", ""));
					item.setTimestamp(object.optLong("ts"));
					// A review without "s" counts as five stars; missing names and contents become
					// empty strings and a missing "ts" becomes 0.
					item.setStars(object.optInt("s", 5));
					reviews.add(item);
				}
				// Deleting first keeps only the newest page for this eid instead of piling up
				// duplicates of earlier fetches.
				db.delete(context, eid);
				db.add(context, eid, reviews);
				callback.onSuccess(reviews);
			}

			@Override
			public void onFailure(int errorCode, String desc) {
				callback.onFailure(errorCode, desc);
			}
		});
		// Callers get the cached list here and the refreshed one only through callback.onSuccess.
		return cached;
	}
}
