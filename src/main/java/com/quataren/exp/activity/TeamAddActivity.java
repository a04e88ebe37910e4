/*
 * Lets the user pick people to add to a department (di) and submit them. Pages of candidates come
 * from GetAllExpInDept and pile up in list_edAll, which the upper grid shows through
 * TeamAddAdapter. A parallel isChecked list holds each candidate's checkbox state by position.
 * Checking a candidate copies it into list_MyAddTeam, which the lower grid shows through
 * MyTeamAdapter; typing a name and phone adds a row without an ei. Ticking a row's delete box in
 * the lower grid removes it and unticks the matching candidate by ei. Save posts list_MyAddTeam
 * with di and, on code "1000", reopens TeamManagerListActivity.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.MyTeamAddBean;
import com.quataren.exp.bean.TeamHaveCredit;
import com.quataren.exp.utils.GlideUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队管理添加界面
 */
public class TeamAddActivity extends Activity implements View.OnClickListener {
	private GridView gridViewEd;
	private GridView gridViewMy;
	private TeamAddAdapter addAdapter;
	/**
	 * One checkbox state per row of list_edAll, read and written by the same position, so both
	 * lists must stay in step.
	 */
	private ArrayList<Boolean> isChecked = new ArrayList<Boolean>();

	private EditText etCredit;
	private EditText etPn;
	private TextView btAdd;
	private ImageView btMore;
	private TextView btSave;

	/**
	 * list_ed holds only the most recently fetched page; list_edAll keeps every page fetched so
	 * far and is what the upper grid shows.
	 */
	private List<TeamHaveCredit> list_ed = new ArrayList<TeamHaveCredit>();
	private List<TeamHaveCredit> list_edAll = new ArrayList<TeamHaveCredit>();
	private List<TeamHaveCredit> list_MyTeam = new ArrayList<TeamHaveCredit>();
	private MyTeamAdapter myteamadapter = new MyTeamAdapter();
	/**
	 * Members chosen on this screen, whether checked from candidates or typed in by hand; this is
	 * exactly what setAddTeam submits.
	 */
	private List<MyTeamAddBean> list_MyAddTeam = new ArrayList<MyTeamAddBean>();

