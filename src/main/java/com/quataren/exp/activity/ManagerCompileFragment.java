/*
 * Lists Bid rows with status 0 in a pull-to-refresh XListView, loading them in batches that
 * include each row's bi id. createView must run before initViews, which finds the list inside the
 * inflated view and binds the adapter to the shared bids list. A static refreshCnt selects the
 * batch for each request: it is 0 after a refresh or resume, and load-more raises it. Refresh and
 * load-more work waits two seconds on the handler, and the idle scroll offset is restored on each
 * resume.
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
import com.quataren.exp.adapter.ManagerCompileAdapter;
import com.quataren.exp.data.Bid;
import com.quataren.exp.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class ManagerCompileFragment extends ManagerBaseFragment implements XListView.IXListViewListener{

    // Root view from createView; it is null until createView has run.
    private View v;
    private XListView mListView;
    // Static, so every instance of this fragment shares one counter and it outlives each instance;
    // it goes out as the p query value.
    private static int refreshCnt = 0;
    private ManagerCompileAdapter adapter;
    // The adapter displays this same list object, so rows are only added or cleared, never swapped
    // for a new list.
    private List<Bid> bids = new ArrayList<>();
    // Sent as the s query value on every request.
    private static final int BIDSTATUS = 0;
    // Offset saved when scrolling stops, used by onResume; starts at 0.
    private int scrolledX;
    private int scrolledY;

    // The no-argument constructor binds it to the creating thread's Looper, where the delayed
    // runnables then run.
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
        adapter = new ManagerCompileAdapter(getActivity(), bids);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a non-empty list updates the offset, so a list just cleared by refresh
                // keeps the earlier position.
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
        // For example refreshCnt 1 gives a query ending in s=0&c=15&p=1.
        url += "&s=" + BIDSTATUS + "&c=15&p=" + refreshCnt;
        try {
            HttpManager.getInstance().get(getActivity(), url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // A response that arrives while the counter is 0 replaces the rows instead of
                    // extending them.
                    if (refreshCnt == 0)
                        bids.clear();
                    try {
                        JSONArray jsonArray_compiler = json.getJSONArray("s");

                        for (int i = 0; i < jsonArray_compiler.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray_compiler.get(i);
                            // Each row keeps the bi id as well, so the four-argument Bid
                            // constructor is used.
                            int compileId = object.optInt("bi");

                            int tenderId = object.optInt("ti");
                            String title = object.optString("tt");
                            long date = object.optLong("dl");

                            Bid bid = new Bid(Integer.valueOf(compileId), Integer
                                                      .valueOf(tenderId),
                                              title, Long.valueOf(date));
                            bids.add(bid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }

                // Failures leave the rows and the counter untouched.
                @Override
                public void onFailure(int code, String description) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs before the delayed fetch starts, so both indicators stop and the header time is set
    // without waiting for any response.
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        long l = System.currentTimeMillis();
        mListView.setRefreshTime(DateUtil.formatTime(l));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first batch on every resume, then moves back to the last saved offset.
        refresh();
        mListView.scrollTo(scrolledX, scrolledY);
    }

    @Override
    public void onRefresh() {
        // Holds the pull-down header for 2000 ms before reloading.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
                refreshCnt = 0;
                refresh();
            }
        }, 2000);
    }

    // 刷新/重新加载列表
    private void refresh() {
        // Resetting the shared static counter here also affects any other instance of this
        // fragment.
        refreshCnt = 0;
        bids.clear();
        geneCompilers();
        // The null check covers a call before initViews has made the adapter; notifying now shows
        // the cleared list even if the request fails.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
                // Raised before fetching, so the next batch is requested and its rows are appended
                // to the current ones.
                refreshCnt++;
                geneCompilers();
            }
        }, 2000);
    }
}
