/*
 * Shows a department's members with a checkbox on each row so that selected members can be removed
 * from it. onCreate reads the "di", "p" and "n" extras, starts a member query and binds list_team
 * to the inner adapter. Each edit of the search box runs the query again with the typed keyword.
 * Checked rows put their integer ei into list_id, which the adapter, the refresh and the delete
 * request all share. A refresh clears list_id, and a delete sends it. When a delete succeeds,
 * TeamManagerListActivity is reopened with the same three extras and this screen closes.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.TeamListBean;
import com.quataren.exp.utils.GlideUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamManagerDeleteActivity extends Activity {
	private ListView	listView;
	/**
	 * The adapter holds this same list instance, and getTeamList clears and refills it in place,
	 * so notifyDataSetChanged is enough to show new rows.
	 */
	private List<TeamListBean>	list_team	= new ArrayList<>();
	private String	deptId;
	private ProgressDialog	mProgressDialog;
	private TeamDeleteAdapter	adapter;
	private EditText	etSerch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_team_manager_list);
		initView();
		initTitle();
		// The dialog is built before getTeamList runs, because getTeamList shows it straight away.
		// The text watcher added in initView only fires on later edits, by which point the dialog
		// exists.
		mProgressDialog = new ProgressDialog(this, 2003);
		mProgressDialog.setMessage("查询中，请稍等...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		
		// All three extras are read here and passed on unchanged when the list screen is reopened
		// after a delete.
		deptId = getIntent().getExtras().getString("di");
		icImage = getIntent().getExtras().getString("p");
		name = getIntent().getExtras().getString("n");
		getTeamList();
		Log.i("Tag", "yq--->" + list_team.toString());
		adapter = new TeamDeleteAdapter(getApplicationContext(), list_team, deptId);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	private void initTitle() {
		TitleBar mTitle = (TitleBar) findViewById(R.id.team_list_tiltle);
		mTitle.setRightStr(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		} ,"示例团队", "删除", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete request is sent only when at least one member is checked, so tapping
				// with nothing selected does nothing.
				if(list_id.size() >=1){
					setDeleteTeam();
				}
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.team_listview);
		TextView tvSerch = (TextView) findViewById(R.id.team_list_tvSearch);
		ImageView imgSerch = (ImageView) findViewById(R.id.team_list_imSerch);
		etSerch = (EditText)findViewById(R.id.team_list_etSerch);
		// 0 is View.VISIBLE and 8 is View.GONE. This shows the editable search box and icon and
		// hides the tap-to-search label of the layout it shares with TeamManagerListActivity.
		etSerch.setVisibility(0);
		tvSerch.setVisibility(8);
		imgSerch.setVisibility(0);
		listView.setFocusable(false);

		etSerch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every change to the text, including each typed or deleted character, sends a new
				// query.
				getTeamList();
			}
		});
	}
	
	/**
	 * Sends the body {"ea": [checked ids], "di": deptId}; for example, checking members 12 and 40
	 * gives "ea" [12, 40]. Only the code "1000" counts as success. Any other code, a failure or a
	 * JSON error leaves the screen and the selection unchanged.
	 */
	private void setDeleteTeam() {
		String url = "http://api.example/exp/DelExpFromDept.do?v=1.0.0";
		try {
			JSONObject param = new JSONObject();
			JSONArray array= new JSONArray(list_id);
			param.put("ea", array);
			param.put("di", deptId);
			HttpManager.getInstance().post(TeamManagerDeleteActivity.this, url, param, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						String c = json.getString("c");
						if ("1000".equals(c)) {
							Intent	intent = new Intent(getApplicationContext(), TeamManagerListActivity.class);
							// With FLAG_ACTIVITY_CLEAR_TOP, if the list screen is already in the
							// back stack, the activities above it are removed and it is brought
							// forward, so delete screens do not pile up.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle	bundle = new Bundle();
							bundle.putString("di", deptId);
							bundle.putString("p", icImage);
							bundle.putString("n", name);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}	
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}

				@Override
				public void onFailure(int errorCode, String desc) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void getTeamList() {
		mProgressDialog.show();
		String	value = "";
		try {
			// The keyword is URL-encoded as UTF-8 and sent as "k". If encoding throws, value stays
			// as the empty string set just above.
			value = URLEncoder.encode(etSerch.getText()+"","utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://api.example/exp/GetDeptMembers.do?v=1.0.0&di=" + deptId +"&k="+value;
		HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				// Both lists are cleared before the code is checked, so every response, including
				// an error, drops the old rows and all checked selections.
				list_team.clear();
				list_id.clear();
				try {
					String c = json.getString("c");
					if(TextUtils.equals("1000", c)){
						JSONArray el = json.getJSONArray("el");
						for (int i = 0; i < el.length(); i++) {
							JSONObject	jo = el.getJSONObject(i);
							TeamListBean bean = new TeamListBean();
							// optString returns "" when a field is missing instead of throwing. A
							// missing "c" or "el" throws instead, and the catch below closes the
							// dialog.
							bean.setEi(jo.optString("ei"));
							bean.setName(jo.optString("n"));
							bean.setGrade(jo.optString("g"));
							bean.setIcon(jo.optString("p"));
							bean.setPhoneNum(jo.optString("mn"));
							list_team.add(bean);
						}
						adapter.notifyDataSetChanged();
						mProgressDialog.dismiss();
					}else{
						mProgressDialog.dismiss();
						ToastUtils.makeText(getApplicationContext(), "数据出错啦~");
					}
				
				} catch (JSONException e) {
					mProgressDialog.dismiss();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int errorCode, String desc) {
				mProgressDialog.dismiss();
			}
		});
	}
	/**
	 * Holds the ei of each checked row as an Integer. Checkbox listeners add and remove entries,
	 * and each query response empties the list.
	 */
	private List<Integer> list_id = new ArrayList<Integer>(); 
	private String icImage;
	private String name;
	private ArrayList<String>	arrid = new ArrayList<>();;
	/**
	 * Binds the shared member list to item_team_delete rows and keeps each row's checkbox in step
	 * with list_id.
	 */
	class TeamDeleteAdapter extends BaseAdapter {
		private Context	context;
		private List<TeamListBean> list;
		private String di;

		public TeamDeleteAdapter(Context context ,List<TeamListBean> list,String di) {
			this.context = context;
			this.list = list;
			this.di = di;
		};
		
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			ViewHolder	mHolder;
			if (view == null) {	
				view = View.inflate(context, R.layout.item_team_delete, null);
				mHolder	= new ViewHolder();
				mHolder.tv_Credit = (TextView)view.findViewById(R.id.item_team_credit_delete);
				mHolder.tv_PhoneNum = (TextView)view.findViewById(R.id.item_team_delete_phoneNum);
				mHolder.tv_Name =(TextView)view.findViewById(R.id.item_team_name_delete);
				mHolder.im_Icon =(ImageView)view.findViewById(R.id.item_team_icon_delete);
				mHolder.checkBox  = (CheckBox)view.findViewById(R.id.item_team_delete_chekbox);
				view.setTag(mHolder);
			}else{
				mHolder = (ViewHolder)view.getTag();
			}
			
			for (int j = 0; j < list.size(); j++) {
				String	ei = list.get(j).getEi();
				if(di.equals(ei)){
					
				}
			}
			
			mHolder.tv_PhoneNum.setText(list.get(i).getPhoneNum());
			mHolder.tv_Credit.setText(list.get(i).getGrade());
			mHolder.tv_Name.setText(list.get(i).getName());
			GlideUtils.loadCricleImage(context, Config.getDefaultUrl(list.get(i).getIcon()), mHolder.im_Icon);
			
			// The old listener is removed before the state is restored. Otherwise setChecked on a
			// recycled row would fire the previous row's listener and add or remove the wrong id.
			mHolder.checkBox.setOnCheckedChangeListener(null);
			// The checked state is taken from list_id and not from the view, so a row scrolled out
			// and back in keeps its selection.
			mHolder.checkBox.setChecked(isSelected(list.get(i).getEi()));
			mHolder.checkBox .setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// ei must be a decimal integer string. parseInt throws NumberFormatException
					// for anything else, including the "" that a missing field gives.
					int	id = Integer.parseInt(list.get(i).getEi());
					if (isChecked) {
						list_id.add(Integer.parseInt(list.get(i).getEi()));
					}else{
						for (int j=0;j<list_id.size();j++) {
							if(id == list_id.get(j)){	
									list_id.remove(j);
							}
						}
					}
				}
			});
		;
			return view;
		}
		
		/**
		 * Compares the decimal text of each selected id with ei, so id 7 matches "7" but not "07".
		 */
		private boolean isSelected(String ei) {
			for (Integer id : list_id) {
				if (String.valueOf(id).equals(ei)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Caches the row's child views so that findViewById runs only when a row is first
		 * inflated.
		 */
		public  class ViewHolder{
			private TextView tv_Credit;
			private ImageView im_Icon;
			private TextView tv_PhoneNum;
			private TextView tv_Name;
			public CheckBox checkBox;
		}
	}
}
