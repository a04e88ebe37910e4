/*
 * Shows a pull-to-refresh, paged list of bids fetched from the backend bid list service with
 * status 1. It follows the same lifecycle as ManagerInvitedFragment but reads different item keys.
 * initViews binds the XListView, adapter and scroll listener after createView has inflated the
 * layout. geneCompilers requests the page held in refreshCnt and fills the shared bids list.
 * onRefresh and onLoadMore each post a delayed runnable that closes the indicators and resets or
 * advances refreshCnt before the next request. onResume reloads page 0 and restores the last idle
 * scroll position.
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
import com.quataren.exp.adapter.ManagerInvitingAdapter;
import com.quataren.exp.data.Bid;
import com.quataren.exp.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ManagerInvitingFragment extends ManagerBaseFragment implements XListView.IXListViewListener {

    // Sent as the s query parameter of every request; ManagerInvitedFragment sends 2 to the same
    // endpoint.
    private static final int BIDSTATUS = 1;
    private View v;

    private XListView mListView;

    // The adapter holds this same instance, so it is only changed in place, with
    // notifyDataSetChanged after each change.
    private List<Bid> bids = new ArrayList<Bid>();

    private ManagerInvitingAdapter adapter;

    // Together with scrolledX, this is the offset recorded when scrolling last became idle;
    // onResume passes both to scrollTo.
    private int scrolledY;

    private int scrolledX;
    // Created on the constructing thread's looper and used only through postDelayed; handleMessage
    // handles no message codes.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            super.handleMessage(msg);
        }

    };

    // Static and therefore shared by every instance of this class; it is sent as p, and 0 means
    // the first page.
    private static int refreshCnt = 0;

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent view, hence the InflateParams suppression on the class.
        v = inflater.inflate(R.layout.fragment_manager_compile, null);
        return v;
    }

    @Override
    public void initViews() {
        mListView = (XListView) v.findViewById(R.id.xlv_manager_compile);

        // Turns on the pull-up footer so the listener set next receives onLoadMore.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        adapter = new ManagerInvitingAdapter(getActivity(), bids);
        mListView.setAdapter(adapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Offsets are recorded only while the list has items.
                    if (bids.size() != 0) {
                        scrolledX = mListView.getScrollX();
                        scrolledY = mListView.getScrollY();
                    }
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

    public void geneCompilers() {
        String url = "http://app.backend.example/exp/BidList.do?v=1.0.0";

        // After one load-more from a fresh start, for example, refreshCnt is 1 and the URL ends in
        // s=1, c=15 and p=1.
        url += "&s=" + BIDSTATUS + "&c=" + 15
                + "&p=" + refreshCnt;

        try {
            HttpManager.getInstance().get(getActivity(), url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {

                    // Page 0 replaces the list; later pages append to it.
                    if (refreshCnt == 0) {
                        bids.clear();
                    }
                    JSONArray jsonArray_compiler;

                    try {
                        jsonArray_compiler = json.getJSONArray("s");

                        for (int i = 0; i < jsonArray_compiler.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray_compiler.get(i);
                            // Unlike the invited list, each item carries bi and ui, and its date
                            // comes from dl rather than ct; missing keys default to 0 or an empty
                            // string.
                            int bidId = object.optInt("bi");
                            int tenderId = object.optInt("ti");
                            int bc = object.optInt("bc");
                            int ui = object.optInt("ui");
                            String title = object.optString("tt");
                            long date = object.optLong("dl");

                            Bid bid = new Bid(bidId, bc, tenderId, ui, title, date);
                            bids.add(bid);
                        }

                    } catch (JSONException e1) {
                        // Items parsed before a malformed entry are kept, and the adapter is still
                        // notified afterward.
                        e1.printStackTrace();
                    }

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int code, String description) {
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Closes the refresh header and load-more footer and shows the current time as the last
    // refresh. It is called before the request is issued.
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        long l = System.currentTimeMillis();
        mListView.setRefreshTime(DateUtil.formatTime(l));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset so refresh asks for page 0; mListView must already be set by initViews.
        refreshCnt = 0;
        refresh();
        // Applied immediately, before the reloaded rows have arrived.
        mListView.scrollTo(scrolledX, scrolledY);

    }

    @Override
    public void onRefresh() {
        // The 2000 ms delay runs on the handler's looper before the indicators close and the list
        // reloads.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
                // Reset before refresh so the request sends p=0 and the success handler clears
                // rather than appends.
                refreshCnt = 0;
                refresh();
            }
        }, 2000);
    }

    private void refresh() {
        // 加载标的数据
        bids.clear();
        // Clearing and notifying before the response arrives empties the visible rows meanwhile;
        // adapter is null until initViews.
        geneCompilers();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
                // Advanced before geneCompilers so the URL asks for the following page.
                refreshCnt++;
                geneCompilers();
            }
        }, 2000);

    }

}
