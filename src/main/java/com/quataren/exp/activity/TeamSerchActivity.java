/*
 * Searches the members of one department and lets the user delete a member or move one to the top
 * or bottom of the department's order. The department id, size, picture and name come from the
 * launching intent. Each keyword change or search-icon tap sends a GET whose parsed rows fill
 * list_teamAll, which backs the list adapter. list_team is a separate ordering list that is filled
 * only once. The adapter's delete, top and bottom callbacks post to the server, and a "1000" reply
 * reopens TeamManagerListActivity with the same department extras.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.TeamSerchAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.TeamListBean;
import com.quataren.exp.interfaces.IButtonClisk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 成员搜索
 */
public class TeamSerchActivity extends Activity implements View.OnClickListener {


    private EditText etSeach;
    /**
     * Rows of the latest search reply. Adapter positions index this list, and every reply clears
     * and rebuilds it.
     */
    private List<TeamListBean> list_teamAll = new ArrayList<>();
    /**
     * Full member order sent to the sort endpoint. It is filled from a reply only while it is
     * empty, so later filtered searches never replace it.
     */
    private List<TeamListBean> list_team = new ArrayList<>();
    private ListView listView;
    private TeamSerchAdapter adapter;
    private String di;
    /**
     * Read from the extras and only passed on to the adapter.
     */
    private int size;
    private String icImage;
    private String name;
    private LinearLayout liner_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_team_manager_list);
        // getExtras() is null when the intent has no extras, so every caller must supply the "di",
        // "size", "p" and "n" keys.
        di = getIntent().getExtras().getString("di");
        size = getIntent().getExtras().getInt("size");
        icImage = getIntent().getExtras().getString("p");
        name = getIntent().getExtras().getString("n");
        initializeActionBar();
        initView();
        getTeamList(); //查询数据（成员搜索）-all
        // Copies whatever list_teamAll holds at this moment. The reply handler also seeds
        // list_team if it is still empty when results arrive.
        list_team.addAll(list_teamAll);
    }

    private void initializeActionBar() {
        TitleBar mTitle = (TitleBar) findViewById(R.id.team_list_tiltle);
        // Both listeners given to the title bar call finish(), so either title-bar button just
        // closes the search.
        mTitle.setRightStr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "成员搜索", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.team_listview);
        TextView tvSearch = (TextView) findViewById(R.id.team_list_tvSearch);
        etSeach = (EditText) findViewById(R.id.team_list_etSerch);
        ImageView imSearch = (ImageView) findViewById(R.id.team_list_imSerch);

        //显示搜索、
        tvSearch.setVisibility(View.GONE);
        imSearch.setVisibility(View.VISIBLE);
        etSeach.setVisibility(View.VISIBLE);

        //隐藏底部栏
        liner_bottom = (LinearLayout) findViewById(R.id.team_bottom);
        // The bottom bar is hidden because this screen only searches.
        liner_bottom.setVisibility(View.GONE);

        //搜索按钮点击事件
        imSearch.setOnClickListener(this);


        etSeach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit empties the current rows and refreshes the adapter before the new
                // query, so old results are not shown while the request runs. Each keystroke sends
                // its own request.
                list_teamAll.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getTeamList();
            }
        });
    }

    private void getTeamList() {
        String url = "";
        String k = "";
        String d = "";
        try {
            // Appending "" turns the Editable into a String, so an empty field sends an empty k.
            // For di, a null value would be sent as the text "null".
            k = URLEncoder.encode(etSeach.getText() + "", "utf-8");
            d = URLEncoder.encode(di + "", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = "http://server.example/exp/GetDeptMembers.do?v=1.0.0&di=" + d + "&k=" + k;
        Context context = getApplicationContext();
        HttpManager.getInstance().get(context, url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.i("Tag", "yq---->" + response.toString());
                // Clears again on arrival, so rows added before this reply are dropped and only
                // this reply's rows stay.
                list_teamAll.clear();
                try {
                    String c = response.getString("c");
                    // Only code "1000" is treated as success. Any other code shows an error toast,
                    // and a missing key or malformed JSON is only logged.
                    if (TextUtils.equals("1000", c)) {
                        JSONArray el = response.getJSONArray("el");
                        for (int i = 0; i < el.length(); i++) {
                            JSONObject jsonObject = el.getJSONObject(i);
                            TeamListBean teamListBean = new TeamListBean();
                            teamListBean.setEi(jsonObject.optString("ei"));
                            teamListBean.setName(jsonObject.optString("n"));
                            teamListBean.setGrade(jsonObject.optString("g"));
                            teamListBean.setIcon(jsonObject.optString("p"));
                            teamListBean.setPhoneNum(jsonObject.optString("mn"));
                            list_teamAll.add(teamListBean);
                        }
                        // Seeds the ordering list from the first non-empty reply.
                        if (list_team.isEmpty()) {
                            list_team.addAll(list_teamAll);
                        }
                        // A new adapter is built for every reply. It gets both lists and the
                        // callbacks that turn taps into delete or reorder requests.
                        adapter = new TeamSerchAdapter(getApplicationContext(), list_teamAll, di, size, icImage, name, list_team, new IButtonClisk() {
                            @Override
                            public void onClickRemove(int position) {
                                setDeleteTeam(position); //删除
                            }

                            @Override
                            public void onClickTop(int position) {
                                // The position refers to the searched rows, so the member is
                                // matched in list_team by its ei. For example, list_team [A,B,C]
                                // with "top" on C becomes [C,A,B], and that order is then sent to
                                // the server.
                                String ei = list_teamAll.get(position).getEi();
                                for (int i = 0; i < list_team.size(); i++) {
                                    if (ei.equals(list_team.get(i).getEi())) {
                                        list_team.remove(list_team.get(i));
                                    }
                                }
                                TeamListBean teamListBean = list_teamAll.get(position);
                                // Index 0 puts the member at the front of the ordering list.
                                list_team.add(0, teamListBean);
                                setTeamSort();
                            }

                            @Override
                            public void onClickBottom(int position) {
                                String ei = list_teamAll.get(position).getEi();
                                for (int i = 0; i < list_team.size(); i++) {
                                    if (ei.equals(list_team.get(i).getEi())) {
                                        list_team.remove(list_team.get(i));
                                    }
                                }
                                TeamListBean teamListBean = list_teamAll.get(position);
                                // Adding at list_team.size() appends the member, so [A,B,C] with
                                // "bottom" on A becomes [B,C,A].
                                list_team.add(list_team.size(), teamListBean);
                                setTeamSort();
                            }
                        });
                        adapter.notifyDataSetChanged();
                        // Attaching the new adapter replaces the one from the previous search.
                        listView.setAdapter(adapter);
                        Log.i("Tag", "yq----->" + list_teamAll.toString());
                    } else {
                        ToastUtils.makeText(getApplicationContext(), "数据出错啦~");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String desc) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the search icon is registered with this listener. Tapping it repeats the query for
        // the current text.
        switch (v.getId()) {
            case R.id.team_list_imSerch: {
                getTeamList();
                break;
            }
        }
    }

    /**
     * 设置排序
     */
    private void setTeamSort() {


        // Sends the whole of list_team, not just the moved member, so the server receives every
        // position.
        String router = "http://server.example/exp/SortExpForDept.do?v=1.0.0";//排序接口

        try {
            JSONObject p = new JSONObject();
            JSONArray ea = new JSONArray();
            for (int i = 0; i < list_team.size(); i++) {
                JSONObject eo = new JSONObject();
                // Each ei is parsed as an int. A non-numeric ei throws NumberFormatException,
                // which the JSONException catch below does not handle. eo is the list index, so
                // [C,A,B] becomes ea = [{ei:C,eo:0},{ei:A,eo:1},{ei:B,eo:2}].
                eo.put("ei", Integer.parseInt(list_team.get(i).getEi()));
                eo.put("eo", i);
                ea.put(eo);
            }
            p.put("ea", ea);
            // The department id goes beside the array as a string.
            p.put("di", di);

            Log.i("Tag", "yq----->listall:" + list_team.toString());

            Log.i("Tag", "yq----->param:" + p.toString());

            Context context = getApplicationContext();
            HttpManager.getInstance().post(context, router, p, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i("Tag", "yq---->" + response);
                    String c = response.optString("c");
                    // Uses optString, so a missing "c" becomes an empty string and simply does
                    // nothing.
                    if ("1000".equals(c)) {

                        Intent intent = new Intent(getApplicationContext(), TeamManagerListActivity.class);
                        // With CLEAR_TOP, if TeamManagerListActivity is already in the task, the
                        // activities above it (this search screen among them) are finished. The
                        // list screen then shows the new order.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        Bundle bundle = new Bundle();
                        // Only di, p and n are passed back; size is not.
                        bundle.putString("di", di);
                        bundle.putString("p", icImage);
                        bundle.putString("n", name);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }

                @Override
                public void onFailure(int code, String desc) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * @param position 成员位置
     * 设置删除成员
     */
    private void setDeleteTeam(final int position) {//设置删除


        String route = "http://server.example/exp/DelExpFromDept.do?v=1.0.0";//删除成员接口
        try {
            JSONObject p = new JSONObject();
            JSONArray ea = new JSONArray();
            // The body holds a one-element array with the member's ei as a string. The sort
            // request, by contrast, sends ei as an int. The position indexes list_teamAll, the
            // current search rows.
            ea.put(list_teamAll.get(position).getEi());
            p.put("ea", ea);
            p.put("di", di);

            Log.i("Tag", "yq------param--->" + p.toString());
            Context context = getApplicationContext();
            HttpManager.getInstance().post(context, route, p, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i("Tag", "yq----->json" + response.toString());
                    try {
                        String c = response.getString("c");
                        // A "1000" reply reopens the department list the same way as after
                        // sorting, so the deleted member no longer shows there.
                        if ("1000".equals(c)) {
                            Intent intent = new Intent(getApplicationContext(), TeamManagerListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            Bundle bundle = new Bundle();
                            bundle.putString("di", di);
                            bundle.putString("p", icImage);
                            bundle.putString("n", name);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String desc) {
                    // A failed delete is only logged, and the screen stays as it is.
                    Log.i("Tag", "yq----->desc" + desc);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
