/*
 * Shows the user's chat groups as a pickable list, starting from MainActivity.CHAT_GROUP_LIST, and
 * returns the chosen group's id to the host activity as its result. New data arrives either
 * through refresh(), which fetches the list from the server, or through refresh(JSONArray), which
 * is handed the array directly. When the adapter exists, both paths parse the JSON into
 * ChatGroupInfo items with loadChatGroup, order them by most recent conversation message, and
 * replace the adapter's contents. The list view and adapter are created in onActivityCreated, so
 * they must exist before a refresh can update the list.
 */
package com.quataren.exp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.TextUtil;
import com.quataren.exp.R;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.adapter.ChatGroupAdapter;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.data.MemberInfo;
import com.quataren.gstonechat.util.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatAllGroupForwardFragment extends Fragment
{
	private View thisView;
	private ListView listView;
	private ChatGroupAdapter adapter;

	public RelativeLayout errorItem;
	public TextView errorText;
	
	/**
	 * True until the first server request is issued; it is passed as the last argument of that
	 * HttpManager.get call and is false for every later one.
	 */
	private boolean is_show_loading = true;

	/**
	 * The arguments are an empty Bundle, and the fragment reads no state from them.
	 */
	public static ChatAllGroupForwardFragment newInstance()
	{
		ChatAllGroupForwardFragment forwardFragment = new ChatAllGroupForwardFragment();
		Bundle bundle = new Bundle();
		forwardFragment.setArguments(bundle);
		return forwardFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		thisView = inflater
				.inflate(R.layout.fragment_conversation_group, container, false);
		return thisView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The error row and its message text are looked up here and kept in public fields.
		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem
				.findViewById(R.id.tv_connect_errormsg);

		listView = (ListView) getView().findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				try
				{
					// The tapped row's ChatGroupInfo is taken from the list's adapter. Its group
					// id is returned under the "group_id" extra with RESULT_OK, and then the host
					// activity closes. A failed cast or lookup is caught and only printed.
					ChatGroupInfo item = (ChatGroupInfo) parent.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.putExtra("group_id", item.getGroupId());
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		});
		adapter = new ChatGroupAdapter(getActivity());
		listView.setAdapter(adapter);
		// Before any refresh, the list shows the shared static group list.
		adapter.appendData(MainActivity.CHAT_GROUP_LIST);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The delete_message item is consumed and nothing else is done; every other item goes to
		// the default handling.
		if (item.getItemId() == R.id.delete_message)
		{
			return true;
		}
		return super.onContextItemSelected(item);
	}

	// 刷新ui
	public void refresh()
	{
		loadAllGroups();
	}

	private void loadAllGroups()
	{
		try
		{
			String url = Config.getGroupListUrl();
			HttpManager.getInstance().get(getActivity(), url, new IJSONCallback()
			{
				@Override
				public void onSuccess(JSONObject json)
				{
					try
					{
						// Only a non-null "s" array updates the list. If it is missing, or if
						// onFailure runs, the current list is left as it is.
						if (!json.isNull("s"))
						{
							JSONArray arr = json.getJSONArray("s");
							displayAllGroups(arr);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description)
				{

				}
			}, is_show_loading);
			// Cleared right after the first request is issued, whether or not that request
			// succeeds.
			is_show_loading = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载群数据 
	 */
	public ArrayList<ChatGroupInfo> loadChatGroup(JSONArray arr)
	{
		// A null array gives an empty list.
		ArrayList<ChatGroupInfo> list = new ArrayList<ChatGroupInfo>();
		if(arr != null)
		{
			try
			{
				for (int i = 0; i < arr.length(); i++)
				{
					JSONObject obj = arr.getJSONObject(i);
					ChatGroupInfo item = new ChatGroupInfo();
					// "gi" is required, because getString throws when it is missing. The single
					// catch outside the loop then stops parsing the remaining groups, but the
					// groups already added are kept, sorted and returned. Fields read with opt*
					// default to an empty string or 0.
					item.setGroupId(obj.getString("gi"));
					item.setOwnerId(obj.optString("oi"));
					item.setExpertId(obj.optInt("ei"));
					item.setGroupName(obj.optString("gn"));
					item.setOwnerName(obj.optString("on"));
					item.setExpertName(obj.optString("en"));
					item.setGroupType(obj.optInt("gt"));
					ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
					// A missing "mb" array gives an empty member list.
					JSONArray memberArr = obj.optJSONArray("mb") != null ? obj.optJSONArray("mb") : new JSONArray();
					for (int j = 0; j < memberArr.length(); j++)
					{
						JSONObject member = memberArr.getJSONObject(j);
						MemberInfo mItem = new MemberInfo();
						// "i" and "t" are required; a bad member aborts the rest of the parse,
						// just as a missing group id does.
						mItem.setMid(member.getString("i"));
						mItem.setType(member.getInt("t"));
						mItem.setName(member.optString("n"));
						mItem.setHeadPath(member.optString("p"));
						mItem.setCertifiStatus(member.optInt("sts"));
						members.add(mItem);
					}
					item.setAllMembers(members);
					list.add(item);
					// A blank name is filled in after the item is added. With one member it
					// becomes the current user's name; with zero or several it is built by
					// CommonUtils.formatGroupName from getExistMembers().
					if (TextUtil.isEmpty(item.getGroupName()))
					{
						if (1 == memberArr.length())
						{
							item.setGroupName(AppContext.getCurrentUser().getName());
						}
						else
						{
							item.setGroupName(CommonUtils
									.formatGroupName(item.getExistMembers()));
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		sortChatGroup(list);
		return list;
	}
	
	private void sortChatGroup(ArrayList<ChatGroupInfo> groupList)
	{
		// Groups whose conversation has messages come first, newest last message first. Groups
		// with empty conversations go to the end.
		Collections.sort(groupList, new Comparator<ChatGroupInfo>()
		{

			@Override
			public int compare(ChatGroupInfo lhs, ChatGroupInfo rhs)
			{
				int ret = 0;
				try
				{
					String groupId1 = lhs.getGroupId();
					String groupId2 = rhs.getGroupId();
					EMConversation conv1 = EMChatManager.getInstance()
							.getConversation(groupId1, true);
					EMConversation conv2 = EMChatManager.getInstance()
							.getConversation(groupId2, true);
					// An empty conversation is treated as absent, so it sorts after any
					// conversation that has messages.
					if (conv1.getAllMessages().size() == 0)
					{
						conv1 = null;
					}
					if (conv2.getAllMessages().size() == 0)
					{
						conv2 = null;
					}
					if (conv1 == null && conv2 == null)
					{
						ret = 0;
					}
					else if (conv1 == null)
					{
						ret = 1;
					}
					else if (conv2 == null)
					{
						ret = -1;
					}
					else
					{
						EMMessage con1LastMessage = conv1.getLastMessage();
						EMMessage con2LastMessage = conv2.getLastMessage();
						// For example, if lhs's last message is at time 200 and rhs's is at time
						// 100, then 100 > 200 is false and the result is -1, so lhs sorts first.
						ret = con2LastMessage.getMsgTime() == con1LastMessage
								.getMsgTime() ? 0 : ((con2LastMessage
								.getMsgTime() > con1LastMessage.getMsgTime()) ? 1
								: -1);
					}
				}
				catch (Exception e)
				{
					// On an exception, ret keeps its last value, which is 0 if no branch had
					// assigned it yet.
					e.printStackTrace();
				}
				return ret;
			}
		});
	}

	private void displayAllGroups(final JSONArray arr)
	{
		try
		{
			// With no adapter yet, a new adapter is built and filled from the shared static list.
			if (adapter == null)
			{
				loadChatGroup(arr);
				adapter = new ChatGroupAdapter(getActivity());
				listView.setAdapter(adapter);
				adapter.appendData(MainActivity.CHAT_GROUP_LIST);
			}
			else
			{
				// Parsing and sorting, which looks up conversations for every comparison, run on a
				// background thread. Only the adapter swap is posted to the UI thread. If the
				// fragment has been detached, getActivity() returns null and the resulting
				// exception is caught and printed.
				new Thread()
				{
					public void run()
					{
						try
						{
							final ArrayList<ChatGroupInfo> list = loadChatGroup(arr);
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									adapter.clear();
									adapter.appendData(list);
								}
							});
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}.start();

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		try
		{
			// The support Fragment's private child fragment manager field is set to null through
			// reflection. A missing field or any other failure is silently ignored.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		}
		catch (NoSuchFieldException e)
		{
		}
		catch (Exception e)
		{
		}
	}

	public void refresh(JSONArray groupList)
	{
		// Parses on the calling thread and sorts again before swapping the contents. Without an
		// adapter, the parsed list is dropped.
		ArrayList<ChatGroupInfo> loadChatGroup = loadChatGroup(groupList);
		if (adapter != null)
		{
			sortChatGroup(loadChatGroup);
			adapter.clear();
			adapter.appendData(loadChatGroup);
		}
	}
}
