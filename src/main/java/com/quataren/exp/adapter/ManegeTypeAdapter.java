/*
 * Binds each ManegeTypeBean to a row of the item_manege_type layout, setting its label text and an
 * icon.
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
import com.quataren.exp.bean.ManegeTypeBean;
import com.quataren.exp.utils.GlideUtils;

public class ManegeTypeAdapter extends BambooBaseAdapter<ManegeTypeBean> {

    public ManegeTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource() {
        return R.layout.item_manege_type;
    }

    @Override
    public View getItemView(int position, View convertView) {
        TextView mTypeStr = ViewHolder.get(convertView, R.id.manage_type_str);
        ImageView mTypeImg = ViewHolder.get(convertView, R.id.manage_type_img);

        ManegeTypeBean manegeTypeBean = getItem(position);
        mTypeStr.setText(manegeTypeBean.getTextStr());

        // The icon source is chosen by bn: when bn is empty the bundled drawable from getImg is
        // used; otherwise a URL is built from imgStr through Config.getDefaultUrl and loaded with
        // GlideUtils. The check reads bn, while the URL comes from imgStr.
        if (TextUtils.isEmpty(manegeTypeBean.getBn())) {
            mTypeImg.setImageResource(manegeTypeBean.getImg());
        } else {
            GlideUtils.loadImage(mContext, Config.getDefaultUrl(manegeTypeBean.getImgStr()), mTypeImg);
        }
        return convertView;
    }

}
