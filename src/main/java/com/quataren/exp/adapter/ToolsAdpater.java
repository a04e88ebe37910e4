/*
 * Renders query tools through BambooBaseAdapter, which supplies the row layout via getItemResource
 * and does the holder lookups through ViewHolder.get. Each row shows the tool's name and either a
 * local add-button image or an icon loaded from a URL.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.base.BambooBaseAdapter;
import com.quataren.exp.base.ViewHolder;
import com.quataren.exp.data.QueryTools;
import com.quataren.exp.utils.GlideUtils;

public class ToolsAdpater extends BambooBaseAdapter<QueryTools> {
    public ToolsAdpater(Context context) {
        super(context);
    }

    @Override
    public int getItemResource() {
        return R.layout.studio_tools;
    }

    @Override
    public View getItemView(int position, View convertView) {
        ImageView mImg = (ImageView) ViewHolder.get(convertView,R.id.studio_tools_img);
        TextView mName = (TextView) ViewHolder.get(convertView,R.id.studio_tools_tvname);
        QueryTools mTools = getItem(position);
        mName.setText(mTools.getTn());
        // A tool whose image value is exactly "0" gets the local add-button drawable and no
        // network load; TextUtils.equals returns false for a null value instead of throwing.
        if(TextUtils.equals("0",mTools.getTi()))
        {
            mImg.setImageResource(R.drawable.bg_my_tools_btn_add);
        }else {
            GlideUtils.loadCricleImage(mContext, Config.getDefaultUrl(mTools.getTi()), mImg);
        }
        return convertView;
    }
}
