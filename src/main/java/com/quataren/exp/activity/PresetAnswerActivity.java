/*
 * Lists preset reply texts fetched from the server and lets the user pick one to send back to the
 * calling screen. Tapping a row returns its "c" value as the "text" extra with RESULT_OK and
 * closes; a long press opens PresetAnswerOperationDialog, and a context menu item takes the same
 * edit, send and delete routes. Adding and editing go through one reused PresetAnswerDetailDialog
 * whose save callback reloads the list, and a delete posts the row's "ai" id and reloads on
 * success. Each reload builds a new adapter, so adapter always matches the rows currently shown.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.adapter.PresetAnswerAdapter;
import com.quataren.common.config.Config;
import com.quataren.exp.dialogs.PresetAnswerOperationDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
  * 预设回复话术页面
  */
public class PresetAnswerActivity extends Activity{
	private final String TAG= PresetAnswerActivity.class.getSimpleName();
	
	private ListView lv;
	private PresetAnswerOperationDialog dialog;
	private PresetAnswerDetailDialog answerDialog;
	private PresetAnswerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preset_answer);
		initializeActionBar();
		initialize();
		
		LogUtil.d(TAG, "PresetAnswerActivity=");
	}

	//动态生成ActionBar
	private void initializeActionBar(){
		ActionBar actionbar=getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setCustomView(R.layout.actionbar_gstone);
		View viewActionBar=actionbar.getCustomView();
		
		//设置标题
		TextView tvTitle=(TextView)viewActionBar.findViewById(R.id.action_title);
		tvTitle.setText(R.string.preset_answer_caption);
		
		//设置左侧按钮（关闭）
		View btnClose=viewActionBar.findViewById(R.id.action_left);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		
		//设置右侧按钮（新增预设话术）
		ImageView btnAddAnswer=(ImageView)viewActionBar.findViewById(R.id.action_right);
		btnAddAnswer.setVisibility(View.VISIBLE);
		btnAddAnswer.setImageResource(R.drawable.plus);
		btnAddAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddPresetAnswerDialog();
			}
		});
	}
	
	//初始化页面上的控件（如，listview、操作弹窗等）
	private void initialize(){
		lv = (ListView)findViewById(R.id.lvAnswer);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Rows are JSONObjects from the server array; a row lacking "c" throws, the
					// error is only printed and nothing is returned.
					JSONObject json = (JSONObject)parent.getItemAtPosition(position);
					sendPresetAnswer(json.getString("c"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		});
		// showPop only attaches the long-press listener; bindListView starts the request, and the
		// list stays empty until it succeeds.
		showPop();
    	bindListView();
	}
	
	//上下文菜单项处理
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
    		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			JSONObject json=(JSONObject)adapter.getItem(info.position);
			// Item ids 0, 1 and 2 mean edit, send and delete. For edit the dialog is reset before
			// the row is loaded into it; the reverse order would clear the loaded id and texts.
			switch (item.getItemId()) {
				case 0:	//编辑
					showAddPresetAnswerDialog();
					answerDialog.displayPresetAnswer(json);
					break;
				case 1:	//发送
					sendPresetAnswer(json.getString("c"));
					break;
				case 2:	//删除
					deletePresetAnswer(json.getInt("ai"));
					break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onContextItemSelected(item);
	}
	
	//关闭当前窗口
	private void closeWindow(){
		finish();
	}
	
	//显示添加预设话术Dialog
	private void showAddPresetAnswerDialog(){
		// Created once and reused; reset clears the id so a plain add is not sent with the id of
		// the last row shown.
		if(answerDialog==null){
			answerDialog=new PresetAnswerDetailDialog(this);
			answerDialog.setOnSavedListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bindListView();
				}
			});
		}
		answerDialog.reset();
		answerDialog.show();
	}
	
	//通过网络访问获得预设话术，并绑定ListView
	private void bindListView(){
    	try {
    		String url=Config.getPresetAnswerListUrl();
			// The response's "s" array replaces the whole list; on failure the callback does
			// nothing and the current list stays.
			HttpManager.getInstance().get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						displayPresetAnswer(json.getJSONArray("s"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, String response) {
				}
			},true);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	//绑定预设话术列表
	private void displayPresetAnswer(JSONArray array){
		adapter = new PresetAnswerAdapter(this, array);
    	lv.setAdapter(adapter);
	}
	
	//将预设话术作为结果返回给调用页面
	private void sendPresetAnswer(String content){
		Intent data=new Intent();
		data.putExtra("text", content);
		setResult(RESULT_OK,data);
		closeWindow();
	}
	
	//删除选中的预设话术
	private void deletePresetAnswer(int id){
		try {
			String url=Config.getDeletePresetAnswerUrl();
			JSONObject json=new JSONObject();
			// The row's "ai" value identifies the record to delete; the list reloads only after
			// the server reports success.
			json.put("ai",id);
			
			HttpManager.getInstance().post(this, url, json, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					bindListView();
				}
				@Override
				public void onFailure(int statusCode, String response) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//显示操作弹窗
    private void showPop() {
        //长按弹出操作菜单
        dialog=new PresetAnswerOperationDialog(PresetAnswerActivity.this);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Skips the show when the dialog is already open; returning true consumes the long
				// press so the row's click handler does not also send the text.
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
					operationHandler(pos);
				}
				return true;
			}
		});
    }
    
    //通过弹窗菜单列表对选中的预设话术记录作处理
    public void operationHandler(final int pos){
    	//弹窗中事件处理
    	dialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       			JSONObject json=(JSONObject)adapter.getItem(pos);
       			
				// Closes the menu before acting; send then finishes the activity and edit opens
				// the detail dialog.
				if (dialog != null && !isFinishing()) {
					dialog.dismiss();
					}
				switch(position){
				case 0:	//编辑按钮
					showAddPresetAnswerDialog();
					answerDialog.displayPresetAnswer(json);
					break;
				case 1:	//发送按钮
					try {
						sendPresetAnswer(json.getString("c"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:	//删除按钮
					try {
						deletePresetAnswer(json.getInt("ai"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
    		}
		});
    }
}
