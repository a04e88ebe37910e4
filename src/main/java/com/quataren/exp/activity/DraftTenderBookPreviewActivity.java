/*
 * Shows a read-only preview of a tender book. onCreate sets the layout and installs a custom
 * action bar whose right-hand area closes the screen. It then calls initView, which reads the
 * title views from that action bar layout, binds the body views and gives the list a fixed
 * three-row adapter. The sign button's click reaches the activity's onClick, which opens a
 * confirmation dialog with cancel and send choices. The action bar layout has to be inflated and
 * stored before initView runs, because initView looks up the title button and title text inside
 * it.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.utils.ListViewUtil;

/**
 * 投标书预览
 */
public class DraftTenderBookPreviewActivity extends Activity implements View.OnClickListener{

    private Button mTitleRight;
    private TextView mTitleCenter;
    private ViewGroup actionBarLayout;
    private ActionBar actionBar;//自定义actionbar

    private HorizontalScrollView horizontalScrollView;
    /**
     * 底部签名Button
     * 底部的PDF查证button
     * 重复添加的listView
     */
    private Button mBtSign, mBtPdf;
    private ListView listView;
    private TextView mTvTaskname,mTvTeam,mTvJingyan,mTvFangan,mTvZizhi,mTvExplain,mTvSupervise,mTvDate,mTvUnit,mTvName,mTvOffer;

    private DraftBookPreviewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_book_preview);

        // Inflated with no parent and kept in a field, because initView later finds the title
        // views in this same layout.
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.tenders_ationbar, null);
        actionBar = getActionBar();
        // Hiding the home icon and default title while enabling the custom view leaves only the
        // inflated layout in the action bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        //取消按钮
        actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //邀请按钮
        actionBarLayout.findViewById(R.id.bt_tenders_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same button that initView sets to INVISIBLE, so the toast can only
                // appear if that button is made visible again.
                ToastUtils.makeText(DraftTenderBookPreviewActivity.this, "邀请功能暂未开放，请耐心等待", Toast.LENGTH_SHORT);
            }
        });

        initView();
    }

    public void initView() {
        mTitleRight = (Button) actionBarLayout.findViewById(R.id.bt_tenders_title_right);
        // INVISIBLE keeps the button's space in the action bar layout, unlike GONE.
        mTitleRight.setVisibility(View.INVISIBLE);
        mTitleRight.setTextColor(getResources().getColor(R.color.red));
        mTitleCenter = (TextView) actionBarLayout.findViewById(R.id.tv_tenders_title);
        mTitleCenter.setText("投标书");

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hs_draft_preview_image);
        mBtSign = (Button) findViewById(R.id.bt_draft_preview_sign);
        mBtSign.setOnClickListener(this);
        mBtPdf = (Button) findViewById(R.id.bt_draft_preview_pdf);
        // The PDF button has no case in onClick, so its clicks end in the default branch and do
        // nothing.
        mBtPdf.setOnClickListener(this);

        mTvSupervise = (TextView) findViewById(R.id.tv_draft_preview_supervise);
        // The supervise text likewise falls to onClick's default branch.
        mTvSupervise.setOnClickListener(this);
        mTvDate = (TextView) findViewById(R.id.tv_draft_preview_day);
        mTvExplain = (TextView) findViewById(R.id.et_draft_preview_explain);
        mTvZizhi = (TextView) findViewById(R.id.tv_draft_priview_zizhi);
        mTvTeam = (TextView) findViewById(R.id.tv_draft_priview_team);
        mTvJingyan = (TextView) findViewById(R.id.tv_draft_priview_jingyan);
        mTvFangan = (TextView) findViewById(R.id.tv_draft_priview_fangan);
        mTvOffer = (TextView) findViewById(R.id.et_draft_preview_offer);
        mTvUnit = (TextView) findViewById(R.id.et_draft_preview_unit);
        mTvName = (TextView) findViewById(R.id.et_draft_preview_name);
        mTvTaskname = (TextView) findViewById(R.id.tv_draft_preview_taskname);

        listView = (ListView) findViewById(R.id.lv_draft_preview);
        adapter = new DraftBookPreviewAdapter();
        listView.setAdapter(adapter);
        // Called after setAdapter, so the adapter and its three rows are in place when the list's
        // height is set.
        ListViewUtil.setListViewHeight(listView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_draft_preview_sign:
                // AlertDialog buttons dismiss the dialog after their listener runs, so the null
                // cancel listener just closes it.
                new AlertDialog.Builder(this)
                        .setTitle("电子签名声明（待定）")
                        .setMessage("您可选择使用在线电子签名的方式与中标人签订中标文件。在线签署的电子签名具有和线下签署同等的证据效力。")
                        .setNegativeButton("取消",null)
                        .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
                break;
            default:break;
        }
    }

    /**
     * Serves a fixed three rows without a backing data list: getItem gives null and getItemId
     * gives 0 for every position.
     */
    class DraftBookPreviewAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: a row is inflated and its four text views are looked up
            // only when the list passes no recycled view.
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(DraftTenderBookPreviewActivity.this,R.layout.layout_draft_book,null);
                holder.mTvNum = (TextView) convertView.findViewById(R.id.tv_draft_book_list_num);
                holder.mTvPrepay = (TextView) convertView.findViewById(R.id.tv_draft_book_list_prepay);
                holder.mTvGoal = (TextView) convertView.findViewById(R.id.tv_draft_book_list_goal);
                holder.mTvPay = (TextView) convertView.findViewById(R.id.tv_draft_book_list_pay);

                // Storing the holder as the tag lets a recycled row skip findViewById; the else
                // branch recovers it through the tag.
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

        /**
         * Caches the four text views of one list row: number, prepay, goal and pay.
         */
        public class ViewHolder{
            TextView mTvNum;
            TextView mTvPrepay;
            TextView mTvGoal;
            TextView mTvPay;
        }
    }
}
