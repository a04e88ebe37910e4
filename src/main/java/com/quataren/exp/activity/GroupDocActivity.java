/*
 * Lists a group's documents. initData fetches up to COUNT entries for the groupID extra, keeps the
 * "s" array in docs and refreshes the adapter, which reads docs directly. A tap passes the row's
 * names, id and type to DocViewerActivity. An empty result or a failed request shows the base
 * class's empty view, whose reload button fetches again.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The documents sent in a group (extra groupID), newest first; a tap opens one like a file
 * message in the chat.
 */
public class GroupDocActivity extends GStoneBaseActivity {

	/**
	 * Passed to the document URL as the number of entries requested.
	 */
	private static final int COUNT = 100;

	private ListView listView;
	private JSONArray docs = new JSONArray();

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_group_doc, null);
	}

	@Override
	protected void initView() {
		setTitle(getString(R.string.group_files));
		setLeftDrawable(R.drawable.back);
		listView = (ListView) findViewById(R.id.list);
		// adapter is a field set at construction, so it already exists when initView runs.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same docs array the adapter draws from, so a tap opens the
				// entry shown in that row.
				JSONObject doc = docs.optJSONObject(position);
				Intent intent = new Intent(GroupDocActivity.this, DocViewerActivity.class);
				intent.putExtra("filename", doc.optString("fn"));
				intent.putExtra("name", doc.optString("on"));
				intent.putExtra("bdid", doc.optString("bdid"));
				intent.putExtra("bdt", doc.optString("bdt"));
				intent.putExtra("open", true);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		String groupId = getIntent().getStringExtra("groupID");
		HttpManager.getInstance().get(this, Config.getGroupDocUrl(groupId, COUNT), new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				JSONArray s = json.optJSONArray("s");
				// A reply without "s" becomes an empty list rather than keeping the old one.
				docs = s == null ? new JSONArray() : s;
				adapter.notifyDataSetChanged();
				if (docs.length() == 0) {
					setLoadEmptyNoData(getString(R.string.group_files_none), null);
					setLoadEmptyViewVisiable(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int code, String description) {
				setLoadEmptyNetErr();
				setLoadEmptyViewVisiable(View.VISIBLE);
			}
		}, true);
	}

	@Override
	protected void onReloadClick() {
		// The empty view is hidden before refetching; the callbacks show it again on no data or
		// failure.
		setLoadEmptyViewVisiable(View.GONE);
		initData();
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return docs.length();
		}

		@Override
		public Object getItem(int position) {
			return docs.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_group_doc, parent, false);
			}
			// Each row shows "fn" as the name, then "nm" and the formatted "ts" time joined by two
			// spaces.
			JSONObject doc = docs.optJSONObject(position);
			((TextView) convertView.findViewById(R.id.doc_name)).setText(doc.optString("fn"));
			((TextView) convertView.findViewById(R.id.doc_info)).setText(
					doc.optString("nm") + "  " + Util.displayTime(doc.optLong("ts")));
			return convertView;
		}
	};
}
