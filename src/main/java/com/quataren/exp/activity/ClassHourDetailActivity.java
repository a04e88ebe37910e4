/*
 * Shows the viewing-time detail rows for one dtUri passed in by ClassHourActivity, loading pages
 * of ten from QueryTrainTimeDetail. Each success appends the "tdl" rows to listDetialBeans, which
 * the adapter wraps, and then refreshes the list. Scrolling to the bottom advances page and
 * appends the next page.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ClassHourDetailAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.ClassHourListDetialBean;
import com.quataren.exp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassHourDetailActivity extends Activity {

    private ListView mListView;
    private ClassHourDetailAdapter adapter;
    /**
     * Read once in onCreate from the "dtUri" extra and sent unchanged in every detail request.
     */
    private String dtUri;
    /**
     * Zero-based page index and page size sent to the server; only the scroll listener advances
     * page.
     */
    private int page = 0, count = 10;
    private List<ClassHourListDetialBean> listDetialBeans=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_class_hour_detail);
        dtUri=getIntent().getStringExtra("dtUri");
        initTitle();
        initView();
       QueryTimeDetail();
        setOnScrollListnear();
        // The adapter wraps listDetialBeans itself, so rows appended by the callback show once
        // notifyDataSetChanged runs.
        adapter=new ClassHourDetailAdapter(ClassHourDetailActivity.this,listDetialBeans);
        mListView.setAdapter(adapter);
    }

    private void setOnScrollListnear() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page loads only when scrolling stops with the last row visible, e.g.
                // page 0 from onCreate, then 1, then 2.
                if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    page++;
                    QueryTimeDetail();

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initTitle() {
        TitleBar mTitle=((TitleBar) findViewById(R.id.classHour_detail_title));
        mTitle.setTitleStr("观看时间明细", new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mListView=((ListView) findViewById(R.id.classHour_detail_listView));
    }

    private void QueryTimeDetail(){
        // dtUri is appended exactly as received, with deptOwnUri, page and count after it.
        String url="http://service.example/exp/QueryTrainTimeDetail.do?v=1.0.0"+"&dtUri="+dtUri+"&deptOwnUri=e24931"+"&page="+page+"&count="+count;
        Log.e("Tag","观看时长明细Url--->"+url);
        HttpManager.getInstance().get(ClassHourDetailActivity.this, url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e("Tag","观看时长明细："+json.toString());
                String c=json.optString("c");
                // Only code "1000" appends rows; other codes and failures leave the list
                // unchanged.
                if ("1000".equals(c)){
                    String result=json.optString("tdl");
                    List<ClassHourListDetialBean> list=new ArrayList<>();
                    list= GsonUtils.toList(result, ClassHourListDetialBean.class);
                    listDetialBeans.addAll(list);
                    Log.e("Tag","listDetialBeans:"+listDetialBeans.toString());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {

            }
        });
    }
}
