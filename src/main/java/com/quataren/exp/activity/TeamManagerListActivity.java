/*
 * Loads every member of a department once and acts as the hub for the add, delete, sort and search
 * screens. onCreate reads the "di", "p" and "n" extras, shows a progress dialog and requests the
 * full member list. Parsed members are appended to list_teamAll and bound to a newly created
 * TeamManagerAdapter. Each bottom button or search tap opens another activity carrying the same
 * three extras. setIntent also adds the loaded member count, but the delete path does not use
 * setIntent.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.TeamManagerAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.TeamListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamManagerListActivity extends Activity implements View.OnClickListener {

	private ListView	listView;
	/**
	 * Rows are only ever appended here and never cleared, so the list is filled once for each
	 * onCreate.
	 */
	private List<TeamListBean>	list_teamAll = new ArrayList<>();
	private ProgressDialog	mProgressDialog;
	private String	di;
	private TeamManagerAdapter	adapter;
	private LinearLayout	liner_bottom;
	private String	icImage;
	private String	name;
	private LinearLayout	linear_serch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_team_manager_list);
		initializeActionBar();
		initView();
		
		di = getIntent().getExtras().getString("di");
		icImage = getIntent().getExtras().getString("p");
		name = getIntent().getExtras().getString("n");
		Log.i("Tag", "yq----->" + di);
		mProgressDialog = new ProgressDialog(this,2003);
		mProgressDialog.setMessage("查询中，请稍等...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The dialog stays up until a callback arrives; onSuccess dismisses it first thing and
		// onFailure dismisses it too.
		mProgressDialog.show();
		
		getTeamList();//获取团队列表数据
		
	}

	private void initView() {
		listView = (ListView)findViewById(R.id.team_listview);
		TextView tv_sub = (TextView)findViewById(R.id.team_rb_sub);
		TextView tv_add = (TextView)findViewById(R.id.team_rb_add);
		TextView tv_sort = (TextView)findViewById(R.id.team_rb_sort);
		liner_bottom = (LinearLayout)findViewById(R.id.team_bottom);
		linear_serch = (LinearLayout)findViewById(R.id.team_list_serch);
		// The bottom action bar is made visible here; the delete screen uses the same layout
		// without showing it.
		liner_bottom.setVisibility(View.VISIBLE);
		TextView	editText = (TextView)findViewById(R.id.team_list_tvSearch);
		tv_sub.setOnClickListener(this);
		tv_sort.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		linear_serch.setOnClickListener(this);
		editText.setOnClickListener(this);
	}

	private void initializeActionBar() {
		TitleBar mTitle = (TitleBar) findViewById(R.id.team_list_tiltle);
		mTitle.setRightStr(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, "团队管理", "", new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
	}
	
	/**
	 * 获取团队列表所有数据
	 */
	private void getTeamList() {
		// No "k" keyword is sent, so the whole department is returned, unlike the keyword query on
		// the delete screen.
		String	url = "http://api.example/exp/GetDeptMembers.do?v=1.0.0&di="+di;

		Log.e("Tag", "yq---->"+url);
		HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				// Dismissing at the start means every outcome of onSuccess, including a JSON
				// error, closes the dialog.
				mProgressDialog.dismiss();
				Log.e("Tag", "yq---->"+json.toString());
				try {
					String c = json.getString("c");
					if(TextUtils.equals("1000", c)){
						JSONArray el = json.getJSONArray("el");
						for (int i = 0; i < el.length(); i++) {
							JSONObject	jo = el.getJSONObject(i);
							TeamListBean bean = new TeamListBean();
							bean.setEi(jo.optString("ei"));
							bean.setName(jo.optString("n"));
							bean.setGrade(jo.optString("g"));
							bean.setIcon(jo.optString("p"));
							bean.setPhoneNum(jo.optString("mn"));
							list_teamAll.add(bean);
						}
						
						// The adapter is created only once data arrives, so the ListView has no
						// adapter until the first successful response.
						adapter = new TeamManagerAdapter(getApplicationContext(), list_teamAll);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						mProgressDialog.dismiss();
						Log.i("Tag", "yq----->"+list_teamAll.toString());
					}else{
						mProgressDialog.dismiss();
						ToastUtils.makeText(getApplicationContext(), "数据出错啦~");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int errorCode, String desc) {
				mProgressDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both search ids open TeamSerchActivity, so tapping either the search row or its label
		// has the same effect.
		switch (v.getId()){
		case R.id.team_rb_add:
			setIntent(TeamAddActivity.class);
			break;
		case R.id.team_rb_sub:
			// The delete screen is built by hand and gets only "di", "p" and "n", without the
			// "size" extra.
			Intent	intent1 = new Intent(getApplicationContext(), TeamManagerDeleteActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle	bundle1 = new Bundle();
			bundle1.putString("di", di);
			bundle1.putString("p", icImage);
			bundle1.putString("n", name);
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		case R.id.team_rb_sort:
			setIntent(TeamSortActivity.class);
			break;
		case R.id.team_list_serch://搜索按钮
			setIntent(TeamSerchActivity.class);
			break;
		case R.id.team_list_tvSearch://搜索按钮
			setIntent(TeamSerchActivity.class);
			break;
		}
	}
	/**
	 * Builds a CLEAR_TOP intent carrying "di", "p", "n" and "size", the number of members loaded
	 * so far. "size" is 0 if tapped before the list response arrives.
	 */
	private void setIntent(Class clz){
		Intent	intent = new Intent(getApplicationContext(), clz);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle	bundle = new Bundle();
		bundle.putString("di", di);
		bundle.putString("p", icImage);
		bundle.putString("n", name);
		bundle.putInt("size", list_teamAll.size());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
}
