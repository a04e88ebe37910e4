/*
 * Shows an expert's profile header and list of publications, and lets the expert who owns the
 * profile add or edit entries and sync the whole list back to the server. The list starts from the
 * expert-info request and is rebuilt whenever a chat message of a certain type arrives. The add
 * and edit editors return the entry through onActivityResult. From there uploadLawyerInf posts the
 * full list. The adapter is updated only after the post succeeds. The fields checkedIndex, posten
 * and postenChoosed carry state between the click handlers, the result handler and the upload
 * callback.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.PostenListAdapter;
import com.quataren.exp.data.Posten;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.MessageUtil;
import com.quataren.exp.widget.DeletePop;
import com.quataren.exp.widget.TipsDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  发表物，可编辑、添加
 */
public class PostenActivity extends Activity implements OnClickListener {
    /**
     * Activity reference used where a Context is needed inside anonymous listeners and callbacks.
     */
    private PostenActivity mActivity = this;
    private ListView postenListView;
    private PostenListAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initView, so getExpertData refills it in
     * place and then asks the adapter to refresh.
     */
    private ArrayList<Posten> postenList = new ArrayList<Posten>();// 文章列表
    private TextView tvName, tvCompany, tvGrade, tvNoPostenData;
    private SimpleDraweeView circleImageView;// 头像控件
    private TextView tvAddMore;// 添加更多文章按钮
    private TextView mNoDataTv;
    /**
     * The entry most recently returned by the editor; uploadLawyerInf writes it into the outgoing
     * list and its success callback pushes the same object into the adapter.
     */
    private Posten posten;
    /**
     * The entry opened for editing, kept so onActivityResult can skip the upload when the editor
     * returns an equal object.
     */
    private Posten postenChoosed;
    /**
     * Set on item click and read later by uploadLawyerInf and its callback to know which slot to
     * replace.
     */
    private int checkedIndex;// 当前选中的项的索引

    /**
     * Request codes double as mode flags for uploadLawyerInf: edit replaces a slot, add appends,
     * and delete sends the list unchanged.
     */
    public static final int EDITE_POSTEN_REQUEST_CODE = 1000;
    public static final int ADD_NEW_POSTEN_REQUEST_CODE = 1001;
    public static final int DELE_POSTEN_REQUEST_CODE = 1002;// 删除一项发表物信息

    private String mHeadPath;// 头像的Path
    private boolean mIsCertified = false;
    private NewMessageBroadcastReceiver receiver;

