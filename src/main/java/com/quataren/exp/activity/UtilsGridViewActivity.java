/*
 * Loads the user's tool list from the server, lays it out in a four-column grid and posts the
 * chosen tool ids back. onCreate wires the title bar and calls initData. The initData callback
 * turns the response into toolList: a section of newly added tools, then tools grouped by tbn,
 * each section padded with blank entries so it fills whole rows of four. onItemClick flips the ia
 * selection flag on toolList entries. sentToolsData sends the ids that acquireItemCheck collects
 * from entries with ia 1.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.MyUtilsGridAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.MyUtilsBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//常用工具
public class UtilsGridViewActivity extends Activity implements AdapterView.OnItemClickListener{
	private GridView gv_Content;
	private MyUtilsGridAdapter adapter;
	/**
	 * Flat list of grid cells shared by the adapter, onItemClick and acquireItemCheck; it is built
	 * only in the success callback, so it stays null until a load succeeds.
	 */
	private List<MyUtilsBean.Tl> toolList;
	/**
	 * Running count of blank cells inserted while grouping regular tools; it is never reset, so
	 * the row arithmetic relies on initData running once, as onCreate does.
	 */
	private int nullCount=0;
	private String doAction;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_utils_grid_view);	
		doAction=getIntent().getStringExtra("do");
		gv_Content=(GridView) findViewById(R.id.gv_Content);
		gv_Content.setOnItemClickListener(this);
		TitleBar mTitleBar=(TitleBar) findViewById(R.id.tools_grid_title);
		// One listener closes the screen without saving; the other sends the current selection.
		mTitleBar.setRightStr(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}, "选择工具","保存", new View.OnClickListener() {
			public void onClick(View v) {
				sentToolsData();
			}
		});
		initData();		
	}
	
	public void initData(){
		String url = null;
		// UTF-8 is always supported by Java, so this catch does not fire in practice; if it did,
		// url would stay null.
		try {
			url = "http://server.example/exp/GetExpTools.do?v=1.0.0"
					+ String.format("&ia=%1$s", "2")
					+ "&ims="+URLEncoder.encode("0,1,2,3", "utf-8").trim()
					+ "&idt="
					+ (TextUtils.equals("e24931", AppContext.getCurrentUser()
							.getUri()) ? "1" : "0")+"&dou="+"e24931";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.e("Tag", "xiaoming url====== " + url);
		HttpManager.getInstance().getWithNoToast(this, url, new IJSONCallback() {

			public void onSuccess(JSONObject json) {
				Log.e("Tag", "xiaoming ToolsQueryList====== " + json.toString());
				try {
					String code = json.getString("c");
					// Any other result code leaves the grid without an adapter and shows no
					// message.
					if (TextUtils.equals("1000", code)) {
						MyUtilsBean bean=new Gson().fromJson(json.toString(),MyUtilsBean.class);
						List<MyUtilsBean.Newtl> newtl=bean.getNewtl();//新添加
						List<MyUtilsBean.Tl> tl=bean.getTl();
						List<MyUtilsBean.Tl> tlAll=new ArrayList<MyUtilsBean.Tl>();
						tlAll.addAll(tl);
						// The grouping below compares each item only with its predecessor, so
						// items sharing a tbn must sit next to each other after this sort.
						Collections.sort(tl);
						Log.e("Tag", "tl--->"+tl.toString());
						toolList=new ArrayList<MyUtilsBean.Tl>();
						
						//新上工具一行补足4个
						int count=4-newtl.size()%4;
						MyUtilsBean utilsBean=new MyUtilsBean();
						for (int i = 0; i < newtl.size(); i++) {
							MyUtilsBean.Tl myTl = utilsBean.new Tl();
							// ia 0 marks an unselected tool, 1 a selected one and 2 a blank filler
							// cell; copies of new tools start unselected and are marked by id
							// further down.
							myTl.setIa(0);
							myTl.setTbn("新上工具");
							myTl.setId(newtl.get(i).getId());
							myTl.setIdt(newtl.get(i).getIdt());
							myTl.setTbt(newtl.get(i).getTbt());
							myTl.setTi(newtl.get(i).getTi());
							myTl.setTn(newtl.get(i).getTn());
							myTl.setTt(newtl.get(i).getTt());
							toolList.add(myTl);
						}
						if (count!=4) {
							for (int i = 0; i < count; i++) {
								MyUtilsBean.Tl myTl = utilsBean.new Tl();
								myTl.setIa(2);
								myTl.setTbn("新上工具");
								myTl.setId(0);
								myTl.setIdt(0);
								myTl.setTbt(100);
								myTl.setTi("");
								myTl.setTn("");
								myTl.setTt(0);
								toolList.add(myTl);
							}
						}
						// Needs at least one regular tool, since the first one is taken without a
						// size check and an empty tl throws here.
						toolList.add(tl.get(0));
						for (int i = 1; i < tl.size(); i++) {
							if (tl.get(i).getTbn().equals(tl.get(i-1).getTbn())) {//如果当前类型等于上一个，那么添加到ArrayList中
								toolList.add(tl.get(i));
							}else{
								// A group that ended after its first item occupies one cell, so
								// three blanks complete its row.
								if (i-1==0) {									
									for (int j = 0; j < 3; j++) {
										MyUtilsBean.Tl myTl = utilsBean.new Tl();
										myTl.setIa(2);
										myTl.setTbn(tl.get(i-1).getTbn());
										myTl.setId(0);
										myTl.setIdt(0);
										myTl.setTbt(100);
										myTl.setTi("");
										myTl.setTn("");
										myTl.setTt(0);
										toolList.add(myTl);
										nullCount+=1;
									}
									toolList.add(tl.get(i));
								}else{
									// nullCount + i is the number of cells already used by regular
									// tools and blanks. For example, a first group of 6 tools
									// reaching i = 6 gives 4-6%4 = 2 blanks. When those cells
									// already fill whole rows, size is 4 and the size%4 test skips
									// padding.
									int size=4-(nullCount+i)%4;
									if (size%4!=0) {
										for (int j = 0; j < size; j++) {
											MyUtilsBean.Tl myTl = utilsBean.new Tl();
											myTl.setIa(2);
											myTl.setTbn(tl.get(i-1).getTbn());
											myTl.setId(0);
											myTl.setIdt(0);
											myTl.setTbt(tl.get(i-1).getTbt());
											myTl.setTi("");
											myTl.setTn("");
											myTl.setTt(0);
											toolList.add(myTl);
											nullCount+=1;
										}
									}
									toolList.add(tl.get(i));
								}
							}
						}
						// Pads the last group the same way; the new-tools section is left out of
						// the count because it already ends on a row boundary.
						int counts=4-(tl.size()+nullCount)%4;
						Log.e("Tag", "counts--->"+counts+"     "+nullCount);
						if (counts!=4) {
							for (int i = 0; i < counts; i++) {
								MyUtilsBean.Tl myTl = utilsBean.new Tl();
								myTl.setIa(2);
								myTl.setTbn(tl.get(tl.size()-1).getTbn());
								myTl.setId(0);
								myTl.setIdt(0);
								myTl.setTbt(tl.get(tl.size()-1).getTbt());
								myTl.setTi("");
								myTl.setTn("");
								myTl.setTt(0);
								toolList.add(myTl);
							}
						}
						// sameCount is how many consecutive earlier entries share this tbn. Within
						// a group padded to rows of four, entries two to four are marked VISIBLE
						// and entries from the fifth on end up GONE. Each group's first entry
						// keeps its default flag.
						int sameCount=0;
						for (int i = 1; i < toolList.size(); i++) {
							if (toolList.get(i).getTbn().equals(toolList.get(i-1).getTbn())) {
								sameCount+=1;
								toolList.get(i).setVisible(View.VISIBLE);//显示
							}else{
								sameCount=0;
							}
							if (sameCount>3) {
								toolList.get(i).setVisible(View.GONE);//隐藏
							}
						}
						Log.e("Tag", "tls--->"+toolList.toString());
						//标记已选中的工具
						for (int i = 0; i < tl.size(); i++) {
							if (tl.get(i).getIa()==1 && !tl.get(i).getTn().equals("")) {
								for (int j = 0; j < toolList.size(); j++) {
									if (toolList.get(j).getId()==tl.get(i).getId()) {
										toolList.get(j).setIa(1);
									}
								}
							}
						}
						adapter=new MyUtilsGridAdapter(UtilsGridViewActivity.this,toolList);
						gv_Content.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int errorCode, String desc) {
				Log.i("Tag", "fail----->"+desc);
			}
		});
	}
	
	/**
	 * Posts the selected ids under tl together with do=1. The screen closes only when the result
	 * code is 1000; failures are ignored.
	 */
	private void sentToolsData(){
		String url = "http://server.example/exp/AddExpTools.do?v=1.0.0";
		try {
			JSONObject params=new JSONObject();
			Log.e("tag", "xiaoming acquireItemCheck========"+acquireItemCheck());
			params.put("tl", acquireItemCheck());
			params.put("do", "1");
			HttpManager.getInstance().post(this, url,params, new IJSONCallback() {
						
				public void onSuccess(JSONObject json) {
					Log.e("Tag", "xiaoming addTools====="+json.toString());
					try {
						String code = json.getString("c");
						if (TextUtils.equals("1000", code)) {
							Toast.makeText(UtilsGridViewActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				public void onFailure(int code, String description) {
				}
			}, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles by id rather than position so that every copy of a tool changes together. Each copy
	 * gets the opposite of the clicked cell's ia, and blank cells, which have an empty tn, never
	 * change.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int mId=toolList.get(position).getId();
		int mIa=toolList.get(position).getIa();
		for (int i = 0; i < toolList.size(); i++) {
			if (mId==toolList.get(i).getId()) {
				if (!TextUtils.isEmpty(toolList.get(i).getTn())) {
					if (mIa==0) {
						toolList.get(i).setIa(1);
					}else{
						toolList.get(i).setIa(0);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds one id per entry with ia 1, so a tool selected in both sections appears twice in the
	 * array.
	 */
	public JSONArray acquireItemCheck(){
		JSONArray arrayIcons=new JSONArray();
		for (int i = 0; i < toolList.size(); i++) {
			if (toolList.get(i).getIa()==1) {
				arrayIcons.put(toolList.get(i).getId());
			}
		}
		return arrayIcons;
	}
}
