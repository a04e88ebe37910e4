/*
 * Shows a scrollable list of documents for a group. In onCreate it requests the first page of 15
 * entries for group_id, which holds its field default of 0 here. Each successful response is
 * parsed and appended to the list the adapter displays.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.adapter.CheckDocAdapter;
import com.quataren.exp.data.DocData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDocumentActivity extends Activity implements XListView.IXListViewListener {

    private CheckDocAdapter docAdapter;
    private XListView xListView;
    private long group_id;
    /**
     * The adapter is built on this same list instance, so additions appear once
     * notifyDataSetChanged is called.
     */
    private ArrayList<DocData> docDataArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_document);
        initView();
        // Page 0 with count 15 loads the first batch; there is no further paging in this class.
        getDocList(group_id, 0, 15);
    }

    private void initView() {
        xListView = (XListView) findViewById(R.id.check_doc_xlist_view);
        docAdapter = new CheckDocAdapter(this, docDataArrayList);
        xListView.setAdapter(docAdapter);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                final DocData docData=docDataArrayList.get(position -1);
                int type=docData.getType();
                switch (type){
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取文档列表
     */
    private void getDocList(long group_id,int page,int count){
        // The query string carries a version, the group id (gi), the page (p) and the item count
        // (c).
        String url = "http://api.example/exp/DocList.do?v=1.0.0&gi=" + group_id+"&p="+page+"&c="+count;
        try {
            HttpManager.getInstance().get(this, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // getJSONArray throws JSONException when "s" is absent; the catch then
                        // leaves the list unchanged.
                        JSONArray jsonArray=json.getJSONArray("s");
                        for (int i=0;i<jsonArray.length();i++){
                            DocData docData=new DocData();
                            JSONObject jo= (JSONObject) jsonArray.get(i);
                            docData.setType(jo.optInt("t"));
                            docData.setId(jo.optString("i"));
                            docData.setName(jo.optString("n"));
                            docData.setCreated_time(jo.optLong("ct"));
                            // Entries are appended, not replaced, so a second successful call
                            // would add to the existing rows.
                            docDataArrayList.add(docData);
                        }
                        // This runs only after the loop finishes without an exception, so a parse
                        // error partway through adds rows that are not shown until the next
                        // notify.
                        docAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int code, String description) {
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }


}
