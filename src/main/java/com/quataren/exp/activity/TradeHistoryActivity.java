/*
 * Shows the signed-in user's trade history as a paged pull-to-refresh list, with a dropdown in the
 * action bar that filters it to all, outgoing or incoming trades. Every load goes through
 * initData, which builds a request from fee_type, the page size and a page number and hands it to
 * HttpManager. The JSON callback parses the "s" array into tradeList, advances mPage and turns
 * load-more on or off. The refresh and load-more callbacks from XListView, and each dropdown
 * choice, all lead back to initData. Tapping a row opens PaymentDetailActivity with that trade's
 * number and type.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.adapter.TradeHistoryAdapter;
import com.quataren.exp.data.TradeHistoryData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeHistoryActivity extends Activity implements XListView.IXListViewListener{
	private Context context = this; 
	private LinearLayout spinnerlayout;
	private ArrayList<String> list;
	private MyspinnerAdapter adapter;
	private LinearLayout layout;
	private ListView listView;
	private TextView textView;
	/**
	 * Index of the dropdown row to highlight, or -1 so that no row is highlighted until the user
	 * picks a filter; MyspinnerAdapter.getView reads it.
	 */
	private int selectedItem = -1;
	private TradeHistoryAdapter tradeHistoryAdapter;
	int width;
	/**
	 * Page size sent as the c parameter; onSuccess compares the returned count with a literal 15,
	 * so the two values must stay equal.
	 */
	private int count = 15;
	private int fee_type=0;
	/**
	 * Page number that the next load-more will request; a successful refresh sets it to 1 and each
	 * successful load-more adds one.
	 */
	private int mPage = 0;
	/**
	 * Tells initData and its callback whether the current request replaces the list (refresh) or
	 * appends to it (load-more).
	 */
	private boolean mIsRefresh = false;
	/**
	 * Stays true until the first successful response, so the automatic load at startup never
	 * overwrites the saved refresh time.
	 */
	boolean isFirstIn = true;
	private ArrayList<TradeHistoryData> tradeList = new ArrayList<TradeHistoryData>();
	private XListView mHistoryTradeLv;
	private Handler mHandler;
	private ImageView back_trade_history;
	private TextView tv_trade_history;
	private PopupWindow popupWindow;
	private ImageView arrow;
	private View imgView;
	private SharedPreferences prefs;
	/**
	 * Indexed by dropdown position, so its order must match the labels added to list in onCreate.
	 */
	private static int [] pop_icon={R.drawable.all,R.drawable.out,R.drawable.in};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_history);
		initActionBar();
		WindowManager wm = this.getWindowManager();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		width = wm.getDefaultDisplay().getWidth();
		mHandler = new Handler();
		arrow = (ImageView)findViewById(R.id.indicate);
		back_trade_history = (ImageView)findViewById(R.id.back_trade_history);
		mHistoryTradeLv = (XListView) findViewById(R.id.lv_trade_history);
		mHistoryTradeLv.setXListViewListener(this);
		back_trade_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TradeHistoryActivity.this.finish();
			}
		});
		tv_trade_history = (TextView)findViewById(R.id.tv_trade_history);
		list = new ArrayList<String>();
		list.add("全部");
		list.add("支出");
		list.add("收入");
		adapter = new MyspinnerAdapter(this, list);
		tv_trade_history.setText("交易历史");
		arrow.setBackgroundResource(R.drawable.down_arrow);
		tv_trade_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				arrow.setBackgroundResource(R.drawable.up_arrow);
				showWindow(v);
			}
		});
		// The header shows the saved time of the last refresh, or the current time if none has
		// been saved yet.
		mHistoryTradeLv.setLastRefreshTime(prefs.getLong("refresh_time",System.currentTimeMillis()));
		onRefresh();
		tradeHistoryAdapter = new TradeHistoryAdapter(context, tradeList);
		// Load-more stays off until a response returns a full page.
		mHistoryTradeLv.setPullLoadEnable(false);
		mHistoryTradeLv.setAdapter(tradeHistoryAdapter);
		tradeHistoryAdapter.notifyDataSetChanged();
		mHistoryTradeLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position 0 is the list header
						if (position != 0) {
							Intent intent = new Intent(
									getApplicationContext(),
									PaymentDetailActivity.class);
							// XListView puts its header at position 0, so row n of tradeList
							// appears at position n+1.
							intent.putExtra("trade_no", tradeList.get(position-1)
									.getTrade_No());
							intent.putExtra("TradeType", tradeList.get(position-1).getType());
							startActivity(intent);
						}
					}

				});
	}
	
	/**
	 * Replaces the stock action bar with a custom layout. The back button, the title and the arrow
	 * each get a listener; the title and the arrow both open the same filter dropdown.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			
			LayoutInflater inflater = (LayoutInflater) 
					getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(
					R.layout.actionbar_trade_history, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(actionBarLayout, layout);
			
			actionBarLayout.findViewById(R.id.back_trade_history)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							TradeHistoryActivity.this.finish();
						}
					});
			arrow = (ImageView)findViewById(R.id.indicate);
			arrow.setBackgroundResource(R.drawable.down_arrow);
			arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					arrow.setBackgroundResource(R.drawable.up_arrow);
					showWindow(v);
				}
			});
			tv_trade_history = (TextView)actionBarLayout.findViewById(R.id.tv_trade_history);
			tv_trade_history.setText("交易历史");
			tv_trade_history.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					arrow.setBackgroundResource(R.drawable.up_arrow);
					showWindow(v);
				}
			});
		}
	}
	

	/**
	 * Builds the request from the filter and the page and updates the list in the callback. During
	 * a refresh the page is forced to 0 whatever the caller passes. Exceptions from the request
	 * call are printed, not rethrown.
	 */
	private void initData(int fee_type, int page) {
		if(mIsRefresh) {
			page = 0;
			}
		String url = "http://server.example/exp/TradeList.do?v=1.0.0&ft="
				+ fee_type + "&c=" + count + "&p=" + page;
		try {
			HttpManager.getInstance().get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// The first response does not store the refresh time; later ones write it to
					// preferences and to the list header.
					if(!isFirstIn){	
					prefs.edit().putLong("refresh_time", System.currentTimeMillis()).commit();
					mHistoryTradeLv.setLastRefreshTime(System.currentTimeMillis());
					}
					// Example: a refresh requests p=0 and leaves mPage at 1, so the next load-more
					// requests p=1 and leaves mPage at 2.
					if(mIsRefresh) {
						mPage = 1;
					}else {
						mPage++;
					}
					isFirstIn = false;
					try {
						ArrayList<TradeHistoryData> resultList = new ArrayList<TradeHistoryData>();
				        JSONArray  jsonArray=json.getJSONArray("s");
				        for(int i = 0;i<jsonArray.length();i++){
				        	TradeHistoryData TradList = new TradeHistoryData();
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							TradList.setTrade_No(jsonObject.getString("tn"));
							TradList.setType(jsonObject.getInt("t"));
							TradList.setFee(jsonObject.getDouble("f"));
							TradList.setFee_type(jsonObject.getInt("ft"));
							TradList.setRemain(jsonObject.getDouble("r"));
							TradList.setTimestamp(jsonObject.getLong("ts"));
							TradList.setStatus(jsonObject.getInt("s"));
							TradList.setTrade_Dest(jsonObject.getString("td"));
							resultList.add(TradList);
				        }
				        // The list is cleared only after parsing succeeds, so a parse error during
				        // a refresh keeps the old rows on screen.
				        if(mIsRefresh) {
				        	tradeList.clear();
						}
				        tradeList.addAll(resultList);
						tradeHistoryAdapter.notifyDataSetChanged();
						// A short page (fewer than 15 rows) is taken as the last page, so
						// load-more is turned off. A full page turns it on.
						if(jsonArray.length()<15){
							mHistoryTradeLv.setPullLoadEnable(false);
						}else {
							mHistoryTradeLv.setPullLoadEnable(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The header and footer animations are stopped on success, even after a parse
					// error, and on failure.
					stopLoad();
				}

				@Override
				public void onFailure(int errorCode, String exceptionMessage) {
					stopLoad();
				}

			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining window focus while the popup is marked as shown means the popup has lost
		// focus, so the popup is closed and the arrow points down again.
		if (popIsShow && hasFocus) {
			popupWindow.dismiss();
			 arrow.setBackgroundResource(R.drawable.down_arrow);
		}
	}


	@SuppressLint("NewApi")
	private void showWindow(View v) {
		// A new popup and list are built on every call. Both share the single MyspinnerAdapter, so
		// selectedItem carries over between openings.
		View view = LayoutInflater.from(this).inflate( R.layout.mypinner_dropdown, null);
		listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        // The popup fills the screen, so a tap on the dimmed area outside the list reaches this
        // root view and closes the popup.
        view.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
            	  if (popupWindow.isShowing()) {
      				popupWindow.dismiss();
      			}
              }
        });
       // Semi-transparent black backdrop. PopupWindow also needs a background drawable to react to
       // touches outside it.
       ColorDrawable dw = new ColorDrawable(0xb0000000);
       popupWindow.setBackgroundDrawable(dw);
       popupWindow.setOutsideTouchable(true);
            //点击空白处时，隐藏掉pop窗口
       popupWindow.setFocusable(true);
       popupWindow.showAsDropDown(v, 0, 20);
       popIsShow = true;
       //响应菜单项的点击事件
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
    		  public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
    	  // Positions 0, 1 and 2 send fee_type 0, 2 and 1. Each choice clears the rows, resets
    	  // mPage and requests page 0 with the new filter.
    	  switch(position){
    	  	case 0:
    	  		tv_trade_history.setText("交易历史");
    	  		tradeList.clear();
    	  		fee_type=0;
    	  		mPage = 0;
    			initData(fee_type,0);
    	  		// A new adapter over the same tradeList is attached, so the list view starts again
    	  		// from the top.
    	  		tradeHistoryAdapter = new TradeHistoryAdapter(context, tradeList);
    	 		mHistoryTradeLv.setAdapter(tradeHistoryAdapter);
    	 		tradeHistoryAdapter.notifyDataSetChanged();
    	  		break;
    	  	case 1:
    	  		tradeList.clear();
    	  		tv_trade_history.setText(list.get(1));
    	  		fee_type=2;
    	  		mPage = 0;
    			initData(fee_type,0);
    	  		tradeHistoryAdapter = new TradeHistoryAdapter(context, tradeList);
    	 		mHistoryTradeLv.setAdapter(tradeHistoryAdapter);
    	 		tradeHistoryAdapter.notifyDataSetChanged();
    	  		break;
    	  	case 2:
    	  		tradeList.clear();
    	  		tv_trade_history.setText(list.get(2));
    	  		fee_type=1;
    	  		mPage = 0;
    			initData(fee_type,0);
    	  		tradeHistoryAdapter = new TradeHistoryAdapter(context, tradeList);
    	 		mHistoryTradeLv.setAdapter(tradeHistoryAdapter);
    	 		tradeHistoryAdapter.notifyDataSetChanged();
    	  		break;
    	  }
  		// Remembered so that the chosen row is highlighted the next time the dropdown opens.
  		selectedItem = position;
               popupWindow.dismiss();
               popupWindow = null;
               popIsShow = false;
               arrow.setBackgroundResource(R.drawable.down_arrow);
           }
 });

	}

	/**
	 * True while the dropdown is open; onWindowFocusChanged reads it.
	 */
	private boolean popIsShow = false;
	@Override
	public void onRefresh() {
		// The flag must be set before initData runs, because initData reads it to force page 0 and
		// the callback reads it to choose between replacing and appending.
		mIsRefresh = true;
		initData(fee_type, mPage);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page held in mPage and appends the result.
		mIsRefresh = false;
		initData(fee_type, mPage);
	}

	/**
	 * Both calls are made because the same callback ends both a refresh and a load-more.
	 */
	private void stopLoad() {
		mHistoryTradeLv.stopRefresh();
		mHistoryTradeLv.stopLoadMore();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the flag so the next instance also skips storing the refresh time on its first
		// load.
		isFirstIn = true;
	}
	/**
	 * Lists the filter labels in the dropdown. It keeps a reference to the activity's list, so
	 * refresh and add also change the labels that showWindow reads by index.
	 */
	public class MyspinnerAdapter extends BaseAdapter {
		 Context context;
		 ArrayList<String> list;
		 LayoutInflater inflater;

		private MyspinnerAdapter(Context context, ArrayList<String> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows keep their ViewHolder as the view tag, so the findViewById lookups run
			// only once per row view.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.myspinner_dropdown_items, null);
				viewHolder = new ViewHolder(convertView);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}


			viewHolder.textView.setText(list.get(position));
			// pop_icon has three entries, so the list must not grow past three labels or this
			// index goes out of bounds.
			viewHolder.iv_pop_icon.setBackgroundResource(pop_icon[position]);

			// Both branches use the same text colour; only the background marks the selected row.
			if (position == selectedItem) {
				
				viewHolder.baseView.setBackgroundResource(R.drawable.exhibition_selected);
				viewHolder.textView.setTextColor(Color.parseColor("#80000000"));
			} else {
				
				viewHolder.baseView.setBackgroundResource(
						R.drawable.spinner_background_color_selector);
				viewHolder.textView.setTextColor(Color.parseColor("#80000000"));
			}
			
			return convertView;
		}

		private class ViewHolder {
			private View baseView;
			private ImageView iv_pop_icon;
			private TextView textView;	
			public ViewHolder(View baseView) {
				this.baseView = baseView;
				iv_pop_icon = (ImageView)baseView.findViewById(R.id.pop_icon);
				textView = (TextView) baseView.findViewById(R.id.text1);
			}
		
		}

		/**
		 * Clears the list before adding, so passing the adapter's own list would leave it empty.
		 */
		public void refresh(List<String> l) {
			list.clear();
			list.addAll(l);
			notifyDataSetChanged();
		}

		public void add(String str) {
			list.add(str);
			notifyDataSetChanged();
		}
		
		public void add(ArrayList<String> str) {
			list.addAll(str);
			notifyDataSetChanged();
		}
	
	}
	
}