	/**
	 * count is the page size sent as c; page is the zero-based page index sent as p and goes up by
	 * one each time "more" is tapped.
	 */
	private int count = 5;
	private int page = 0;
	private String n;
	private String di;
	private String p;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_team_add);
		// n is used as the search keyword and di as the department when saving; all three extras
		// are passed back when a save succeeds.
		p=getIntent().getExtras().getString("p");
		n=getIntent().getExtras().getString("n");
		di=getIntent().getExtras().getString("di");
		
		initializeActionBar();
		initView();
		// Loads the first page: 5 candidates at page 0.
		setToBeAddList(count, page);		
	}
	/**
	 * 设置TitleBar
	 */
	private void initializeActionBar() {
		TitleBar mTitle=(TitleBar)findViewById(R.id.team_add_tiltle);
		mTitle.setRightStr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		},"团队管理","",new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
			}
		});	
	}
	/**
	 * 初始化布局
	 */
	private void initView() {
		gridViewEd = (GridView) findViewById(R.id.teamAdd_gridview);
		gridViewMy = (GridView) findViewById(R.id.teamAdd_gridview_myteam);
		etCredit = (EditText) findViewById(R.id.team_add_etCredit);
		etPn = (EditText) findViewById(R.id.team_add_etPn);
		btAdd = (TextView) findViewById(R.id.team_add_btAdd);
		btMore = (ImageView) findViewById(R.id.team_add_more);
		btSave =(TextView) findViewById(R.id.team_add_save);

		btAdd.setOnClickListener(this);
		btMore.setOnClickListener(this);
		btSave.setOnClickListener(this);
	}
	/**
	 * 获取待添加的人员列表
	 * @param c
	 * @param p
	 */
	private void setToBeAddList(int c, int p) {		
		// If encoding throws, the raw n is sent instead.
		String k = n;
		try {
			k = URLEncoder.encode(n, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Here c and p are this method's page size and index, which hide the field p inside the
		// method.
		String url = "http://api.example/exp/GetAllExpInDept.do?v=1.0.0&k=" + k + "&c=" + c + "&p=" + p;

		HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				Log.i("Tag", "yq---->" + json);
				// Status code of the reply; only "1000" leads to parsing the el array.
				String c = json.optString("c");
				// list_ed is cleared before the status check, so a non-"1000" reply leaves it
				// empty while list_edAll keeps earlier pages.
				list_ed.clear();
				if ("1000".equals(c)) {
					JSONArray array = json.optJSONArray("el");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						TeamHaveCredit teamHaveCredit = new TeamHaveCredit();
						teamHaveCredit.setEi(object.optString("ei"));
						teamHaveCredit.setMn(object.optString("mn"));
						teamHaveCredit.setN(object.optString("n"));
						teamHaveCredit.setP(object.optString("p"));
						list_ed.add(teamHaveCredit);
					}
					// Appends the new page. For example, two fetches of 5 rows leave list_edAll
					// with 10 rows.
					list_edAll.addAll(list_ed);
					// Adds false entries so that every position the adapter reads already has a
					// state.
					for (int i = 0; i < list_edAll.size(); i++) {
						isChecked.add(false);
					}
					// A new adapter is set on each fetch, so the grid redraws the whole
					// accumulated list.
					addAdapter = new TeamAddAdapter();
					gridViewEd.setAdapter(addAdapter);
					addAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(int errorCode, String desc) {				
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.team_add_more://点击更多
			page++;
			setToBeAddList(count, page);
			break;
		case R.id.team_add_btAdd:// 手动添加一条数据到我的团队
			// Concatenating with "" turns the Editable into a String.
			String n = "" + etCredit.getText();
			String mn = "" + etPn.getText();
			// Only the phone number is validated; the name may be empty.
			if (!(Util.checkPhoTel(mn))) {
				ToastUtils.makeText(getApplicationContext(), "手机号格式不正确");
			} else {
				MyTeamAddBean teamadd = new MyTeamAddBean();
				// Hand-entered rows take the activity's own p and get no ei, so deleting one never
				// unticks a candidate.
				teamadd.setP(p);
				teamadd.setN(n);
				teamadd.setMn(mn);
				list_MyAddTeam.add(teamadd);
				// Setting the adapter here attaches it to the lower grid on the first addition.
				gridViewMy.setAdapter(myteamadapter);
				myteamadapter.notifyDataSetChanged();
				etCredit.setText("");
				etPn.setText("");
			}
			break;
		case R.id.team_add_save:// 点击保存,保存我的团队的修改
			setAddTeam();
			break;
		}
	}

	/**
	 * 保存我的团队的修改，提交到服务器
	 */
	private void setAddTeam() {
		String url = "http://api.example/exp/AddExpToDept.do?v=1.0.0";
		JSONObject param = new JSONObject();
		try {
			param.put("di", di);
			JSONArray array = new JSONArray();
			for (int i = 0; i < list_MyAddTeam.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("mn", list_MyAddTeam.get(i).getMn());
				// The name goes under the key "en", not "n".
				obj.put("en", list_MyAddTeam.get(i).getN());
				obj.put("p", list_MyAddTeam.get(i).getP());
				array.put(obj);
			}
			param.put("ea", array);
			Log.i("Tag", "yq---->param" + param.toString());
			HttpManager.getInstance().post(getApplicationContext(), url, param, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					Log.i("Tag", "yq---->json" + json.toString());
					String c = json.optString("c");
					if ("1000".equals(c)) {
						Intent intent = new Intent(getApplicationContext(), TeamManagerListActivity.class);
						// CLEAR_TOP closes any activities that sit above an existing
						// TeamManagerListActivity.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  //跳转界面并关闭其上的界面
						Bundle bundle=new Bundle();
						bundle.putString("di", di);
						bundle.putString("p", p);
						bundle.putString("n", n);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						ToastUtils.makeText(getApplicationContext(), "保存错误");
					}
				}
				@Override
				public void onFailure(int errorCode, String desc) {	
				}
			});
		} catch (JSONException e) {
			// If any put fails, the request is never sent.
			e.printStackTrace();
		}

	}
	/**
	 * 设置生成我的团队适配器
	 *
	 */
	class MyTeamAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// The lower grid lists list_MyAddTeam.
			return list_MyAddTeam.size();
		}

		@Override
		public Object getItem(int position) {

			return list_MyAddTeam.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup arg2) {
			ViewHolders mHolder;
			if (convertView == null) {
				mHolder = new ViewHolders();
				convertView = View.inflate(getApplicationContext(), R.layout.item_team_havecredit, null);
				mHolder.tvName = (TextView) convertView.findViewById(R.id.item_team_add_name);
				mHolder.ckAdd = (CheckBox) convertView.findViewById(R.id.item_team_add_chekbox);
				mHolder.imIcon = (ImageView) convertView.findViewById(R.id.item_team_add_icon);
				mHolder.ckAdd = (CheckBox) convertView.findViewById(R.id.item_team_add_chekbox);
				mHolder.ckdelete = (CheckBox) convertView.findViewById(R.id.item_team_add_chekbox_delete);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolders) convertView.getTag();
			}
			// Both grids use the same item layout; this grid hides the add box and uses the delete
			// box.
			mHolder.ckAdd.setVisibility(View.GONE);
			mHolder.tvName.setText(list_MyAddTeam.get(i).getN());
			GlideUtils.loadCricleImage(getApplicationContext(), Config.getDefaultUrl(list_MyAddTeam.get(i).getP()),
					mHolder.imIcon);
			// A fresh listener is attached on every bind and captures position i, so a recycled
			// view acts on the row it currently shows.
			mHolder.ckdelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 勾选删除我的团队
						@Override
						public void onCheckedChanged(CompoundButton arg0, boolean isChecked1) {
							if (isChecked1) {
								// ei is set only on rows copied from candidates, which lets the
								// code find the candidate to untick.
								String ei = list_MyAddTeam.get(i).getEi();
								list_MyAddTeam.remove(list_MyAddTeam.get(i));
								myteamadapter.notifyDataSetChanged();
								if (ei != null && !"".equals(ei)) {
									// Replaces the matching candidate's state with false at the
									// same position, so the upper grid shows it unticked after
									// notifyDataSetChanged.
									for (int j = 0; j < list_edAll.size(); j++) {
										if (ei.equals(list_edAll.get(j).getEi())) {
											isChecked.remove(j);
											isChecked.add(j, false);
										}
									}
								}
								if (addAdapter != null) {
									addAdapter.notifyDataSetChanged();
								}
							}
						}

					});
			return convertView;
		}

		/**
		 * Caches the child views so that recycled rows skip findViewById.
		 */
		class ViewHolders {
			private TextView tvName;
			private CheckBox ckAdd;
			private ImageView imIcon;
			private CheckBox ckdelete;
		}
	}
	
	/**
	 * 团队管理添加列表适配器设置
	 */
	class TeamAddAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The upper grid lists every page fetched so far.
			return list_edAll.size();
		}

		@Override
		public Object getItem(int i) {
			return list_edAll.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup arg2) {
			ViewHolder mHolder;
			if (view == null) {
				mHolder = new ViewHolder();
				view = View.inflate(getApplicationContext(), R.layout.item_team_havecredit, null);
				mHolder.tvName = (TextView) view.findViewById(R.id.item_team_add_name);
				mHolder.ckAdd = (CheckBox) view.findViewById(R.id.item_team_add_chekbox);
				mHolder.imIcon = (ImageView) view.findViewById(R.id.item_team_add_icon);
				mHolder.ckdelete = (CheckBox) view.findViewById(R.id.item_team_add_chekbox_delete);
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) view.getTag();
			}

			// The old listener is removed before setChecked. Otherwise restoring a recycled view's
			// state would fire the previous row's listener and add or remove members.
			mHolder.ckAdd.setOnCheckedChangeListener(null);
			mHolder.ckAdd.setChecked(isChecked.get(i));
			mHolder.ckdelete.setVisibility(View.GONE);
			mHolder.tvName.setText(list_edAll.get(i).getN());
			GlideUtils.loadCricleImage(getApplicationContext(), Config.getDefaultUrl(list_edAll.get(i).getP()),
					mHolder.imIcon);

			mHolder.ckAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
					if (ischecked) {
						// Removing and then inserting at i replaces the state at position i.
						isChecked.remove(i);
						isChecked.add(i, true);
						MyTeamAddBean teamadd = new MyTeamAddBean();
						teamadd.setP(list_edAll.get(i).getP());
						teamadd.setN(list_edAll.get(i).getN());
						teamadd.setMn(list_edAll.get(i).getMn());
						// ei is copied so that deleting this member in the lower grid can untick
						// this candidate.
						teamadd.setEi(list_edAll.get(i).getEi());
						list_MyAddTeam.add(teamadd);
						// Setting the adapter attaches it the first time a member is added this
						// way.
						gridViewMy.setAdapter(myteamadapter);
						myteamadapter.notifyDataSetChanged();
					} else {
						isChecked.remove(i);
						isChecked.add(i, false);
						// Unchecking removes the lower-grid members that carry this candidate's
						// ei.
						String ei = list_edAll.get(i).getEi();
						for (int j = 0; j < list_MyAddTeam.size(); j++) {
							if (ei.equals(list_MyAddTeam.get(j).getEi())) {
								list_MyAddTeam.remove(j);
							}
						}
						myteamadapter.notifyDataSetChanged();
					}
				}
			});

			return view;
		}
		class ViewHolder {
			private TextView tvName;
			private CheckBox ckAdd;
			private ImageView imIcon;
			private CheckBox ckdelete;
		}
	}
}
