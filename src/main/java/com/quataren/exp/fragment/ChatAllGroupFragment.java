/*
 * Shows the user's group chats in a pull-to-refresh list backed by the static CHAT_GROUP_LIST on
 * ChatHomeActivity. Group JSON from the group-list request is parsed by loadChatGroup into
 * ChatGroupInfo objects, sorted newest-first by sortChatGroup, and shown through ChatGroupAdapter.
 * Background sorting started by sort() hands off to mHandler, which rebuilds the adapter from the
 * shared list, and both sides lock CHAT_GROUP_LIST while they work. Empty or failed loads swap the
 * list for an empty-state layout. A local "group_destory" broadcast triggers a reload, and a long
 * press offers to remove a group through a server call followed by a reload.
 */
package com.quataren.exp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.TextUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.activity.ChatHomeActivity;
import com.quataren.exp.adapter.ChatGroupAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.gstonechat.IChatHistoryActivity;
import com.quataren.gstonechat.broadcast.IBroadcastRecvHandler;
import com.quataren.gstonechat.data.ChatGroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊列表 fragment
 */
public class ChatAllGroupFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

    private XListView mListView;
    private ChatGroupAdapter mAdapter;
    private LocalDataManager mLocalDataManager;
    private String listText;
    private RelativeLayout mLoadEmptyRl;
    private ImageView mLoadEmptyIv;
    private TextView mLoadEmptyTv;
    /**
     * True only for the first loadAllGroups request; it is passed to HttpManager.get and then
     * cleared.
     */
    private boolean is_show_loading = true;
    private View thisView;
    private boolean hidden;
    /**
     * Replaced with a new list on every loadChatGroup call, so it holds only the groups from the
     * latest parse.
     */
    ArrayList<ChatGroupInfo> list;
    private View vSearch;
    
    private boolean mIsReloadClickable = true;   //是否可以重新加载数据
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.fragment_conversation_group2, container, false);
        return thisView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title bar's right button finishes the host activity instead of opening anything
        // inside this fragment.
        TitleBar mTitle = (TitleBar) getView().findViewById(R.id.chanthome_titles);
        mTitle.setRightStr(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        }, "消息", "", null);
        mLocalDataManager = LocalDataManager.getInstance(getActivity());

        mLoadEmptyRl = (RelativeLayout) getView().findViewById(R.id.fragment_chat_group_load_empty_layout);
        mLoadEmptyIv = (ImageView) mLoadEmptyRl.findViewById(R.id.load_empty_iv);
        mLoadEmptyTv = (TextView) mLoadEmptyRl.findViewById(R.id.load_empty_tv);
        mListView = (XListView) getView().findViewById(R.id.list);
        // 设置可下拉刷新
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false); // 禁止上拉加载
        mListView.setDividerHeight(0);
        // Inflated with the list as parent but not attached, so the row gets the list's layout
        // params before addHeaderView adds it as a header row. Its click passes the shared group
        // list under the "list" extra to the host through onCommand with code 30.
        vSearch = LayoutInflater.from(getActivity()).inflate(R.layout.item_search, mListView, false);
        vSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IChatHistoryActivity activity = (IChatHistoryActivity) getActivity();
				Intent data = new Intent();
				data.putExtra("list", ChatHomeActivity.CHAT_GROUP_LIST);
				activity.onCommand(30, data);
			}
		});
        mListView.addHeaderView(vSearch);
        setListener();
        mListView.setLastRefreshTime(System.currentTimeMillis());

        mAdapter = new ChatGroupAdapter(getActivity());

        mListView.setAdapter(mAdapter);

        registerForContextMenu(mListView);
        // A non-empty cached list is shown at once without a request; onResume runs after this and
        // reloads from the network either way.
        if (ChatHomeActivity.CHAT_GROUP_LIST.size() == 0) {
        	refresh();
        } else {
            mAdapter.appendData(ChatHomeActivity.CHAT_GROUP_LIST);
        }
    }
    
    /**
     * 显示加载失败页面
     */
    public void setloadErrorView (){
        // Only takes effect while the adapter has no rows, so rows already on screen stay visible
        // after a failed reload; this state leaves the empty layout tappable for a retry.
        if (mAdapter.getCount() == 0) {
            mIsReloadClickable = true;
            mListView.setVisibility(View.GONE);
            mLoadEmptyRl.setVisibility(View.VISIBLE);
            mLoadEmptyIv.setImageResource(R.drawable.net_load_error);
            mLoadEmptyTv.setText(getResources().getString(R.string.network_request_error));
        }
    }
    
    /**
     * 加载空数据  
     */
    public void setLoadNoDataView () {
        if (mAdapter.getCount() == 0) {
            // Unlike the error view, this state turns off tap-to-reload in onClick.
            mIsReloadClickable = false;
            mListView.setVisibility(View.GONE);
            mLoadEmptyRl.setVisibility(View.VISIBLE);
            mLoadEmptyIv.setImageResource(R.drawable.net_no_data);
            mLoadEmptyTv.setText(getResources().getString(R.string.chat_group_no_data));
        }
    }
    
    /**
     * 加载正常显示页面
     */
    public void setLoadSusccessView (){
        mListView.setVisibility(View.VISIBLE);
        mLoadEmptyRl.setVisibility(View.GONE);
    }
     
    
    /**
     * Asks a ChatHomeActivity host to load groups and also sends this fragment's own request,
     * whose success handler rebuilds the shared list.
     */
    public void refresh () {
        if (getActivity() instanceof ChatHomeActivity) {
        	ChatHomeActivity currentActivity = (ChatHomeActivity) getActivity();
            currentActivity.loadAllGroups();
    	}
    	loadAllGroups();
    	
    }

    /**
     * 设置刷新时间  
     */
    public void setRefreshTime(){
        // Only updates the pull header's time label; it does not stop the refresh animation.
        mListView.setLastRefreshTime(System.currentTimeMillis());
    }
    /**
     * 获取应用所有签收群信息 并保存到内存中
     */
    private void loadAllGroups() {
    	try {
			// The whole request setup sits in a try so a failure while building the URL or sending
			// the request still stops the pull-to-refresh indicator.
			String url =Config.getGroupListUrl();
			HttpManager.getInstance().get(getActivity(), url, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
				    JSONArray groupList;
                    try {
                        // A present "s" array is parsed and displayed before the size checks
                        // below.
                        if (! json.isNull("s")) {
                            JSONArray arr;
                            arr = json.getJSONArray("s");
                            displayAllGroups(arr);
                            
                            
                        }
                        //如果数据大于10 ，则支持上拉加载更多操作
                        groupList = json.getJSONArray("s");
                        // With "s" at length 0 the empty-state layout is shown; with 11 or more
                        // groups pull-to-load is turned on; 1 to 10 groups change nothing here. A
                        // missing "s" makes getJSONArray throw, which skips both checks.
                        if (groupList.length() == 0 ) {
                            mListView.setVisibility(View.GONE);
                            mLoadEmptyRl.setVisibility(View.VISIBLE);
                            mLoadEmptyIv.setImageResource(R.drawable.net_no_data);
                            mLoadEmptyTv.setText(getResources().getString(R.string.chat_group_no_data));
                        } else if ( groupList.length() > 10 ) {
                            mListView.setPullLoadEnable(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
					// Sits outside the inner try, so the refresh time is updated and the indicator
					// stopped even when parsing threw.
					mListView.setLastRefreshTime(System.currentTimeMillis());
					mListView.stopRefresh();
					
				}
				
				@Override
				public void onFailure(int code, String description) {
				    mListView.stopRefresh();
				}
			}, is_show_loading);
			// Cleared right after the first request is issued, so later requests pass false.
			is_show_loading = false;
		} catch (Exception e) {
			mListView.stopRefresh();
			e.printStackTrace();
		}
    }
    
    public void stopRefresh () {
    	if (mListView != null) {
        	mListView.stopRefresh();
		}
    }

   /**
    * 将群聊列表转换为一个对象列表
    * @param arr
    * @return
    */
    public ArrayList<ChatGroupInfo> loadChatGroup(JSONArray arr) {
        // Holding the shared list's lock for the whole rebuild keeps mHandler and the sort thread
        // from reading it while it is cleared or half filled.
        synchronized (ChatHomeActivity.CHAT_GROUP_LIST) {
        ChatHomeActivity.CHAT_GROUP_LIST.clear();
        list = new ArrayList<ChatGroupInfo>();
        if (arr != null) {
            try {
                // 有群聊信息数据
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    // 初始化群聊对象信息
                    ChatGroupInfo chatGroup = new ChatGroupInfo();
                    // gi is read with a getter that throws when the key is absent, so one group
                    // missing it ends the loop and drops every group after it. A missing mb or
                    // lastMsg falls back to an empty value, like the opt defaults of other fields.
                    chatGroup.setGroupId(obj.getString("gi"));
                    chatGroup.setOwnerId(obj.optString("oi"));
                    chatGroup.setExpertId(obj.optInt("ei"));
                    chatGroup.setGroupName(obj.optString("gn"));
                    chatGroup.setOwnerName(obj.optString("on"));
                    chatGroup.setExpertName(obj.optString("en"));
                    chatGroup.setGroupType(obj.optInt("gt"));
                    chatGroup.setSt(obj.optString("st"));
                    JSONArray memberArr = obj.optJSONArray("mb") != null ? obj.optJSONArray("mb") : new JSONArray();
                    
                    chatGroup.setMemberJson(memberArr.toString());
                    chatGroup.convertMembersJsonToMemberList();
                    
                    // 初始化群聊最后一条消息对象
                    ChatGroupInfo.GroupLastMessage lastMsg = (new ChatGroupInfo()).new GroupLastMessage();
                    JSONObject lastMsgObj = obj.optJSONObject("lastMsg");
                    if (lastMsgObj != null) {
                        lastMsg.setMsgName(lastMsgObj.optString("n"));
                        lastMsg.setMsgTime(lastMsgObj.optLong("ts"));
                        lastMsg.setMsgFrom(lastMsgObj.optString("f"));
                        lastMsg.setMsgContent(lastMsgObj.optString("msg"));
                    }
                    // 群聊最后一条消息
                    chatGroup.setLastMsg(lastMsg);
                    list.add(chatGroup);
                    // The ID set is added to but never cleared here, so IDs from earlier loads
                    // remain after CHAT_GROUP_LIST is cleared.
                    ChatHomeActivity.CHAT_GROUP_IDS_SET.add(chatGroup.getGroupId());
                    ChatHomeActivity.CHAT_GROUP_LIST.add(chatGroup);
                }
                Log.i("Tag", "list--------->" + list.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sorting runs inside the same lock and also runs when arr is null, on the then empty
        // list.
        sortChatGroup(ChatHomeActivity.CHAT_GROUP_LIST);
        }
        // Returns only this call's groups; a null arr gives an empty list.
        return list;
    }
    
    /**
     * Orders groups newest-first by the later of the locally stored last message and the server's
     * last message. It locks the list itself, which nests safely inside loadChatGroup's lock
     * because Java monitors are reentrant.
     */
    private void sortChatGroup(ArrayList<ChatGroupInfo> groupList){
        try {
            synchronized (groupList) {
            Collections.sort(groupList, new Comparator<ChatGroupInfo>() {
                @Override
                public int compare(ChatGroupInfo lhs, ChatGroupInfo rhs) {
                    int ret = 0;
                    try {
                        long  msgTime1 = 0;
                        long  msgTime2 = 0;
                        String groupId1 = lhs.getGroupId();
                        String groupId2 = rhs.getGroupId();
                        // Each compare runs one local query per side, and Collections.sort calls
                        // compare many times while sorting a list.
                        EMMessage lastMsg1= LocalDataManager.getInstance(getActivity())
                                .queryLastChatMessageByGroupId(groupId1);
                        ChatGroupInfo.GroupLastMessage mlastMsg1 = lhs.getLastMsg();
                        // Picks the time to sort by: with both a local message and server content,
                        // the later wins (local 500 against server 300 gives 500). Empty server
                        // content means the local time is used, and no local message means the
                        // server time is used.
                        if (lastMsg1 != null) {
                            if (mlastMsg1 != null&&!TextUtils.isEmpty(mlastMsg1.getMsgContent())) {
                                if (lastMsg1.getMsgTime() >= mlastMsg1.getMsgTime()) {
                                    msgTime1 = lastMsg1.getMsgTime();
                                }else {
                                    msgTime1 = mlastMsg1.getMsgTime();
                                }
                            }else {
                                msgTime1 = lastMsg1.getMsgTime();
                            }
                        }else {
                            msgTime1 = mlastMsg1.getMsgTime();
                        }
                        
                        EMMessage lastMsg2 = LocalDataManager.getInstance(getActivity())
                                .queryLastChatMessageByGroupId(groupId2);
                        ChatGroupInfo.GroupLastMessage mlastMsg2 = rhs.getLastMsg();
                        if (lastMsg2 != null) {
                            if (mlastMsg2 != null&&!TextUtils.isEmpty(mlastMsg2.getMsgContent())) {
                                if (lastMsg2.getMsgTime() >= mlastMsg2.getMsgTime()) {
                                    msgTime2 = lastMsg2.getMsgTime();
                                }else {
                                    msgTime2 = mlastMsg2.getMsgTime();
                                }
                            }else {
                                msgTime2 = lastMsg2.getMsgTime();
                            }
                        }else {
                            msgTime2 = mlastMsg2.getMsgTime();
                        }
                        
                        // Reverses natural order so newer items go first: times 300 and 500 return
                        // 1, placing the 500 group ahead.
                        if (msgTime1 == msgTime2) {
                            ret = 0;
                        } else if (msgTime1 < msgTime2) {
                            ret = 1;
                        } else {
                            ret = -1;
                        }
                    } catch (Exception e) {
                        // Any exception, such as a null server last message when no local one
                        // exists, leaves ret at 0 and the pair compares equal.
                        e.printStackTrace();
                    }
                    return ret;
                }
            });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 将该应用签收所有群聊信息 并保存到内存中
     */
    private void displayAllGroups(JSONArray arr) {
        try {
            // Keeps the raw array text; loadChatGroup then refills the shared list before the
            // adapter is notified.
            listText = arr.toString();
            loadChatGroup(arr);
            mAdapter.notifyDataSetChanged();
            // Setting the adapter again makes the list rebind all its rows and header views.
            mListView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	this.hidden = hidden;
    	// Re-sorts when the fragment becomes visible again, since new messages may have changed
    	// which group is most recent.
    	if (!hidden) {
    		sort();
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Every resume reloads from the network and also re-sorts the cached list in the
    	// background. The two take turns by locking CHAT_GROUP_LIST.
    	refresh();
        sort();
    }
    public void sort(){
        // Sorting runs off the main thread because each comparison queries the local database; the
        // adapter is updated afterwards through mHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Before onActivityCreated creates the adapter, nothing is sorted and no
                    // message is sent.
                    if (mAdapter != null) {
                        sortChatGroup(ChatHomeActivity.CHAT_GROUP_LIST);
                        LogUtil.e("ChatAllGroupFragment", "sort1");
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * Rebuilds the adapter from the shared list in its current order, without sorting again.
     */
    public void refreshChatGroupList(){
        mHandler.sendEmptyMessage(0);
    }
    
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * fragment; background work posts here to touch the adapter.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (mAdapter != null) {
                LogUtil.e("ChatAllGroupFragment", "sort2");
                synchronized (ChatHomeActivity.CHAT_GROUP_LIST) {
                // Clearing and appending under the list's lock makes the adapter copy the shared
                // list's order as a single step.
                mAdapter.clear();
                if (ChatHomeActivity.CHAT_GROUP_LIST.size() > 0) {
                    mAdapter.appendData(ChatHomeActivity.CHAT_GROUP_LIST);
                }
                }
            }
        };
    };
    
    IBroadcastRecvHandler groupDestoryHandler;
    /**
     * Reacts to the local broadcast by running the full refresh(), which reloads from both the
     * host and this fragment.
     */
    IBroadcastRecvHandler.RecvCallBack callBack = new IBroadcastRecvHandler.RecvCallBack() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("tag", "sbsbsbbssbbsbb");

            String action = intent.getAction();
            if (!TextUtil.isEmpty(action)) {
                // Only "group_destory" is handled, matching the single action added to the filter
                // in onAttach.
                if (action.equals("group_destory")) {
                    refresh();
                }
            }
        }
    };
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    // A new receiver is created on each attach, and this is the instance that onDetach
	    // unregisters.
	    groupDestoryHandler = new IBroadcastRecvHandler(callBack);
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("group_destory");
	    // The receiver is registered on every attach and unregistered in onDetach.
	    LocalBroadcastManager.getInstance(activity).registerReceiver(groupDestoryHandler, filter);
	}

	@Override
	public void onDetach() {
		// Unregistering before super.onDetach still has the activity, so the receiver is removed
		// from the same LocalBroadcastManager it was added to.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(groupDestoryHandler);
		super.onDetach();
	}
	
	/**
	 * Re-sorts the shared list on the calling thread and notifies the adapter; it does nothing
	 * before the adapter exists.
	 */
	public void refresh (JSONArray groupList){
	    if (mAdapter != null) {
	        
	        sortChatGroup(ChatHomeActivity.CHAT_GROUP_LIST);
	        mAdapter.notifyDataSetChanged();
        }
	}

    @Override
    public void onRefresh() {
        // Pull-to-refresh only asks the host to load, unlike refresh(), which also sends this
        // fragment's own request; the indicator is stopped through stopRefresh.
        if (getActivity() instanceof ChatHomeActivity) {
            ChatHomeActivity currentActivity = (ChatHomeActivity) getActivity();
            currentActivity.loadAllGroups();
        }
    }

    @Override
    public void onLoadMore() {
        
    }
    
    /**
     * 设置所以监听
     */
    private void setListener () {
        // The empty-state layout shares this fragment's onClick, which decides whether a tap
        // retries.
        mLoadEmptyRl.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // getItemAtPosition goes through the list's header-aware adapter, so the
                    // position needs no offset here; any cast or callback failure is caught and
                    // printed.
                    ChatGroupInfo item = (ChatGroupInfo) parent.getItemAtPosition(position);
                    IChatHistoryActivity activity = (IChatHistoryActivity) getActivity();
                    activity.onChatGroupItemClick(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
            @Override  
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int positon,  
                    long arg3) {  
                // Returning true consumes the long press, so it is not also delivered as an item
                // click.
                initDialog("确定要删除吗", positon) ;
                return true;  
            }  
        }); 
    }
    
    private void initDialog(String message, final int positon) {
        Dialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       
                        // Deletes using the list position captured when the long press happened.
                        deleteGroup(positon);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 加载数据异常 或 无数据时点击
            case R.id.fragment_chat_group_load_empty_layout:
                // True only after setloadErrorView; the no-data view sets it false, so tapping
                // that state does nothing.
                if (mIsReloadClickable) {
                    onRefresh();
                }
                break;

            default:
                break;
        }
    }
    private void deleteGroup (int position){
        String url ="http://api.example/exp/HiddenGroup.do?v=1.0.0";
        try {
            JSONObject object = new JSONObject();
            // 列表前有两个头部视图
            object.put("gId", mAdapter.getItem(position - 2).getGroupId());
            HttpManager.getInstance().post(getActivity(), url, object ,new IJSONCallback() {
                
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // The toast and reload happen only when "c" equals "1000"; other codes and
                        // a missing "c" end silently, as does onFailure.
                        if (json.getString("c").equals("1000")) {
                            ToastUtils.makeText(getActivity(), "删除成功");
                            refresh();
                        }
                    } catch (JSONException e) {
                    }
                }
                
                @Override
                public void onFailure(int errorCode, String desc) {
                    
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
       
    }

}
