/*
 * Posts a comment on the item named by the wid extra and, once the server answers, reopens
 * MicroClassDetailActivity with this screen's own extras and closes itself. The title bar's left
 * action closes without posting. Its right action runs push, which checks the text, builds the
 * JSON body and posts it.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论 on a micro-class item (extra wid); once posted, the item's detail screen is opened again
 * with the extras it was opened with, so it shows the new comment.
 */
public class MicroCommentPushActivity extends Activity {

	/** CommentWkt.do type of a new comment (1 like, 2 unlike, 3 delete are the detail screen's). */
	static final int TYPE_COMMENT = 0;

	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android throws when a window feature is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_micro_comment_push);
		etContent = (EditText) findViewById(R.id.micro_comment_content);
		TitleBar mTitle = (TitleBar) findViewById(R.id.micro_comment_title);
		// As called here, setRightStr takes the left listener, the title, the right label and the
		// right listener in that order.
		mTitle.setRightStr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, "发表评论", "发表", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				push();
			}
		});
	}

	private void push() {
		String content = etContent.getText().toString().trim();
		// The text is trimmed first, so whitespace-only text also counts as empty and nothing is
		// sent.
		if (TextUtils.isEmpty(content)) {
			ToastUtils.makeText(getApplicationContext(), "评论内容不能为空");
			return;
		}
		try {
			JSONObject params = new JSONObject();
			params.put("wid", getIntent().getStringExtra("wid"));
			params.put("c", content);
			// A t of 0 marks a new comment rather than one of the other CommentWkt.do actions.
			params.put("t", TYPE_COMMENT);
			HttpManager.getInstance().post(this, "http://server.example/exp/CommentWkt.do?v=1.0.0", params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					ToastUtils.makeText(getApplicationContext(), "评论成功");
					Intent intent = new Intent(MicroCommentPushActivity.this, MicroClassDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Forwarding this screen's own extras gives the detail screen the same wid and
					// whatever else it was opened with.
					intent.putExtras(getIntent().getExtras());
					startActivity(intent);
					// Finishing after starting the detail screen keeps this editor off the back
					// stack.
					finish();
				}

				@Override
				public void onFailure(int errorCode, String desc) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
