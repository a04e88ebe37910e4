/*
 * Lists trade history records. Each row shows a title, a time, the remaining balance to two
 * decimals, a status description and the signed amount, coloured as income or expense. The title
 * comes from the trade's destination when one is set, and otherwise from a label based on the
 * trade type. Rows are recycled through a holder in the view's tag. The context must be an
 * Activity, because long titles read the screen width from it.
 */
package com.quataren.exp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.common.utils.CurrencyUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.data.TradeHistoryData;
import com.quataren.exp.utils.Tools;

import java.util.ArrayList;

/**
 * @Name：TradeHistoryAdapter
 * @Description：交易历史记录适配器
 */

@SuppressLint("DefaultLocale")
public class TradeHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TradeHistoryData> list;
    private String str;

    public TradeHistoryAdapter(Context context, ArrayList<TradeHistoryData> list) {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeHistoryData tData = list.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.trade_history_item, parent, false);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_trade_style);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_trade_data);
            viewHolder.tv_balance = (TextView) convertView.findViewById(R.id.tv_trade_account_money);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_trade_money);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_trade_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An empty destination falls back to the type-based label from Util.getTradeStyle.
        if (tData.getTrade_Dest().equals("")) {
            viewHolder.tv_name.setText(Util.getTradeStyle(tData.getType()));
        } else {
            if (tData.getType() == 1) {
                String dest = tData.getTrade_Dest();
                // For type 1, only the text after the last comma is shown: "a,b,c" shows "c". A
                // trailing comma, as in "a,b,", leaves that part empty, so the whole string is
                // shown.
                if (dest.contains(",")) {
                    String x = dest.substring(dest.lastIndexOf(",") + 1);
                    if (!Tools.isEmpty(x)) {
                        viewHolder.tv_name.setText(x);
                    } else {
                        viewHolder.tv_name.setText(dest);
                    }
                } else {
                    viewHolder.tv_name.setText(dest);
                }
            } else {
                viewHolder.tv_name.setText(tData.getTrade_Dest());
            }
        }

        // Titles longer than nine characters after trimming get half the screen width and a 20dp
        // left margin: on a 1080px-wide screen the width becomes 540. The -1 arguments are
        // MATCH_PARENT; the width is then replaced and the height stays MATCH_PARENT.
        if (!Tools.isEmpty(viewHolder.tv_name.getText().toString()) && viewHolder.tv_name.getText().toString().trim().length() > 9) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            // The cast needs the adapter's context to be an Activity; any other Context throws
            // ClassCastException here.
            int width = Tools.getScreenWidth((Activity) context);
            params.width = width / 2;
            params.leftMargin = Tools.getDipValue(context, 20);
            viewHolder.tv_name.setLayoutParams(params);
        }

        viewHolder.tv_time.setText(Util.ts2Date(tData.getTimestamp() + ""));
        // Formatting uses the default locale, so the decimal separator follows the device; a
        // remainder of 3.5 shows as "3.50".
        String balance = String.format("%.2f", Double.valueOf(tData.getRemain()));
        viewHolder.tv_balance.setText("余额：" + balance);
        viewHolder.tv_status.setText(Util.getTradeCodeDescription(tData.getStatus()));
        // Only fee_type 1 counts as income with a "+"; any other value is shown as an expense with
        // a "-".
        if (tData.getFee_type() == 1) {
            // The fee is cast to float before formatting, which keeps only about seven significant
            // digits.
            viewHolder.tv_money.setText("+" + CurrencyUtils.formatCurrency(context, (float) tData.getFee()));
            viewHolder.tv_money.setTextColor(context.getResources().getColor(R.color.in_textcolor));
        } else {
            viewHolder.tv_money.setText("-" + CurrencyUtils.formatCurrency(context, (float) tData.getFee()));
            viewHolder.tv_money.setTextColor(context.getResources().getColor(R.color.out_textcolor));
        }
        return convertView;
    }

    class ViewHolder {
        private TextView tv_name, tv_time, tv_money, tv_status, tv_balance;
    }
}
