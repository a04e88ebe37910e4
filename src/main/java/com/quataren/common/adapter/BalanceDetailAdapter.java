/*
 * List adapter that shows each BalanceDetailsBean as a row with running balance, time, type label
 * and signed amount. getView fills the rows from the list passed to the constructor. setDataSource
 * adds new records at the front on a refresh or at the end otherwise, then asks the list to
 * redraw.
 */
package com.quataren.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.common.R;
import com.quataren.common.data.BalanceDetailsBean;
import com.quataren.common.utils.FriendDateFormat;
import com.quataren.common.utils.Util;
import com.quataren.exp.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额明细适配器
 */
public class BalanceDetailAdapter extends BaseAdapter {

    Activity mActivity;
    /**
     * The constructor's list replaces this empty one, so a null argument leaves the field null;
     * getCount then reports 0 and setDataSource ignores all input.
     */
    List<BalanceDetailsBean> iBlanceDetlBeans = new ArrayList<>();

    public BalanceDetailAdapter(Activity mActivity, List<BalanceDetailsBean> iBlanceDetlBeans) {
        this.mActivity = mActivity;
        this.iBlanceDetlBeans = iBlanceDetlBeans;
    }

    @Override
    public int getCount() {
        return iBlanceDetlBeans == null ? 0 : iBlanceDetlBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return iBlanceDetlBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row layout is inflated only when no recycled view is given; child views are then
        // looked up through ViewHolder.get.
        if (convertView == null){
            convertView = View.inflate(mActivity, R.layout.balance_details_item, null);
        }

        BalanceDetailsBean blncDetlsBean = iBlanceDetlBeans.get(position);

        TextView blncTip = ViewHolder.get(convertView, R.id.balance_detial_balance);
        TextView blncDetlTime = ViewHolder.get(convertView, R.id.balance_detial_time);
        TextView blncDetlType = ViewHolder.get(convertView, R.id.balance_detial_type);
        TextView blncOfMoney = ViewHolder.get(convertView, R.id.balance_detial_money);

        // Balance is shown with two decimals, so 12.5 becomes 12.50. String.format follows the
        // default locale, so the decimal separator can differ by device.
        blncTip.setText("余额: " + String.format("%.2f", blncDetlsBean.balance));

        blncDetlTime.setText(FriendDateFormat.formatTime(blncDetlsBean.timesTamp));

        // Util turns the numeric balanceType code into its display label.
        blncDetlType.setText(Util.obtainBalanceType2Str(blncDetlsBean.balanceType));

        String fee =  "" +String.format("%.2f", blncDetlsBean.fee);

        // A negative fee is shown as formatted, with its minus sign and in out_color, so -3 shows
        // -3.00. Zero and positive fees get a leading plus and in_color, so 3 shows +3.00 and 0
        // shows +0.00. The sign decision is also written back to the bean's isIncome flag.
        if (blncDetlsBean.fee < 0){
            blncOfMoney.setText(fee);
            blncDetlsBean.isIncome=false;
            blncOfMoney.setTextColor(mActivity.getResources().getColor(R.color.out_color));
        }else {
            if(fee.contains("+")){
                blncOfMoney.setText(fee);
            }else{
                blncOfMoney.setText("+"+fee);
            }
            blncDetlsBean.isIncome=true;
            blncOfMoney.setTextColor(mActivity.getResources().getColor(R.color.in_color));
        }

        return convertView;
    }

    public void setDataSource(List<BalanceDetailsBean> dataSource){
        setDataSource(dataSource, true);
    }

    /**
     * When isRefresh is true, the new records go in front of the existing ones; when it is false,
     * they are appended. Null or empty input returns without a redraw.
     */
    public void setDataSource(List<BalanceDetailsBean> dataSource, boolean isRefresh){

        if (iBlanceDetlBeans == null || dataSource == null || dataSource.isEmpty()){
            return;
        }
        if(isRefresh)
            iBlanceDetlBeans.addAll(0, dataSource);
        else
            iBlanceDetlBeans.addAll(dataSource);
        notifyDataSetChanged();
    }

}
