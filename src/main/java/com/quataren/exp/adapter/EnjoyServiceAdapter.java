/*
 * Lists a fixed set of three service entries. Each entry has an icon, a title and a description,
 * taken from three parallel arrays at the same index.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.exp.R;

public class EnjoyServiceAdapter extends BaseAdapter {

    Context context;
    int[] pic = {R.drawable.lv_workspace, R.drawable.lv_answer, R.drawable.lv_push};
    String[] contentSource = {"客户查找优先排序，增加客户信任", "认证律师可以查看并抢答问题，与客户互动", "享受经过蓝湾平台筛选过的真实案源推送"};
    String[] titleSource = {"个人工作室加v认证", "抢答问题", "平台案源推送"};

    public EnjoyServiceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is hard-coded and must match the lengths of pic, titleSource and
        // contentSource, or getView indexes past the end of an array.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no view holder is
        // needed.
        View view = View.inflate(context, R.layout.lv_enjoy_service_info_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.lv_image);
        TextView title = (TextView) view.findViewById(R.id.lv_title);
        TextView content = (TextView) view.findViewById(R.id.lv_content);

        image.setImageResource(pic[position]);
        title.setText(titleSource[position]);
        content.setText(contentSource[position]);
        return view;
    }
}
