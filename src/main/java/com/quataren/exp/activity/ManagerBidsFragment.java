/*
 * Shows a pull-to-refresh XListView of Bid rows fetched in batches for status 3, appending a
 * further batch on each load-more gesture. createView must run before initViews, because initViews
 * finds the list inside the view createView inflated. All fetches share the bids list that the
 * adapter displays, and refreshCnt picks the batch: refresh and onResume reset it to 0, while
 * onLoadMore raises it. Pull and load-more gestures start their work two seconds later through the
 * handler.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ManagerBidsAdapter;
import com.quataren.exp.data.Bid;
import com.quataren.exp.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class ManagerBidsFragment extends ManagerBaseFragment implements XListView.IXListViewListener {

    // Sent as the s query value, so every request asks for this one status.
    private static final int BIDSTATUS = 3;

    // Root view from createView; it stays null until createView has run.
    private View v;
    private XListView mListView;
    // Sent as the p query value; onLoadMore raises it by one per gesture.
    private int refreshCnt = 0;
    private ManagerBidsAdapter adapter;
    // Shared with the adapter and changed in place, never replaced, so the adapter always sees the
    // current rows.
    private List<Bid> bids = new ArrayList<>();
    // Offset saved when scrolling stops and reapplied in onResume; both values start at 0.
    private int scrolledX;
    private int scrolledY;

    // Built with the no-argument constructor, so the delayed runnables run on the Looper of the
    // thread that created the fragment.
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View createView(LayoutInflater inflater) {
        v = inflater.inflate(R.layout.fragment_manager_compile, null);
        return v;
    }

    @Override
    public void initViews() {
        mListView = (XListView) v.findViewById(R.id.xlv_manager_compile);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        adapter = new ManagerBidsAdapter(getActivity(), bids);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saving only while rows exist keeps a cleared list from overwriting the last
                // position.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && bids.size()
                                                                                     != 0) {
                    scrolledX = mListView.getScrollX();
                    scrolledY = mListView.getScrollY();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }

    @Override
    public void loadNetData() {
        geneCompilers();
    }

    // 请求网络加载数据
    public void geneCompilers() {
        String url = "http://server.example/exp/BidList.do?v=1.0.0";
        // With refreshCnt at 2 the query ends with s=3&c=15&p=2.
        url += "&s=" + BIDSTATUS + "&c=15&p=" + refreshCnt;
        try {
            HttpManager.getInstance().get(getActivity(), url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // With two first-batch requests in flight, the later response replaces the
                    // earlier rows instead of doubling them.
                    if (refreshCnt == 0)
                        bids.clear();
                    try {
                        JSONArray jsonArray_compiler = json.getJSONArray("s");

                        // Rows are appended in array order; a missing ti, tt or dl takes the opt
                        // getter's default.
                        for (int i = 0; i < jsonArray_compiler.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray_compiler.get(i);

                            int tenderId = object.optInt("ti");
                            String title = object.optString("tt");
                            long date = object.optLong("dl");

                            Bid bid = new Bid(Integer
                                                      .valueOf(tenderId),
                                              title, Long.valueOf(date));
                            bids.add(bid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }

                // Failures change neither the list nor refreshCnt.
                @Override
                public void onFailure(int code, String description) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stops both the refresh and load-more indicators and stamps the header with the current time.
    // The runnables call this before fetching, so the indicators stop without waiting for the
    // response.
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        long l = System.currentTimeMillis();
        mListView.setRefreshTime(DateUtil.formatTime(l));
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // Reapplies the offset saved when scrolling last went idle.
        mListView.scrollTo(scrolledX, scrolledY);
    }

    @Override
    public void onRefresh() {
        // The 2000 ms delay keeps the pull-down header visible before the reload starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
                refresh();
            }
        }, 2000);
    }

    // 刷新/重新加载列表
    private void refresh() {
        refreshCnt = 0;
        bids.clear();
        geneCompilers();
        // Notifying here shows the empty list even if the request fails; the null check covers a
        // call made before initViews.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
                // Raised before the fetch, so after two load-more gestures the request carries p=2
                // and its rows are appended.
                refreshCnt++;
                geneCompilers();
            }
        }, 2000);
    }
}
