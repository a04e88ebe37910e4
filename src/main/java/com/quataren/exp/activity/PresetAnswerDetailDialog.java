/*
 * Dialog for adding or editing one preset reply with a title and a text. A new entry is prepared
 * with reset, and an existing one is loaded with displayPresetAnswer, which stores its "ai" id.
 * Save validates both fields, posts them to the add URL and, on success, calls the listener from
 * setOnSavedListener before dismissing.
 */
package com.quataren.exp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.common.config.Config;
import com.quataren.common.utils.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 预设回复话术编辑对话框（用于新增/编辑）
 */
public class PresetAnswerDetailDialog extends Dialog{
	private EditText txtTitle;
	private EditText txtText;
	private Context context; 
	/**
	 * 0 marks a new entry; any other value is added to the request as "ai".
	 */
	private int id;
	private OnClickListener onSaved;
	public PresetAnswerDetailDialog(Context context) {
		super(context);
		this.context = context;
		// Must run before setContentView, because Android requires window features to be requested
		// before content is added.
		setWindowStyle();
		setContentView(R.layout.activity_preset_answer_add);
		
		initialize();
	}

	public PresetAnswerDetailDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
		setWindowStyle();
		setContentView(R.layout.activity_preset_answer_add);

		initialize();
	}

	//设置窗口样式
	private void setWindowStyle(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window wnd=getWindow();
		wnd.setGravity(Gravity.CENTER);	//设置显示位置（屏幕正中央）
		wnd.setBackgroundDrawableResource(R.color.transparent);	//取消边框的黑色背景
	}
	
	//初始化控件
	private void initialize(){
		txtTitle=(EditText)findViewById(R.id.txtTitle);
		txtText=(EditText)findViewById(R.id.txtText);
		
		View vCancel=findViewById(R.id.tvCancel);
		vCancel.setOnClickListener(new View.OnClickListener() {
			//取消按钮
			@Override
			public void onClick(View v) {
	    		dismiss();	//关闭当前Dialog
			}
		});
		View vSave=findViewById(R.id.tvSave);
		vSave.setOnClickListener(new View.OnClickListener() {
			//保存按钮
			@Override
			public void onClick(View v) {
				// Empty fields stop the save here with a toast; getRequestParams repeats the same
				// checks and returns null in that case.
				String title=txtTitle.getText().toString().trim();
				String text=txtText.getText().toString().trim();
				if(TextUtil.isEmpty(title)){
					showToast(R.string.msg_answer_title_empty);
					return;
				}
				if(TextUtil.isEmpty(text)){
					showToast(R.string.msg_answer_content_empty);
					return;
				}
				savePresetAnswer();
			}
		});
	}
	
	private void showToast(int resId){
		ToastUtils.makeText(getContext(), resId, Toast.LENGTH_SHORT);
	}
	private void showToast(String s){
		ToastUtils.makeText(getContext(), s, Toast.LENGTH_SHORT);
	}
	
	//获得http请求相关参数
	private JSONObject getRequestParams(){
		JSONObject json=null;
		String title=txtTitle.getText().toString().trim();
		String text=txtText.getText().toString().trim();
		if(TextUtil.isEmpty(title)){
			showToast(R.string.msg_answer_title_empty);
			return json;
		}
		if(TextUtil.isEmpty(text)){
			showToast(R.string.msg_answer_content_empty);
			return json;
		}
		json=new JSONObject();
		
		try {
			//id不为空，则表示当前操作是编辑
			if(id!=0){
				json.put("ai",id);
			}
			json.put("t", title);
			json.put("c", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	//向服务器保存预设话术记录
	private void savePresetAnswer(){
		try {
			String url=Config.getAddPresetAnswerUrl();
	        JSONObject json=getRequestParams();
	        // A null body means a check failed and its toast was shown, so no request is made.
	        if(json!=null){
				HttpManager.getInstance().post(getContext(), url, json, new IJSONCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						if(onSaved!=null){
							// BUTTON_POSITIVE is passed to the listener as the which value; the
							// dialog closes only on success, so a failure keeps the user's input
							// and shows the server's response text.
							onSaved.onClick(PresetAnswerDetailDialog.this, DialogInterface.BUTTON_POSITIVE);
						}
						
						dismiss();
					}
					
					@Override
					public void onFailure(int statusCode, String response) {
						showToast(response);
					}
				},true);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setOnSavedListener(OnClickListener listener){
		onSaved=listener;
	}

	//显示预设话术记录信息
	public void displayPresetAnswer(JSONObject data){
		try {
			// Reads "ai" first; a missing key throws and skips the remaining fields, leaving
			// whatever reset put there.
			id=data.getInt("ai");
			txtTitle.setText(data.getString("t"));
			txtText.setText(data.getString("c"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//清除页面上已加载的控件值
	public void reset(){
		try {
			id = 0;
			txtTitle.setText("");
			txtText.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
