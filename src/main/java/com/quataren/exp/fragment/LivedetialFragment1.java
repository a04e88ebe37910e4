/*
 * Shows the detail entries of one live room, loaded from a server by the room's lid, and lets the
 * room's owner add, edit or delete them. onActivityCreated reads the room bean and a tag from the
 * arguments, registers a refresh receiver, hides both edit bars unless the current user's uri
 * equals the room's dou, then wires the buttons, adapter and list. initData loads the entries and
 * reports one selected entry to the host activity through CallBackValue, which the host must
 * implement. Adding or editing opens NewLiveActivity for a result, and the isRefresh flag returned
 * from it decides whether later refresh broadcasts reload the list. Deletion posts the checked
 * entries' ldid values, removes them locally and keeps or moves the highlighted entry.
 */
package com.quataren.exp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.activity.NewLiveActivity;
import com.quataren.exp.adapter.LiveDetialAdapter;
import com.quataren.exp.bean.LiveDetialBean;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.utils.GsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivedetialFragment1 extends Fragment {
    private XListView mList;
    private LiveDetialAdapter mAdapter;
    private LiveDetialBean detialBean;
    private VideoLiveBean liveBean;
    /**
     * Last list parsed from the server; each successful non-empty load replaces it and hands it to
     * the adapter.
     */
    private List<LiveDetialBean> myLiveBean;
    /**
     * Tag from the arguments: "1" selects the entry whose ldid matches the room bean's ldid, and
     * any other value selects the first entry.
     */
    private String fromTag;
    //添加回调接口
    private CallBackValue callBackValue;

    /* 定义一个回调方法传值的类的接口 */
    public interface CallBackValue {
        /**
         * Receives the entry to show as selected; it gets null once a deletion empties the list.
         */
        public void SendMessageValue(LiveDetialBean myLiveBean);
    }

    //实例化接口
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement CallBackValue, or this cast throws ClassCastException
        // when the fragment attaches.
        callBackValue = (CallBackValue) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_livedetial1, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity rather than this fragment's own root, so these
        // ids must be unique across the activity's whole view tree.
        mList = (XListView) getActivity().findViewById(R.id.live_detial_list);
        //注册广播，监听刷新命令。
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshFriend");
        // Registered here and unregistered in onDestroy, so the receiver lives for this fragment's
        // lifetime.
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            liveBean = (VideoLiveBean) bundle.getSerializable("liveBean");
            //添加标记
            fromTag = bundle.getString("Tag");
        }
        Log.e("Tag","fromTag"+fromTag);

          /*------------判断-------------------*/
        final LinearLayout mFixLayout = (LinearLayout) getActivity().findViewById(R.id.live_detial_layout);
        final LinearLayout mDelLayout = (LinearLayout) getActivity().findViewById(R.id.live_detial_layout1);

        // An empty branch keeps both bars as the layout defines them for the owner; everyone else
        // loses the edit and delete controls.
        if (TextUtils.equals(liveBean.dou, AppContext.getCurrentUser().getUri())) {

        } else {
            mFixLayout.setVisibility(View.GONE);
            mDelLayout.setVisibility(View.GONE);
        }

        initData();


            /*---------end--------------------------------*/


        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit works on the checked positions: more than one shows a toast, and with none
                // checked the loop adds no detialBean, so NewLiveActivity opens as it would for a
                // new entry.
                if (v.getId() == R.id.live_detial_fix1) {
                    //因为这里是编辑状态的对单条信息编辑，就直接操作当前数据中集合第一个即可。
                    if (!mAdapter.isEmpty()) {
                        // Keys are adapter positions of checked rows; since the size is at most
                        // one here, the loop puts at most one detialBean.
                        HashMap<Integer, Boolean> mboxState = mAdapter.getmBoxState();
                        if (mboxState.size() > 1) {
                            ToastUtils.makeText(getActivity(), "请选择最多一个项目");
                        } else {

                            Intent mIntent = new Intent(getActivity(), NewLiveActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle extras = new Bundle();
                            for (Integer integer : mboxState.keySet()) {
                                extras.putSerializable("detialBean", (Serializable) mAdapter.getItem(integer));
                            }
                            extras.putSerializable("liveBean", liveBean);
                            mIntent.putExtras(extras);
                            // Request code 0 is the case handled in onActivityResult, which reads
                            // the isRefresh flag from the result.
                            startActivityForResult(mIntent, 0);

                        }
                    } else {
                        ToastUtils.makeText(getActivity(), "没有要编辑的课程");
                    }
                } else if (v.getId() == R.id.live_detial_new) {

                    Intent mIntent = new Intent(getActivity(), NewLiveActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle extras = new Bundle();
                    extras.putSerializable("liveBean", liveBean);
                    mIntent.putExtras(extras);
                    startActivityForResult(mIntent, 0);

                } else if (v.getId() == R.id.live_detial_cancle) {
                    // Cancel leaves edit mode: the edit bar returns, the delete bar hides and all
                    // checks are cleared before redrawing.
                    mFixLayout.setVisibility(View.VISIBLE);
                    mDelLayout.setVisibility(View.GONE);
                    mAdapter.setEditor(false);
                    mAdapter.getmBoxState().clear();
                    mAdapter.notifyDataSetChanged();
                } else if (v.getId() == R.id.live_detial_del) {
                    // This guard means deleteData is only reached with at least one checked
                    // position.
                    if (mAdapter.getmBoxState().size() == 0) {
                        ToastUtils.makeText(getActivity(), "请选择要删除的课程");
                    } else {
                        showDeleteDialog();

                    }
                } else if (v.getId() == R.id.live_detial_fix) {
                    // Entering edit mode swaps the bars and lets the adapter draw its check state.
                    mFixLayout.setVisibility(View.GONE);
                    mDelLayout.setVisibility(View.VISIBLE);
                    mAdapter.setEditor(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        };

        getActivity().findViewById(R.id.live_detial_fix).setOnClickListener(onClickListener);
        getActivity().findViewById(R.id.live_detial_new).setOnClickListener(onClickListener);
        getActivity().findViewById(R.id.live_detial_cancle).setOnClickListener(onClickListener);
        getActivity().findViewById(R.id.live_detial_del).setOnClickListener(onClickListener);
        getActivity().findViewById(R.id.live_detial_fix1).setOnClickListener(onClickListener);


        //创建适配器
        mAdapter = new LiveDetialAdapter(getActivity());

        // The icon's tag must hold its row position as an Integer; the cast unboxes it. In edit
        // mode a tap only redraws and does not change the selection.
        mAdapter.setmIconClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mAdapter.isEditor) {
                    mAdapter.checked = (int) v.getTag();
                    Log.i("Tag", "lm---------ceshi-->我已经到了mAdapter的点击哦");
                    callBackValue.SendMessageValue((LiveDetialBean) mAdapter.getItem(mAdapter.checked));
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mList.setPullRefreshEnable(false);
        mList.setPullLoadEnable(false);
        mList.setDividerHeight(0);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mAdapter.isEditor) {
                    //将当前点击事件的position提交给适配器
                    mAdapter.checked = position - mList.getHeaderViewsCount();
                    Log.i("Tag", "lm---------ceshi-->我已经到了mList的点击哦");
                    callBackValue.SendMessageValue((LiveDetialBean) mAdapter.getItem(mAdapter.checked));
                }
                mAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * 弹出删除的提示框
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("确定删除？");
        dialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                });
        dialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Deletion runs only on confirm; cancel just closes the dialog.
                        deleteData();
                        d.dismiss();
                    }
                });
        dialog.show();
    }

    //定義廣播監聽接收者。
    private String isRefesh = "0";
    /**
     * isRefesh holds the last flag received; "1" makes initData return without loading, and it is
     * set here or from NewLiveActivity's result.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.refreshFriend")) {
                // The broadcast's flag is stored even when it is not "0", and only "0" triggers a
                // reload.
                isRefesh = intent.getStringExtra("isRefresh");
                if ("0".equals(isRefesh)) {
                    initData();
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }

    public void initData() {

        // A stored "1" suppresses every reload, whether from the broadcast or a direct call.
        if (isRefesh.equals("1")) {
            return;
        }
        //初始化直播间信息
        String url = "http://api.example/exp/GetLiveInfo.do?v=1.0.0" + "&" + "lid=" + liveBean.lid;
        // The request is keyed by the room's lid; onFailure is empty, so a failed request leaves
        // the list as it was.
        HttpManager.getInstance().getWithNoToast(getActivity(), url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String code = response.getString("c");
                    // Only code "1000" is handled; any other code leaves the list untouched.
                    if (TextUtils.equals("1000", code)) {
                        String string = response.getString("ll");
                        // The "ll" field holds the entries as JSON array text, parsed into beans.
                        myLiveBean = GsonUtils.toList(string.toString(), LiveDetialBean.class);
                        // An empty result keeps whatever data the adapter already had.
                        if (myLiveBean != null && myLiveBean.size() > 0) {
                            mAdapter.setData(myLiveBean);
                            mList.setAdapter(mAdapter);

                            //传递对应的直播间数据进入第二个Fragment。初始化接收者以后
                            //判断其中条件，1.传递第一个过来的bean ,2.传递选中的那个bean.
                            if (fromTag.equals("1")) {
                                // Every entry whose ldid matches the room bean's is reported; if
                                // several match, the last stays checked, and if none match,
                                // nothing is reported and checked is unchanged.
                                String ldid = liveBean.ldid;
                                for (int i = 0; i < myLiveBean.size(); i++) {
                                    if (myLiveBean.get(i).ldid.equals(ldid)) {
                                        //将当前的position赋值给适配器的checked。

                                        mAdapter.checked = i;
                                        callBackValue.SendMessageValue(myLiveBean.get(i));
                                    }
                                }
                            } else {
                                // Any other tag reports the first entry without changing checked.
                                callBackValue.SendMessageValue(myLiveBean.get(0));
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorType, String msg) {

            }

        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled results leave the flag as it was.
        if (resultCode == -1) {
            switch (requestCode) {
                case 0:
                    // The returned flag is only consulted the next time initData runs.
                    isRefesh = data.getExtras().getString("isRefresh");
                    break;
            }
        }
    }

    private void deleteData() {
        try {
//            ldids:[“abcd”,”efgh”]
            String url = "http://api.example/exp/DeleteLiveInfo.do?v=1.0.0";
            // Builds the array text from checked positions; e.g. checked ldids ab and cd give
            // "[ab,cd," and the replace below turns the trailing comma into "]".
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            HashMap<Integer, Boolean> mboxState = mAdapter.getmBoxState();
            for (Integer integer : mboxState.keySet()) {
                LiveDetialBean item = mAdapter.getItem(integer);
                sb.append(item.ldid).append(",");
            }
            // Replaces the last character, the trailing comma, with the closing bracket.
            sb.replace(sb.toString().length() - 1, sb.toString().length(), "]");


            JSONObject params = new JSONObject();
            // The text is parsed into a JSONArray and sent as the ldids parameter.
            params.put("ldids", new JSONArray(sb.toString()));

            HttpManager.getInstance().post(getActivity(), url, params, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    Log.e("tag", "tutu DEL_LIVE_INFO======" + response.toString());
                    if (TextUtils.equals("1000", response.optString("c"))) {
                        // The highlighted bean is captured before removal, because positions shift
                        // once entries are removed.
                        LiveDetialBean mLiveDetialBean =  (LiveDetialBean) mAdapter.getItem(mAdapter.checked);
                        HashMap<Integer, Boolean> mboxState = mAdapter.getmBoxState();
                        // Beans are collected first and then removed by object, since removing by
                        // position inside the loop would shift the positions still to be read.
                        List<LiveDetialBean> mBeans = new ArrayList<>();
                        for (Integer integer : mboxState.keySet()) {
                            LiveDetialBean item = (LiveDetialBean) mAdapter.getItem(integer);
                            mBeans.add(item);
                        }
                        for (LiveDetialBean liveBean : mBeans) {
                            mAdapter.remove(liveBean);
                        }

                        //刷新数据源和UI。
                        mAdapter.getmBoxState().clear();
                        mAdapter.notifyDataSetChanged();
                        //第一步先，取出当前点亮的那个bean
                        //第二步对比当前的集合中有没有这个点亮那个。
                        //没有就点亮集合中第一个，有就继续点亮它。
                        int checkPosition = mAdapter.getCheckPosition(mLiveDetialBean);
                        if (checkPosition == -1) {
                            mAdapter.checked = 0;
                            if (!mAdapter.isEmpty()) {
                                callBackValue.SendMessageValue((LiveDetialBean) mAdapter.getItem(mAdapter.checked));
                            }

                        } else {
                            mAdapter.checked = checkPosition;
                        }

                        mAdapter.notifyDataSetChanged();
                        // When nothing is left, the host receives null so it can clear what it
                        // shows.
                        if(mAdapter.isEmpty()){
                            callBackValue.SendMessageValue(null);
                        }

                    }
                }

                @Override
                public void onFailure(int errorType, String msg) {

                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
