/*
 * Binds one gallery cell per file name, showing a certificate bitmap from MyFileStorage. A cached
 * copy is decoded at 400x400. On a miss the cell is cleared, the file is downloaded, and the copy
 * is decoded at 800x800 once onSuccess fires. The holder records the name it currently shows, and
 * the callback checks that name on the UI thread before setting the bitmap.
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

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.storage.MyFileStorage;
import com.quataren.exp.R;

import java.util.ArrayList;

public class AwardsGalleryAdapter extends BaseAdapter {
    private ArrayList<String> imgsUrlList;
    private Context context;

    private LayoutInflater mInflater;
    public AwardsGalleryAdapter(Context context, ArrayList<String> imgsUrl){
        this.context = context;
        imgsUrlList = imgsUrl;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count is the number of names; getItem and getItemId both return the position itself.
        return imgsUrlList.size();
    }
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { View convertView1 = convertView;
        final ViewHolder viewHolder;
        if(convertView == null){
            convertView1 = mInflater.inflate(R.layout.awards_gallery_item,null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView1.findViewById(R.id.iv_awards_item);
            convertView1.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView1.getTag();
        }
        String filename = imgsUrlList.get(position);
        // Written on every bind so a recycled holder always names its latest file. The download
        // callback compares against this field.
        viewHolder.filename = filename;
        Bitmap bmp = MyFileStorage.getMyCertificate(context, filename,400,400);
        if(bmp != null){
            viewHolder.image.setImageBitmap(bmp);
        } else {
            // Clears the previous bitmap so a recycled row shows nothing, rather than an old
            // image, while the download runs.
            viewHolder.image.setImageBitmap(null);
            // Captured per call, so each callback remembers the name it was started for, even
            // after the holder moves on.
            final String requestedName = filename;
            // The callback holds this holder; if the view is recycled before the download ends,
            // the bitmap is only set when the row still shows the same file.
            MyFileStorage.downloadCertificate(context, filename, new SaveCallback() {
                @Override
                public void onSuccess(String filename) {
                    // Decodes the name the callback reports, at larger bounds than the 400x400
                    // used on a cache hit.
                    final Bitmap bmp = MyFileStorage.getMyCertificate(context,filename,800,800);
                    // The context is cast to Activity, so the adapter must be built with one.
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Activity activity = (Activity)context;
                            if (requestedName.equals(viewHolder.filename)) {
                                viewHolder.image.setImageBitmap(bmp);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String filename, OSSException ossException) {

                }

                @Override
                public void onProgress(String filename, int currentSize, int totalSize) {

                }
            });
        }
        return convertView1;
    }
    static class ViewHolder {
        public ImageView image;
        public String filename;
    }
}
