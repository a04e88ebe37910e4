/*
 * Lists the user's live sessions under one organisation. The list is fetched again in every
 * onResume from URL_MY_LIVE plus the do and ownUri extras, so it is current after returning from
 * another screen. The ll array is turned into VideoLiveBean objects for MyLiveAdapter, which
 * handles each row's actions.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.MyLiveAdapter;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.utils.GsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 我的直播: 本人在机构 do 下的直播 (GetMyLiveInfo, 回答 ll 列表), 每行可开始直播或分享 (MyLiveAdapter)。
 * extras: do 机构主 uri, ownUri 本人 uri, ida。
 */
public class MyLiveActivity extends Activity {

	private MyLiveAdapter adapter;
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_live);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_gstone);
			View bar = actionBar.getCustomView();
			((TextView) bar.findViewById(R.id.action_title)).setText("我的直播");
			bar.findViewById(R.id.action_right).setVisibility(View.GONE);
			bar.findViewById(R.id.action_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		tvEmpty = (TextView) findViewById(R.id.my_live_empty);
		adapter = new MyLiveAdapter(this);
		((ListView) findViewById(R.id.my_live_list)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String doo = getIntent().getStringExtra("do");
		String ownUri = getIntent().getStringExtra("ownUri");
		// An absent do is sent as an empty value. For example, do d1 and ownUri u1 give
		// URL_MY_LIVE followed by &do=d1&dou=u1.
		String url = Config.URL_MY_LIVE + "&do=" + (TextUtils.isEmpty(doo) ? "" : doo) + "&dou=" + ownUri;
		HttpManager.getInstance().get(this, url, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				JSONArray ll = json.optJSONArray("ll");
				// A missing ll is parsed as an empty array, so the adapter gets an empty list and
				// the empty text shows.
				List<VideoLiveBean> lives = GsonUtils.toList(ll == null ? "[]" : ll.toString(), VideoLiveBean.class);
				adapter.setData(lives);
				tvEmpty.setVisibility(lives.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(int errorCode, String desc) {
			}
		});
	}
}