    private int eid;// 专家id号
    /**
     * True only when the logged-in user's uid equals eid; it gates the add button, item editing
     * and the long-press popup.
     */
    private boolean editable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initActionBar and getExpertData, because it sets editable and
        // eid, which they read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posten);
        initView();
        initActionBar();
        getExpertData();
        registerRefreshNewInfoReceiver();
    }

    private void initView() {
        AppUser user = AppContext.getCurrentUser();
        // With no "ei" extra the current user's uid is used; with no user either, eid keeps its
        // field default of 0.
        eid = getIntent().getIntExtra("ei", user != null ? user.getUid() : eid);
        if (user != null) {
            editable = (user.getUid() == eid);
        }
        mHeadPath = getIntent().getStringExtra("head_path");
        mIsCertified = getIntent().getBooleanExtra("is_certified", false);
        
        postenListView = (ListView) findViewById(R.id.posten_list_view);
        adapter = new PostenListAdapter(this, postenList);
        postenListView.setAdapter(adapter);

        tvName = (TextView) findViewById(R.id.intro_name_tv);
        tvCompany = (TextView) findViewById(R.id.intro_company_tv);
        tvGrade = (TextView) findViewById(R.id.intro_grade_tv);
        tvNoPostenData = (TextView) findViewById(R.id.posten_no_data_tv);
        circleImageView = (SimpleDraweeView) findViewById(R.id.intro_civ_imageview);
        tvAddMore = (TextView) findViewById(R.id.lawyer_posten_add_more_tv);

        // Same view id as tvNoPostenData, so both fields refer to one empty-state label.
        mNoDataTv = (TextView) findViewById(R.id.posten_no_data_tv);
        if (editable) {
            mNoDataTv.setText("您还未上传发表物信息");
        } else {
            mNoDataTv.setText("该专家还未上传发表物信息");
        }
        tvAddMore.setOnClickListener(this);
        // 列表项单次点击: 编辑信息
        postenListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if(editable) {
	                // The position is recorded before launching the editor so the result can be
	                // written back into the same slot.
	                checkedIndex = position;
	                Intent intent = new Intent(getApplicationContext(), PostenEditeActivity.class);
	                Bundle bundle = new Bundle();
	                postenChoosed = (Posten) adapter.getItem(position);
	                bundle.putSerializable("posten", (Posten) adapter.getItem(position));
	                intent.putExtras(bundle);
	                startActivityForResult(intent, EDITE_POSTEN_REQUEST_CODE);
            	}
            }
        });
        // 长按弹出删除popWindow（暂时未开启可删除发表物的POP）
        postenListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	if(editable) {
            		// Stores the position for the popup callbacks, which cannot receive it
            		// directly.
            		deleteWhichItem = position;
            		menuWindow = new DeletePop(PostenActivity.this, itemsOnClick);
            		// The popup is shown with its delete button hidden, so the delete path in
            		// itemsOnClick is not reachable from this view.
            		menuWindow.tv_delete.setVisibility(View.GONE);// 隐藏删除按钮
            		menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            		return true;
            	}
                return false;
            }
        });
        circleImageView.setImageURI(GstoneUtil.getHeadUri(mHeadPath));
        if (mIsCertified) {
            findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
        }
    }

    private int deleteWhichItem;
    private DeletePop menuWindow;
    private TipsDialog tip_dialog;

    private OnClickListener itemsOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed for every button; deletion happens only when a network is
            // available, otherwise nothing changes.
            menuWindow.dismiss();
            switch (v.getId()) {
            case R.id.btn_delete:
                if (AndroidUtil.isNetworkAvailable(mActivity)) {
                    deleteItem(deleteWhichItem);
                }
                break;
            default:
                break;
            }
        }
    };

    OnClickListener itemsOnClick1 = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Cancel only closes the dialog; OK deletes the remembered row before closing.
            case R.id.btn_tip_cancle:
                tip_dialog.dismiss();
                break;
            case R.id.btn_tip_ok:
                deleteItem(deleteWhichItem);
                tip_dialog.dismiss();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Removes the row from the adapter first, then uploads the adapter's remaining list as-is. The
     * delete mode leaves the list unmodified in uploadLawyerInf. The empty label is toggled
     * immediately, without waiting for the server.
     */
    private void deleteItem(int deleteWhichItem) {
        adapter.deleteItem(deleteWhichItem);
        uploadLawyerInf(adapter.getCurrentList(), DELE_POSTEN_REQUEST_CODE);
        if (adapter.getCurrentList().size() > 0) {
            tvNoPostenData.setVisibility(View.GONE);
            postenListView.setVisibility(View.VISIBLE);
        } else {
            tvNoPostenData.setVisibility(View.VISIBLE);
            postenListView.setVisibility(View.GONE);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // 去除actionbar自带的homebutton
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // 获取custom view的view对象
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(R.layout.actionbar_my_custom, null);
            // 通过LayoutParams嵌入到actionbar中
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(mCustomView, layout);

            View backlayout = mCustomView.findViewById(R.id.actionbar_custom_back);
            backlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView title = (TextView) mCustomView.findViewById(R.id.actionbar_custom_tv);
            title.setText("发表物");

            // The add button is looked up through the activity's view hierarchy rather than
            // mCustomView, and shown only to the owner.
            TextView add = (TextView) findViewById(R.id.actionbar_custom_right_tv);
            if (editable) {
            	add.setVisibility(View.VISIBLE);
            } else {
            	add.setVisibility(View.GONE);
            }
            add.setText("添加");
            add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PostenActivity.this, PostenEditeActivity.class);
					Bundle bundle = new Bundle();
					// An all-empty entry is passed to the editor; onActivityResult compares the
					// result against an equally empty entry to detect that nothing was entered.
					Posten posten = new Posten("", "", "", "");
					bundle.putSerializable("posten", posten);
					intent.putExtras(bundle);
					startActivityForResult(intent, ADD_NEW_POSTEN_REQUEST_CODE);
				}
			});
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter's list is copied so that uploadLawyerInf can replace or append an entry
        // without touching the displayed data before the server accepts it.
        super.onActivityResult(requestCode, resultCode, data);
        /* 编辑、添加后: 将新的列表上传至服务器  */
        ArrayList<Posten> list = new ArrayList<Posten>();
        list.addAll(adapter.getCurrentList());
        if (requestCode == EDITE_POSTEN_REQUEST_CODE) {
            posten = (Posten) data.getSerializableExtra("re_posten");
            // Relies on Posten.equals: an unchanged entry causes no request and no toast.
            if (!posten.equals(postenChoosed)) {
            	Log.v("re_psoten", posten.toString());
                uploadLawyerInf(list, EDITE_POSTEN_REQUEST_CODE);
            }
        } else if (requestCode == ADD_NEW_POSTEN_REQUEST_CODE) {
            posten = (Posten) data.getSerializableExtra("re_posten");
            // A returned entry equal to a blank Posten means the user added nothing, so no upload
            // is made.
            if (!posten.equals(new Posten("", "", "", ""))) {
            	Log.v("re_psoten_new", posten.toString());
                // The list becomes visible right away even though the new row only reaches the
                // adapter after the upload succeeds.
                tvNoPostenData.setVisibility(View.GONE);
                uploadLawyerInf(list, ADD_NEW_POSTEN_REQUEST_CODE);
                postenListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 1. 进入页面手动加载 
     * 2. 收到新消息通知后刷新
     */
    private void getExpertData() {
        // Without a network only a toast is shown and the current list stays as it is.
        if (!AndroidUtil.isNetworkAvailable(mActivity)) {
            ToastUtils.makeText(mActivity, getResources().getString(R.string.network_unavailable));
        } else {
            // The expert id is appended as the "ei" query parameter, so eid must be set by
            // initView before this runs.
            String urlStr = "http://app-server.example/exp/ExpertInfo.do?v=1.0.0&ei=" + eid;
            
            try {
                HttpManager.getInstance().get(this, urlStr, new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            tvName.setText(response.optString("n", ""));
                            tvGrade.setText(response.optString("g", ""));
                            tvCompany.setText(response.optString("cn", ""));
                            // When "pp" is missing the empty label is shown but postenList is not
                            // cleared, so earlier entries remain in the adapter.
                            if (response.has("pp")) {
                                postenList.clear();

                                JSONArray jsonArray_paper = response.getJSONArray("pp");
                                if (jsonArray_paper.length() > 0) {
                                    tvNoPostenData.setVisibility(View.GONE);
                                    postenListView.setVisibility(View.VISIBLE);

                                    // Each array element maps to one Posten; missing keys become
                                    // empty strings through optString, so a partial object still
                                    // yields a row.
                                    for (int i = 0; i < jsonArray_paper.length(); i++) {
                                        JSONObject object = (JSONObject) jsonArray_paper.get(i);
                                        Posten paper = new Posten();
                                        paper.setTitle(object.optString("pt", ""));// 发表物标题
                                        paper.setJournal(object.optString("j", ""));// 杂志（期刊、学术会议）、作者
                                        paper.setContent(object.optString("pd", ""));// 发表物内容描述
                                        paper.setTimewstamp(object.optString("t", ""));// 发布时间
                                        paper.setUrl(object.optString("l", ""));// 链接地址
                                        postenList.add(paper);
                                    }
                                    Log.v("posten_response", postenList.toString());
                                } else {
                                    tvNoPostenData.setVisibility(View.VISIBLE);
                                    postenListView.setVisibility(View.GONE);
                                }
                            } else {
                                tvNoPostenData.setVisibility(View.VISIBLE);
                                postenListView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a JSONException, so rows parsed before the error are
                        // still displayed.
                        adapter.refresh();
                    }

                    @Override
                    public void onFailure(int code, String description) {
                    }
                }, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击保存或者是添加数据后调用此接口传送数据至服务器：传递posten的arraylist，
     * 根据requestCode删除、插入或者列表完全刷新
     * @param postenList 需上传的列表对象
     * @param requestCode
     */
    private void uploadLawyerInf(ArrayList<Posten> postenList, final int requestCode) {
        // Without a network nothing is sent and no toast appears; for deletes the row has already
        // gone from the adapter.
        if (AndroidUtil.isNetworkAvailable(mActivity)) {
            try {
                String urlStr = "http://app-server.example/exp/ModifyInfo.do?v=1.0.0";

                JSONObject params = new JSONObject();
                JSONArray postenJsonArray = new JSONArray();
                // 构造Json类型的请求对象，包括文章内容、期刊、链接和时间戳
                if (requestCode == EDITE_POSTEN_REQUEST_CODE) {
                    postenList.set(checkedIndex, posten);
                } else if (requestCode == ADD_NEW_POSTEN_REQUEST_CODE) {
                    postenList.add(posten);
                }
                for (int i = 0; i < postenList.size(); i++) {
                    JSONObject jo = new JSONObject();

                    Posten tetemp = postenList.get(i);
                    try {
                        jo.put("pt", tetemp.getTitle());
                        jo.put("pd", tetemp.getContent());
                        jo.put("t", tetemp.getTimewstamp());
                        jo.put("j", tetemp.getJournal());
                        jo.put("l", tetemp.getUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    postenJsonArray.put(jo);
                }
                // The server receives the complete list under "pp" each time, not just the changed
                // entry.
                params.put("pp", postenJsonArray);
                HttpManager.getInstance().post(this, urlStr, params, new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Deletes already happened in the adapter, so success only redraws. Edit
                        // and add apply posten to the adapter here, so the visible list changes
                        // only when the server accepts the upload.
                        if (requestCode == DELE_POSTEN_REQUEST_CODE) {
                            ToastUtils.makeText(getApplicationContext(), "删除成功!", Toast.LENGTH_LONG);
                            adapter.notifyDataSetChanged();
                        } else if (requestCode == EDITE_POSTEN_REQUEST_CODE) {
                            adapter.resetData(checkedIndex, posten);
                            ToastUtils.makeText(getApplicationContext(), "保存成功!", Toast.LENGTH_LONG);
                        } else if (requestCode == ADD_NEW_POSTEN_REQUEST_CODE) {
                            adapter.addNewPosten(posten);
                            ToastUtils.makeText(getApplicationContext(), "添加成功!", Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.makeText(getApplicationContext(), "上传成功!", Toast.LENGTH_LONG);
                            adapter.notifyDataSetChanged();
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
    }

    private void registerRefreshNewInfoReceiver() {
        try {
            // Registers only when the chat library reports a login; otherwise receiver stays null
            // and no refresh on new messages happens.
            if (GStoneChatLib.getIsLogined()) {
                receiver = new NewMessageBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
                // Priority 11 places this receiver ahead of lower-priority receivers of the
                // ordered new-message broadcast, which onReceive then aborts.
                intentFilter.setPriority(11);
                registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterRefreshNewInfoReceiver() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                // Clearing the reference makes a second call a no-op; exceptions from
                // unregistering are ignored.
                receiver = null;
            }
        } catch (Exception e) {
        }
    }

    private void refreshInfo(EMMessage msg) {

        // Only messages whose "nt" attribute is 11 trigger a reload; a message without the
        // attribute reads as 0 and is ignored.
        if (msg.getIntAttribute("nt", 0) == 11) {
            getExpertData();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate so the receiver does not
        // outlive the activity.
        unregisterRefreshNewInfoReceiver();
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast is aborted before the message is looked up, so lower-priority
            // receivers never see it even when the lookup returns null.
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            EMMessage msg = EMChatManager.getInstance().getMessage(msgid);
            if (msg != null) {
                // Every new message is handed to MessageUtil first, and the list is then reloaded
                // if the message type matches.
                MessageUtil.handlerNewMessage(mActivity, msg);

                refreshInfo(msg);
            }
        }

    }
}
