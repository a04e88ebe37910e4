/*
 * Shows specialty channels as tappable tags with an icon and a name, colours the checked channel
 * and reports taps to a FeedTagOnClickListener. createConvertView builds each row and
 * freshConvertView fills it. For any channel type other than 1, AvatarLoader fetches the icon
 * under an object key built from the channel index. The image view's tag keeps a reused row from
 * taking a late bitmap meant for an earlier channel.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.base.BaseListAdapter;
import com.quataren.common.data.SpecialtyChannelData;
import com.quataren.common.net.IBitmapCallback;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.widget.RoundImageView;
import com.quataren.exp.R;

public class FeedTagAdapter extends BaseListAdapter<SpecialtyChannelData> {

    private AvatarLoader loader;
    private Activity activity;
    private FeedTagOnClickListener mFeedTagOnClickListener;
    private static String TAG = "FeedTagAdapter";

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException. The
     * Activity supplies the inflater, the resources and runOnUiThread.
     */
    public FeedTagAdapter(Context context, FeedTagOnClickListener mFeedTagOnClickListener) {
        super(context);
        activity = (Activity) context;
        loader = new AvatarLoader();
        this.mFeedTagOnClickListener = mFeedTagOnClickListener;
    }


    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View convertView = LayoutInflater.from(activity).inflate(R.layout.item_feed_tag, parent, false);
        holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.item_feed_tag_parent_ll);
        holder.tagIconIv = (RoundImageView) convertView.findViewById(R.id.item_feed_tag_icon_iv);
        holder.tagNameTv = (TextView) convertView.findViewById(R.id.item_feed_tag_name_tv);
        convertView.setTag(holder);
        return convertView;
    }


    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        final SpecialtyChannelData channelData = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        LogUtil.i(TAG, "check:" + channelData.isCheck());
        // Gray is set before the check so a recycled row loses the blue of a previously checked
        // channel.
        holder.tagNameTv.setTextColor(activity.getResources().getColor(R.color.color_gray9));
        if (channelData.isCheck()) {
            holder.tagNameTv.setTextColor(activity.getResources().getColor(R.color.gstone_tab_blue));
        }
        channelData.getSpecialty();
        holder.tagNameTv.setText(channelData.getSpecialty());
        LogUtil.i(TAG, "tag name: " + channelData.getSpecialty());
        // Type 1 gets a bundled icon and no load. Every other type loads "s" plus its index plus
        // ".png", so index 3 loads s3.png.
        if (channelData.getType() == 1) {
            holder.tagIconIv.setImageResource(R.drawable.customer_service_icon);
        } else {
            // The key is stored on the view before the load starts. The callback applies the
            // bitmap only if the tag still holds the same key, because the row may have been
            // rebound to another channel in the meantime.
            holder.tagIconIv.setTag("s" + channelData.getIndex() + ".png");
            try {
                loader.loadAvatar(activity, "s" + channelData.getIndex() + ".png", new IBitmapCallback() {
                    @Override
                    public void OnSuccess(String objectKey, final Bitmap bmp) {
                        // The bitmap is handed to the UI thread before the view is touched.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.tagIconIv.getTag().equals("s" + channelData.getIndex() + ".png")) {
                                    holder.tagIconIv.setImageBitmap(bmp);
                                }
                            }
                        });
                    }

                    @Override
                    public void OnFailure(String objectKey) {

                    }
                });
            } catch (OSSException e) {
                // A failure to start the load is only logged, leaving the icon unchanged.
                e.printStackTrace();
            }
        }

        //点击图标事件
        holder.itemRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener is set on each bind so a tap reports this row's current channel.
                // A null callback makes taps do nothing.
                if (null != mFeedTagOnClickListener) {
                    mFeedTagOnClickListener.onClickIcon(channelData);
                }
            }
        });
    }

    /**
     * Callback for taps on a tag row; it receives that row's channel.
     */
    public interface FeedTagOnClickListener {
        void onClickIcon(SpecialtyChannelData feedLabelData);
    }

    static class ViewHolder {
        RelativeLayout itemRl;
        RoundImageView tagIconIv;
        TextView tagNameTv;
    }


}
