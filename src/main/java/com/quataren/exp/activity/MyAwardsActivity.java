/*
 * Lists an expert's honours read from the profile field h. When the expert is the logged-in user,
 * it also allows adding, editing and deleting entries. Every change is made on a copy of the list
 * and sent whole as h. The shown list is replaced only after the server accepts the save, so a
 * failed save leaves the screen as it was. Add and edit results come back through onNewIntent from
 * AddAwardsActivity, and editPosition ties an edit result to the row that was tapped.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.adapter.AwardsGalleryAdapter;
import com.quataren.exp.data.AwardsData;
import com.quataren.exp.widget.MyGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 业界获奖 (荣誉): 读取专家资料中的荣誉列表 "h" (每项 ht 标题、t 时间毫秒、hd 描述、hp 图片对象名),
 * 本人可添加、编辑 (AddAwardsActivity 以 re_item + flag 1 添加 / 2 编辑 送回) 和长按删除,
 * 每次改动以 ModifyInfo {h:[整个列表]} 保存。extra ei: 专家号。
 */
public class MyAwardsActivity extends Activity {

	/**
	 * The list as last loaded or saved. The adapter reads it directly, so any change must be
	 * followed by refresh.
	 */
	private final ArrayList<AwardsData> awards = new ArrayList<AwardsData>();
	private int ei;
	private boolean isOwn;
	/**
	 * Index of the row opened for editing, or -1 when adding. onNewIntent replaces a row only when
	 * this index is in range.
	 */
	private int editPosition = -1;
	private BaseAdapter adapter;
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_awards);
		ei = getIntent().getIntExtra("ei", AppContext.getCurrentUser().getUid());
		// Only the owner gets the add button and the click and long-click handlers.
		isOwn = ei == AppContext.getCurrentUser().getUid();
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_gstone_rtext);
			View bar = actionBar.getCustomView();
			((TextView) bar.findViewById(R.id.action_title)).setText("业界获奖");
			bar.findViewById(R.id.action_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView add = (TextView) bar.findViewById(R.id.action_right);
			add.setText("添加");
			add.setVisibility(isOwn ? View.VISIBLE : View.GONE);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared so that a stray flag 2 result cannot overwrite the row that was
					// edited before.
					editPosition = -1;
					Intent intent = new Intent(MyAwardsActivity.this, AddAwardsActivity.class);
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			});
		}
		tvEmpty = (TextView) findViewById(R.id.my_awards_empty);
		ListView list = (ListView) findViewById(R.id.my_awards_list);
		adapter = new AwardsListAdapter();
		list.setAdapter(adapter);
		if (isOwn) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					editPosition = position;
					Intent intent = new Intent(MyAwardsActivity.this, AddAwardsActivity.class);
					intent.putExtra("awards", awards.get(position));
					intent.putExtra("flag", 2);
					startActivity(intent);
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					new AlertDialog.Builder(MyAwardsActivity.this).setMessage("确定删除该荣誉?")
							.setPositiveButton("删除", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Deletes from a copy, so awards still matches the screen
									// until the save succeeds.
									ArrayList<AwardsData> changed = new ArrayList<AwardsData>(awards);
									changed.remove(position);
									save(changed, "删除成功");
								}
							}).setNegativeButton("取消", null).show();
					// Returning true consumes the long press, so a plain click does not also open
					// the editor.
					return true;
				}
			});
		}
		load();
	}

	/** AddAwardsActivity 送回的荣誉: flag 1 添加, 2 替换正在编辑的那一项。 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent without re_item changes nothing.
		AwardsData item = (AwardsData) intent.getSerializableExtra("re_item");
		if (item == null) {
			return;
		}
		// The picture list arrives separately as the list extra and is put back onto the item
		// here.
		item.setaUrl(intent.getStringArrayListExtra("list"));
		ArrayList<AwardsData> changed = new ArrayList<AwardsData>(awards);
		int flag = intent.getIntExtra("flag", -1);
		if (flag == 1) {
			// New entries go to the top, at index 0.
			changed.add(0, item);
		} else if (flag == 2 && editPosition >= 0 && editPosition < changed.size()) {
			// For example, with three rows and editPosition 1, the second row is replaced. A
			// position of -1 or one past the end falls through to the return below.
			changed.set(editPosition, item);
		} else {
			// An unknown flag or an invalid row index means nothing is saved.
			return;
		}
		save(changed, "保存成功");
	}

	private void load() {
		HttpManager.getInstance().get(this, Config.getExpertInfoUrl(ei), new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				awards.clear();
				JSONArray h = json.optJSONArray("h");
				// A missing h leaves the list empty, so refresh shows the empty text.
				for (int i = 0; h != null && i < h.length(); i++) {
					JSONObject o = h.optJSONObject(i);
					AwardsData item = new AwardsData();
					item.setaTitle(o.optString("ht"));
					// t is kept as a string and formatted only when the row is drawn.
					item.setaTime(o.optString("t"));
					item.setaDescription(o.optString("hd"));
					ArrayList<String> photos = new ArrayList<String>();
					JSONArray hp = o.optJSONArray("hp");
					for (int j = 0; hp != null && j < hp.length(); j++) {
						photos.add(hp.optString(j));
					}
					item.setaUrl(photos);
					awards.add(item);
				}
				refresh();
			}

			@Override
			public void onFailure(int errorCode, String desc) {
				// Refreshes even on failure, so the empty text matches the current list.
				refresh();
			}
		});
	}

	private void save(final ArrayList<AwardsData> changed, final String okText) {
		JSONObject params = new JSONObject();
		try {
			JSONArray h = new JSONArray();
			for (AwardsData item : changed) {
				JSONObject o = new JSONObject();
				o.put("ht", item.getaTitle());
				o.put("t", item.getaTime());
				o.put("hd", item.getaDescription());
				// A null picture list is sent as an empty array rather than left out.
				o.put("hp", new JSONArray(item.getaUrl() == null ? new ArrayList<String>() : item.getaUrl()));
				h.put(o);
			}
			params.put("h", h);
		} catch (JSONException e) {
			// If the body cannot be built, nothing is sent and the list stays as it was.
			return;
		}
		HttpManager.getInstance().post(this, Config.getEditExpertInfoUrl(), params, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				// Only after the server accepts the save does the copy become the shown list.
				awards.clear();
				awards.addAll(changed);
				refresh();
				ToastUtils.makeText(getApplicationContext(), okText);
			}

			@Override
			public void onFailure(int errorCode, String desc) {
			}
		});
	}

	private void refresh() {
		tvEmpty.setVisibility(awards.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private class AwardsListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return awards.size();
		}

		@Override
		public Object getItem(int position) {
			return awards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.item_my_awards, parent, false);
			AwardsData item = awards.get(position);
			((TextView) view.findViewById(R.id.my_awards_item_title)).setText(item.getaTitle());
			((TextView) view.findViewById(R.id.my_awards_item_time)).setText(Util.ts2Date2(item.getaTime()));
			((TextView) view.findViewById(R.id.my_awards_item_description)).setText(item.getaDescription());
			// Each row gets a new gallery adapter, because a recycled view may still hold another
			// row's pictures.
			ArrayList<String> photos = item.getaUrl() == null ? new ArrayList<String>() : item.getaUrl();
			((MyGridView) view.findViewById(R.id.my_awards_item_photos)).setAdapter(new AwardsGalleryAdapter(MyAwardsActivity.this, photos));
			return view;
		}
	}
}
