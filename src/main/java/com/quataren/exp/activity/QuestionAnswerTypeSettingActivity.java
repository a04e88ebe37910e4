/*
 * Shows and changes a three-way mode for receiving free questions, held in accept_free_question as
 * 0, 1 or 2, with one marker view per mode. onCreate starts getQuestionSetting, which reads "afq",
 * "fqr" and "ocm" from the server and then redraws the markers through initView. Clicks are
 * ignored until settingsLoaded is set. A click moves the marker and sets the mode at once, then
 * freeQuestionSwitch posts all three values. On success the notification flags of GStoneChatLib
 * are set from fqr and the mode is recorded in saved_accept_free_question; on failure the mode
 * reverts to that saved value and the markers are redrawn.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.hx.GStoneChatLib;

import org.json.JSONObject;

public class QuestionAnswerTypeSettingActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Clickable rows, one per mode: 0, 1 and 2 in that order.
	 */
	private RelativeLayout pushallswitch, startpushswitch, closepushswitch;
	/**
	 * Marker views; initView and onClick leave exactly one of them visible for a mode of 0, 1 or
	 * 2.
	 */
	private TextView pushAllImage, startPushImage, closePushImage;
	
	/**
	 * Local copies of the server fields "afq", "fqr" and "ocm".
	 */
	int accept_free_question,free_question_remind,online_Consult;
	// Mode last confirmed by the server, and whether the settings have been read.
	int saved_accept_free_question;
	boolean settingsLoaded;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_answer_type_setting);
		initActionBar();
		// The request is asynchronous: initView below shows mode 0 until the answer comes, and the
		// answer draws the markers again.
		getQuestionSetting();
		initView();

	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);// 不显示应用程序图标
			actionBar.setDisplayShowTitleEnabled(false);// 能否显示标题
			actionBar.setDisplayShowCustomEnabled(true);// 你设计自己的动作条
			LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflator.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(view, layout);
			View back = view.findViewById(R.id.actionbar_custom_back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView textView = (TextView) view.findViewById(R.id.actionbar_custom_tv);
			textView.setText("抢答设置");
		}
	}

	/**
	 * Called again from both callbacks, so the lookups and listener setup run again each time; a
	 * mode outside 0 to 2 leaves the markers as they were.
	 */
	private void initView() {
		pushallswitch = (RelativeLayout) findViewById(R.id.QuestionAnswerTypeSettingActivity_pushall);
		pushallswitch.setOnClickListener(this);
		startpushswitch = (RelativeLayout) findViewById(R.id.QuestionAnswerTypeSettingActivity_startpush);
		startpushswitch.setOnClickListener(this);
		closepushswitch = (RelativeLayout) findViewById(R.id.QuestionAnswerTypeSettingActivity_closepush);
		closepushswitch.setOnClickListener(this);
		
		pushAllImage = (TextView)findViewById(R.id.QuestionAnswerTypeSettingActivity_pushallimageview);
		startPushImage = (TextView)findViewById(R.id.QuestionAnswerTypeSettingActivity_startpushimageview);
		closePushImage = (TextView)findViewById(R.id.QuestionAnswerTypeSettingActivity_closepushimageview);
		// Mode 1 becomes "1", so only startPushImage is shown.
		String pushQuestionType = String.valueOf(accept_free_question);
		if (pushQuestionType.equals("0")) {
			pushAllImage.setVisibility(View.VISIBLE);
			startPushImage.setVisibility(View.GONE);
			closePushImage.setVisibility(View.GONE);
		}
		if (pushQuestionType.equals("1")) {
			pushAllImage.setVisibility(View.GONE);
			startPushImage.setVisibility(View.VISIBLE);
			closePushImage.setVisibility(View.GONE);
		}
		if (pushQuestionType.equals("2")) {
			pushAllImage.setVisibility(View.GONE);
			startPushImage.setVisibility(View.GONE);
			closePushImage.setVisibility(View.VISIBLE);
		}
	}
	
	private void getQuestionSetting(){
		String url = "http://server.example/exp/Settings.do?v=1.0.0";
		try {
			HttpManager.getInstance().get(QuestionAnswerTypeSettingActivity.this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					Log.v("response", response.toString());
					// Missing keys fall back to mode 0 and to 1 for both "fqr" and "ocm".
					accept_free_question = response.optInt("afq", 0);
					free_question_remind = response.optInt("fqr", 1);
					online_Consult = response.optInt("ocm", 1);
					// Baseline that a failed change reverts to.
					saved_accept_free_question = accept_free_question;
					settingsLoaded = true;
					initView();
				}

				@Override
				public void onFailure(int code, String reason) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Before the settings arrive, online_Consult and free_question_remind still hold 0, and a
		// click would post those values over the server's.
		if (!settingsLoaded) {
			return;
		}
		switch (v.getId()) {
		case R.id.QuestionAnswerTypeSettingActivity_pushall:
			pushAllImage.setVisibility(View.VISIBLE);
			startPushImage.setVisibility(View.GONE);
			closePushImage.setVisibility(View.GONE);
			accept_free_question = 0;
			freeQuestionSwitch(online_Consult,free_question_remind);
			break;
		case R.id.QuestionAnswerTypeSettingActivity_startpush:
			pushAllImage.setVisibility(View.GONE);
			startPushImage.setVisibility(View.VISIBLE);
			closePushImage.setVisibility(View.GONE);
			accept_free_question = 1;
			freeQuestionSwitch(online_Consult,free_question_remind);
			break;
		case R.id.QuestionAnswerTypeSettingActivity_closepush:
			pushAllImage.setVisibility(View.GONE);
			startPushImage.setVisibility(View.GONE);
			closePushImage.setVisibility(View.VISIBLE);
			accept_free_question = 2;
			freeQuestionSwitch(online_Consult,free_question_remind);
			break;
		}
	}

	/**
	 * The parameter free_question_remind shadows the field and is final so the success callback
	 * can read it.
	 */
	private void freeQuestionSwitch(int online_consult,final int free_question_remind) {
		String url = "http://server.example/exp/Set.do?v=1.0.0";
		JSONObject json = null;
		try {
			json = new JSONObject();
			// Captures the mode at request time, so a later click that changes the field does not
			// alter what this response records as saved.
			final int afq = accept_free_question;
			json.put("afq", accept_free_question);
			json.put("ocm", online_consult);
			json.put("fqr", free_question_remind);
			HttpManager.getInstance().post(this, url, json, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					// fqr 1 turns sound, vibration and notification on; any other value turns all
					// three off.
					boolean settingNotice = 1 == free_question_remind ? true
							: false;
					GStoneChatLib.getInstance().setNoticeSound(settingNotice);
					GStoneChatLib.getInstance().setNoticeVibrate(settingNotice);
					GStoneChatLib.getInstance().setNotify(settingNotice);
					saved_accept_free_question = afq;
				}

				@Override
				public void onFailure(int code, String reason) {
					// Undoes the optimistic marker change made in onClick.
					accept_free_question = saved_accept_free_question;
					initView();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
