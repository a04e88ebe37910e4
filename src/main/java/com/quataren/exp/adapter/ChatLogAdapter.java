/*
 * Lists history chat messages; each row shows a time, the text of text messages, a sender name and
 * an avatar. getView reads the current message list, and updatUi replaces that list. Name and
 * head-path maps, set through setMemberInfoMap or setHeadPathMap, are looked up by sender id. Each
 * of these setters calls notifyDataSetChanged so the visible rows are rebuilt.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.exp.R;
import com.quataren.exp.utils.Tools;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天记录，历史消息
 */
public class ChatLogAdapter extends BaseAdapter {

	Context context;
	List<EMMessage> result;
	LayoutInflater inflater;
	private HashMap<String,String> mNameMap=new HashMap<>();
	private HashMap<String,String > mHeadPathMap=new HashMap<>();
	private HashMap<String,Integer> mCertifyhMap=new HashMap<>();

	public ChatLogAdapter(Context context, List<EMMessage> result){
		this.context = context;
		this.result = result;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position.
		return (result == null) ? 0 : result.size();
	}

	@Override
	public Object getItem(int position) {
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each call resets the badge, time and message text to keep the old
		// content from lingering.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.chat_log_item, parent, false);
		}
		SimpleDraweeView avatar = (SimpleDraweeView)Tools.getWidget(convertView,R.id.item_avatar);
		TextView name = (TextView) Tools.getWidget(convertView, R.id.name);
		TextView unreadLabel = (TextView) Tools.getWidget(convertView,R.id.unread_msg_number);
		unreadLabel.setVisibility(View.INVISIBLE);
		TextView message = (TextView) Tools.getWidget(convertView, R.id.message);
		TextView time = (TextView)Tools.getWidget(convertView,R.id.time);

		EMMessage emMessage = result.get(position);

		if (emMessage != null){
			String currentTime = DateUtils.getTimestampString(new Date(
					emMessage.getMsgTime()));
			time.setText(currentTime);

			MessageBody msgBody= emMessage.getBody();

			// Only text bodies put text in the message view; for other body types it is cleared.
			if(msgBody instanceof TextMessageBody){
				String mess = ((TextMessageBody) msgBody).getMessage();
				message.setText(mess);
			} else {
				message.setText("");
			}
			// The sender id comes from the "f" attribute and falls back to the message's from; the
			// "nm" attribute, when present, names the sender instead.
			String f = emMessage.getStringAttribute("f", emMessage.getFrom());
			String nm = emMessage.getStringAttribute("nm", null);
			//发送者名称
			if(nm == null) {
				name.setText(f);
			}else {
				name.setText(nm);
			}
			String from = f;
			if(emMessage.direct == EMMessage.Direct.RECEIVE){
				from = emMessage.getStringAttribute("f", emMessage.getFrom());
				nm = emMessage.getStringAttribute("nm", from);
			}

			// A non-empty name found in the member map overrides the name taken from the
			// attributes.
			if(!TextUtils.isEmpty(mNameMap.get(from))){
				name.setText(mNameMap.get(from));
			}
			// The avatar URI comes from the head path mapped to the sender; for an unmapped
			// sender, GstoneUtil.getHeadUri receives null.
			avatar.setImageURI(GstoneUtil.getHeadUri(mHeadPathMap.get(from)));

		}
		return convertView;
	}

	/**
	 * The list is replaced when either the current or the new list is set, so an adapter built
	 * with a null list takes later updates.
	 */
	public void updatUi(List<EMMessage> result) {
		if (this.result != null || result != null) {
			Log.e("JULY", "UPDATUI-------------------------------->");
			this.result=result;
			ChatLogAdapter.this.notifyDataSetChanged();
		}
		
	}

	public void setHeadPathMap(HashMap<String, String> headPathMap) {
		this.mHeadPathMap = headPathMap;
		ChatLogAdapter.this.notifyDataSetChanged();

	}
	/**
	 * Replaces all three maps with the caller's own instances, then refreshes the rows.
	 */
	public void setMemberInfoMap(HashMap<String, String> nameMap, HashMap<String, String> headPathMap,HashMap<String, Integer> certifyhMap) {
		this.mNameMap = nameMap;
		this.mHeadPathMap = headPathMap;
		this.mCertifyhMap=certifyhMap;
		ChatLogAdapter.this.notifyDataSetChanged();
	}

}
