/*
 * Shows a searchable, paged list of contact entries fetched from a QueryExpert endpoint, and opens
 * a detail screen when an entry is tapped. onCreate fills the region list, then starts two
 * requests: one loads the specialty list and one loads the department list. The department
 * response triggers the first search, page 0. Each search URL comes from getUrl, which combines
 * the checked filter lists, the encoded search text, the page size and the page number. getEXp
 * appends each result page to mListBean, the list that backs ContactsAdapter. Typing restarts at
 * page 0, and scrolling to the bottom fetches the next page.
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ContactsAdapter;
import com.quataren.exp.adapter.StudioBean;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.AllStudioBean;
import com.quataren.exp.bean.ContactAddressBean;
import com.quataren.exp.bean.ContactsSearchBean;
import com.quataren.exp.bean.ExpertBean;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends Activity implements View.OnClickListener {
    private EditText mEtSerch;
    private ListView myListView;
    private ContactsAdapter contactsAdapter;
    private TextView mCount;
    /**
     * Page size, sent as the "c" query parameter on every search.
     */
    private int count = 10;
    /**
     * Zero-based page index. Text changes reset it to 0, and each scroll to the end of the list
     * adds 1.
     */
    private int page = 0;
    private List<StudioBean> listStudio = new ArrayList<StudioBean>();
    private List<ExpertBean> listexpert = new ArrayList<ExpertBean>();
    private List<StudioBean> listStudioChecked = new ArrayList<StudioBean>();
    private List<ExpertBean> listexpertChecked = new ArrayList<ExpertBean>();
    private List<AllStudioBean> listAllStudioChecked = new ArrayList<AllStudioBean>();
    private List<String> listAddressChecked = new ArrayList<String>();
    private List<ContactAddressBean> listAddress = new ArrayList<ContactAddressBean>();
    /**
     * Accumulated search results shown by the adapter. getEXp appends each page here, and the
     * item-click position indexes into it.
     */
    private List<ContactsSearchBean> mListBean = new ArrayList<ContactsSearchBean>();
    String urlNullSelect = "";
    private String searchUrl = "";
    /**
     * Recomputed on each getUrl call. It is true when any filter list is non-empty or the search
     * text is non-empty, and it chooses which dmids fallback the URL uses.
     */
    private boolean isHasSelect = false;
    /**
     * Comma-joined department ids. It is a field, so it keeps its value between getUrl calls, and
     * getUrl appends to it and then deduplicates it.
     */
    String studioArray = "";
    private String dmids;
    private ProgressDialog mProgressDialog;
    /**
     * Error code from the last getSupport response. Code 1014 means the tapped user has no card.
     */
    private int errorCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The region array is loaded into listAddress before initView, because initView hands
        // listAddress to ContactsAdapter.
        setContentView(R.layout.activity_contacts);
        String[] str = getResources().getStringArray(R.array.region);
        List<String> list = Arrays.asList(str);
        for (int i = 0; i < list.size(); i++) {
            ContactAddressBean bean = new ContactAddressBean();
            bean.setName(list.get(i));
            bean.setChecked(false);
            listAddress.add(bean);
        }
        // Starts the specialty request. Its callback fills listexpert, the same list object that
        // initView passes to the adapter.
        getSpecialList(1);
        initView();
        requstListData();
        setOnScrollListnear();
        // getEXp calls show and dismiss on this dialog, so it must exist before any search
        // response or search call reaches getEXp.
        mProgressDialog = new ProgressDialog(this, 2003);
        mProgressDialog.setMessage("查询中，请稍等...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.contacts_title);
        mTitleBar.setRightStr(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        }, "通讯录", "", null);

        mCount = (TextView) findViewById(R.id.newcontacts_pCount);
        myListView = (ListView) findViewById(R.id.newcontacts_list);
        mEtSerch = (EditText) findViewById(R.id.newcontacts_etSerch);

        // The adapter keeps references to these lists, so later add or clear calls on them only
        // show up after notifyDataSetChanged.
        contactsAdapter = new ContactsAdapter(mListBean, listexpert, listAddress, getApplicationContext());
        myListView.setAdapter(contactsAdapter);

        mEtSerch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new search text starts over: page 0, emptied results, and a redraw before the
                // new request.
                page = 0;
                mListBean.clear();
                contactsAdapter.notifyDataSetChanged();
                urlNullSelect = getUrl(page);
                getEXp(urlNullSelect);
            }
        });

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is passed along with the id so the callback can read the photo and
                // name from the same row of mListBean.
                getSupport(mListBean.get(position).getEi(), position);
            }
        });
    }

    private void setOnScrollListnear() {
        myListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Index of the last adapter row, for example 19 after two pages of 10.
                int itemsLastIndex = view.getCount() - 1;
                // 当控件滚动到最后一列的时候，取数据
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == (itemsLastIndex)) {
                    // Paging fires once per scroll that comes to rest with the last row visible,
                    // so the same page is not requested again while the list is still moving.
                    page = page + 1;
                    urlNullSelect = getUrl(page);
                    getEXp(urlNullSelect);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }

    /**
     * Builds the search URL for the given page from the four checked lists and the search text.
     * Studio and sub-studio ids are both added to the studioArray field, while specialty ids and
     * region names are joined with no separator. A selection adds k, s, dmids and a only when
     * non-empty; with no selection, dmids falls back to the dmids field when studioArray is empty.
     */
    private String getUrl(int pages) {
        String expertArray = "";
        String addressArray = "";
        if (listStudioChecked.size() > 0) {// 选择了工作室
            // Any checked studio marks the query as filtered.
            isHasSelect = true;

            for (int i = 0; i < listStudioChecked.size(); i++) {
                String s = listStudioChecked.get(i).getDi();
                studioArray = studioArray + s + ",";
            }
        }

        if (listexpertChecked.size() > 0) {// 选择了专业领域
            for (int i = 0; i < listexpertChecked.size(); i++) {

                String s = listexpertChecked.get(i).getSi();
                expertArray = expertArray + s;
            }
            isHasSelect = true;
        }

        if (listAllStudioChecked.size() > 0) {// 选择了工作室小类
            for (int i = 0; i < listAllStudioChecked.size(); i++) {
                String s = listAllStudioChecked.get(i).getDmid();
                studioArray = studioArray + s + ",";
            }
            isHasSelect = true;
        }

        if (listAddressChecked.size() > 0) {// 选择了地区
            for (int i = 0; i < listAddressChecked.size(); i++) {
                String s = listAddressChecked.get(i);
                addressArray = addressArray + s;
            }
            isHasSelect = true;
        }
        Log.e("Tag", "listStudioChecked--->" + listStudioChecked.toString());
        Log.e("Tag", "listAllStudioChecked--->" + listAllStudioChecked.toString());
        Log.e("Tag", "isHasSelect--->" + isHasSelect);

        // The search text is URL-encoded as UTF-8. On an encoding failure it is treated as empty,
        // so the k parameter is left out.
        String message = "";
        try {
            message = URLEncoder.encode(mEtSerch.getText() + "", "utf-8");
        } catch (Exception e) {
            message = "";
        }
        if (!TextUtils.isEmpty(message)) {
            isHasSelect = true;
        }

        // Clears the flag that an earlier call may have left true once every filter and the text
        // are empty again.
        if (TextUtils.isEmpty(message) && listAddressChecked.size() < 1
            && listexpertChecked.size() < 1 && listAllStudioChecked.size() < 1
            && listStudioChecked.size() < 1) {
            isHasSelect = false;
        }
        // Because studioArray builds up across calls, splitting, adding to a TreeSet and rejoining
        // drops repeats and sorts the ids as strings. For example "3,1,3," splits to [3,1,3], then
        // the set becomes {1,3} and the result is "1,3"; "10" sorts before "9". split drops the
        // trailing empty piece, and the last substring removes the final comma.
        if (!TextUtils.isEmpty(studioArray)) {
            // 去重并排序
            String[] strs = studioArray.split(",");
            studioArray = "";

            TreeSet set = new TreeSet();
            for (int i = 0; i < strs.length; i++) {
                set.add(strs[i]);
            }

            String[] temps = (String[]) set.toArray(new String[0]);
            for (int i = 0; i < temps.length; i++) {
                studioArray = studioArray + temps[i] + ",";
            }
            studioArray = studioArray.substring(0, studioArray.length() - 1);
        }
        String url = "";
        if (isHasSelect) {
            url = "http://api.example/exp/QueryExpert.do?v=1.0.0&t=1"
                + (TextUtils.isEmpty(message) ? "" : ("&k=" + message))
                + (TextUtils.isEmpty(expertArray) ? "" : ("&s=" + expertArray))
                + (TextUtils.isEmpty(studioArray) ? ("") : ("&dmids=" + studioArray))
                + (TextUtils.isEmpty(addressArray) ? "" : ("&a=" + addressArray)) + "&c=" + count
                + "&p=" + pages;
        } else {
            url = "http://api.example/exp/QueryExpert.do?v=1.0.0&t=1"
                + (TextUtils.isEmpty(message) ? "" : ("&k=" + message))
                + (TextUtils.isEmpty(expertArray) ? "" : ("&s=" + expertArray))
                + (TextUtils.isEmpty(studioArray) ? ("&dmids=" + dmids) : ("&dmids=" + studioArray))
                + (TextUtils.isEmpty(addressArray) ? "" : ("&a=" + addressArray)) + "&c=" + count
                + "&p=" + pages;
        }
        return url;
    }

    /**
     * Removes repeated elements in place and keeps the first occurrence of each. Set.add returns
     * false for an element already seen, so [a,b,a,c] becomes [a,b,c].
     */
    public static void removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        // The caller's list is cleared and refilled rather than replaced, so anyone holding a
        // reference to it sees the result.
        list.clear();
        list.addAll(newList);

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Loads the current user's departments into listStudio. Only response code "1000" is handled,
     * and that response then starts the first search page. getString throws JSONException if "c"
     * or "d" is missing, and that exception is caught and printed.
     */
    private void requstListData() {
        String url = "http://api.example/exp/GetExpDepts.do?v=1.0.0"
            + String.format("&ei=%1$s", AppContext.getCurrentUser().getUid());
        HttpManager.getInstance().get(this, url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    String code = json.getString("c");
                    String desc = json.getString("d");
                    if (code.equals("1000")) {
                        // Clearing first means a repeated response does not double the department
                        // list.
                        listStudio.clear();
                        JSONArray array = json.optJSONArray("dl");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            StudioBean bean = new StudioBean();
                            bean.setCl(object.optString("cl"));
                            bean.setCn(object.optString("cn"));
                            bean.setDi(object.optString("di"));
                            bean.setDoo(object.optString("do"));
                            bean.setCheked(false);
                            listStudio.add(bean);
                            String s = object.optString("di") + ",";
                            studioArray = studioArray + s;
                        }
                        studioArray = "e24931".substring(1, "e24931".length());

                        Log.e("Tag", "studiobean--->" + listStudio.toString());
                        // Runs after listStudio is filled, so the first page is requested only
                        // after the department response succeeds.
                        getEXp(getUrl(0));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String desc) {
            }
        });
    }

    /**
     * Requests one result page and shows the progress dialog until a response arrives. For code
     * "1000" it shows the "rc" total and parses each entry of "s" into a ContactsSearchBean. It
     * appends those beans to mListBean rather than replacing it, which is what lets scrolling add
     * pages. Other codes only dismiss the dialog.
     */
    private void getEXp(String url) {
        mProgressDialog.show();
        Log.e("Tag", "url---->" + url + "");
        final HttpManager instance = HttpManager.getInstance();
        final Context context = getApplicationContext();
        instance.get(context, url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                mProgressDialog.dismiss();
                String c = json.optString("c");
                Log.e("Tag", "json---->" + json.toString());
                if (c.equals("1000")) {
                    mCount.setText("总人数: " + json.optString("rc"));
                    List<ContactsSearchBean> mList = new ArrayList<ContactsSearchBean>();
                    mList.clear();
                    JSONArray array = json.optJSONArray("s");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        ContactsSearchBean bean = new ContactsSearchBean();
                        bean.setC(object.optString("c"));
                        bean.setD(object.optString("d"));
                        bean.setEi("" + object.optInt("ei"));
                        // "eil" holds a JSON array given as a string. Its int elements are stored
                        // as strings, for example "[4,7]" becomes ["4","7"]. If that text fails to
                        // parse, the field is left unset and the other fields are still filled.
                        String eilJson = object.optString("eil");
                        if (eilJson != null && !"".equals(eilJson)) {
                            try {
                                JSONArray eil = new JSONArray(eilJson);
                                List<String> eilList = new ArrayList<String>();
                                for (int j = 0; j < eil.length(); j++) {
                                    eilList.add(eil.getInt(j) + "");
                                }
                                bean.setEil(eilList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // "pl" is parsed the same way as "eil".
                        String plJson = object.optString("pl");
                        if (plJson != null && !"".equals(plJson)) {
                            try {
                                JSONArray pl = new JSONArray(plJson);
                                List<String> plList = new ArrayList<String>();
                                for (int j = 0; j < pl.length(); j++) {
                                    plList.add(pl.getInt(j) + "");
                                }
                                bean.setPl(plList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        bean.setEn(object.optString("en"));
                        bean.setG(object.optString("g"));
                        bean.setP(object.optString("p"));
                        bean.setPf(object.optString("pf"));
                        bean.setPy(object.optString("py"));
                        bean.setT(object.optString("t"));
                        bean.setTf(object.optString("tf"));
                        mList.add(bean);
                    }
                    // Parsed beans are added together after the loop, and the adapter is notified
                    // once per page.
                    mListBean.addAll(mList);
                    Log.e("Tag", "mListBean--->" + mListBean.toString());
                    contactsAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Loads the specialty list for the given type into listexpert, using the request variant named
     * getWithNoToast. Only code "1000" adds entries, and nothing clears listexpert first, so each
     * successful call appends to it.
     */
    private void getSpecialList(int type) {
        String url = "http://api.example/exp/SpecialList.do?v=1.0.0"
            + String.format("&t=%1$s", type);
        HttpManager.getInstance().getWithNoToast(this, url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e("Tag", "se--->" + json.toString());
                String code = json.optString("c");
                if (code.equals("1000")) {
                    JSONArray array = json.optJSONArray("s");
                    for (int i = 0; i < array.length(); i++) {
                        ExpertBean bean = new ExpertBean();
                        JSONObject object = array.optJSONObject(i);
                        bean.setSi(object.optString("si"));
                        bean.setSn(object.optString("sn"));
                        bean.setChecked(false);
                        listexpert.add(bean);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
            }
        });
    }

    /**
     * Maps region indices to their names from the region array and joins them with ", ". For
     * example, indices [0,2] give "name0, name2". An index out of range, or any other exception,
     * gives "". Because brackets are stripped from the joined text, a name that contains "[" or
     * "]" loses them too.
     */
    public String getStrResult(ArrayList<Integer> checkedList) {

        String s = "";
        try {

            String[] str = getResources().getStringArray(R.array.region);
            List<String> list = Arrays.asList(str);
            List<String> result = new ArrayList<String>();
            for (int i = 0; i < checkedList.size(); i++) {
                int key = checkedList.get(i);
                result.add(list.get(key));
            }
            if (!result.isEmpty()) {
                s = result.toString().replace("[", "").replace("]", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }

        return s;

    }

    /**
     * Requests the third-party home page for uid, then opens ContaWebActivity with that row's uid,
     * photo and name. The one exception is error 1014, which shows a toast instead. mListBean must
     * still have an entry at i when the response arrives, because both branches read it by that
     * index.
     */
    private void getSupport(String uid, final int i) {
        final String url = "http://web.example/exp/ThirdHomePage.do?ownUri=e" + uid + "&ida=0";
        final Context context = getApplicationContext();
        HttpManager.getInstance().getWithNoToast(context, url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A success clears any error code left by an earlier failure.
                errorCodes = 0;
                if (errorCodes != 1014) {
                    Intent intent = new Intent(getApplicationContext(), ContaWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", mListBean.get(i).getEi());
                    bundle.putString("img", mListBean.get(i).getP());
                    bundle.putString("name", mListBean.get(i).getEn());
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    ToastUtils.makeText(getApplicationContext(), "该用户无名片");
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                // A failure with any code other than 1014 still opens the detail screen.
                errorCodes = errorCode;
                if (errorCodes != 1014) {
                    Intent intent = new Intent(getApplicationContext(), ContaWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", mListBean.get(i).getEi());
                    bundle.putString("img", mListBean.get(i).getP());
                    bundle.putString("name", mListBean.get(i).getEn());
                    intent.putExtras(bundle);
                    // CLEAR_TOP reuses an instance of ContaWebActivity that is already in the task
                    // instead of stacking another copy on top of it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    ToastUtils.makeText(getApplicationContext(), "该用户无名片");
                }
            }
        });
    }
}
