/*
 * Lets the user pick up to three members of a department and returns the picks to the caller. The
 * incoming picks fill mChoseList, which the grid shows. The department's members are fetched into
 * mListMember for the list, and choseItem ticks those already picked. Checkbox listeners on both
 * adapters keep the two lists in step by matching ei values, with the e prefix stripped from
 * picked entries. Typing in the search box clears the list and fetches again with the keyword, and
 * Back or the title button returns mChoseList as the result.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ChoseMemberListAdapter;
import com.quataren.exp.adapter.NewVideoMeetingAdapter;
import com.quataren.exp.bean.TeamListBean;
import com.quataren.exp.widget.MyGridView;
import com.quataren.exp.widget.MyListView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoChoseMemberActivity extends Activity implements View.OnClickListener {

	private MyListView mList;
	private MyGridView mGrid;
	private TextView mSubmit, mCount;
	private ChoseMemberListAdapter adapter;
	private NewVideoMeetingAdapter newVideoMeetingAdapter;
	private String deptId;//部门id
	private List<TeamListBean> mListMember = new ArrayList<TeamListBean>();
	/**
	 * Current picks, shared with the grid adapter; the list checkboxes refuse to add to it once it
	 * holds three.
	 */
	private List<TeamListBean> mChoseList = new ArrayList<TeamListBean>();
	private List<TeamListBean> mChoseListGet = new ArrayList<TeamListBean>();
	private EditText mEtSearch;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_chose_member);
		// Drops the first character of the do extra to get the id sent as di; the extras must be
		// present or this throws.
		deptId = getIntent().getExtras().getString("do");
		deptId = deptId.substring(1, deptId.length());
		Log.i("Tag", "di" + deptId);
		initView();
		getTeamList();
	}

	private void initView() {
		// The HaveTimelist extra must be present, because it is used without a null check and
		// becomes the grid's backing list.
		mChoseList = (List<TeamListBean>) getIntent().getExtras().getSerializable("HaveTimelist");
		mChoseListGet = (List<TeamListBean>) getIntent().getExtras().getSerializable("HaveTimelist");
		Log.e("Tag", "mChoseList--->" + mChoseList.toString());
		mList = (MyListView) findViewById(R.id.choseMember_listMember);
		mGrid = (MyGridView) findViewById(R.id.choseMember_grid);
		mSubmit = (TextView) findViewById(R.id.title_left);
		mCount = (TextView) findViewById(R.id.choseMember_num);
		mEtSearch = (EditText) findViewById(R.id.choseMember_etSearch);
		adapter = new ChoseMemberListAdapter(getApplicationContext(), mListMember);
		newVideoMeetingAdapter = new NewVideoMeetingAdapter(mChoseList, getApplicationContext());
		mGrid.setAdapter(newVideoMeetingAdapter);
		if (mChoseList.size() > 0) {
			newVideoMeetingAdapter.notifyDataSetChanged();
		}
		Log.i("Tag", "mmmm->" + mChoseList.toString());
		mSubmit.setOnClickListener(this);

		adapter.setChoseMemberListAdapter(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tag is read as the member's index in mListMember.
				int tag = (Integer) buttonView.getTag();

				if (isChecked) {
					// With three picks already held, the box is redrawn unchecked and nothing is
					// added, so a fourth pick is refused.
					if (mChoseList.size() > 2) {
						buttonView.setButtonDrawable(getResources().getDrawable(R.mipmap.tool_select_false));
						return;
					} else {
						removeRepeatAdd(tag);
						mListMember.get(tag).setIscheck(true);
						buttonView.setButtonDrawable(getResources().getDrawable(R.mipmap.tool_select_true));
					}

				} else {
					removeSub(tag);
					mListMember.get(tag).setIscheck(false);
					buttonView.setButtonDrawable(getResources().getDrawable(R.mipmap.tool_select_false));
				}

				newVideoMeetingAdapter.notifyDataSetChanged();
			}
		});

		newVideoMeetingAdapter
				.setNewVideoMeetingAdapter(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Here the tag is an index into mChoseList, not into mListMember.
						int tag = (Integer) buttonView.getTag();
						for (int i = 0; i < mListMember.size(); i++) {
							// Members that came in through the intent may carry an "e" prefix
							// while listed members do not, so the prefix is stripped to match.
							if (mChoseList.get(tag).getEi().replace("e", "").equals(mListMember.get(i).getEi())) {
								mListMember.get(i).setIscheck(false);
							}
						}

						// The matching list member is unticked in every case, but the pick leaves
						// mChoseList only when the grid box reports checked.
						if (isChecked) {
							mChoseList.remove(mChoseList.get(tag));
						}
						Log.i("Tag", "newVideoMeetingAdapter:" + mChoseList.toString());
						adapter.notifyDataSetChanged();
						newVideoMeetingAdapter.notifyDataSetChanged();
					}
				});

		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit clears the list and starts a new fetch with the current text as
				// keyword.
				mListMember.clear();
				getTeamList();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the current picks as the result, just as the title button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initFInish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			initFInish();
			break;
		}
	}

	private void initFInish() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("teamlist", (Serializable) mChoseList);
		intent.putExtras(bundle);
		// -1 is Activity.RESULT_OK; the picks go back under the teamlist key.
		setResult(-1, intent);
		finish();
	}

	private void getTeamList() {
		String url;
		// If encoding fails, the raw department id is sent and searchKeyword keeps its previous
		// value.
		String encodedDeptId = deptId;
		try {
			searchKeyword = URLEncoder.encode(mEtSearch.getText() + "",
					"utf-8");
			encodedDeptId = URLEncoder.encode(deptId, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		url = "http://server.example/exp/GetDeptMembers.do?v=1.0.0&di="+encodedDeptId+"&k="+searchKeyword;
		HttpManager.getInstance().get(getApplicationContext(), url,
				new IJSONCallback() {

					@Override
					public void onSuccess(JSONObject json) {
						Log.i("Tag", "yq---->" + json.toString());
						try {
							String c = json.getString("c");
							if (TextUtils.equals("1000", c)) {
								JSONArray array = json.getJSONArray("el");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									TeamListBean listBean = new TeamListBean();
									// Server ids arrive without the prefix, so e is added only to
									// compare with the signed-in user's uri.
									String uri = "e"+object.optString("ei");
									// 跳过当前登录用户自己
									if (!uri.equals(AppContext.getCurrentUser().getUri())) {
										listBean.setEi(object.optString("ei"));
										listBean.setName(object.optString("n"));
										listBean.setGrade(object.optString("g"));
										listBean.setIcon(object.optString("p"));
										listBean.setPhoneNum(object.optString("mn"));
										// lmic starts as 0; choseItem replaces it with the value
										// carried by a matching pick, if that value is non-empty.
										listBean.setLmic("0");
										listBean.setIscheck(false);
										mListMember.add(listBean);
									}
								}
								// Ticks already picked members before the list is shown; the
								// adapter is set again after every fetch.
								choseItem();
								mList.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} else {
								ToastUtils.makeText(
										getApplicationContext(), "数据出错啦~");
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
	 * 名字前面的选框
	 */
	private void choseItem() {
		// Compares every pick with every fetched member; a pick with no match in this fetch is
		// left as it is.
		for (int i = 0; i < mChoseList.size(); i++) {
			String ei = mChoseList.get(i).getEi().replace("e", "");
			String lmic = mChoseList.get(i).getLmic();
			for (int j = 0; j < mListMember.size(); j++) {
				if (ei.equals(mListMember.get(j).getEi())) {
					mListMember.get(j).setIscheck(true);
					if (lmic != null && !"".equals(lmic)) {
						mListMember.get(j).setLmic(lmic);
					}
				}
			}
		}
	}

	/**
	 * 去除重复，加入
	 * @param pos 位置
	 */
	private void removeRepeatAdd(int pos) {
		// Adds the member only if no pick has the same ei once its prefix is stripped. The counter
		// then shows the free slots, for example 1 when two picks are held.
		String ei = mListMember.get(pos).getEi();
		boolean isRepeat = false;
		for (int i = 0; i < mChoseList.size(); i++) {
			if (ei.equals(mChoseList.get(i).getEi().replace("e", ""))) {
				isRepeat = true;
			}
		}
		if (!isRepeat) {
			mChoseList.add(mListMember.get(pos));
		}
		mCount.setText(3 - mChoseList.size()+"");
	}

	private void removeSub(int pos) {
		// Drops each pick whose stripped ei matches this member, then refreshes the free-slot
		// counter.
		String ei = mListMember.get(pos).getEi();
		for (int i = 0; i < mChoseList.size(); i++) {
			if (ei.equals(mChoseList.get(i).getEi().replace("e", ""))) {
				mChoseList.remove(i);
			}
		}
		mCount.setText(3 - mChoseList.size()+"");
	}
	
	/**
	 * Field initializers run before onCreate, so the first fetch sends an empty k.
	 */
	private String searchKeyword="";
}
