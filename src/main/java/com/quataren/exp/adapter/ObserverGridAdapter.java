/*
 * Shows a grid of publish attachments backed by a list of strings. Most strings are local image
 * paths. Three sentinel strings, each a resource id written as text, stand for the camera cell, an
 * audio cell and a video cell. getItemViewType maps each string to one of four layouts. Image
 * cells load the file through Glide, rotated to its EXIF orientation, and have a delete button. A
 * delete removes the path from the caller's list, may put the camera sentinel back, then refreshes
 * the grid.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quataren.exp.R;
import com.quataren.exp.utils.RotateTransformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ObserverGridAdapter extends BaseAdapter {
    /**
     * The camera cell is appended again after a delete only while the grid holds fewer than this
     * many entries and has no audio or video cell.
     */
    public static final int DEFAULT_NUMBER = 9;
    /**
     * These sentinels are matched against list entries by text equality, not by reference.
     */
    public static final String INDEX_ICON = String.valueOf(R.mipmap.index_icon);
    public static final String INDEX_ICON2 = String.valueOf(R.mipmap.index_icon_audio);
    public static final String INDEX_ICON3 = String.valueOf(R.mipmap.index_icon_video);
    private final int TYPE_CAMERA = 0;
    private final int TYPE_IMAGE = 1;
    private final int TYPE_AUDIO = 2;
    private final int TYPE_VIDEO = 3;

    private Context mContext;
    private ArrayList<String> mPaths2 = new ArrayList<String>();
    //    鉴别是否是语音或视频
    public boolean isFistTab = false;

    @Override
    public int getViewTypeCount() {
        // The four TYPE_ values 0 to 3 must stay below this count for the adapter's view recycling
        // to work.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that equals no sentinel is treated as an image file path.
        int result = 0;
        if (TextUtils.equals(mPaths2.get(position), INDEX_ICON)) {
            result = TYPE_CAMERA;
        } else if (TextUtils.equals(mPaths2.get(position), INDEX_ICON2)) {
            result = TYPE_AUDIO;
            isFistTab = true;
        } else if (TextUtils.equals(mPaths2.get(position), INDEX_ICON3)) {
            result = TYPE_VIDEO;
            isFistTab = true;
        } else
            result = TYPE_IMAGE;
        return result;
    }

    public ObserverGridAdapter(Context context, ArrayList<String> paths) {
        this.mContext = context;
        mPaths2 = paths;
    }

    @Override
    public int getCount() {
        return mPaths2.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaths2.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Only image cells keep a holder. Camera, video and audio cells are fixed layouts reused
        // as they are.
        switch (getItemViewType(position)) {
            case TYPE_CAMERA:
                if(view == null){
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_publish_circle_camera, null);
                }
                break;
            case TYPE_VIDEO:
                if(view == null){
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_publish_circle_video, null);
                }
                break;
            case TYPE_IMAGE:
                Holder holder = null;
                if (view == null) {
                    view = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_publish_circle, null);
                    holder = new Holder(view);
                    view.setTag(holder);
                } else {
                    holder = (Holder) view.getTag();
                }
                holder.update(position);
                break;
            case TYPE_AUDIO:
                if (view == null) {
                    view = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_publish_circle_audio, null);
                }
                break;
        }

        return view;
    }

    private final class Holder {
        private ImageView mImageView;
        private ImageView mDeleteImageView;

        public Holder(View view) {
            mImageView = (ImageView) view.findViewById(R.id.item_publish_circle_image_imageview);
            mDeleteImageView = (ImageView) view.findViewById(R.id.item_publish_circle_delete_image_imageview);
        }

        /**
         * Loads the image at this position and binds its delete button, then returns the path it
         * bound.
         */
        public String update(final int position) {
            String path = mPaths2.get(position);
            // The EXIF angle is read from the file on every bind and handed to the rotate
            // transformation.
            float angle = readPictureDegree(path);
            Glide.with(mContext).load(new File(path))
                    .placeholder(R.mipmap.img_buffer)
                    .transform(new RotateTransformation(mContext, angle)).into(mImageView);
            // The listener keeps the position from bind time and removes that index when tapped.
            mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPaths2.remove(position);
                    Log.i("Tag", "isFistTab " + isFistTab + "mPaths2.size( " + mPaths2.size());
                    if (isFistTab) {
                        // With media present the camera cell goes before the last two entries.
                        // Example: [img1, img2, AUDIO, VIDEO] minus img1 leaves size 3, the insert
                        // index is 1, and the result is [img2, CAMERA, AUDIO, VIDEO].
                        if (mPaths2.size() < 11 && !mPaths2.contains(INDEX_ICON)) {
                            mPaths2.add(mPaths2.size() - 2, INDEX_ICON);
                        }
                    } else {
                        // Without media the camera cell goes at the end. For example, deleting
                        // from 9 images leaves 8, which is below 9, so CAMERA is appended.
                        if (mPaths2.size() < DEFAULT_NUMBER && !mPaths2.contains(INDEX_ICON)) {
                            mPaths2.add(INDEX_ICON);
                        }
                    }
                    // Rebinds every cell, so the positions captured by the other delete listeners
                    // are refreshed too.
                    notifyDataSetChanged();
                }
            });

            return path;
        }
    }

    //读取图片属性：旋转的角度
    public static int readPictureDegree(String path) {
        // Maps the EXIF orientation to clockwise degrees of 90, 180 or 270. Any other value,
        // including a missing tag (read as -1), gives 0. A file that can't be read logs the
        // IOException and also gives 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
