/*
 * Feeds a grid of certificate thumbnails followed by two fixed tiles: one image per name in
 * imgList, then an add-picture tile, then a tile with the jianjian drawable. Thumbnails come from
 * MyFileStorage at 80x80, and on a miss the file is downloaded and the cell is filled later. The
 * ImageView tag holds the file name a cell currently shows, and the download callback checks it
 * before drawing. The context is cast to Activity, so it must be one. addNewUrl appends a name and
 * redraws the grid.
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

public class AwardsAdapter extends BaseAdapter {
    private ArrayList<String> imgList = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;

    public AwardsAdapter(Context context, ArrayList<String> imgList) {
        this.context = context;
        this.imgList = imgList;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // Two extra cells always follow the images. With 3 names the count is 5: positions 0 to 2
        // are images, 3 is the add tile and 4 is the last tile. An empty list gives 2, the same as
        // size + 2.
        return imgList.size() == 0 ? 2 : imgList.size() + 2;
    }

    public Object getItem(int position) {
        return imgList.get(position);
    }

    /**
     * Appends to the list the constructor received, which is the caller's own reference.
     * notifyDataSetChanged then makes the grid grow by one cell.
     */
    public void addNewUrl(String imgUrl) {
        imgList.add(imgUrl);
        refresh();
    }

    public void refresh(){
        this.notifyDataSetChanged();
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_publish, null);
            holder = new ViewHolder();
            holder.imageIv = (ImageView) convertView.findViewById(R.id.item_grid_image);
            holder.delImg = (ImageView) convertView.findViewById(R.id.iv_delete_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clears the tag before the position is chosen, so a pending download for the name this
        // recycled cell showed before no longer matches.
        holder.imageIv.setTag(null);
        if (position == imgList.size()) {
            holder.imageIv.setImageResource(R.drawable.btn_add_pic);
            holder.imageIv.setBackgroundResource(R.color.bg_gray);
        } else if (position == imgList.size() + 1) {
            holder.imageIv.setImageResource(R.drawable.jianjian);
            holder.imageIv.setBackgroundResource(R.color.bg_gray);
        } else {
            final String fileName = imgList.get(position);
            // The tag is read back in onSuccess to tell whether this cell still shows the same
            // name.
            holder.imageIv.setTag(fileName);
            final Bitmap bmp = MyFileStorage.getMyCertificate(context, fileName, 80, 80);
            if (bmp != null) {
                // The context is cast to Activity here. When getView already runs on the UI
                // thread, runOnUiThread executes the runnable at once.
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        holder.imageIv.setImageBitmap(bmp);
                    }
                });
            } else {
                // On a cache miss the file is downloaded, and the bitmap is set only in onSuccess
                // on the UI thread if the cell still shows this file. A failure leaves the cell
                // empty.
                holder.imageIv.setImageDrawable(null);
                MyFileStorage.downloadCertificate(context, fileName, new SaveCallback() {
                    @Override
                    public void onSuccess(String filename) {
                        // Decodes the name the callback reports, at the same 80x80 bounds as the
                        // cache-hit path.
                        final Bitmap bmp = MyFileStorage.getMyCertificate(context, filename, 80, 80);
                        Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (fileName.equals(holder.imageIv.getTag()))
                                    holder.imageIv.setImageBitmap(bmp);
                            }
                        });
                    }

                    @Override
                    public void onProgress(String filename, int currentSize, int totalSize) {

                    }

                    @Override
                    public void onFailure(String filename, OSSException ossException) {

                    }
                });
            }
        }
        return convertView;
    }

    /**
     * True only for the add tile's position, which comes right after the last image; a null list
     * counts as empty, so position 0 matches.
     */
    private boolean isShowAddItem(int position) {
        int size = imgList == null ? 0 : imgList.size();
        return position == size;
    }

    /**
     * Makes the delete icon of the given cell visible.
     */
    public static void ShowDelImg(ViewHolder holder) {
        holder.delImg.setVisibility(View.VISIBLE);

    }

    public class ViewHolder {

        public ImageView imageIv;
        public ImageView delImg;
    }
}
