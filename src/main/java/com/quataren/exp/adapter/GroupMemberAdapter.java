/*
 * Binds a list of group-chat member cells, where each MemberInfo's show type makes the cell either
 * one of three action tiles (add, minus, empty) or an ordinary member. createConvertView inflates
 * a cell and stores its views in a ViewHolder tag, and freshConvertView reads that tag back and
 * hands it with the item to handleMemberType. Delete mode is held in the static
 * ChildGroupMembersActivity.SHOW_DELETE_BUTTON, which that activity also sees; setShowDeleteButton
 * writes it and redraws every cell. Taps are reported through OnGroupMemberAdapterClick2, and
 * removing a member goes through a TipsDialog whose OK button passes the remembered
 * deleteMemberInfo to onClickDeleteMember2.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.base.BaseListAdapter;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.activity.ChildGroupMembersActivity;
import com.quataren.exp.widget.TipsDialog;
import com.quataren.gstonechat.data.MemberInfo;

public class GroupMemberAdapter extends BaseListAdapter<MemberInfo> {
	
	private static String TAG = "GroupMemberAdapter";
	
    /**
     * Callbacks to the host screen; every call site except the member-avatar tap checks the
     * listener for null first.
     */
    public interface OnGroupMemberAdapterClick2{
        public void onClickAddMember();
        public void onClickDeleteMember2(MemberInfo memberInfo);
        public void onClickItemMember(MemberInfo memberInfo);
        public void onClickMinusMember();
        public void onClickGoToChildGroupMemberActivity();
    }
    
	/**
	 * Set by casting the constructor's context, so the adapter must be built with an Activity or
	 * the constructor throws ClassCastException.
	 */
	private Activity activity;
	private OnGroupMemberAdapterClick2 mGroupMemberAdapterClick2; 
	private TipsDialog deleteDialog;
	/**
	 * Dialog text shown before a removal; when null or empty, handleMemberType uses its built-in
	 * default message instead.
	 */
	private String mDeleteMsg;
	/**
	 * Set when a delete icon is tapped and read when the dialog's OK button is pressed, so only
	 * the most recently tapped member is pending at any time.
	 */
	private MemberInfo deleteMemberInfo;
	/**
	 * Updated on every edit of any cell's remark EditText, so it holds the text of whichever field
	 * changed last.
	 */
	private String nickname;
	

	//which_page: 1 enables removing members, 0 opens the full member list instead
	private int which_page = 0;

	/**
	 * Written into each member cell's remark EditText; when null or empty the field shows a hint
	 * instead.
	 */
	private String groupNmae;
    private String channel_type;
	
	public GroupMemberAdapter(Context context, int which_page, String deleteMsg, OnGroupMemberAdapterClick2 ongroupmemberadapterclick2, String groupName, String type) {
		super(context);		
		LogUtil.i(TAG, "GroupMemberAdapter");
		this.activity = (Activity) context;
		this.which_page = which_page;
		this.mDeleteMsg = deleteMsg;
		this.groupNmae = groupName;
		this.mGroupMemberAdapterClick2 = ongroupmemberadapterclick2;
        this.channel_type = type;
	}

    
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
	public int getShowType() {
		return which_page;
	}
	
	/**
	 * Writes the static flag shared with ChildGroupMembersActivity, then notifyDataSetChanged
	 * re-runs handleMemberType on every visible cell so delete icons appear or disappear together.
	 */
	public void setShowDeleteButton(int showDeleteButton){
	    LogUtil.i(TAG, "setShowDeleteButto: " + showDeleteButton);
	    ChildGroupMembersActivity.SHOW_DELETE_BUTTON = showDeleteButton;
	    notifyDataSetChanged();
	}
    
    public int getShowDeleteButton(){
        LogUtil.i(TAG, "setShowDeleteButto: " + ChildGroupMembersActivity.SHOW_DELETE_BUTTON);
        return ChildGroupMembersActivity.SHOW_DELETE_BUTTON;
    }
	
	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Inflated with attachToRoot false so the list, not this method, adds the view to the
		// parent.
		View convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_chat_member, parent, false);
		holder.tvName = (TextView) convertView.findViewById(R.id.tv_chat_more_name);
		holder.tvGroupName = (EditText) convertView.findViewById(R.id.group_name);
		holder.tvGroupName.clearFocus();
		holder.ivAvatar = (SimpleDraweeView) convertView.findViewById(R.id.civ_chat_more_avator);
		holder.addCertifyFl = (FrameLayout) convertView.findViewById(R.id.add_certify_fl);
		holder.deleteIv = (ImageView) convertView.findViewById(R.id.cb_chat_delete);
		// The holder stored here is what freshConvertView casts back, so each cell must come from
		// this method.
		convertView.setTag(holder);
		
		return convertView;
	}

	@Override
	protected void freshConvertView(final int position, View convertView, ViewGroup parent) {
	    LogUtil.i(TAG, "position: " + position);
		final MemberInfo item = getItem(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		handleMemberType(item, holder);
	}
	
	/**Binds one cell: show types 1-3 are the action buttons, anything else is a member;
	 * the on-duty account is recognised by its display name.
	 * @param item
	 * @param holder
	 */
	private void handleMemberType(final MemberInfo item, final ViewHolder holder){
		
		// Any exception while binding is printed and swallowed, which can leave a recycled cell
		// showing part of its previous binding.
		try{
		    
			// Reset first because a recycled view may still show the badge; only a member with
			// certification status 2 turns it back on.
			holder.addCertifyFl.setVisibility(View.GONE);
			// A new watcher is added on each bind, and each one copies the field's full text into
			// nickname after every change.
			holder.tvGroupName.addTextChangedListener(new TextWatcher(){

                @Override
                public void onTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    setNickname(arg0.toString());                    
                }
			    
			});
			
			Log.i("Tag", "item.getShowType()" + "--->" + item.getShowType());         
			
			// Add tile. Tapping it while in delete mode only leaves delete mode; otherwise
			// which_page 0 opens the full member list and any other value asks the host to add a
			// member. For example, with the flag at 1 and which_page 0, a first tap sets the flag
			// to 0 and redraws, and a second tap opens the child member screen.
			if(item.getShowType()==1){
                holder.tvName.setText("");
                holder.ivAvatar.setImageURI(GstoneUtil.getLoacalResUri(activity, R.drawable.btn_customer_add));
                holder.deleteIv.setVisibility(View.GONE);
                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        if(ChildGroupMembersActivity.SHOW_DELETE_BUTTON == 1){
                            setShowDeleteButton(0);
                        }else{
                            if(which_page == 0){
                                if(mGroupMemberAdapterClick2 != null){
                                    mGroupMemberAdapterClick2.onClickGoToChildGroupMemberActivity();
                                }
                            }else
                            if(mGroupMemberAdapterClick2 != null) {
                                mGroupMemberAdapterClick2.onClickAddMember();
                            }
                        }
                       
                    }
                });
            }else
                if(item.getShowType()==2){
			    holder.tvName.setText("");
			    holder.ivAvatar.setImageURI(GstoneUtil.getLoacalResUri(activity, R.drawable.btn_customer_min));
			    holder.deleteIv.setVisibility(View.GONE);
			    // Minus tile toggles delete mode: a flag of 0 becomes 1, and any other value
			    // becomes 0.
			    holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			        
			        @Override
			        public void onClick(View arg0) {
                        if(ChildGroupMembersActivity.SHOW_DELETE_BUTTON == 0){
                            setShowDeleteButton(1);
                        }else
                            setShowDeleteButton(0);
			        }
			    });
			}
			else if(item.getShowType() == 3){
				    holder.tvName.setText("");
	                holder.ivAvatar.setImageURI(GstoneUtil.getLoacalResUri(activity, R.drawable.btn_empty_member));
	                holder.deleteIv.setVisibility(View.GONE);
	                // Empty tile: on which_page 0 it opens the full member list; on other pages it
	                // only leaves delete mode, and does nothing when delete mode is already off.
	                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
	                    
	                    @Override
	                    public void onClick(View arg0) {
	                        if(which_page == 0){
	                            if(mGroupMemberAdapterClick2 != null){
	                                mGroupMemberAdapterClick2.onClickGoToChildGroupMemberActivity();
	                            }
	                        }else{
	                               if(ChildGroupMembersActivity.SHOW_DELETE_BUTTON == 1){
	                                    setShowDeleteButton(0);
	                                }
	                        }
	                       
	                    }
	                });
			}
			else {
			    
			    holder.tvName.setText("");
			    // Ordinary member. The first setText clears the name before the item's name is
			    // set.
			    holder.tvName.setText(item.getName());
			    if (TextUtils.isEmpty(groupNmae)) {
                    holder.tvGroupName.setHint("请输入备注姓名");

                } else {
                    holder.tvGroupName.setText(groupNmae);

                }
	                // The on-duty account is matched by comparing its display name to a string
	                // resource; it gets a bundled avatar, never shows the certification badge and
	                // loads nothing over the network.
	                if(activity.getResources().getString(R.string.on_duty).equals(item.getName())){
	                    holder.ivAvatar.setImageURI(GstoneUtil.getLoacalResUri(activity, R.drawable.customer_service_avator));
	                }else{
	                    if(item.getCertifiStatus() == 2){
	                        holder.addCertifyFl.setVisibility(View.VISIBLE);
	                    }
	                    
	                    // The decode is limited to 100 by 100 pixels and a local thumbnail may be
	                    // shown while the full image loads.
	                    ImageRequest request =
	                        ImageRequestBuilder.newBuilderWithSource(GstoneUtil.getHeadUri(item.getHeadPath()))
	                          .setResizeOptions(new ResizeOptions(100, 100))
	                          .setLocalThumbnailPreviewsEnabled(true)
	                          .build();
	                     // Passing the old controller lets Fresco reuse it when the view is
	                     // recycled, instead of building a new one for each bind.
	                     PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
	                          .setImageRequest(request)
	                          .setOldController(holder.ivAvatar.getController())
	                          .build();
	                      holder.ivAvatar.setController(controller);
	                      holder.ivAvatar.setAspectRatio(1);
	                }
	                
	                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View view) {                     
	                        // Outside delete mode any member tap opens the member; in delete mode
	                        // only the on-duty account still responds, and other taps are ignored.
	                        if(ChildGroupMembersActivity.SHOW_DELETE_BUTTON==0 || activity.getResources().getString(R.string.on_duty).equals(item.getName())) {
	                            mGroupMemberAdapterClick2.onClickItemMember(item);
	                        }
	                    }
	                });
	                
	                // Delete icons appear only on which_page 1 and in delete mode, and never for
	                // the on-duty account or for the member whose mid equals the current user's
	                // uri.
	                if(which_page ==1){
	                    if(ChildGroupMembersActivity.SHOW_DELETE_BUTTON == 1){
	                        // Hidden first so that a recycled view that showed an icon for a
	                        // removable member does not keep it for a protected one.
	                        holder.deleteIv.setVisibility(View.GONE);                    
	                        if(!activity.getResources().getString(R.string.on_duty).equals(item.getName()) && !item.getMid().equals(AppContext.getCurrentUser().getUri())){
	                           holder.deleteIv.setVisibility(View.VISIBLE);
	                           holder.deleteIv.setOnClickListener(new View.OnClickListener() {
	                               @Override
	                               public void onClick(View view) {
	                                   // A fresh dialog is built on each tap, and deleteDialog is
	                                   // replaced, so the shared listener always dismisses the
	                                   // newest one.
	                                   deleteMemberInfo = item;
	                                   if(TextUtils.isEmpty(mDeleteMsg)){
	                                       deleteDialog = new TipsDialog(activity, R.style.PayStyleDialog, "被移除的客户仍在您的通讯录中" , true, deleteOnClickListener);
	                                   }else{
	                                       deleteDialog= new TipsDialog(activity, R.style.PayStyleDialog,mDeleteMsg , true, deleteOnClickListener);
	                                   }
	                                   deleteDialog.show();
	                               }
	                           });
	                        }
	                    }else
	                        holder.deleteIv.setVisibility(View.GONE);
	                } else{
	                    holder.deleteIv.setVisibility(View.GONE);
	                }
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on the id of the pressed dialog button: cancel only dismisses, while OK dismisses
	 * and then reports deleteMemberInfo; any other id is ignored.
	 */
	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_tip_cancle:
				deleteDialog.dismiss();
				break;
			case R.id.btn_tip_ok:
			  deleteDialog.dismiss();
				if(mGroupMemberAdapterClick2 != null) {
				    mGroupMemberAdapterClick2.onClickDeleteMember2(deleteMemberInfo);
				}
				break;
			default:
				break;
			}
		}
	};
	
	 /**
	  * Holds the views found once in createConvertView so rebinding skips repeated findViewById
	  * calls.
	  */
	 static class  ViewHolder{
		TextView tvName;
		EditText tvGroupName;
		SimpleDraweeView ivAvatar;
		FrameLayout addCertifyFl;
		ImageView deleteIv;
	}
}
