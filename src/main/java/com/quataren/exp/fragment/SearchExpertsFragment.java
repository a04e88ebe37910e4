/*
 * Shows a pull-to-refresh list of experts loaded page by page from a query service, filtered
 * either by three drop-down tabs (field, region, grade) or by a keyword entered in a search
 * dialog. Setup reads the expert type from the host activity's intent, builds the field menu from
 * a locally stored dictionary, refreshes that dictionary from the server when a newer timestamp
 * arrives, and then requests the first page. Every query goes through getExpertsItems, whose
 * response handler uses mIsRefresh to decide between replacing the list and appending to it, and
 * advances mCurrentPage for the next load-more. A tab click builds a fresh popup over that tab's
 * option array; choosing an option stores its index as a filter, updates the tab title and starts
 * a refresh. The tab colors switch between highlighted and normal as popups open and close.
 */
package com.quataren.exp.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.activity.LawyerActivity;
import com.quataren.exp.adapter.ExpertsItemAdapter;
import com.quataren.exp.adapter.SearchExpertsPopuWinAdapter;
import com.quataren.exp.data.ExpertBean;
import com.quataren.exp.db.Dictionary;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.widget.SearchDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for taps on the three filter tabs and for the list's pull-to-refresh and load-more
 * callbacks.
 */
