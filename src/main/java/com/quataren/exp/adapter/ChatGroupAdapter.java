/*
 * Builds each row of a chat group list: a title, an unread badge, a latest-message preview with
 * its time, and an avatar. BaseListAdapter calls createConvertView to inflate a row and attach a
 * ViewHolder, then calls freshConvertView to fill that row from the ChatGroupInfo at its position.
 * freshConvertView reads the unread count and the newest stored message from LocalDataManager. It
 * then picks one avatar file or a composite of several and loads it through the shared
 * AvatarLoader, whose callbacks check the view tag before drawing. getMessageDigest turns a
 * message into the preview text.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.quataren.common.base.BaseListAdapter;
import com.quataren.common.config.AppConfig;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.IBitmapCallback;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.TextUtil;
import com.quataren.common.widget.RoundImageView;
import com.quataren.exp.R;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.data.MemberInfo;
import com.quataren.gstonechat.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ChatGroupAdapter extends BaseListAdapter<ChatGroupInfo> {
	private LayoutInflater inflater;
	private AvatarLoader loader;
    private Activity activity;
	/**
	 * Holds the row's child views so freshConvertView does not repeat findViewById;
	 * createConvertView stores it as the row's tag.
	 */
	private static class ViewHolder {
		ImageView			avatar;
		FrameLayout			addCertifyFl;
		TextView			name;
		TextView			unreadLabel;
		TextView			message;
		TextView			time;
        ImageView channel_type;
		View				msgState;
	}

	public ChatGroupAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		loader = new AvatarLoader(8);
        // The context must be an Activity, or this cast throws ClassCastException; the Activity is
        // needed later for settings, database access and runOnUiThread in avatar callbacks.
        activity = (Activity) context;
	}

	public ChatGroupAdapter(Context context, ArrayList<ChatGroupInfo> list) {
		this(context);
		appendData(list);
	}

	/** Shows this list instead of the rows shown so far. */
	public void refresh(ArrayList<ChatGroupInfo> list) {
		// Clears the base class's backing list before appending, so the new rows replace the old
		// ones instead of following them.
		getList().clear();
		appendData(list);
	}
	//返回消息的摘要
	private String getMessageDigest(EMMessage message, Context context) {
		// Builds preview text by message type. A text message gives its body, an image gives the
		// picture label plus its file name, and voice, video and file messages give only a label.
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			// A received location uses location_recv as a format string with the sender id filled
			// in and returns early; a sent location uses location_prefix alone.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getStrng(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getStrng(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
	         digest = getStrng(context, R.string.picture) + imageBody.getFileName();
			break;
		case VOICE:// 语音消息
			digest = getStrng(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getStrng(context, R.string.video);
			break;
		case TXT: // 文本消息
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
			break;
		case FILE: // 普通文件消息
			digest = getStrng(context, R.string.file);
			break;
		// Any other type prints to stderr and previews as an empty string.
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}
	
	/**
	 * 从资源中获取字符串
	 */
	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	@Override
	protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Inflated with attachToRoot false, so the list view adds the row itself while the parent
        // still supplies layout params.
        View convertView = inflater.inflate(R.layout.row_group, parent, false);
		holder.avatar 		= (ImageView) convertView.findViewById(R.id.item_avatar);
		holder.addCertifyFl=(FrameLayout) convertView.findViewById(R.id.add_certify_fl);
		
		holder.name 		= (TextView)  convertView.findViewById(R.id.name);
		holder.unreadLabel 	= (TextView)  convertView.findViewById(R.id.unread_msg_number);
		holder.message 		= (TextView)  convertView.findViewById(R.id.message);
		holder.time 		= (TextView)  convertView.findViewById(R.id.time);
		holder.msgState 	= convertView.findViewById(R.id.msg_state);
		convertView.setTag(holder);
		
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView,
			ViewGroup parent)  {
		try {
		final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Recycled rows still hold the previous group's values, so text is cleared and the badge
        // hidden first; later steps only set the fields that apply.
        holder.name.setText("");
        holder.unreadLabel.setVisibility(View.INVISIBLE);
        holder.message.setText("");
        holder.time.setText("");

		ChatGroupInfo item = getItem(position);		
		String groupId = item.getGroupId();	
		item.getSt();
		
		// Stores "0" under the group id when nothing is saved there yet; the value is not read
		// again in this method.
		String lastId=AppConfig.getAppSettingString(activity, groupId);
		if(TextUtils.isEmpty(lastId)){
			AppConfig.setAppSettingString(activity, groupId, "0");
	
		}
		int unreadCount = LocalDataManager.getInstance(activity).queryChatMessageUnreadCountByGroupId(groupId);
		
		// The badge stays hidden for a count of 0. For example, 42 shows "42" and 150 shows "99+".
		if (unreadCount > 0) {
			if (unreadCount > 99) {
				holder.unreadLabel.setText("99+");
			} else {
				holder.unreadLabel.setText(String.valueOf(unreadCount));
			}
			holder.unreadLabel.setVisibility(View.VISIBLE);
		}
		// When the group has no name, the title is built from the member list by
		// CommonUtils.formatGroupName.
		if(!TextUtil.isEmpty(item.getGroupName())){
			holder.name.setText(item.getGroupName());
		}else{
			holder.name.setText(CommonUtils.formatGroupName(item.getExistMembers()));
		}
		holder.addCertifyFl.setVisibility(View.GONE);
		
				String filename=null;
				// mid is the current user's id, used below to keep the user's own avatar out of
				// the choice.
				String mid=AppContext.getCurrentUser().getUri();
				// With exactly one member, that member's head path is the avatar, or "<mid>.png"
				// when no head path is set; a certifiStatus of 2 shows the overlay.
				if (1==item.getExistMembers().size()) {
					MemberInfo member=item.getExistMembers().get(0);
					if(TextUtils.isEmpty(member.getHeadPath())){
						filename=member.getMid()+".png";
					}else{
						filename=member.getHeadPath();
					}
					
					if(member.getCertifiStatus()==2){
						holder.addCertifyFl.setVisibility(View.VISIBLE);
					}
					
				}
				String [] filenameArr=null;
				boolean groupAvatar=false;
				if (filename == null) {
					// More than two members build a composite avatar from up to five members other
					// than the current user. Size minus one leaves room for skipping the user: 8
					// members give 5 slots and 3 members give 2. Slots fill in list order, and the
					// loop stops once they are full.
					if(item.getExistMembers().size()>2){
						//如果要构建组合成员的头像文件名
						filenameArr = new String[Math.min(5, item.getExistMembers().size()-1)];
						int i=0;
						for (MemberInfo member : item.getExistMembers()) {
							if(!member.getMid().equals(mid)){
								if(TextUtils.isEmpty(member.getHeadPath())){
									//HeadPath不存在，用关系表的id.png
									filenameArr[i]=member.getMid()+".png";
									i++;
								}else{
									//HeadPath存在用关系表的图片
									filenameArr[i]=member.getHeadPath();
									i++;
								}
								if(i>=filenameArr.length) break;
								
							}
						}
						for(int k=0;k<filenameArr.length;k++){
							LogUtil.i("ChatGroupAdatper", "1filenameArr["+k+"]:"+filenameArr[k]);
						}
						// The composite's cache name comes from AvatarLoader.makeGroupName over
						// the chosen files, and groupAvatar sends loading to loadGroupAvatar
						// below.
						filename=AvatarLoader.makeGroupName(filenameArr)+".png";
						groupAvatar=true;
					}else{
						// With zero or two members, user type 0 looks for the member whose id is
						// "e" followed by the expert id; other user types compare members against
						// the owner id.
						if(AppContext.getCurrentUser().getUserType()==0){
							//按专家ID查找成员头像
							if(item.getExpertId()!=0){
								for(MemberInfo member:item.getExistMembers()){
									if(member.getMid().equals("e"+item.getExpertId())){
				    					if(TextUtils.isEmpty(member.getHeadPath())){
				    						filename=member.getMid()+".png";
				    					}else{
				    						filename=member.getHeadPath();
				    					}
				    					holder.addCertifyFl.setVisibility(View.GONE);
					    					if(member.getCertifiStatus()==2){
					    						holder.addCertifyFl.setVisibility(View.VISIBLE);
					    					}
									}
								}
					    	}
							LogUtil.i("ChatGroupAdatper", "11filename:"+filename);
						}else{
							//按群主ID查找成员头像
							if(item.getOwnerId()!=null){
								for(MemberInfo member:item.getExistMembers()){
									if(member.getMid().equals(item.getOwnerId()+".png")){
				    					if(TextUtils.isEmpty(member.getHeadPath())){
				    						filename=member.getMid()+".png";
				    					}else{
				    						filename=member.getHeadPath();
				    					}
				    					holder.addCertifyFl.setVisibility(View.GONE);
					    					if(member.getCertifiStatus()==2){
					    						holder.addCertifyFl.setVisibility(View.VISIBLE);
					    					}
									}
								}
					    	}
							LogUtil.i("ChatGroupAdatper", "12filename:"+filename);
							
						}
						// If the match is the current user's own default file, it is dropped so
						// that another member is shown instead.
						if(filename!=null&&filename.equals(mid+".png")){
							filename=null;
						}
						// As a fallback, the first member whose id differs from the current user
						// supplies both the avatar file and the overlay state.
						if(filename==null){
							for (MemberInfo member : item.getExistMembers()) {
								if(!member.getMid().equals(mid)){
									if(TextUtils.isEmpty(member.getHeadPath())){
										//HeadPath不存在，用关系表的id.png
										filename=member.getMid()+".png";
										LogUtil.i("ChatGroupAdatper", "3filename:"+filename);
						    					
									}else{
										//HeadPath存在用关系表的图片
										filename=member.getHeadPath();
										LogUtil.i("ChatGroupAdatper", "4filename:"+filename);
						    			
									}
									holder.addCertifyFl.setVisibility(View.GONE);
			    					if(member.getCertifiStatus()==2){
			    						holder.addCertifyFl.setVisibility(View.VISIBLE);
			    					}
									break;
								}
							}
						}
						LogUtil.i("ChatGroupAdatper", "5filename:"+filename);
					}
				}
			try{

				((RoundImageView)holder.avatar).setClipImage(true);
				// The placeholder is set first, so a recycled row does not keep the previous
				// group's picture while the new one loads.
				holder.avatar.setImageResource(R.drawable.headimage);
				if(!loader.isLocalCached(activity, filename, 0)){
					holder.avatar.setImageResource(R.drawable.headimage);
				}
				// The tag records which file this row now wants. Callbacks compare it with their
				// key and ignore results meant for a row that has since been rebound to another
				// group.
				holder.avatar.setTag(filename);
				if(groupAvatar){
					loader.loadGroupAvatar(activity, filename, filenameArr, new IBitmapCallback() {
						
						@Override
						public void OnSuccess(String objectKey, final Bitmap bmp) {
							// A null key draws the bitmap at once, and a non-null key that differs
							// from the current tag is discarded. When the bitmap is kept, it is
							// also set through runOnUiThread so the view update happens on the UI
							// thread.
							if(objectKey==null){
								((RoundImageView)holder.avatar).setClipImage(false);
								holder.avatar.setImageBitmap(bmp);
							}else{
								if(!holder.avatar.getTag().toString().equals(objectKey)){
									return;
								}
							}
		                    activity.runOnUiThread(new Runnable() {
		    					public void run() {
		    						((RoundImageView)holder.avatar).setClipImage(false);
		    						holder.avatar.setImageBitmap(bmp);
		    					}
		    				});
							
						}
						
						@Override
						public void OnFailure(String objectKey) {
						}
					});
				}else{
					// Group type 4 always shows the customer_service_avator drawable and hides the
					// overlay, without loading anything.
					if(item.getGroupType()==4){
						holder.avatar.setImageResource(R.drawable.customer_service_avator);
						holder.addCertifyFl.setVisibility(View.GONE);
					}else{
						loader.loadAvatar(activity,filename, new IBitmapCallback() {

							@Override
							public void OnSuccess(String objectKey, final Bitmap bmp) {
								if (objectKey == null) {
									holder.avatar.setImageBitmap(bmp);
								} else {
									if (!holder.avatar.getTag().toString().equals(objectKey)) {
										return;
									}
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.avatar.setImageBitmap(bmp);
									}
								});

							}

							@Override
							public void OnFailure(String objectKey) {
							}
						});
					}
				}
			}catch(Exception e){
				// Avatar errors are printed here, so they do not stop the message preview below.
				e.printStackTrace();
			}
			
			// The preview compares the newest locally stored message with the server-side last
			// message carried on the item.
			EMMessage lastMessage = LocalDataManager.getInstance(activity).queryLastChatMessageByGroupId(groupId);
			String msgText="";
			String msgTime="";
			ChatGroupInfo.GroupLastMessage mlastMsg1 =item.getLastMsg();
			if (lastMessage != null) {
				// When both exist and the server message has content, the later one is shown and
				// ties go to the local message. For example, a local time of 1000 against a server
				// time of 900 shows the local digest.
				if(mlastMsg1!=null&&!TextUtils.isEmpty(mlastMsg1.getMsgContent())){
					if(mlastMsg1!=null&&lastMessage.getMsgTime() >= mlastMsg1.getMsgTime()){
						msgText = getMessageDigest(lastMessage, activity);
						msgTime =DateUtils.getTimestampString(new Date( lastMessage.getMsgTime()));
		            }else {
		            	msgText =mlastMsg1.getMsgContent();
		            	msgTime =DateUtils.getTimestampString(new Date( mlastMsg1.getMsgTime()));
		            }
		        }else{
		        	msgText = getMessageDigest(lastMessage, activity);
		        	msgTime = DateUtils.getTimestampString(new Date(lastMessage.getMsgTime()));
		        }
			}else{
				// With no local message, the item's server-side last message supplies both the
				// text and the time.
				msgText =mlastMsg1.getMsgContent();
            	msgTime =DateUtils.getTimestampString(new Date( mlastMsg1.getMsgTime()));
			}
			holder.message.setText(msgText);
			holder.time.setText(msgTime);
		}catch(Exception e){
			// Any exception while filling the row is printed, and the row keeps whatever had been
			// set before it.
			e.printStackTrace();
		}
	}
	
}
