/*
 * Lets the user add, edit or delete one entry in a list of text entries passed in the launching
 * Intent, then sends the whole rewritten list to the server. The Intent's "id" picks the entry,
 * with -1 meaning a new one, and "list" holds the current entries. save rebuilds the list with
 * that entry replaced, dropped or appended and posts it under "ql". Only after the server reports
 * success does finishSave return the id and the new text (null for a delete) as the result and
 * close the screen. The click handlers set text and mIsDelete just before calling save, and both
 * save and finishSave read them.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.MyInputFilter;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QualificationActivity extends Activity {

	/** 内容最长字符数 */
	private static final int MAX_TEXT_LENGTH = 100;

	private EditText txtText;
	/** del button */
	private View tvDel;
	/** 字数标签 */
	private TextView tvCounter;

	/**
	 * Index into list of the entry being edited, or -1 when a new entry is being added.
	 */
	private int id;
	private ArrayList<String> list;
	/**
	 * Trimmed text to store at index id, or null when the entry is to be removed.
	 */
	private String text;
	/**
	 * Chooses which success toast finishSave shows.
	 */
	private boolean mIsDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qualification);

		initializeActionBar();

		initialize();
	}

	private void initializeActionBar() {
		ActionBar bar = getActionBar();

		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone_rtext);
		View customView = bar.getCustomView();

		TextView tv = (TextView) customView.findViewById(R.id.action_title);
		tv.setText(R.string.qualification_modify);

		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView actionRight = (TextView) customView.findViewById(R.id.action_right);
		actionRight.setVisibility(View.VISIBLE);
		actionRight.setText(R.string.save);
		actionRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared here because an earlier delete whose request failed leaves it true while
				// the screen stays open.
				mIsDelete = false;

				text = txtText.getText().toString().trim();

				if (text.length() == 0) {
					ToastUtils.makeText(QualificationActivity.this, R.string.qualification_empty, Toast.LENGTH_SHORT);
					return;
				}

				save();
			}
		});
	}

	private void initialize() {

		id = getIntent().getIntExtra("id", -1);
		list = getIntent().getStringArrayListExtra("list");

		txtText = (EditText) findViewById(R.id.txtText);
		txtText.setFilters(new InputFilter[] { new MyInputFilter(MAX_TEXT_LENGTH, this) });
		tvDel = findViewById(R.id.tvDel);

		tvDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsDelete = true;
				// A null text makes save skip index id, so the entry is left out of the posted
				// array.
				text = null;
				save();
			}
		});

		tvCounter = (TextView) findViewById(R.id.tvCounter);

		txtText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 统计字数
				refreshCounter();
			}
		});

		bindQualification();
	}

	private void bindQualification() {
		// A new entry has nothing to delete, so the delete button is hidden and the field starts
		// empty.
		if (-1 == id) {
			tvDel.setVisibility(View.INVISIBLE);
		} else {
			String text = list.get(id);
			txtText.setText(text);
			refreshCounter();
		}
	}

	/**
	 * Counts each char below 0x80 as 1 and every other char as 2; for "ab中" that is 1+1+2 = 4,
	 * shown as "4/100".
	 */
	private void refreshCounter() {
		int counter = 0;
		String tempstr = txtText.getText().toString();
		int nLength = txtText.getText().toString().length();
		for (int i = 0; i < nLength; i++) {
			if (tempstr.charAt(i) < 0x80) { // 未找到双字符
				counter++;
			} else {
				counter += 2;
			}
		}
		tvCounter.setText(String.format("%1$s/%2$s", counter, MAX_TEXT_LENGTH));
	}

	/**
	 * Returns id and text to the caller as RESULT_OK, so the caller gets text null after a delete.
	 */
	private void finishSave() {
		try {
			Intent data = new Intent();
			data.putExtra("id", id);
			data.putExtra("text", text);
			setResult(RESULT_OK, data);
			if (!mIsDelete) {
				ToastUtils.makeText(this, "保存成功", Toast.LENGTH_SHORT);
			} else {
				ToastUtils.makeText(this, "删除成功", Toast.LENGTH_SHORT);
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With list ["A","B","C"]: id 1 and text "X" posts ["A","X","C"], id 1 and null text posts
	 * ["A","C"], and id -1 with "X" posts ["A","B","C","X"].
	 */
	private void save() {
		try {
			JSONArray arr = new JSONArray();
			// Without a list, the array holds only the appended new text, and only when id is -1.
			if (null != list) {
				for (int i = 0; i < list.size(); i++) {
					if (i == id) {
						if (null != text) {
							arr.put(text);
						}
					} else {
						arr.put(list.get(i));
					}
				}
			}

			if (-1 == id) {
				if (null != text) {
					arr.put(text);
				}
			}

			JSONObject json = new JSONObject();
			json.put("ql", arr);

			String url = Config.getEditExpertInfoUrl();
			HttpManager.getInstance().post(this, url, json, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					finishSave();
				}

				@Override
				public void onFailure(int code, String reason) {

				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
