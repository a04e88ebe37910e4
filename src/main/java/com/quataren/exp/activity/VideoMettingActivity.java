/*
 * Lists video meetings, creates new ones and deletes checked ones. The meeting list is reloaded
 * from the server on every resume and after each create or delete. The new-meeting form keeps its
 * chosen attendees in members, with an add cell at the end while fewer than 3 are chosen. The
 * title bar's right button switches edit mode, where rows show check boxes and the delete button
 * appears instead of rows opening the detail screen.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.NewVideoMeetingAdapter;
import com.quataren.exp.adapter.VideoMeetingAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.TeamListBean;
import com.quataren.exp.bean.VideoMeetingListBean;
import com.quataren.exp.utils.GsonUtils;
import com.quataren.exp.widget.MyGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频会议列表 (extras do 机构主 uri, ownUri, ida), 由工作台、工具列表和机构管理打开:
 * 本人发起或参加的会议 (GetLiveMeetList, 回答 ml), 新建会议 (标题、介绍、开始时间、至多 3 位参会人,
 * VideoChoseMemberActivity 从机构 do 中选; ModifyMeetInfo), 编辑模式下勾选删除 (DeleteLiveMeet)。
 * 点一行进入 VideoMeetingDetailActivity (bean, do 会议发起人 uri)。
 */
public class VideoMettingActivity extends Activity implements View.OnClickListener {

