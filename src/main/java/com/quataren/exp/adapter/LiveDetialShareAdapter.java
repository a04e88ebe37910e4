/*
 * Shows ShareInfoList entries as rows with a circular avatar and a name, reusing the team row
 * layout with both its checkboxes hidden. getView inflates a row only when no recycled view is
 * given, caching its child views in a ViewHolders tag so later calls skip the lookups.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.bean.ShareInfoList;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

public class LiveDetialShareAdapter extends BaseAdapter {
    private List<ShareInfoList> list;
    private Context context;

    public LiveDetialShareAdapter(Context context, List<ShareInfoList> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolders mHolder;
        if (convertView == null) {
            mHolder = new ViewHolders();
            // Inflated without a parent view, so the layout root's layout parameters are not
            // applied here.
            convertView = View.inflate(context, R.layout.item_team_havecredit, null);
            mHolder.tvName = (TextView) convertView.findViewById(R.id.item_team_add_name);
            mHolder.ckAdd = (CheckBox) convertView.findViewById(R.id.item_team_add_chekbox);
            mHolder.imIcon = (ImageView) convertView.findViewById(R.id.item_team_add_icon);
            mHolder.ckAdd = (CheckBox) convertView.findViewById(R.id.item_team_add_chekbox);
            mHolder.ckdelete = (CheckBox) convertView.findViewById(R.id.item_team_add_chekbox_delete);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolders) convertView.getTag();
        }
        // Both checkboxes are hidden on every bind, recycled or new, so this list never shows add
        // or delete controls.
        mHolder.ckAdd.setVisibility(View.GONE);
        mHolder.ckdelete.setVisibility(View.GONE);
        mHolder.tvName.setText(list.get(position).getSon());
        // The avatar URL comes from getSop passed through Config.getDefaultUrl and is loaded as a
        // circular image.
        GlideUtils.loadCricleImage(context, Config.getDefaultUrl(list.get(position).getSop()), mHolder.imIcon);
        return convertView;
    }

    class ViewHolders {
        private TextView tvName;
        private CheckBox ckAdd;
        private CheckBox ckdelete;
        private ImageView imIcon;
    }
}
