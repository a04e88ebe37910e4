/*
 * Shows a preview of one tender's task plan. onCreate installs a custom action bar, and initView
 * binds the views and grid adapters, seeding each grid with a default selection of index 0. When
 * the launching intent carries a tenderId, getNetData requests the tender detail. Its success
 * callback parses the JSON into plain values and lists and passes them to dataSynchroniz, which
 * fills the text fields, swaps in new grid adapters, matches participant phone numbers against
 * local contacts and loads the image strip. The imageList field is shared by the callback, the
 * image strip and onClick, which hands it to the photo viewer.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.TextUtil;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.common.adapter.HorizontalScrollViewAdapter;
import com.quataren.exp.adapter.PreviewAdapter;
import com.quataren.exp.adapter.TendersReleaseTypeAdapter;
import com.quataren.exp.data.Directory;
import com.quataren.exp.utils.DateUtil;
import com.quataren.exp.utils.LinkmanUtil;
import com.quataren.exp.utils.ListViewUtil;
import com.quataren.exp.widget.MyGridView;
import com.quataren.exp.widget.MyHorizontalScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务方案
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class TendersPreviewActivity extends Activity implements MyHorizontalScrollView.OnItemClickListener {
	private Context context;
	private Button mTitleRight;
	private TextView mTitleCenter;
	private MyHorizontalScrollView horizontalScrollView;
	private HorizontalScrollViewAdapter mAdapter;
	private String[] stringContents;
	private GridView mGvType;
	private String[] types;
	private MyGridView mGvRegion;
	private String[] regions;
	private TendersReleaseTypeAdapter typeAdapter;
	private TendersReleaseTypeAdapter regionAdapter;
	// Selection lists read by the type and region grid adapters; initView seeds each with 0, and
	// dataSynchroniz replaces their contents when the server returns non-empty arrays.
	private List<Integer> typeList = new ArrayList<Integer>();
	private List<Integer> regionList = new ArrayList<Integer>();
	private ViewGroup actionBarLayout;	// 定制ActionBar
	private ActionBar actionBar;
	private TextView mTvGrade;	// 资质等级
	private TextView mTvUnitOrPeople;	// 招标单位或个人名字
	private TextView mTvInviteEndTime;	// 投标截止时间
	private TextView mTvDownpayment;	// 竞标保证金
	private EditText mtvTasktitle;	// 任务名称
	private EditText mTvTaskDescribe;	// 任务描述
	private GridView mGvContent;	// 内容
	private ListView mLvObject;	// 对象栏
	private View viewObject1;	// 对象空栏
	// Stays -1 when the intent has no "tenderId" extra, in which case no request is made.
	private int tenderId;	// 招标id
	private List<Directory> linkmans = new ArrayList<Directory>();	// 接收参加人员有对象
	// Reassigned on every successful response, so onClick always sends the most recently loaded
	// images.
	List<String> imageList = new ArrayList<String>();	// 接图片

	private BaseAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenders_preview);
		context = this;
		// The right-side container of this layout acts as a close button that finishes the
		// activity.
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.tenders_ationbar, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run before getNetData, because the response handler writes into the views and lists
		// that initView binds.
		initView();
		// 获得招标ID
		tenderId = getIntent().getIntExtra("tenderId", -1);
		// -1 is the default returned when the extra is missing; the page then keeps only
		// initView's defaults.
		if (tenderId != -1) {
			getNetData();
		}
	}
	
	/**
	 * 加载控件
	 */
	public void initView() {
		mTitleRight = (Button) actionBarLayout.findViewById(R.id.bt_tenders_title_right);
		mTitleRight.setVisibility(View.INVISIBLE);
		mTitleCenter = (TextView) actionBarLayout.findViewById(R.id.tv_tenders_title);
		mTitleCenter.setText("任务方案");
		
		horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		horizontalScrollView.setOnItemClickListener(this);
		stringContents = getResources().getStringArray(R.array.tenderContent);
		types = getResources().getStringArray(R.array.prefectureTypes);
		regions = getResources().getStringArray(R.array.region);
		
		mtvTasktitle = (EditText) findViewById(R.id.tv_preview_tasktitle);	// 获得任务名称
		TextUtil.setEdittextInputType(mtvTasktitle, R.id.tv_preview_tasktitle, 2);
		mTvTaskDescribe = (EditText) findViewById(R.id.tv_preview_task_describe);
		TextUtil.setEdittextInputType(mTvTaskDescribe, R.id.tv_preview_task_describe, 4);
		mTvGrade = (TextView) findViewById(R.id.tv_preview_grade);	// 获得资质等级
		mTvUnitOrPeople = (TextView) findViewById(R.id.tv_preview_unitorpeople);	// 获得招标单位或个人名字
		mTvInviteEndTime = (TextView) findViewById(R.id.tv_preview_invite_enddate);	// 获得投标截止时间
		mTvDownpayment = (TextView) findViewById(R.id.tv_preview_prepay);	// 获得竞标保证金
		mGvType = (GridView) findViewById(R.id.gv_prefecture_type);
		// A transparent selector (ARGB 0) so tapped cells show no highlight.
		mGvType.setSelector(new ColorDrawable(0)); 
		typeAdapter = new TendersReleaseTypeAdapter(this, typeList, types);
		mGvType.setAdapter(typeAdapter);
		mGvRegion = (MyGridView)findViewById(R.id.gv_prefecture_region);
		mGvRegion.setSelector(new ColorDrawable(0));
		regionAdapter = new TendersReleaseTypeAdapter(this, regionList, regions);
		mGvRegion.setAdapter(regionAdapter);
		mGvContent = (MyGridView) findViewById(R.id.mygv_tenders_preview);		
		viewObject1 = findViewById(R.id.ll_tenders_preview_object1);	// 参与对象
		mLvObject = (ListView) findViewById(R.id.lv_tenders_preview);	// 参与对象
		// Seeds index 0 as the default selection before any data arrives.
		typeList.add(0);
		regionList.add(0);
	}
	
	
	/**
	 * 获取网络数据
	 */
	public void getNetData() {
		String url = "http://api.example/exp/TenderDetail.do?v=1.0.0";
		// The tender id is appended as the "ti" query parameter, e.g. id 42 ends the URL with
		// "&ti=42".
		url += "&ti=";
		url += tenderId;
		try {
			HttpManager.getInstance().get(context, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						String ti = json.optString("tt");// 任务标题
						String d = json.optString("td");// 任务描述
						int g = json.optInt("g");// 资质等级
						String tn = json.optString("tn");// 招标单位或个人
						// Read with optInt, so a missing "i" becomes 0 and is shown as the deposit
						// "0".
						int i = json.optInt("i");
						String bt = json.optString("bt");// 投标截止时间
						List<String> phoneNums = new ArrayList<String>();;
						JSONArray arrayPhoneNums = json.optJSONArray("tl");// 参加人员数组
						// optJSONArray returns null when "tl" or "il" is absent or not an array;
						// the list then stays empty.
						for (int i1 = 0; arrayPhoneNums != null && i1 < arrayPhoneNums.length(); i1++) {
							String string = arrayPhoneNums.getString(i1);
							phoneNums.add(string);
						}
						//地域类型数组转换集合
						JSONArray arraytypes = json.optJSONArray("t");
						List<Integer> integertypes = Util.toListForJson(arraytypes);
						//招标区域数组转换集合
						JSONArray arrayerregions = json.optJSONArray("al");
						List<Integer> integerregions = Util.toListForJson(arrayerregions);
						//内容类型数组转换集合
						JSONArray arraycontent = json.optJSONArray("bl");
						List<Integer> integercontent = Util.toListForJson(arraycontent);
						JSONArray arrayimage = json.optJSONArray("il");// 图片
						// Built fresh for each response so images from an earlier load do not
						// accumulate.
						imageList = new ArrayList<String>();
						for (int i1 = 0; arrayimage != null && i1 < arrayimage.length(); i1++) {
							String string = arrayimage.getString(i1);
							imageList.add(string);
						}
						// A JSONException from either getString loop skips this call, so none of
						// the views are updated for that response.
						dataSynchroniz(ti, d, g, tn, i, bt, phoneNums, integertypes, integerregions, integercontent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, String reason) {
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void dataSynchroniz(String ti, String d, int g, String tn, int i, String bt, 
						List<String> phoneNums, List<Integer> integertypes, List<Integer> integerregions, List<Integer> integercontent) {
		mtvTasktitle.setText(ti);
		mTvTaskDescribe.setText(d);
		mTvUnitOrPeople.setText(tn);
		// The deposit integer is shown as plain text, e.g. 500 becomes "500".
		mTvDownpayment.setText(String.valueOf(i));
		// An empty bt (no deadline given) leaves the end time blank.
		if (!TextUtil.isEmpty(bt)) {
			// bt is parsed as a long and formatted by DateUtil.
			mTvInviteEndTime.setText(DateUtil.formatEnDate(Long.valueOf(bt)));
		}
		// Grades 0 to 3 map to fixed labels; any other value leaves the grade text unchanged. A
		// missing "g" reads as 0 and shows the unrestricted label.
		switch (g) {
		case 0:
			mTvGrade.setText("不限");
			break;
		case 1:
			mTvGrade.setText("初级");
			break;
		case 2:
			mTvGrade.setText("中级");
			break;
		case 3:
			mTvGrade.setText("高级");
			break;
		}
		// 对象栏
		if (phoneNums != null && phoneNums.size() != 0) {
			viewObject1.setVisibility(View.GONE);
			mLvObject.setVisibility(View.VISIBLE);
			linkmans.clear();
			List<Directory> stringList = LinkmanUtil.getLinkmans(getApplicationContext());
			// Each number is compared with every contact, and every match is added. If two
			// contacts share number A, phones [A, B] give two rows, and a number with no contact
			// gives none.
			for (int in = 0; in < phoneNums.size(); in++) {
				for (Directory directory : stringList) {
					if (phoneNums.get(in).equals(directory.getPhone())) {
						linkmans.add(directory);
					}
				}
				// True only on the last phone number, so the list adapter is built once, after all
				// matches are collected.
				if (in == phoneNums.size() - 1) {
					resetAdapter();
				}
			}
		}
		// Only a non-empty array replaces the default; a null or empty one keeps the seeded [0]. A
		// new adapter is created instead of notifying the old one.
		if (integertypes != null && integertypes.size() > 0){
			typeList.clear();
			typeList.addAll(integertypes);
			typeAdapter = new TendersReleaseTypeAdapter(this, typeList, types);
			mGvType.setAdapter(typeAdapter);
		}
		if (integerregions != null && integerregions.size() > 0){
			regionList.clear();
			regionList.addAll(integerregions);
			regionAdapter = new TendersReleaseTypeAdapter(this, regionList, regions);
			mGvRegion.setAdapter(regionAdapter);
			
		}
		// The content grid is only checked for null, so an empty list still installs an adapter
		// with no cells.
		if (integercontent != null) {
			adapter = new PreviewAdapter(this, integercontent,stringContents);
			mGvContent.setAdapter(adapter);
		}
		// The image strip is set up only when there is at least one image; otherwise it is left
		// untouched.
		if (imageList.size() != 0) {	// 设置投标图片
			mAdapter = new HorizontalScrollViewAdapter(this, imageList);
			horizontalScrollView.initDatas(mAdapter,imageList.size());
		}
	}
	
	/**
	 * 适配器
	 */
	private void resetAdapter(){
		// The adapter wraps the linkmans field itself, so its rows are exactly the matched
		// contacts.
		BaseAdapter adapter = new ReleaseListAdapter(this,linkmans);
		mLvObject.setAdapter(adapter);
		// The height helper runs after setAdapter, so it works on the new rows.
		ListViewUtil.setListViewHeight(mLvObject);
	}
	
	
	
	
	
	/**
	 * 图片点击事件
	 */
	@Override
	public void onClick(View view, int pos) {
		// pos is the index of the tapped image. The whole list is sent so the viewer can open at
		// that index; the cast works because imageList is an ArrayList, which is Serializable.
		Intent intent = new Intent(context, PhotoViewerActivity.class);
		intent.putExtra("pos", pos);
		intent.putExtra("photos", (Serializable) imageList);
		startActivity(intent);
	}
	
	
	// Lists the matched contacts, one numbered row each with the contact's name and office, and
	// recycles rows through a ViewHolder kept in the view tag.
	class ReleaseListAdapter extends BaseAdapter{
		
		private Context context;
		private List<Directory> list;
		
		/**
		 * ReleaseListAdapter 构造方法
		 * @param context
		 * @param list
		 */
		public ReleaseListAdapter(Context context,List<Directory> list){
			this.context = context;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// The first use inflates the row and caches its child views in the holder; recycled
			// rows take the holder back from the tag and skip the lookups.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(context, R.layout.tenders_list_namerecord, null);
				vh.mEtNum = (TextView)convertView.findViewById(R.id.tv_release_list_num);
				vh.mEtPeople = (TextView) convertView.findViewById(R.id.tv_release_list_name);
				vh.mEtObject = (TextView) convertView.findViewById(R.id.tv_release_list_object);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() != 0) {
				if (vh.mCbState != null) {
					vh.mCbState.setTag(position);
				}
				Directory directory = list.get(position);
				// The number shown is one-based, e.g. position 0 is labelled "1、".
				vh.mEtNum.setText((position + 1 ) + "、");
				vh.mEtPeople.setText(directory.getLinkman());
				vh.mEtObject.setText(directory.getOffice());
			}
			return convertView;
		}
		/**
		 * Caches a row's child views so getView does not call findViewById again on recycled rows.
		 */
		public class ViewHolder{
			TextView mEtNum;
			TextView mEtPeople;
			TextView mEtObject;
			CheckBox mCbState;
		}
	}
	
	
	
}
