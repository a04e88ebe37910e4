/*
 * Shows a list of received payments, one row per ReceivableData, with order number, fee,
 * description, formatted time and a channel icon. Rows are recycled through a ViewHolder, and
 * getView reads all fields from the shared list at the given position.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.data.ReceivableData;
import com.quataren.exp.utils.DateUtil;

import java.util.List;

/**
 * 到账列表适配器
 *
 */
public class ReceivableAdapter extends BaseAdapter {

    private List<ReceivableData> list;
    private Context context;

    /**
     * Holds one row's views so a recycled row is rebound without looking them up again.
     */
    class ViewHolder {
        private TextView tv_amountnew;// 金额
        private TextView tv_content;// 内容
        private TextView tv_ordernum;// 订单号
        private TextView tv_time;// 时间
        private ImageView img;// 图标
    }

    public ReceivableAdapter(List<ReceivableData> list, Context context) {
        super();
        this.list = list;
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.receivable_list_item, parent, false);

            mHolder = new ViewHolder();

            mHolder.img = (ImageView) convertView
                    .findViewById(R.id.receivable_list_img);
            mHolder.tv_amountnew = (TextView) convertView
                    .findViewById(R.id.receivable_list_amountnew);
            mHolder.tv_content = (TextView) convertView
                    .findViewById(R.id.receivable_list_content);
            mHolder.tv_ordernum = (TextView) convertView
                    .findViewById(R.id.receivable_list_ordernum);
            mHolder.tv_time = (TextView) convertView
                    .findViewById(R.id.receivable_list_time);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.tv_ordernum.setText(this.list.get(position).getTn());
        mHolder.tv_amountnew.setText(this.list.get(position).getFee());
        mHolder.tv_content.setText(this.list.get(position).getDesc());
        // The time field is parsed as a long and formatted by DateUtil only when it is non-null
        // and non-empty. A value that is not a decimal long makes Long.parseLong throw
        // NumberFormatException.
        String time = this.list.get(position).getTd();
        if (time != null && !"".equals(time)) {
        	mHolder.tv_time.setText(DateUtil.formatDateAndTime(Long.parseLong(time)));
        }
        // The status string picks the icon: "2" gives the public-code image, "3" gives the "mine"
        // channel image, and "1", null or any other value gives the platform image.
        String imgTag = this.list.get(position).getSt();
        if ("2".equals(imgTag)) {
            mHolder.img.setImageResource(R.drawable.reveible_publiccode);
        } else if ("3".equals(imgTag)) {
            mHolder.img.setImageResource(R.drawable.img_chat_channel_mine);
        }else if ("1".equals(imgTag)) {
            mHolder.img.setImageResource(R.drawable.img_chat_channel_platform);
        }else{
            mHolder.img.setImageResource(R.drawable.img_chat_channel_platform);
        }
        return convertView;
    }

}
