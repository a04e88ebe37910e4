/*
 * Posts a comment on a circle feed, or a reply when a comment id is given. initView reads the
 * extras and sets the title. The send button validates the text and posts it. On success,
 * addComment builds the new comment from the current user and the server's reply, then the screen
 * finishes. The comment is not re-fetched, so the local insert is the only way it reaches the
 * screens that resume afterwards.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.data.GreenStoneCircleCommentBean;
import com.quataren.exp.data.GreenStoneCircleFeedBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论 / 回复 a circle feed (extras feed_id, and comment_id + d_name when replying). The new comment
 * goes first into the comment list of the feed kept in OPTION_FEED_BEAN_MAP, which the list and the
 * detail screen show again when they resume.
 */
public class CircleCommentActivity extends GStoneBaseActivity {

	private EditText mContentEt;
	private String mFeedId;
	private String mCommentId;
	private String mDName;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_circle_comment, null);
	}

	@Override
	protected void initView() {
		mFeedId = getIntent().getStringExtra("feed_id");
		mCommentId = getIntent().getStringExtra("comment_id");
		mDName = getIntent().getStringExtra("d_name");
		// The title depends on d_name only, while whether the post is a reply depends on
		// comment_id.
		setTitle(TextUtils.isEmpty(mDName) ? "评论" : "回复" + mDName);
		setRightTitle("发送");
		mContentEt = (EditText) findViewById(R.id.circle_comment_et);
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	protected void onRightClick() {
		// Trimmed, so text made only of spaces counts as empty and is rejected.
		final String content = mContentEt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.makeText(this, "评论内容不能为空");
			return;
		}
		try {
			JSONObject params = new JSONObject();
			// feed_id must be a decimal long string.
			params.put("fid", Long.parseLong(mFeedId));
			// FeedDetailActivity posts to the same URL with t 1 and 2 for likes and t 3 for
			// deleting a comment, so 0 here is a new comment.
			params.put("t", 0);
			params.put("c", content);
			if (!TextUtils.isEmpty(mCommentId)) {
				// "d" is sent only for a reply, naming the comment being answered.
				params.put("d", Long.parseLong(mCommentId));
			}
			HttpManager.getInstance().post(this, Config.getPublishCommentFeedUrl(), params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// The local insert happens before finish, so the screen that resumes already
					// holds the new comment.
					addComment(json, content);
					finish();
				}

				@Override
				public void onFailure(int code, String description) {
					// Code 1031 shows a toast saying the content was deleted, and any other
					// failure shows nothing.
					if (code == 1031) {
						ToastUtils.makeText(CircleCommentActivity.this, "抱歉，该内容已删除");
					}
				}
			}, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addComment(JSONObject json, String content) {
		// The map is keyed by the Long feed id. If the feed is absent or has no comment list,
		// nothing is added and the comment appears only after a reload.
		GreenStoneCircleFeedBean feedBean = GreenStoneCircleFeedListFragment.OPTION_FEED_BEAN_MAP
				.get(Long.parseLong(mFeedId));
		if (feedBean == null || feedBean.getCommentList() == null) {
			return;
		}
		AppUser user = AppContext.getCurrentUser();
		GreenStoneCircleCommentBean comment = new GreenStoneCircleCommentBean();
		comment.setCommentId(json.optLong("cid"));
		comment.setUri(user.getUri());
		comment.setNickName(user.getName());
		comment.setHeadPath(user.getAvatarPath());
		comment.setCertifiStatus(user.getAuthStatus());
		comment.setContent(content);
		// Uses the server's "ts" when present and otherwise the current time.
		comment.setTime(json.optLong("ts", System.currentTimeMillis()));
		comment.setDestination(json.optLong("d"));
		// The target's name is kept only for a reply, and a plain comment gets an empty string.
		comment.setDestinationNickName(TextUtils.isEmpty(mCommentId) ? "" : mDName);
		// Inserted at index 0 so the new comment is listed first.
		feedBean.getCommentList().add(0, comment);
	}
}