	/**
	 * Used both to parse the start time and in the message shown when parsing fails.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private static final int CHOSE_MEMBER = 1;

	/**
	 * Read from the launching intent. doo is passed on to VideoChoseMemberActivity as "do".
	 */
	protected String doo, ownUri, ida;
	private TitleBar mTitles;
	private TextView mDelete;
	private View mNewLinear;
	private EditText mNewTitle, mNewIntroduce, mNewTime;
	private VideoMeetingAdapter adapter;
	private NewVideoMeetingAdapter memberAdapter;
	/**
	 * Shared with the adapter and always refilled in place, so the adapter keeps seeing the same
	 * list.
	 */
	private final List<VideoMeetingListBean> meetings = new ArrayList<VideoMeetingListBean>();
	//已选参会人, 末尾是添加项 (type "0")
	private final List<TeamListBean> members = new ArrayList<TeamListBean>();
	/**
	 * While true, list taps are ignored and the check boxes decide what gets deleted.
	 */
	private boolean isEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_metting);
		doo = getIntent().getStringExtra("do");
		ownUri = getIntent().getStringExtra("ownUri");
		ida = getIntent().getStringExtra("ida");

		mTitles = (TitleBar) findViewById(R.id.videoMetting_titles);
		showTitle();
		mDelete = (TextView) findViewById(R.id.videoMetting_delete);
		mNewLinear = findViewById(R.id.videoMetting_newLinear);
		mNewTitle = (EditText) findViewById(R.id.videoMetting_newTitle);
		mNewIntroduce = (EditText) findViewById(R.id.videoMetting_newIntroduce);
		mNewTime = (EditText) findViewById(R.id.videoMetting_newTime);
		mDelete.setOnClickListener(this);
		findViewById(R.id.videoMetting_newBtn).setOnClickListener(this);
		findViewById(R.id.videoMetting_newSubmit).setOnClickListener(this);

		ListView list = (ListView) findViewById(R.id.videoMetting_list);
		adapter = new VideoMeetingAdapter(this, meetings);
		adapter.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each check box's tag holds its row position, so the check state is stored on the
				// matching meeting.
				meetings.get((Integer) buttonView.getTag()).setChecked(isChecked);
			}
		});
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isEditor) {
					return;
				}
				VideoMeetingListBean bean = meetings.get(position);
				Intent intent = new Intent(VideoMettingActivity.this, VideoMeetingDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", bean);
				// The detail screen gets the meeting and, under "do", the meeting's mou value.
				bundle.putString("do", bean.getMou());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		memberAdapter = new NewVideoMeetingAdapter(members, this);
		memberAdapter.setmOnCLick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the add cell opens the picker, and it passes the attendees already chosen.
				if ("0".equals(members.get((Integer) v.getTag()).getType())) {
					Intent intent = new Intent(VideoMettingActivity.this, VideoChoseMemberActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("do", doo);
					bundle.putSerializable("HaveTimelist", (Serializable) chosen());
					intent.putExtras(bundle);
					startActivityForResult(intent, CHOSE_MEMBER);
				}
			}
		});
		memberAdapter.setNewVideoMeetingAdapter(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking a chosen member removes it. Its tag indexes members, and since the add
				// cell is always last, that index matches chosen(). For example, [A, B, C] with
				// tag 1 becomes [A, C] plus the add cell.
				if (isChecked) {
					List<TeamListBean> left = chosen();
					left.remove((int) (Integer) buttonView.getTag());
					showMembers(left);
				}
			}
		});
		((MyGridView) findViewById(R.id.videoMetting_newGrid)).setAdapter(memberAdapter);
		// The form starts with only the add cell.
		showMembers(new ArrayList<TeamListBean>());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume picks up changes made on other screens.
		getMeetingList();
	}

	/** 标题栏: 返回, 右侧 "编辑" 或编辑模式下的 "完成"。 */
	private void showTitle() {
		// Rebuilt on every toggle. This activity is the right-click listener, so the tap lands in
		// onClick as title_right.
		mTitles.setRightStr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, "视频会议", isEditor ? "完成" : "编辑", this);
	}

	/** 已选参会人 (不含添加项)。 */
	private List<TeamListBean> chosen() {
		// Skips the add cell, whose type is "0".
		List<TeamListBean> list = new ArrayList<TeamListBean>();
		for (TeamListBean bean : members) {
			if (!"0".equals(bean.getType())) {
				list.add(bean);
			}
		}
		return list;
	}

	private void showMembers(List<TeamListBean> list) {
		members.clear();
		members.addAll(list);
		// The add cell appears only while fewer than 3 members are chosen: 2 chosen give 3 cells,
		// and 3 chosen give no add cell, which stops adding.
		if (members.size() < 3) {
			TeamListBean add = new TeamListBean();
			add.setType("0");
			add.setName("添加");
			members.add(add);
		}
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHOSE_MEMBER && resultCode == RESULT_OK && data != null) {
			// The picker's list replaces the chosen attendees; it is not merged with them.
			showMembers((List<TeamListBean>) data.getExtras().getSerializable("teamlist"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			// Every switch clears all check marks, so leaving edit mode and coming back starts
			// with nothing selected.
			isEditor = !isEditor;
			showTitle();
			mDelete.setVisibility(isEditor ? View.VISIBLE : View.GONE);
			for (VideoMeetingListBean bean : meetings) {
				bean.setChecked(false);
			}
			adapter.setEditor(isEditor);
			adapter.notifyDataSetChanged();
			break;
		case R.id.videoMetting_newBtn:
			// The 新建 button only shows or hides the form; its contents are kept.
			mNewLinear.setVisibility(mNewLinear.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.videoMetting_newSubmit:
			newMeeting();
			break;
		case R.id.videoMetting_delete:
			final JSONArray lmids = new JSONArray();
			for (VideoMeetingListBean bean : meetings) {
				if (bean.isChecked()) {
					// Each checked meeting's lmid is sent as a number.
					lmids.put(Integer.parseInt(bean.getLmid()));
				}
			}
			// With nothing checked, a message is shown and no confirm dialog opens.
			if (lmids.length() == 0) {
				ToastUtils.makeText(getApplicationContext(), "请选择要删除的会议");
				return;
			}
			new AlertDialog.Builder(this).setMessage("确定删除选中的会议吗？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteMeetings(lmids);
						}
					}).show();
			break;
		}
	}

	private void getMeetingList() {
		HttpManager.getInstance().getWithNoToast(this, Config.VIDEOMETTING_LIST, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				meetings.clear();
				// The list is replaced in place; a failed load leaves the old rows.
				meetings.addAll(GsonUtils.toList(json.optJSONArray("ml").toString(), VideoMeetingListBean.class));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorCode, String desc) {
			}
		});
	}

	private void newMeeting() {
		String title = mNewTitle.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			ToastUtils.makeText(getApplicationContext(), "会议标题不能为空");
			return;
		}
		long meettime;
		try {
			// The start time must match TIME_FORMAT, for example "2000-01-01 09:30"; the parsed
			// value is milliseconds in the device's time zone.
			meettime = new SimpleDateFormat(TIME_FORMAT).parse(mNewTime.getText().toString().trim()).getTime();
		} catch (ParseException e) {
			ToastUtils.makeText(getApplicationContext(), "请按" + TIME_FORMAT + "填写开始时间");
			return;
		}
		List<TeamListBean> list = chosen();
		if (list.isEmpty()) {
			ToastUtils.makeText(getApplicationContext(), "请选择参会人");
			return;
		}
		JSONArray mp = new JSONArray();
		for (TeamListBean bean : list) {
			// Each ei is sent with an "e" prefix, added only when missing: "12" becomes "e12" and
			// "e12" stays as it is.
			mp.put(bean.getEi().startsWith("e") ? bean.getEi() : "e" + bean.getEi());
		}
		try {
			JSONObject params = new JSONObject();
			params.put("mt", title);
			params.put("md", mNewIntroduce.getText().toString().trim());
			params.put("meettime", meettime);
			params.put("mp", mp);
			HttpManager.getInstance().post(this, Config.VIDEOMETTING_NEW, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					ToastUtils.makeText(getApplicationContext(), "会议创建成功");
					// After success the form is emptied, the attendees go back to just the add
					// cell, the form is hidden, and the list is reloaded.
					mNewTitle.setText("");
					mNewIntroduce.setText("");
					mNewTime.setText("");
					showMembers(new ArrayList<TeamListBean>());
					mNewLinear.setVisibility(View.GONE);
					getMeetingList();
				}

				@Override
				public void onFailure(int errorCode, String desc) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends all checked lmids in one request and reloads the list on success.
	 */
	private void deleteMeetings(JSONArray lmids) {
		try {
			JSONObject params = new JSONObject();
			params.put("lmids", lmids);
			HttpManager.getInstance().post(this, Config.VIDEOMETTING_DELETE, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					ToastUtils.makeText(getApplicationContext(), "删除成功");
					getMeetingList();
				}

				@Override
				public void onFailure(int errorCode, String desc) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
