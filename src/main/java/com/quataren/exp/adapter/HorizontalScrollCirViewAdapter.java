/*
 * Supplies square avatar views for a list of ContactInfo entries through adapter-style methods,
 * without extending any Android adapter class, so the caller calls getCount and getView itself.
 * Each view loads the contact's head image through a Fresco controller, reusing a view passed back
 * in and its ViewHolder tag when there is one.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.exp.R;
import com.quataren.exp.data.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollCirViewAdapter {
    private List<ContactInfo> buddyNotifies;
    /**
     * Gains one holder for each newly inflated view.
     */
    private List<ViewHolder> vhs = new ArrayList<ViewHolder>();
    private LayoutInflater mInflater;  
    private Context mContext;  
  
  
    public HorizontalScrollCirViewAdapter(Context context, List<ContactInfo> buddyNotifies)  
    {
        mContext = context;  
        mInflater = LayoutInflater.from(context);  
        this.buddyNotifies = buddyNotifies;
    }  
  
       
    public int getCount()  
    {  
        // The count is simply the list size, so the list must be non-null.
        return buddyNotifies.size();  
    }  
  
      
    public Object getItem(int position)  
    {  
        return buddyNotifies.get(position);  
    }  
  
      
    public long getItemId(int position)  
    {  
        return position;  
    }  
  
      
    public View getView(int position, View convertView, ViewGroup parent)  
    {  
        ViewHolder viewHolder;  
        // A new view is inflated only when none is passed in; a reused view keeps the holder
        // stored in its tag.
        if (convertView == null)  
        {  
        	 viewHolder = new ViewHolder();  
        	 vhs.add(viewHolder);
            convertView = mInflater.inflate(R.layout.activity_index_gallery_item, parent, false);  
            viewHolder.mImg = (SimpleDraweeView) convertView.findViewById(R.id.id_index_gallery_item_image);   
            convertView.setTag(viewHolder);  
        } else {  
            viewHolder = (ViewHolder) convertView.getTag();  
        }
        // Guards only the empty case; position must still be within the list.
        if(buddyNotifies.size()>0){
        	ContactInfo buddyNotify = buddyNotifies.get(position);
        	// The decode is limited to 100 by 100 pixels and a local thumbnail may be shown first.
        	ImageRequest request =
            ImageRequestBuilder.newBuilderWithSource(GstoneUtil.getHeadUri(buddyNotify.getHeadPath()))
                  .setResizeOptions(new ResizeOptions(100, 100))
                  .setLocalThumbnailPreviewsEnabled(true)
                  .build();
         // Passing the old controller lets Fresco reuse it when the same view is bound again.
         PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                  .setImageRequest(request)
                  .setOldController(viewHolder.mImg.getController())
                  .build();
          viewHolder.mImg.setController(controller);
          viewHolder.mImg.setAspectRatio(1);
        }
     
        return convertView;  
    }  
  
    private class ViewHolder  
    {  
        SimpleDraweeView mImg;  
    }  
  
}
