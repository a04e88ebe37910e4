/*
 * Loads the organisations the current user belongs to, once in onCreate, and lists them with
 * OrganzationAdapter. Tapping a row opens StudioManagerActivity with that organisation's di and
 * do. The grade extra g is only displayed, and plays no part in the request.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.OrganzationAdapter;
import com.quataren.exp.bean.OrganizationBean;
import com.quataren.exp.utils.GsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** 我的加盟机构: GetExpDepts 列出专家所属机构, 点一行进入机构管理 (StudioManagerActivity)。extra g: 职称。 */
public class MyStudioActivity extends Activity {

	private OrganzationAdapter adapter;
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_studio);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_gstone);
			View bar = actionBar.getCustomView();
			((TextView) bar.findViewById(R.id.action_title)).setText("我的加盟机构");
			bar.findViewById(R.id.action_right).setVisibility(View.GONE);
			bar.findViewById(R.id.action_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		((TextView) findViewById(R.id.my_studio_grade)).setText(getIntent().getStringExtra("g"));
		tvEmpty = (TextView) findViewById(R.id.my_studio_empty);
		ListView list = (ListView) findViewById(R.id.my_studio_list);
		adapter = new OrganzationAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns the bean at the tapped row. Only its di and do are passed
				// on.
				OrganizationBean bean = (OrganizationBean) adapter.getItem(position);
				Intent intent = new Intent(MyStudioActivity.this, StudioManagerActivity.class);
				intent.putExtra("di", bean.di);
				intent.putExtra("do", bean.doo);
				startActivity(intent);
			}
		});
		// Loading happens only here, so the list is not refreshed on returning from the manager
		// screen.
		load();
	}

	private void load() {
		// The user comes from AppContext, not from an extra, so this always lists the logged-in
		// expert's organisations.
		String url = "http://api.studio.example/exp/GetExpDepts.do?v=1.0.0&ei=" + AppContext.getCurrentUser().getUid();
		HttpManager.getInstance().get(this, url, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				JSONArray array = json.optJSONArray("dl");
				// A missing dl becomes an empty list, which shows the empty text.
				List<OrganizationBean> beans = GsonUtils.toList(array == null ? "[]" : array.toString(), OrganizationBean.class);
				adapter.setData(beans);
				tvEmpty.setVisibility(beans.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(int errorCode, String desc) {
				// Since nothing else has been loaded, a failed request shows the same empty text
				// as an empty answer.
				tvEmpty.setVisibility(View.VISIBLE);
			}
		});
	}
}
