/*
 * Shows a single-choice list of GroupMemberInfo rows, each with an avatar, a name and a radio
 * button. The checked state lives on the items themselves: the constructor clears it for every
 * item, a radio tap sets it on the tapped position only and redraws, and getView copies it back to
 * the button. Avatars are fetched by AvatarLoader under the key uri plus ".png", and the image
 * view's tag holds the key it currently expects, so a late result for a recycled row is dropped.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.net.IBitmapCallback;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.exp.R;
import com.quataren.exp.data.GroupMemberInfo;

import java.util.List;

public class GroupMemberInfoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<GroupMemberInfo> list;
    private AvatarLoader loader;
    
    public GroupMemberInfoAdapter(Context ctx, List<GroupMemberInfo> list) {
        this.context = ctx;
        this.list = list;
        loader = new AvatarLoader(9);
        mInflater = LayoutInflater.from(context);
        // The list must be non-null here; every item starts unchecked whatever state it arrived
        // with.
        for(int i=0; i<list.size(); i++){
            list.get(i).setChecked(false);
        }

    }
    
    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int paramInt) {
        
        // Returns the boxed position, not the GroupMemberInfo at that position.
        return paramInt;
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        
        final ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_member,null);
            viewHolder = new ViewHolder();
            viewHolder.avator = (ImageView) view.findViewById(R.id.imageView);
            viewHolder.ctv = (TextView) view.findViewById(R.id.checkedTextView);
            viewHolder.cb = (RadioButton) view.findViewById(R.id.rb_member);
     
            view.setTag(viewHolder); 
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
       
        // The radio button's tag carries the row's current position, because a recycled view is
        // rebound to different rows over time.
        viewHolder.cb.setTag(position);
       
        // single choice: only the tapped row stays checked
        viewHolder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = viewHolder.cb.getTag();
                viewHolder.cb.setChecked(true);
                // The tag is a boxed Integer, so obj.equals(i) matches only the tapped index. For
                // example, a tap on row 2 of 4 leaves items 0, 1 and 3 unchecked and item 2
                // checked.
                for(int i=0; i<list.size(); i++){
                    if(obj.equals(i)){
                        list.get(i).setChecked(true);
                    }
                    else
                        list.get(i).setChecked(false);
                }
                notifyDataSetChanged();
            }
        });
        final GroupMemberInfo info= list.get(position);
        final String uri = info.getUri();
        if(uri != null && !"".equals(uri)){
            final String avatar_fileName = uri + ".png";
            // The placeholder is set only when the file is not cached locally, so a cached avatar
            // does not flash the default image first.
            if (!loader.isLocalCached(context, avatar_fileName, 0)) {   
                viewHolder.avator.setImageResource(R.drawable.icon_headimage);                
            }
            // Tagging before the load starts lets the callback check whether this view still wants
            // this file.
            viewHolder.avator.setTag(avatar_fileName);
            try {
                loader.loadAvatar(context, avatar_fileName, new IBitmapCallback() {
                    
                    @Override
                    public void OnSuccess(final String objectKey, final Bitmap bmp) {
                        // Drops the bitmap when the view has since been rebound to another avatar
                        // or to none.
                        if(viewHolder.avator.getTag() == null || !viewHolder.avator.getTag().equals(avatar_fileName))
                            return ;
                        // With a null objectKey the bitmap is set directly in the calling thread;
                        // otherwise it is posted through runOnUiThread, which needs context to be
                        // an Activity.
                        if(objectKey == null){
                            viewHolder.avator.setImageBitmap(bmp);
                        }else{
                            ((Activity) context).runOnUiThread(new Runnable() {
                               public void run() {
                                 
                                    viewHolder.avator.setImageBitmap(bmp);
                                }
                            });
                        }
                        
                    }
                    
                    // On failure nothing changes, so the row keeps the placeholder or the image it
                    // already had.
                    @Override
                    public void OnFailure(String objectKey) {
                    }
                });
            } catch (OSSException e) {
                e.printStackTrace();
            }
        }
        else {
            // Clearing the tag makes any pending load for this view's old avatar fail the check in
            // OnSuccess.
            viewHolder.avator.setTag(null);
            viewHolder.avator.setImageResource(R.drawable.icon_headimage);
        }
        
        viewHolder.ctv.setText(info.getName());
        viewHolder.cb.setChecked(info.isChecked());
        
        return view;
    }
    
    class ViewHolder{
        ImageView avator;
        RadioButton cb;
        TextView ctv;
    }

}