public class SearchExpertsFragment extends Fragment implements
        View.OnClickListener, XListView.IXListViewListener {
    private String TAG = "SearchExpertsFragment";

    /**
     * Created lazily by showDialog and reused for later searches.
     */
    private SearchDialog dialog;

    private ExpertsItemAdapter mAdapter;
    private XListView mListView;

    /**
     * Rebuilt on every tab click by initPopuWindow, so it always refers to the most recently
     * opened popup; it stays null until the first tab click.
     */
    private PopupWindow selectPopupWindow = null;

    /**
     * Holds only the rows parsed from the latest response; it is cleared before each parse and
     * then handed to the adapter.
     */
    private ArrayList<ExpertBean> mExpertList = new ArrayList<ExpertBean>();
    /**
     * Page size for filter queries; keyword queries ask for 100 rows instead.
     */
    private int mPageCount = 20;
    /**
     * Next page to request on load-more. A refresh fetches page 0 and sets this to 1; each
     * successful load-more increments it.
     */
    private int mCurrentPage = 0;

    /**
     * Filter values are positions in the popup lists, so 0 selects the first entry; mSpecial is 99
     * for the last field entry.
     */
    private int mSpecial = 0;
    private int mArea = 0;
    private int mGrade = 0;

    /**
     * Expert type from the intent extra "type" (default 1); only type 1 loads the field menu.
     */
    private int mType;

    private View view;
    private LinearLayout mTabSelectLl;
    private LinearLayout mFieldLl;
    private LinearLayout mRegionLl;
    private LinearLayout mGradeLl;
    private TextView mFieldTv;
    private TextView mRegionTv;
    private TextView mGradeTv;
    private ImageView mFieldIv;
    private ImageView mRegionIv;
    private ImageView mGradeIv;
    /**
     * True while a tab popup is showing; onWindowFocusChange checks it before dismissing.
     */
    boolean mPopflag = false;
    /**
     * Tab of the last opened popup: 0 field, 1 region, 2 grade, -1 before any popup.
     */
    private int flag = -1;

    /**
     * Field and region titles as of the last popup dismissal; the dismiss listener compares
     * against them to tell whether a choice was made.
     */
    String temp;
    String tempArea;

    private boolean mIsRefresh = false;// 刷新标记，true表示下拉刷新，false表示上拉

    /**
     * Set by a keyword search and cleared by onRefresh, so load-more continues whichever kind of
     * query produced the current list.
     */
    private String mKeywords;

    /**
     * Set by getSpecialList when the server's field list is newer than the stored one.
     */
    private boolean isUpdate = false;

    /**
     * Built by getTypesItems with a "不限" entry at index 0; the region and grade menus come from
     * string-array resources.
     */
    private String[] problemtypesItems;
    private String[] regionItems;
    private String[] lawyerTypeItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "+++++++onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView looks up its child views later, in onActivityCreated.
        view = inflater.inflate(R.layout.activity_search_experts2, container, false);
        LogUtil.i(TAG, "+++++++onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(TAG, "+++++++onActivityCreated");
        // initView must run first because the requests below touch mListView and the tab views.
        initView();
        mType = getActivity().getIntent().getIntExtra("type", 1);
        // The stored list is read first so the field menu is usable at once; getSpecialList may
        // replace it when the server has a newer copy.
        getProblemTypeItems(mType);
        regionItems = getResources().getStringArray(R.array.region);
        lawyerTypeItems = getResources().getStringArray(R.array.lawyerTypes);
        if (mType == 1) {
            getSpecialList(mType);
        }
        mListView.setLastRefreshTime(System.currentTimeMillis());
        // Loads the first page with all filters at 0.
        onRefresh();
    }

    /**
     * Builds the search dialog on first use and shows the same instance afterwards.
     */
    public void showDialog() {
        if (dialog == null) {
            initSearchDialog();
        }
        dialog.show();
    }

    /**
     * A keyword search marks the request as a refresh so the response replaces the list, and asks
     * for page 0 with 100 rows; the three filter arguments are not used in the keyword URL.
     */
    SearchDialog.OnSearchKeywordsListener listener = new SearchDialog.OnSearchKeywordsListener() {
        @Override
        public void getSeachKeywords(String keywords) {
            mExpertList.clear();
            mKeywords = keywords;
            mIsRefresh = true;
            getExpertsItems(0, 100, mType, keywords, 0, 0, 0);
        }
    };

    /**
     * Only type 1 has a field menu; other types leave problemtypesItems unchanged.
     */
    private void getProblemTypeItems(int expertType) {
        switch (expertType) {
            case 1:// 律师
                getSpeciaFromDb(expertType);
                break;

            default:
                break;
        }
    }

    /**
     * Downloads the field list for the given type and compares its "ts" with the timestamp stored
     * in Dictionary. Example: stored 100, server 150 stores the new "s" array with 150 and
     * rebuilds the menu; server 100 changes nothing, because equal is not newer. Failures are
     * ignored and exceptions are only printed.
     */
    private void getSpecialList(final int type) {
        String url = "http://api.example/exp/SpecialList.do?v=1.0.0"
                + String.format("&t=%1$s", type);
        HttpManager.getInstance().getWithNoToast(getActivity(), url,
                new IJSONCallback() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            long ts = json.optLong("ts"); // 服务返回的时间戳
                            Dictionary dictionary = new Dictionary();
                            long timestamp = dictionary.getTimestamp(
                                    getActivity(), type);
                            if (timestamp < ts) { // 服务时间大于数据库时间
                                JSONArray jsonArray = json.getJSONArray("s");
                                dictionary.update(getActivity(), type,
                                        jsonArray.toString(), ts);
                                isUpdate = true;
                            } else { // 服务时间不大于数据库时间
                                isUpdate = false;
                            }
                            // isUpdate was set just above, so the menu is rebuilt exactly when the
                            // stored copy was replaced.
                            if (isUpdate) {
                                JSONArray jsonArray = json.optJSONArray("s");
                                getTypesItems(jsonArray);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String description) {
                    }
                });
    }

    /**
     * A null value means nothing is stored for this type, and the menu stays as it was.
     */
    private void getSpeciaFromDb(final int type) {
        Dictionary dictionary = new Dictionary();
        String json = dictionary.getValue(getActivity(), type);
        if (json != null) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                getTypesItems(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces one more entry than the array has, with "不限" first. Example: three objects give
     * four entries, and popup position k shows the trimmed "sn" of object k-1. An entry whose
     * object cannot be read stays null.
     */
    private void getTypesItems(JSONArray jsonArray) {
        int len = jsonArray.length() + 1;
        problemtypesItems = new String[len];
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                problemtypesItems[i] = "不限";
            } else {
                int index = i - 1;
                try {
                    String sn = ((JSONObject) jsonArray.get(index)).optString("sn").trim();
                    problemtypesItems[i] = sn;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void initView() {
        mTabSelectLl = (LinearLayout) view
                .findViewById(R.id.search_expert_linear_layout);
        mFieldLl = (LinearLayout) view
                .findViewById(R.id.ll_field);
        mRegionLl = (LinearLayout) view
                .findViewById(R.id.ll_region);
        mGradeLl = (LinearLayout) view
                .findViewById(R.id.ll_grade);
        // The layouts and their title views share this click handler, so tapping either opens the
        // same popup.
        mFieldLl.setOnClickListener(this);
        mGradeLl.setOnClickListener(this);
        mRegionLl.setOnClickListener(this);

        mFieldTv = (TextView) view
                .findViewById(R.id.search_expert_professional_field);
        mFieldTv.setOnClickListener(this);
        mRegionTv = (TextView) view.findViewById(R.id.search_expert_region);
        mRegionTv.setOnClickListener(this);
        mGradeTv = (TextView) view.findViewById(R.id.search_expert_grade);
        mGradeTv.setOnClickListener(this);

        mFieldIv = (ImageView) view
                .findViewById(R.id.search_expert_professional_field_img);
        mRegionIv = (ImageView) view
                .findViewById(R.id.search_expert_region_img);
        mGradeIv = (ImageView) view.findViewById(R.id.search_expert_grade_img);

        mListView = (XListView) view
                .findViewById(R.id.search_experts_XListiView);
        mAdapter = new ExpertsItemAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Load-more stays off until a response returns a full page.
        mListView.setPullLoadEnable(false);// 设置上拉加载更多按钮不可见
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Without a network, a row tap does nothing.
                if (!AndroidUtil.isNetworkAvailable(getActivity())) {
                    return;
                }

                // Position 0 never opens a profile; any other row opens LawyerActivity with the
                // expert's uid as "id".
                if (position != 0) {
                    ExpertBean item = (ExpertBean) parent
                            .getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(),
                            LawyerActivity.class);
                    intent.putExtra("id", item.getUid());
                    startActivity(intent);
                }
            }
        });

        // Initial titles act as the baseline for the first popup dismissal.
        temp = mFieldTv.getText().toString();
        tempArea = mRegionTv.getText().toString();
    }

    /**
     * Builds a full-screen popup listing arrayList for the tab given by flag. Tapping the backdrop
     * dismisses it and restores the tab's normal color. Tapping an option while online stores the
     * filter, retitles the tab and refreshes; offline it shows a toast and changes nothing. Either
     * way the popup closes.
     */
    private void initPopuWindow(String[] arrayList, final int flag) {

        View view = getActivity().getLayoutInflater().inflate(
                R.layout.search_experts_popu_window, null);
        ListView lv = (ListView) view
                .findViewById(R.id.search_experts_popu_window_lv);

        SearchExpertsPopuWinAdapter popupAdapter = new SearchExpertsPopuWinAdapter(
                getActivity(), arrayList);
        lv.setAdapter(popupAdapter);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectPopupWindow.dismiss();
                mPopflag = false;
                whichSetback(flag);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                if (AndroidUtil.isNetworkAvailable(getActivity())) {
                    switch (flag) {
                        case 0:
                            mSpecial = position;
                            // The last field entry is sent as 99 instead of its position. Example:
                            // six entries (不限 plus five fields), so position 5 sends 99, position
                            // 3 sends 3, and position 0 sends 0.
                            if (position == problemtypesItems.length - 1) {
                                mSpecial = 99;// 其他类型的专业标识为99
                            }
                            whichSetback(flag);
                            mFieldTv.setText(problemtypesItems[position]);
                            onRefresh();
                            break;

                        case 1:
                            // Region and grade send the position unchanged.
                            mArea = position;
                            whichSetback(flag);
                            mRegionTv.setText(regionItems[position]);
                            onRefresh();
                            break;
                        case 2:
                            mGrade = position;
                            whichSetback(flag);
                            mGradeTv.setText(lawyerTypeItems[position]);
                            onRefresh();
                            break;

                        default:
                            break;
                    }
                } else {
                    String text = getActivity().getString(
                            R.string.error_no_network);
                    ToastUtils.makeText(SearchExpertsFragment.this.getActivity(),
                            text);
                }
                selectPopupWindow.dismiss();
                mPopflag = false;
            }
        });

        // The popup fills the screen, takes focus, and shows a semi-transparent black backdrop.
        selectPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        selectPopupWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        selectPopupWindow.setBackgroundDrawable(cd);
        // When a popup closes without changing the field or region title, that tab returns to its
        // normal color; then the baselines take the current titles. Example: opening the field
        // popup and backing out leaves the title equal to temp, so the field tab turns black. Both
        // tabs are checked whichever popup closed.
        selectPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (!Tools.isEmpty(temp)
                                && temp.equals(mFieldTv.getText().toString())) {
                            whichSetback(0);
                        }
                        temp = mFieldTv.getText().toString();

                        if (!Tools.isEmpty(tempArea)
                                && tempArea.equals(mRegionTv.getText()
                                .toString())) {
                            whichSetback(1);
                        }

                        tempArea = mRegionTv.getText().toString();

                    }
                });
    }

    /**
     * Shows the dialog without a title, pinned to the top, and as wide as the default display.
     */
    private void initSearchDialog() {
        dialog = new SearchDialog(getActivity(), listener);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_search);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        lp.width = d.getWidth(); // 宽度设置为全屏
        dialogWindow.setAttributes(lp);
    }

    /**
     * Public hook for the host. When a popup is open and the window regains focus, it closes the
     * popup and restores the last opened tab's color.
     */
    public void onWindowFocusChange(boolean hasFocus) {
        if (mPopflag && hasFocus) {
            selectPopupWindow.dismiss();
            mPopflag = false;
            whichSetback(flag);
        }
    }

    /**
     * Values other than 0, 1 or 2, such as the initial -1, change nothing.
     */
    private void whichSetback(final int flag) {
        switch (flag) {
            case 0:
                setback(mFieldTv, mFieldIv);
                break;

            case 1:
                setback(mRegionTv, mRegionIv);
                break;
            case 2:
                setback(mGradeTv, mGradeIv);
                break;
            default:
                break;
        }
    }

    /**
     * Normal state: black text and a down arrow.
     */
    private void setback(TextView str, ImageView img) {
        str.setTextColor(getResources().getColor(R.color.black_search_exp));
        img.setBackgroundResource(R.drawable.search_lawyer_down);
    }

    /**
     * Highlighted state: blue text and an up arrow.
     */
    private void setbule(TextView str, ImageView img) {
        str.setTextColor(getResources().getColor(R.color.blue_new));
        img.setBackgroundResource(R.drawable.search_lawyer_up);
    }

    /**
     * Each tab builds its own popup and shows it below the tab bar, 2 pixels higher. It then
     * highlights the tab and records it in flag so later dismissals know which tab to reset.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_field:
            case R.id.search_expert_professional_field:
                initPopuWindow(problemtypesItems, 0);
                selectPopupWindow.showAsDropDown(mTabSelectLl, 0, -2);
                mPopflag = true;
                setbule(mFieldTv, mFieldIv);
                flag = 0;
                break;
            case R.id.ll_grade:
            case R.id.search_expert_grade:
                initPopuWindow(lawyerTypeItems, 2);
                selectPopupWindow.showAsDropDown(mTabSelectLl, 0, -2);
                mPopflag = true;
                setbule(mGradeTv, mGradeIv);
                flag = 2;
                break;
            case R.id.ll_region:
            case R.id.search_expert_region:
                initPopuWindow(regionItems, 1);
                selectPopupWindow.showAsDropDown(mTabSelectLl, 0, -2);
                mPopflag = true;
                setbule(mRegionTv, mRegionIv);
                flag = 1;
                break;
        }
    }

    /**
     * Puts all three tabs back to normal colors.
     */
    void changTileColor() {
        setback(mFieldTv, mFieldIv);
        setback(mRegionTv, mRegionIv);
        setback(mGradeTv, mGradeIv);
    }

    /**
     * This also clears the refresh flag, so the next response counts as a load-more unless
     * onRefresh or a keyword search sets it again.
     */
    private void stopListViewRequest() {
        mIsRefresh = false;
        // Both indicators are stopped because the same call ends refresh and load-more requests
        // alike.
        mListView.stopLoadMore();
        mListView.stopRefresh();
    }

    /**
     * Scrolls to the top and drops any keyword, so this and later load-mores use the current tab
     * filters. It then requests page 0.
     */
    @Override
    public void onRefresh() {
        mListView.setSelection(0); // 滚动到指定的第几个item，一般是在加载完数据，更新完ListView后，然后滚动到我们指定的一个item
        mIsRefresh = true;
        mKeywords = null;
        getExpertsItems(0, mPageCount, mType, null, mSpecial, mArea, mGrade);

    }

    /**
     * After a keyword search it keeps the keyword and the 100-row size; otherwise it uses the
     * filters and mPageCount. Example: after a refresh, mCurrentPage is 1, so page 1 is requested.
     */
    @Override
    public void onLoadMore() {
        getExpertsItems(mCurrentPage, mKeywords == null ? mPageCount : 100, mType, mKeywords, mSpecial, mArea, mGrade);
    }

    public void getExpertsItems(int page, int count, int type,
                                String keywords, int special, int region, int grade) {

        // Load-more is disabled while a request is in flight; only a full page re-enables it.
        mListView.setPullLoadEnable(false);

        try {

            String url;
            // A null or empty keyword takes the filter query.
            if ((keywords != null) && !keywords.equals("")) {
                url = "http://api.example/exp/QueryExpert.do?v=1.0.0"
                        + "&t=" + type
                        + "&k=" + URLEncoder.encode(keywords, "UTF-8")
                        + "&c=" + count
                        + "&p=" + page;
                // Keyword results reset the field and area to 0 and restore their titles, so a
                // later plain refresh runs without the old field or region and the tabs do not show them.
                mSpecial = 0;
                mArea = 0;// 设置全国
                mFieldTv.setText(R.string.search_expert_professional_field);
                mRegionTv.setText(R.string.search_expert_region);
            } else {
                url = "http://api.example/exp/QueryExpert.do?v=1.0.0"
                        + "&t=" + type
                        + "&c=" + count
                        + "&p=" + page
                        + "&s=" + special
                        + "&a=" + region
                        + "&g=" + grade;
            }
            // Both branches report their end through stopListViewRequest, which also clears
            // mIsRefresh.
            HttpManager.getInstance().get(getActivity(), url,
                    new IJSONCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            try {
                                JSONArray jsonArray = json.getJSONArray("s");
                                // An empty page marks the end of the list. On a refresh the old
                                // rows are cleared so stale results do not remain. On a load-more
                                // the shown rows and mCurrentPage stay as they are.
                                if (jsonArray.length() == 0) {// 没有数据
                                    mListView.setPullLoadEnable(false);// 设置上拉加载更多按钮不可见
                                    mListView.setNoLoadFooterView(
                                            "没有更多专家啦",
                                            null);
                                    if (mIsRefresh) {
                                        mListView.setSelection(0); // 滚动到指定的第几个item，一般是在加载完数据，更新完ListView后，然后滚动到我们指定的一个item
                                        mAdapter.clear();
                                        mAdapter.notifyDataSetChanged();
                                        mListView.setLastRefreshTime(System
                                                .currentTimeMillis());
                                    }
                                    stopListViewRequest();
                                } else {// 有数据
                                    if (jsonArray.length() > 0) {

                                        // Cleared so this response's rows are not mixed with the
                                        // previous page.
                                        mExpertList.clear();
                                        for (int i = 0; i < jsonArray
                                                .length(); i++) {
                                            ExpertBean expertsDatas = new ExpertBean();
                                            JSONObject jsonObject = (JSONObject) jsonArray
                                                    .get(i);
                                            // Missing string fields become "", and missing fees
                                            // become -1.
                                            expertsDatas.setUid(jsonObject
                                                    .optInt("ei"));
                                            expertsDatas
                                                    .setName(jsonObject.optString("en",
                                                            ""));
                                            expertsDatas
                                                    .setGrade(jsonObject.optString("g",
                                                            ""));
                                            expertsDatas.setType(jsonObject
                                                    .optInt("t"));
                                            expertsDatas.setCompany(jsonObject
                                                    .optString("c", ""));
                                            expertsDatas
                                                    .setHeadPath(jsonObject.optString("p"));
                                            expertsDatas
                                                    .setCertifiStatus(jsonObject.optInt("sts"));

                                            expertsDatas.setIndtroduction(jsonObject.optString("d", ""));
                                            expertsDatas.setText_fee((float) jsonObject.optDouble("tf", -1));
                                            expertsDatas.setPhone_fee((float) jsonObject.optDouble("pf", -1));
                                            Log.v("expt", jsonObject.toString());
                                            mExpertList.add(expertsDatas);

                                        }

                                        // A refresh replaces the adapter's rows and sets the next
                                        // page to 1; a load-more appends and advances the page.
                                        // Example: a refresh fetches page 0 and sets 1; a
                                        // load-more of page 1 then sets 2.
                                        if (mIsRefresh) {
                                            mListView.setSelection(0); // 滚动到指定的第几个item，一般是在加载完数据，更新完ListView后，然后滚动到我们指定的一个item
                                            mAdapter.clear();
                                            mListView
                                                    .setLastRefreshTime(System
                                                            .currentTimeMillis());
                                            mCurrentPage = 1;
                                        } else {
                                            mCurrentPage++;
                                        }
                                        mAdapter.appendData(mExpertList);

                                        // Fewer than 20 rows counts as the last page, even for
                                        // keyword queries of 100. Example: 50 keyword rows turn
                                        // load-more off, while exactly 100 keep it on.
                                        if (jsonArray.length() < 20) {
                                            mListView.setPullLoadEnable(false);// 设置上拉加载更多按钮不可见
                                            mListView
                                                    .setNoLoadFooterView(
                                                            "没有更多专家啦",
                                                            null);

                                        } else {

                                            mListView.setPullLoadEnable(true);
                                            mListView
                                                    .setNoLoadFooterView(
                                                            "上拉加载更多",
                                                            null);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    stopListViewRequest();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String description) {
                            stopListViewRequest();
                        }
                    }, true);
        } catch (Exception e) {
            // Also reached if URL encoding of the keyword throws, so the indicators still stop.
            stopListViewRequest();
            e.printStackTrace();
        }
    }

    /**
     * These lifecycle hooks only log through LogUtil.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "+++++++onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i(TAG, "+++++++onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "+++++++onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "+++++++onDestroy");
    }
}
