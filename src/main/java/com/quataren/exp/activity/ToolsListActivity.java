/*
 * Shows a list of tools fetched from the server and opens the matching screen when one is tapped.
 * onCreate reads the launch extras and wires the title bar, then initData requests the tool list;
 * on success it fills toolList and the adapter. onItemClick reads toolList at the tapped position
 * and either starts a native activity, opens a web page through initIntent, or first fetches a
 * page address (getQiQuery, getLvClass) before opening ToolsWebActivity. toolList stays null until
 * the first successful load.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.MyUtilsListAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.MyUtilsBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolsListActivity extends Activity implements AdapterView.OnItemClickListener{

	private ListView lv_Main;
	private MyUtilsListAdapter adapter;
	/**
	 * Values from the launch intent that are only passed on to the screens this list opens.
	 */
	private String mainStudio,doAction;
	private String pExtra,nExtra;
	private String  ownUri,ida;
	/**
	 * Rows in the same order as the adapter, so a click position indexes straight into this list.
	 */
	private List<MyUtilsBean.Tl> toolList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tools_list);
		lv_Main = (ListView) findViewById(R.id.lv_Main);
		lv_Main.setOnItemClickListener(this);
		doAction = getIntent().getStringExtra("do");
		ownUri = getIntent().getStringExtra("ownUri");
		ida = getIntent().getStringExtra("ida");
		mainStudio = getIntent().getStringExtra("mainStudio");
		pExtra = getIntent().getStringExtra("p");
		nExtra = getIntent().getStringExtra("n");
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.tools_list_title);
		// The first listener just closes this screen; the second opens the grid editor with the
		// same "do" value and then closes this list.
		mTitleBar.setRightStr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		},"我的工具","编辑",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolsListActivity.this,UtilsGridViewActivity.class);
				intent.putExtra("do", doAction);
				startActivity(intent);
				finish();
			}
		});
		initData();
	}
	
	/**
	 * 获取律客信息
	 */
	private void getLvClass(){
		// The address carries the current user's pn; a null current user would throw here before
		// any request is sent.
		String url = "http://api.example/exp/GetLvHeLoginUrl.do?v=1.0.0&mn="+AppContext.getCurrentUser().getPn();
		HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {
			
			@Override
			public void onSuccess(JSONObject json) {
				Log.e("Tag", "lvke-sss--->"+json.optString("c"));
				try {
					String code = json.getString("c");
					// Only code "1000" opens the page; any other code, and onFailure, leave the
					// user on the list with no message.
					if (TextUtils.equals("1000", code)) {
						String qiQueryUrl = json.getString("url");
						
						Intent intent = new Intent(getApplicationContext(),ToolsWebActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle = new Bundle();
						// Flag "2" is not "qicha", so ToolsWebActivity's back handling steps
						// through web history before closing.
						bundle.putString("flag", "2");
						bundle.putString("title", "律客");
						bundle.putString("webUrl", qiQueryUrl);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			
			@Override
			public void onFailure(int errorCode, String desc) {
			}
		});
	}
		
	/**
	 * 工具列表
	 */
	public void initData() {
		String url = null;
		try {
			// ims is URL-encoded, so "0,1,2,3" is sent as "0%2C1%2C2%2C3". If encoding throws, url
			// stays null and is still passed to the request below.
			url = "http://api.example/exp/GetExpTools.do?v=1.0.0"
					+ String.format("&ia=%1$s", "2")
					+ "&ims="+URLEncoder.encode("0,1,2,3", "utf-8").trim()
					+ "&idt="+ (TextUtils.equals("e00000", AppContext.getCurrentUser().getUri()) ? "1" : "0");;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Log.e("Tag", "dev url====== "+url);
		// This variant suppresses the HTTP layer's toast; a failure is only logged.
		HttpManager.getInstance().getWithNoToast(this,url, new IJSONCallback() {
			
			@Override
			public void onSuccess(JSONObject json) {
				Log.e("Tag", "dev ToolsList====== "+json.toString());
				try {
					String code = json.getString("c");
					if (TextUtils.equals("1000", code)) {
						// The whole response is parsed again by Gson, which fills both the newtl
						// and tl arrays.
						MyUtilsBean bean = new Gson().fromJson(json.toString(), MyUtilsBean.class);
						List<MyUtilsBean.Newtl> newItems = bean.getNewtl();
						List<MyUtilsBean.Tl> items = bean.getTl();
						// Rebuilt on every successful load, so a repeated load replaces the rows
						// rather than appending to them.
						toolList = new ArrayList<>();
						
						// Tl is an inner class, so this throwaway outer instance exists only to
						// create Tl objects.
						MyUtilsBean utilsBean = new MyUtilsBean();
						// Newly added tools are copied into Tl entries and placed before the sorted list
						for (int i = 0; i < newItems.size(); i++) {
							MyUtilsBean.Tl myTl =  utilsBean.new Tl();
							// Copied new tools get ia 0 and a shared group label, so they form
							// their own section at the top.
							myTl.setIa(0);
							myTl.setTbn("新上工具");
							myTl.setId(newItems.get(i).getId());
							myTl.setIdt(newItems.get(i).getIdt());
							myTl.setTbt(newItems.get(i).getTbt());
							myTl.setTi(newItems.get(i).getTi());
							myTl.setTn(newItems.get(i).getTn());
							myTl.setTt(newItems.get(i).getTt());
							myTl.setWu(newItems.get(i).getWu());
							toolList.add(myTl);
						}
						// Only the regular tools are sorted, using Tl's own ordering; the new
						// tools keep their server order and always stay first.
						Collections.sort(items);
						toolList.addAll(items);
						Log.e("Tag", "tls--on->"+toolList.toString());
						adapter = new MyUtilsListAdapter(ToolsListActivity.this, toolList);
						lv_Main.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int errorCode, String desc) {
				Log.i("Tag", "fail----->"+desc);				
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id is compared as text, so for example an id of 15 becomes "15" and matches the
		// video-live branch.
		String mId = "" + toolList.get(position).getId();
		// A tool with no web address is chosen by its id; ids not handled below do nothing when
		// tapped.
		if (TextUtils.isEmpty(toolList.get(position).getWu())) {
			if (TextUtils.equals("2", mId)) { //企查查
				getQiQuery();
			} else if(TextUtils.equals("24", mId)) {
				getLvClass();
			} else if(TextUtils.equals("3", mId)) {
				initIntent(toolList,position);
			} else if(TextUtils.equals("4", mId)) {
				initIntent(toolList,position);
			} else if(TextUtils.equals("5", mId)) {
				initIntent(toolList,position);
			} else if(TextUtils.equals("6", mId)) {// 计算器
				Intent intent = new Intent(ToolsListActivity.this,CalculatorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if(TextUtils.equals("7", mId)) {
				Intent intent = new Intent(ToolsListActivity.this,GreenStoneCircleActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if(TextUtils.equals("8", mId)) {// 通讯录
				Intent intent = new Intent(ToolsListActivity.this,ContactsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if(TextUtils.equals("9", mId)) {// 我的直播间
				Intent intent = new Intent(ToolsListActivity.this,MyLiveActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// mainStudio wins when it is set; otherwise the "do" value this list was started
				// with is passed on.
				intent.putExtra("do", TextUtils.isEmpty(mainStudio) ? doAction : mainStudio);
				intent.putExtra("ownUri", AppContext.getCurrentUser().getUri());
				intent.putExtra("ida", ida);
				startActivity(intent);
			} else if(TextUtils.equals("10", mId)) {// 视频会议
				Intent intent = new Intent(ToolsListActivity.this,VideoMettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				intent.putExtra("do", TextUtils.isEmpty(mainStudio) ? doAction : mainStudio);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if(TextUtils.equals("15", mId)) {// 视频直播
				Intent toMydynamic = new Intent(ToolsListActivity.this,VideoLiveActivity.class);
				Bundle bundle = new Bundle();
				// For video live the tool's own dou value is passed, not this screen's "do" extra.
				bundle.putString("do", toolList.get(position).getDou());
				bundle.putString("tag", "tool");
				toMydynamic.putExtras(bundle);
				startActivity(toMydynamic);
			} else if(TextUtils.equals("14", mId)) {// 团队管理
				// Drops the first character of the "do" extra, so "abc" becomes "bc".
				String di = doAction.substring(1, doAction.length());
				Intent intent = new Intent(ToolsListActivity.this, TeamManagerListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("di", di);
				intent.putExtra("p", pExtra);
				intent.putExtra("n", nExtra);
				startActivity(intent);
			}
		} else {
			// A tool with a web address is opened as a web page, except id 15, which always goes
			// to the native video-live screen.
			if(TextUtils.equals("15", mId)) {// 视频直播
				
				Intent toMydynamic = new Intent(getApplicationContext(),VideoLiveActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("do", toolList.get(position).getDou());
				bundle.putString("tag", "tool");
				toMydynamic.putExtras(bundle);
				startActivity(toMydynamic);
			} else {
				initIntent(toolList,position);
			}
		}
	}
	
	/**
	 * Opens the tool's own web address with its name as the title; flag "web" gives the normal
	 * history-first back handling.
	 */
	private void initIntent(List<MyUtilsBean.Tl> list,int positon){
		Intent intent = new Intent(ToolsListActivity.this,ToolsWebActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("title", list.get(positon).getTn());
		// An empty qi marks this as an ordinary page rather than the authorised one from
		// getQiQuery.
		bundle.putString("qi", "");
		bundle.putString("webUrl", list.get(positon).getWu());
		bundle.putString("flag", "web");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 企查查
	 */
	private void getQiQuery(){
		String url = "http://api.example/exp/GetQiChaChaAuthUrl.do?v=1.0.0";
		HttpManager.getInstance().get(ToolsListActivity.this, url, new IJSONCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				Log.e("Tag", "dev qichacha====="+json.optString("c"));
				try {
					String code = json.getString("c");
					if (TextUtils.equals("1000", code)) {
						// The returned aUrl is passed as both qi and webUrl; flag "qicha" makes
						// back close the web screen at once instead of walking its history.
						String qiQueryUrl = json.getString("aUrl");
						Intent intent = new Intent(ToolsListActivity.this,ToolsWebActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "qicha");
						bundle.putString("title", "企查查");
						bundle.putString("qi", qiQueryUrl);
						bundle.putString("webUrl", qiQueryUrl);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int errorCode, String desc) {
			}
		});
	}
}
