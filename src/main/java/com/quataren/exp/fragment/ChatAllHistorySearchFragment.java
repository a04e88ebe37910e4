/*
 * Shows the chat groups handed in by the hosting activity whose display name contains a lowercased
 * search query, with the newest conversation first. search stores the query and calls refresh,
 * which runs filterGroup. filterGroup fills in blank group names, keeps the matches, sorts them by
 * the time of each group's last stored message, and switches between the list and a no-result
 * view. Tapping a row passes the group to the activity through IChatHistoryActivity, and onResume
 * reloads the groups from MainActivity.CHAT_GROUP_LIST when their count has changed.
 */
package com.quataren.exp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.TextUtil;
import com.quataren.exp.R;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.adapter.ChatGroupAdapter;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.gstonechat.IChatHistoryActivity;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.data.MemberInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;

public class ChatAllHistorySearchFragment extends Fragment {
	
	private ListView listView;
	/**
	 * Source list for every search; onActivityCreated replaces it with the intent's "list" extra,
	 * and onResume refills it in place.
	 */
	private ArrayList<ChatGroupInfo> chatGroupList = new ArrayList<ChatGroupInfo>();
	private ChatGroupAdapter adapter;
	/**
	 * Holds the last query, already lowercased, which refresh and onResume reuse.
	 */
	private String searchText;
	public RelativeLayout errorItem;
	public TextView errorText;
	private boolean hidden;
	private JSONArray arr;
	private View noResult;

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_history_search, 
				container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		errorItem = (RelativeLayout)getView().findViewById(R.id.rl_error_item);
		errorText = (TextView)errorItem.findViewById(R.id.tv_connect_errormsg);
		noResult = getView().findViewById(R.id.lv_search_no_result);
		
		//获取Activity传递过来的参数
		chatGroupList = (ArrayList<ChatGroupInfo>)getActivity().getIntent().getSerializableExtra("list"); 
		listView = (ListView)getView().findViewById(R.id.list);
		
		//item点击进入聊天界面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// If the hosting activity does not implement IChatHistoryActivity, the cast
				// throws, the exception is printed and the tap is ignored.
				try {
					ChatGroupInfo chatGroup = (ChatGroupInfo)parent.getItemAtPosition(pos);
					IChatHistoryActivity activity = (IChatHistoryActivity)getActivity();
					activity.onChatGroupItemClick(chatGroup);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	public void refresh() {
		filterGroup(searchText);
	}
	
	/**
	 * filterGroup calls this only for groups with zero or at least two members. It joins the names
	 * of the members whose getMid differs from the current user's URI, with single spaces. For
	 * members A (the current user), B and C the result is "B C"; zero members give an empty
	 * string.
	 */
	private static String formatGroupName(ArrayList<MemberInfo> memberList) {
		StringBuffer buffer = new StringBuffer();
		if(memberList.size() == 0) {
			return "";
		} else if(1 == memberList.size()) {
			return memberList.get(0).getName();
		} else {
			String currentUserUri = AppContext.getCurrentUser().getUri();
			for(int i = 0; i < memberList.size(); i++) {
				MemberInfo member = memberList.get(i);
				if(!member.getMid().equals(currentUserUri)) {
					if(buffer.length() == 0) {
						buffer.append(member.getName());
					} else {
						buffer.append(" " + member.getName());
					}
				}
			}
			return buffer.toString();
		}
	}
	
	private void filterGroup(String searchText) {
		try {
			ArrayList<ChatGroupInfo> filterList = new ArrayList<ChatGroupInfo>();
			for(int i = 0; i < chatGroupList.size(); i++) { 
				ChatGroupInfo chatGroup = chatGroupList.get(i);
				if(TextUtil.isEmpty(chatGroup.getGroupName())) {
					// A blank name is written back into the shared ChatGroupInfo, so it is worked
					// out once and kept for later searches. A group with one member takes the
					// current user's own name.
					if(1 == chatGroup.getExistMembers().size()) {
						chatGroup.setGroupName(AppContext.getCurrentUser().getName());
					} else {
						chatGroup.setGroupName(formatGroupName(chatGroup.getExistMembers()));
					}
				}
				boolean filter = false;
				// Both sides are lowercased with the default locale, so this is a case-insensitive
				// substring test; for example, the name "Ann Bob" matches the query "bob".
				if(chatGroup.getGroupName().toLowerCase(Locale.getDefault()).contains(searchText)) {
					 filter = true;
				}
				if(filter) { 
					filterList.add(chatGroup);
				}
			}
			sortChatGroup(filterList);
			if(!filterList.isEmpty()) {
				if(listView.getVisibility() == View.GONE) {
					listView.setVisibility(View.VISIBLE);
				}
				if(noResult.getVisibility() == View.VISIBLE) {
					noResult.setVisibility(View.GONE);
				}
				// A new adapter is built on each run, so the rows hold only this run's matches,
				// and the list scrolls back to the top.
				adapter = new ChatGroupAdapter(getActivity());
				listView.setAdapter(adapter);
				adapter.appendData(filterList);
				listView.setSelection(0);
			} else {
				if(listView.getVisibility() == View.VISIBLE) {
					listView.setVisibility(View.GONE);
				}
				if(noResult.getVisibility() == View.GONE) {
					noResult.setVisibility(View.VISIBLE);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void search(String query) {
		// The query is lowercased, and group names are lowercased the same way when they are
		// matched.
		searchText = query.toLowerCase(Locale.getDefault());
		// An empty query clears the list instead of matching every group, and it hides the
		// no-result view.
		if(searchText == null || "".equals(searchText)) {
			listView.setAdapter(null);
			if(listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
			}
			if(noResult.getVisibility() == View.VISIBLE) {
				noResult.setVisibility(View.GONE);
			}
		} else {
			refresh();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter is set only after a search has found matches, so the reload runs only once
		// results have been shown, and only a change in the group count starts it.
		if(adapter != null && chatGroupList.size() != MainActivity.CHAT_GROUP_LIST.size()) {
			chatGroupList.clear();
			chatGroupList.addAll(MainActivity.CHAT_GROUP_LIST);
			filterGroup(searchText);
		}
	}
	
	private void sortChatGroup(ArrayList<ChatGroupInfo> groupList) {

		Collections.sort(groupList, new Comparator<ChatGroupInfo>() {

			@Override
			public int compare(ChatGroupInfo lhs, ChatGroupInfo rhs) {
				// Groups that have a stored last message come before groups that have none, and a
				// later message time sorts earlier. For times 200 and 100, the group at 200 goes
				// first. A failed lookup leaves 0, so the two groups count as equal; each
				// comparison queries the local database twice.
				int cmpRet = 0;
				try {
					String groupId1 = lhs.getGroupId();
					String groupId2 = rhs.getGroupId();
					EMMessage lastMsg1 = LocalDataManager.getInstance(
							getActivity()).queryLastChatMessageByGroupId(groupId1);
					EMMessage lastMsg2 = LocalDataManager.getInstance(
							getActivity()).queryLastChatMessageByGroupId(groupId2);
					if ((lastMsg1 == null && lastMsg2 == null)) {
						cmpRet = 0;
					} else if (lastMsg1 == null) {
						cmpRet = 1;
					} else if (lastMsg2 == null) {
						cmpRet = -1;
					} else {
						if (lastMsg1.getMsgTime() == lastMsg2.getMsgTime()) {
							cmpRet = 0;
						} else if( (lastMsg1.getMsgTime() < lastMsg2.getMsgTime()))
							cmpRet = 1;
						else {
							cmpRet = -1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return cmpRet;
			}
		});
	}
}
