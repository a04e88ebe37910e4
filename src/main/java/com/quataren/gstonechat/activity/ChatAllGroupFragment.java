/*
 * Shows the user's chat groups in a list topped by a search header, builds each group from compact
 * JSON, and orders the groups by their latest chat message. loadChatGroup turns a JSON array into
 * ChatGroupInfo items with their members, and sortChatGroup puts the groups that have the newest
 * messages first. refresh(JSONArray) then hands that list to ChatGroupAdapter, but only when an
 * adapter already exists. The host activity must implement IChatHistoryActivity, because both
 * search-header taps and row taps are cast to it and forwarded. A "group_destory" local broadcast,
 * registered in onAttach and unregistered in onDetach, calls refresh(), as do onResume and
 * onHiddenChanged while the fragment is visible.
 */
package com.quataren.gstonechat.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.TextUtil;
import com.quataren.gstonechat.IChatHistoryActivity;
import com.quataren.gstonechat.R;
import com.quataren.exp.adapter.ChatGroupAdapter;
import com.quataren.gstonechat.broadcast.IBroadcastRecvHandler;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.data.MemberInfo;
import com.quataren.gstonechat.util.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatAllGroupFragment extends Fragment {
	private ChatGroupAdapter adapter;
	public RelativeLayout errorItem;
	public TextView errorText;
	private ListView listView;
	/**
	 * Raw JSON text of the last array displayed; the search header sends it as the "list" extra,
	 * so it is null until a group array has been shown.
	 */
	private String listText;
	/**
	 * Last value passed to onHiddenChanged; onResume reads it so a hidden fragment does not
	 * refresh.
	 */
	private boolean hidden;
	private boolean reuse;
	private View vSearch;
	private View thisView;
	private boolean is_show_loading = true;
	
	/**
	 * Created fresh in each onAttach around callBack and unregistered in onDetach, so every attach
	 * has exactly one registration.
	 */
	IBroadcastRecvHandler groupDestoryHandler;
	IBroadcastRecvHandler.RecvCallBack callBack=new IBroadcastRecvHandler.RecvCallBack() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			LogUtil.e("JULY", "&==●●●●●ACTION●●●●●=="+action);
			// An absent or empty action returns here, before equals is called on it.
			if(TextUtil.isEmpty(action))
				return;
			if(action.equals("group_destory")){
				LogUtil.e("JULY", "&==●CALLBAC●●KGROUP●●●DESTORY●●●●==");
				refresh();
				LogUtil.e("JULY", "&==●CALLBAC●●KGROUP●●●DESTORY●●●●==");
			}
		}
	}; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_conversation_group, container, false);
		return thisView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!reuse) {
			//retrieving the all views
			errorItem =  (RelativeLayout) getView().findViewById(R.id.rl_error_item);
			errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
			listView = (ListView) getView().findViewById(R.id.list);
			// Inflated against listView only to get list layout params, not attached;
			// addHeaderView below makes it list position 0.
			vSearch = LayoutInflater.from(getActivity()).inflate(R.layout.item_search, listView, false);
			vSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().getActionBar().hide();
					// A host activity that does not implement IChatHistoryActivity throws
					// ClassCastException here.
					IChatHistoryActivity callback = (IChatHistoryActivity) getActivity();
					Intent data = new Intent();
					data.putExtra("list", listText);
					// Command 30 carries the group JSON text; the action bar hidden above comes
					// back in onResume.
					callback.onCommand(30, data);
				}
			});
			listView.addHeaderView(vSearch);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Positions include the search header; any failure here, such as a cast
						// error, is printed and the tap is ignored.
						ChatGroupInfo item = (ChatGroupInfo) parent.getItemAtPosition(position);
						IChatHistoryActivity callback = (IChatHistoryActivity) getActivity();
						callback.onChatGroupItemClick(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			registerForContextMenu(listView);
			
			refresh();
		}
	}
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.delete_message) {
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * refresh the all groups information
	 */
	public void refresh() {
		loadAllGroups();
	}
	
	private void loadAllGroups() {
		
	}
	
	/**
	 * parse the every group information
	 */
	public ArrayList<ChatGroupInfo> loadChatGroup(JSONArray arr) {
		ArrayList<ChatGroupInfo> list = new ArrayList<ChatGroupInfo>();
		if (arr != null) {
			try {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					ChatGroupInfo item = new ChatGroupInfo();
					item.setGroupId(obj.getString("gi"));
					item.setOwnerId(obj.optString("oi"));
					item.setExpertId(obj.optInt("ei"));
					item.setGroupName(obj.optString("gn"));
					item.setOwnerName(obj.optString("on"));
					item.setExpertName(obj.optString("en"));
					item.setGroupType(obj.optInt("gt"));
					
					ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
					// A missing "mb" becomes an empty array, so the member loop runs zero times.
					JSONArray memberArr = obj.optJSONArray("mb") != null ? obj.optJSONArray("mb") : new JSONArray();
					for (int j = 0; j < memberArr.length(); j++) {
						JSONObject member = memberArr.getJSONObject(j);
						MemberInfo mItem = new MemberInfo();
						mItem.setMid(member.getString("i"));
						mItem.setType(member.getInt("t"));
						mItem.setName(member.optString("n"));
						mItem.setHeadPath(member.optString("p"));
						mItem.setCertifiStatus(member.optInt("sts"));
						//带有 sas 标识时，只添加状态为 0 的成员
						if(member.has("sas"))
						{
							if(member.optInt("sas")==0)
							{
								members.add(mItem);
							}
						}else{
							members.add(mItem);
						}
					}
					if (TextUtil.isEmpty(item.getGroupName())) {//群名为空时，若该群组只有一个成员，群名为登录用户的用户名，否则由成员名生成
						// This counts the raw "mb" entries, not the filtered members. For example,
						// with two entries where one has sas=1, the name is formatted from the
						// single remaining member instead of using the user's name.
						if (1 == memberArr.length()) {
							item.setGroupName(AppContext.getCurrentUser().getName());
						} else {
							item.setGroupName(CommonUtils.formatGroupName(members));
						}
					}
					//applying the list of the members members into Group Item
					item.setAllMembers(members);
					list.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs even after a parse failure, so a partial list still comes back ordered.
		sortChatGroup(list);
		return list;
	}
	
	/**
	 * Every comparison looks up both conversations through the EMChatManager singleton. A lookup
	 * failure is printed and makes the pair compare as equal.
	 */
	private void sortChatGroup(ArrayList<ChatGroupInfo> groupList) {
		Collections.sort(groupList, new Comparator<ChatGroupInfo>() {

			@Override
			public int compare(ChatGroupInfo lhs, ChatGroupInfo rhs) {
				int ret = 0;
				try {
					String groupId1 = lhs.getGroupId();
					String groupId2 = rhs.getGroupId();
					EMConversation conv1 = EMChatManager.getInstance().getConversation(groupId1, true);
					EMConversation conv2 = EMChatManager.getInstance().getConversation(groupId2, true);
					// An empty conversation counts as no conversation, so groups without messages
					// sink below groups with messages.
					if (conv1.getAllMessages().size() == 0) {
						conv1 = null;
					}
					if (conv2.getAllMessages().size() == 0) {
						conv2 = null;
					}
					
					if (conv1 == null && conv2 == null) {//如果两个都没有消息
						ret = 0;
					} else if (conv1 == null) {//如果list1中没有消息，lhs排到rhs之后
						ret = 1;
					} else if (conv2 == null) {//如果list2中没有消息，rhs排到lhs之后
						ret = -1;
					} else {//都有消息时，看哪个最近
						EMMessage con1LastMessage = conv1.getLastMessage();
						EMMessage con2LastMessage = conv2.getLastMessage();
						// Newest first. For example, if lhs's last message is at 1000 and rhs's is
						// at 2000, this returns 1, so rhs sorts ahead of lhs.
						ret = con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime() ? 
								0 : (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime() ? 1 : -1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ret;
			}
		});
	}
	
	/**
	 * Displaying all groups parsed from the given array
	 */
	private void displayAllGroups(final JSONArray arr) {
		try {
			listText = arr.toString();
			ArrayList<ChatGroupInfo> list;
			if (adapter == null) {
				list = loadChatGroup(arr);
				adapter = new ChatGroupAdapter(getActivity(), list);
				listView.setAdapter(adapter);
				listView.setSelection(1);
			} else {
				new Thread() {
					public void run() {
						try {
							final ArrayList<ChatGroupInfo> list = loadChatGroup(arr);
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									adapter.refresh(list);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes the hide done by the search header click.
		getActivity().getActionBar().show();
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * Redraws the current rows without reparsing or reordering the groups.
	 */
	public void refreshMessage() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		
		 try { 
				    if (getActivity() != null) {
				    	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(groupDestoryHandler);
					}
	            //Hack around the android default behavior  
	            Field childFragmentManager; 
	            // Reflection clears the platform Fragment's private child manager. If the field is
	            // missing or access fails, both catches ignore the error and detach completes.
	            childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager"); 
	            childFragmentManager.setAccessible(true); 
	            childFragmentManager.set(this, null); 
	        } catch (NoSuchFieldException e) { 
	        } catch (Exception e) { 
	        } 
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered with the activity passed in, since getActivity may not be set yet at this
		// point.
		groupDestoryHandler=new IBroadcastRecvHandler(callBack);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("group_destory");
		LocalBroadcastManager.getInstance(activity).registerReceiver(groupDestoryHandler, intentFilter);
	}

	/**
	 * loadChatGroup already returns sorted data. When no adapter exists yet, the parsed list is
	 * discarded and the screen is unchanged.
	 */
	public void refresh(JSONArray groupList) {
		ArrayList<ChatGroupInfo> loadChatGroup = loadChatGroup(groupList);
		LogUtil.e("YEAH","&=======refresh===CHATALLGROUPFRAGMENT=====");
		if (adapter!=null) {
			LogUtil.e("YEAH","&====refresh==ChatAllGroupFragment========卍卍卍卍卍卍卍=");
			sortChatGroup(loadChatGroup);
			adapter.refresh(loadChatGroup);
		}
			LogUtil.e("YEAH","&===refresh==CHATALLGROUPFRAGMENT==========");
	}
}
