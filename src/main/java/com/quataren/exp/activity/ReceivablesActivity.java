/*
 * Shows a paged list of receivables from a server, filtered by period (the radio group) and by
 * source (the spinner). Each filter change clears the accumulated rows, resets the page to 0 and
 * sends a new request. Stopping a scroll at the last row requests the next page. getReceiveDetail
 * builds the query from the shared fields sourceType, queryType, page and pageCount.
 * getParseReceiveData then sets the total and appends the parsed rows to the list behind the
 * adapter.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ReceivableAdapter;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.exp.data.ReceivableData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收费单列表
 */
public class ReceivablesActivity extends GStoneBaseActivity {
	private RadioGroup rg_top;
	private Spinner sp;
	private ListView listView;
	private TextView tvIncome;
	
	/**
	 * Position of the selected spinner item, sent as the st parameter.
	 */
	private int sourceType = 0;
	/**
	 * Period code sent as qt: 1 year, 2 month, 3 week, 4 today, matching the radio buttons.
	 */
	private int queryType = 1;
	private int page = 0;
	/**
	 * Rows requested per page, sent as the count parameter.
	 */
	private int pageCount = 2;
	
	private ReceivableAdapter adapter;
	/**
	 * Holds only the most recent page and is rebuilt on each response.
	 */
	private List<ReceivableData> listreceivable = new ArrayList<ReceivableData>();
	/**
	 * Accumulates every page for the current filters and is the list the adapter displays.
	 */
	private List<ReceivableData> listreceivableAll = new ArrayList<ReceivableData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receivables);
		setTitle("开具收费单");
		setLeftDrawable(R.drawable.calculator_back);
		initViews();
	}
	
	private void initViews(){
		this.rg_top = (RadioGroup)findViewById(R.id.receivable_rg);
		this.sp = (Spinner)findViewById(R.id.receivable_sp);
		this.listView =(ListView)findViewById(R.id.receivable_listview);
		this.tvIncome = (TextView)findViewById(R.id.receivable_Income);
		
		String[] spinnerList = getResources().getStringArray(R.array.receivable_sparray);
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, R.layout.spinner_display_style, R.id.receivable_sp_tv,  spinnerList);
		myAdapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
		sp.setAdapter(myAdapter);
		
		rg_top.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clearing here means the next response starts a fresh list instead of appending
				// to rows from the previous period.
				listreceivableAll.clear();
				switch (checkedId) {
				case R.id.receivable_rb_year:
					queryType = 1;
					page = 0;
					getReceiveDetail();
					break;
				case R.id.receivable_rb_mounth:
					queryType = 2;
					page = 0;
					getReceiveDetail();
					break;
				case R.id.receivable_rb_week:
					queryType = 3;
					page = 0;
					getReceiveDetail();
					break;
				case R.id.receivable_rb_today:
					queryType = 4;
					page = 0;
					getReceiveDetail();
					break;

				default:
					queryType = 1;
					getReceiveDetail();
					break;
				}
				
			}
		});
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				listreceivableAll.clear();
				// The spinner position is sent as the source code, so the order of
				// receivable_sparray defines the st values.
				sourceType = arg2;
				page = 0;
				getReceiveDetail();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// 滚动到底部时加载下一页
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scrollState of 0 means idle. With 4 rows and the last visible position at 3,
				// page goes from 0 to 1 and page=1 is requested.
				if(scrollState == 0 && view.getLastVisiblePosition() ==view.getCount()-1){
					page++;
					getReceiveDetail();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		finish();	
	}
	
	// 获取收费详情
	private void getReceiveDetail(){
		String url = "http://app.example/exp/CommentWkt.do?v=1.0.0";
		// With sourceType 0, queryType 2 and page 1, this appends "&st=0&qt=2&page=1&count=2".
		url += String.format("&st=%1$s", sourceType)
				+ String.format("&qt=%1$s", queryType)
				+ String.format("&page=%1$s", page)
				+ String.format("&count=%1$s", pageCount);
		
		HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {
			
			@Override
			public void onSuccess(JSONObject json) {
				getParseReceiveData(json);
			}
			
			@Override
			public void onFailure(int errorCode, String desc) {
			}
		});
	}
	
	private void getParseReceiveData(JSONObject jsonObject){
		try {
			String iCode = jsonObject.getString("c");
			// Only result code "1000" updates the screen, and any other code leaves the total and
			// list unchanged.
			if("1000".equals(iCode)){
				//总收费
				tvIncome.setText("￥"+jsonObject.getString("tf"));
				
				JSONArray array = jsonObject.optJSONArray("bList");
				listreceivable.clear();
				// With a missing bList the loop adds nothing, but the adapter is still created or
				// notified.
				for(int i=0;array != null && i<array.length();i++){
					ReceivableData receivableData = new ReceivableData();
					JSONObject object = array.optJSONObject(i);
					// optString yields an empty string for missing keys, so a row with absent
					// fields is still added.
					receivableData.setbId(object.optString("bId"));
					receivableData.setDesc(object.optString("desc"));
					receivableData.setFee(object.optString("fee"));
					receivableData.setSt(object.optString("st"));
					receivableData.setTd(object.optString("td"));
					receivableData.setTn(object.optString("tn"));
					listreceivable.add(receivableData);
				}
				listreceivableAll.addAll(listreceivable);
				// The adapter over the accumulated list is set once and then notified of each
				// new page, so the list view keeps its scroll position.
				if(adapter == null){
					adapter = new ReceivableAdapter(listreceivableAll, getApplicationContext());
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
