/*
 * Shows a pull-to-refresh list of tenders fetched page by page over HTTP, and opens a detail
 * screen when a row is tapped. onResume and pull-down reset the page counter, clear the shared
 * list and call loadData. Pull-up increments the counter and calls loadData again. loadData's
 * callback parses the JSON reply into Tender objects, adds them to the static tenders list and
 * notifies the adapter. The adapter reads that same list to draw rows, with day counts computed
 * from the current time.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.StringUtil;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.data.Tender;
import com.quataren.exp.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ContraposeMeBidsActivity extends Activity implements
		XListView.IXListViewListener {
	// Static, so the list outlives this activity and is shared by every instance of it. The
	// adapter holds a reference to this same object, so clearing or adding here is what the list
	// view shows after notifyDataSetChanged.
	private static List<Tender> tenders = new ArrayList<Tender>();
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	private Button mTitleRight;
	private TextView mTitleCenter;
	private XListView xListView;
	private ContraposeAdapter adapter;
	private Context context;
	// Page number sent as the p query parameter; while it is 0, the next successful reply replaces
	// the list instead of adding to it.
	private int refreshCnt = 0;
	// Scroll offsets saved when scrolling stops and restored in onResume.
	private int scrolledX, scrolledY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contrapose_bid);

		context = this;
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_ationbar, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The listener is empty and initView makes this button invisible, so taps here have no
		// effect.
		actionBarLayout.findViewById(R.id.bt_tenders_title_right)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

		initView();
	}

	public void initView() {
		mTitleRight = (Button) actionBarLayout
				.findViewById(R.id.bt_tenders_title_right);
		mTitleRight.setVisibility(View.INVISIBLE);
		mTitleCenter = (TextView) actionBarLayout
				.findViewById(R.id.tv_tenders_title);
		mTitleCenter.setText("适合我的任务");
		adapter = new ContraposeAdapter(this, tenders);
		xListView = (XListView) findViewById(R.id.xlv_contrapose);
		xListView.setAdapter(adapter);
		// 设置可以上拉和下拉刷新
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {

					// Offsets are only saved while the list has rows, so an empty list does not
					// overwrite the last saved position.
					if (tenders.size() != 0) {
						scrolledX = xListView.getScrollX();
						scrolledY = xListView.getScrollY();

					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 停止刷新，或加载 并记录时间
	 */
	private void onLoad() {
		// Ends whichever of the pull-down or pull-up indicators is running, and hands the list the
		// current time formatted by DateUtil as its refresh time.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// 记录刷新时间
		long time = System.currentTimeMillis();
		xListView.setRefreshTime(DateUtil.formatTime(time));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads from page 0; the saved offsets are applied right away,
		// before the new data arrives.
		refresh();
		xListView.scrollTo(scrolledX, scrolledY);
	}

	@Override
	public void onRefresh() {
		// After a 2000 ms delay on the main thread, stops the indicators and then reloads from
		// page 0; refresh resets refreshCnt again itself.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				refreshCnt = 0;
				refresh();
			}
		}, 2000);

	}

	private void refresh() {
		refreshCnt = 0;
		// The list is emptied and the adapter told at once, so no stale rows remain while the
		// request is in flight.
		tenders.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Advances to the next page before loading; e.g. after two pull-ups refreshCnt is
				// 2 and the URL ends with &c=15&p=2. The notify and onLoad calls here run before
				// the asynchronous reply, which notifies again when it lands.
				refreshCnt++;
				loadData();
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	// Used only to post the delayed refresh and load-more runnables; handleMessage adds nothing to
	// the base behaviour.
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	private void loadData() {
		String url = "http://api.example/exp/TenderList.do?v=1.0.0";
		url += "&c=15&p=" + refreshCnt;
		try {
			HttpManager.getInstance().get(context, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// A reply for page 0 replaces the list; any other page is appended.
					if (refreshCnt == 0)
						tenders.clear();
					try {
						JSONArray jsonArray = json.getJSONArray("s");
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each element of the s array becomes one Tender; optInt and optLong
							// give 0 and optString an empty string for missing keys, and bt and pt
							// are passed on as decimal strings.
							JSONObject object = (JSONObject) jsonArray.get(i);
							int tenderId = object.optInt("ti");
							String name = object.optString("tn");
							String title = object.optString("tt");
							long bt = object.optLong("bt");
							long pt = object.optLong("pt");
							int count = object.optInt("bc");
							Tender tender = new Tender(tenderId, name, title,
									String.valueOf(bt), String.valueOf(pt),
									count);
							tenders.add(tender);
						}
					} catch (JSONException e) {
						// A malformed reply stops parsing at that element, but rows added before
						// it stay and the adapter is still notified.
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int statusCode, String error_msg) {

				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	class ContraposeAdapter extends BaseAdapter implements View.OnClickListener {
		private Context context;
		private List<Tender> tenders;

		public ContraposeAdapter(Context context, List<Tender> tenders) {
			super();
			this.context = context;
			this.tenders = tenders;
		}

		@Override
		public int getCount() {
			return tenders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			LinearLayout v;
			TextView gongbuDay;
			TextView jiezhiDay;
			TextView name;
			TextView unit;
			TextView time;
			TextView num;

		}

		/**
		 * Row views are inflated once and their child views cached in a ViewHolder stored as the
		 * view's tag; recycled rows reuse it.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.layout_contrapose_bid, null);
				vh.v = (LinearLayout) convertView
						.findViewById(R.id.ll_contrapose_bid);
				vh.v.setOnClickListener(this);
				vh.time = (TextView) convertView
						.findViewById(R.id.tv_contrapose_me_date);
				vh.name = (TextView) convertView
						.findViewById(R.id.tv_contrapose_lv_name);
				vh.unit = (TextView) convertView
						.findViewById(R.id.tv_contrapose_lv_title);
				vh.jiezhiDay = (TextView) convertView
						.findViewById(R.id.tv_jiezhi_bid_day);
				vh.gongbuDay = (TextView) convertView
						.findViewById(R.id.tv_gongbu_bid_day);
				vh.num = (TextView) convertView
						.findViewById(R.id.tv_contrapose_bid_num);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Set on every call because recycled rows move between positions; onClick reads it
			// back to find the tender.
			vh.v.setTag(position);
			if (tenders.size() != 0) {
				long timeNow = System.currentTimeMillis();
				Tender tender = tenders.get(position);
				String sName = tender.getName().toString();
				vh.name.setText(StringUtil.subStringForSix(sName));
				vh.unit.setText(StringUtil.subStringForSix(tender.getUnit()
						.toString()));
				// getJiezhi is parsed as a millisecond timestamp; while it is not yet past, the
				// row shows the day count DateUtil computes to it, otherwise the formatted date.
				long timeJiezhi = Long.valueOf(tender.getJiezhi());
				if (timeNow <= timeJiezhi) {
					int daysJiezhi = (int) DateUtil.CalculateDayforTwoDate(
							timeNow, timeJiezhi);
					vh.jiezhiDay.setText(String.valueOf(daysJiezhi).trim());
					vh.time.setText("天后截止投标");
				} else {

					String timestring = DateUtil.formatChDate(timeJiezhi);
					vh.jiezhiDay.setText(timestring);
					vh.time.setText("截止投标");
				}

				// Unlike the jiezhi value, this one is shown as a day count with no check of
				// whether it lies before or after now.
				long timeGongbu = Long.valueOf(tender.getGongbu());

				int daysGongbu = (int) DateUtil.CalculateDayforTwoDate(timeNow,
						timeGongbu);
				vh.gongbuDay.setText(String.valueOf(daysGongbu));
				vh.num.setText(tender.getNum() + "个投标");

			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// The list can shrink after a refresh while an old row is still on screen, so a stale
			// position is ignored.
			if (position >= tenders.size())
				return;
			Tender tender = tenders.get(position);
			int tenderId = tender.getTenderId();
			long timeNow = System.currentTimeMillis();
			long timeJiezhi = Long.valueOf(tender.getJiezhi());
			int daysJiezhi = (int) DateUtil.CalculateDayforTwoDate(timeNow,
					timeJiezhi);
			String time = String.valueOf(daysJiezhi);
			// The detail screen receives the tender id and the remaining day count as a string.
			Intent intent = new Intent(context, TendersBookActivity.class);
			intent.putExtra("tenderId", tenderId);
			intent.putExtra("time", time);
			startActivity(intent);
		}
	}
}
