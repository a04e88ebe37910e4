/*
 * Form for creating or editing one live lesson, filled from whichever bean the caller passes and
 * posted to the server on 保存. onCreate picks the mode: a detialBean, or Tag "1" with a liveBean,
 * means edit, and show fills the fields; otherwise both check boxes start checked. lid and ldid
 * carry the room and lesson ids into the request and stay empty when the extras lack them. save
 * checks title, speaker and time before posting. Only a success callback broadcasts the refresh,
 * sets the result and closes.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.LiveDetialBean;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建/编辑直播: one lesson's title, speaker, descriptions, start time, public and free flags.
 * Extras: detialBean (a lesson to edit, with liveBean its room), Tag "1" with liveBean (that lesson
 * to edit), liveBean alone (a new lesson in that room), Tag "0" (a new lesson in a new room).
 * Saving answers RESULT_OK with isRefresh "0" and asks the lesson list to reload.
 */
public class NewLiveActivity extends Activity {

	/**
	 * Used both by show to print the stored time and by save to parse the typed one, so a value
	 * shown here can be saved back unchanged.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

	private EditText etTitle, etSpeaker, etSpeakerDesc, etDesc, etTime;
	private CheckBox cbPublic, cbFree;
	/**
	 * Room id sent as lid; empty unless a liveBean was passed.
	 */
	private String lid = "";
	/**
	 * Lesson id sent as ldid; empty for a new lesson.
	 */
	private String ldid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_live);
		etTitle = (EditText) findViewById(R.id.new_live_title);
		etSpeaker = (EditText) findViewById(R.id.new_live_speaker);
		etSpeakerDesc = (EditText) findViewById(R.id.new_live_speaker_desc);
		etDesc = (EditText) findViewById(R.id.new_live_desc);
		etTime = (EditText) findViewById(R.id.new_live_time);
		cbPublic = (CheckBox) findViewById(R.id.new_live_public);
		cbFree = (CheckBox) findViewById(R.id.new_live_free);

		Bundle extras = getIntent().getExtras();
		VideoLiveBean liveBean = extras == null ? null : (VideoLiveBean) extras.getSerializable("liveBean");
		LiveDetialBean detialBean = extras == null ? null : (LiveDetialBean) extras.getSerializable("detialBean");
		String tag = extras == null ? null : extras.getString("Tag");
		if (liveBean != null) {
			lid = liveBean.lid;
		}
		// Tag "1" without a liveBean is not edit mode and opens a blank new-lesson form.
		boolean edit = detialBean != null || ("1".equals(tag) && liveBean != null);
		// detialBean's fields win over liveBean's, but lid still comes only from liveBean.
		if (detialBean != null) {
			ldid = detialBean.ldid;
			show(detialBean.lt, detialBean.sn, detialBean.sd, detialBean.ld, detialBean.livetime, detialBean.ip, detialBean.ife);
		} else if (edit) {
			ldid = liveBean.ldid;
			show(liveBean.lt, liveBean.sn, liveBean.sd, liveBean.ld, liveBean.livetime, liveBean.ip, liveBean.ife);
		} else {
			// A new lesson starts as public and free.
			cbPublic.setChecked(true);
			cbFree.setChecked(true);
		}

		TitleBar mTitle = (TitleBar) findViewById(R.id.new_live_titlebar);
		mTitle.setRightStr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, edit ? "编辑直播" : "新建直播", "保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void show(String lt, String sn, String sd, String ld, String livetime, String ip, String ife) {
		etTitle.setText(lt);
		etSpeaker.setText(sn);
		etSpeakerDesc.setText(sd);
		etDesc.setText(ld);
		// livetime is milliseconds as a decimal string. When it is empty the time field stays
		// blank, and save will reject it until one is typed.
		if (!TextUtils.isEmpty(livetime)) {
			etTime.setText(DateUtils.Milliseconds2Date(Long.parseLong(livetime), TIME_FORMAT));
		}
		// Only "1" checks a box; any other value, including null, leaves it unchecked.
		cbPublic.setChecked("1".equals(ip));
		cbFree.setChecked("1".equals(ife));
	}

	private void save() {
		String title = etTitle.getText().toString().trim();
		String speaker = etSpeaker.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			ToastUtils.makeText(getApplicationContext(), "标题不能为空");
			return;
		}
		if (TextUtils.isEmpty(speaker)) {
			ToastUtils.makeText(getApplicationContext(), "主讲人不能为空");
			return;
		}
		long livetime;
		try {
			// Text that does not fit TIME_FORMAT, including an empty field, throws ParseException
			// and stops the save with a hint.
			livetime = new SimpleDateFormat(TIME_FORMAT).parse(etTime.getText().toString().trim()).getTime();
		} catch (ParseException e) {
			ToastUtils.makeText(getApplicationContext(), "请按" + TIME_FORMAT + "填写开始时间");
			return;
		}
		try {
			JSONObject params = new JSONObject();
			params.put("lid", lid);
			params.put("ldid", ldid);
			params.put("lt", title);
			params.put("sn", speaker);
			params.put("sd", etSpeakerDesc.getText().toString().trim());
			params.put("ld", etDesc.getText().toString().trim());
			// Sent as epoch milliseconds, the same unit show reads back.
			params.put("livetime", livetime);
			// "1" for checked and "2" for unchecked, for both flags; show treats only "1" as
			// checked.
			params.put("ip", cbPublic.isChecked() ? "1" : "2");
			params.put("ife", cbFree.isChecked() ? "1" : "2");
			HttpManager.getInstance().post(this, Config.ADD_LIVE_INFo, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					ToastUtils.makeText(getApplicationContext(), "保存成功");
					// Broadcasts to listeners of action.refreshFriend and also sets the same
					// isRefresh extra as the result, for a caller that used
					// startActivityForResult.
					Intent refresh = new Intent("action.refreshFriend");
					refresh.putExtra("isRefresh", "0");
					sendBroadcast(refresh);
					Intent data = new Intent();
					data.putExtra("isRefresh", "0");
					setResult(RESULT_OK, data);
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
