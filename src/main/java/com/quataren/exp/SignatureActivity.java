/*
 * Lets the user edit a signature passed in the "signature" extra, with a weighted length counter
 * against a limit of 30. Saving trims the text and posts it as {"s": text} to the edit-expert-info
 * URL. On success it returns the field's text under "signature" with RESULT_OK and closes; on
 * failure the screen stays open.
 */
package com.quataren.exp;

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

import org.json.JSONObject;

public class SignatureActivity extends Activity{

	private static final int MAX_TEXT_LENGTH = 30;

	private EditText txtText;
	private TextView tvCounter;
	private String signatrue;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		initialize();
		initializeActionBar();
	}

	private void initialize(){
		signatrue  = getIntent().getStringExtra("signature");
		txtText = (EditText) findViewById(R.id.txtSignature);
		txtText.setFilters(new InputFilter[]{new MyInputFilter(MAX_TEXT_LENGTH,this)});
		tvCounter = (TextView) findViewById(R.id.tvCounter);

		txtText.setText(signatrue);
		// Puts the cursor after the prefilled text so that typing continues at the end.
		txtText.setSelection(txtText.getText().toString().length());

		// Called directly because the watcher is added only afterwards, so the setText above does
		// not reach it.
		refreshCounter();

		txtText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshCounter();
			}
		});
	}
	private void  refreshCounter(){
		// Weighted count over UTF-16 chars: "ab汉" gives 1+1+2 = 4 and is shown as "4/30". This
		// count is separate from the limit applied by the input filter.
		int number =0;
		String string = txtText.getText().toString();
		int len =txtText.getText().toString().length();
		for (int i = 0; i < len; i++) {
			//ASCII 字符计 1，其他字符（如汉字）计 2
			if (string.charAt(i)<128) {
				number++;
			}else {
				number+=2;
			}
		}
		tvCounter.setText(String.format("%1$s/%2$s", number,MAX_TEXT_LENGTH));
	}

	private void initializeActionBar(){
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone_rtext);
		//按钮
		View customView = bar.getCustomView();
		TextView tvTitle = (TextView) customView.findViewById(R.id.action_title);
		tvTitle.setText(R.string.signature_modify);

		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		final TextView actionRight = (TextView) customView.findViewById(R.id.action_right);
		actionRight.setVisibility(View.VISIBLE);
		actionRight.setText(R.string.save);
		actionRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The trimmed value is what save posts.
				signatrue = txtText.getText().toString().trim();
				save();
			}
		});
	}

	private void save() {
		try {
			JSONObject json = new JSONObject();
			json.put("s", signatrue);
			String url = Config.getEditExpertInfoUrl();
			HttpManager.getInstance().post(this, url, json, new IJSONCallback() {
				public void onSuccess(JSONObject json) {
					finishSave();
				}
				public void onFailure(int code, String description) {

				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void finishSave(){
		try {
			Intent data = new Intent();
			// The result reads the field again without trimming, so it can keep whitespace that
			// the posted value lacked.
			signatrue = txtText.getText().toString();
			data.putExtra("signature",signatrue);
			setResult(RESULT_OK, data);
			ToastUtils.makeText(this, "保存成功",  Toast.LENGTH_SHORT);
			finish();
		}catch (Exception e){
			e.printStackTrace();
		}

	}
}
