/*
 * Feeds expert search results into rows showing name, grade, company, introduction, portrait, a
 * certification badge and the prices for text and phone consultation. createConvertView builds
 * each row and stores a ViewHolder as the view's tag. freshConvertView then fills that row from
 * the ExpertBean at its position, and refresh asks the list to redraw after the data has changed.
 * Each optional part is either set in both branches or reset before its check, so a reused row
 * does not show another expert's badge, divider or placeholder state.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.base.BaseListAdapter;
import com.quataren.common.utils.CurrencyUtils;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.data.ExpertBean;

/**
 * 搜索专家的listView的adapter
 *
 */

public class ExpertsItemAdapter extends BaseListAdapter<ExpertBean> {
    private Activity mContext;

    //构造函数中传递  上下文对象
    public ExpertsItemAdapter(Activity context) {
        // The Activity is passed to the base class and kept for inflating rows and formatting
        // prices.
        super(context);
        mContext = context;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View convertView = View.inflate(mContext, R.layout.layout_search_experts_item, null);
        viewHolder.tvExpertName = (TextView) convertView.findViewById(R.id.searchExpert_item_expert_name);
        viewHolder.tvExpertGrade = (TextView) convertView.findViewById(R.id.searchExpert_item_expert_grade);
        viewHolder.tvExpertComplay = (TextView) convertView.findViewById(R.id.searchExpert_item_expert_company);
        viewHolder.tvExpertIntroduction = (TextView) convertView.findViewById(R.id.searchExpert_item_expert_introduction);
        viewHolder.ivExpertsPortrait = (SimpleDraweeView) convertView.findViewById(R.id.search_experts_imageView);
        viewHolder.addCertifyFl = (FrameLayout) convertView.findViewById(R.id.add_certify_fl);
        viewHolder.tvPhoneFee = (TextView) convertView.findViewById(R.id.searchExpert_item_tel_consult);
        viewHolder.tvTextFee = (TextView) convertView.findViewById(R.id.searchExpert_item_img_text_consult);
        viewHolder.llPhoneFee = (LinearLayout) convertView.findViewById(R.id.searchExpert_item_tel_consult_ll);
        viewHolder.llTextFee = (LinearLayout) convertView.findViewById(R.id.searchExpert_item_img_text_consult_ll);
        viewHolder.line = convertView.findViewById(R.id.searchExpert_item_line);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // getItem comes from the base class and returns the typed bean for this position.
        ExpertBean expertsItem = getItem(position);

        viewHolder.tvExpertName.setText(expertsItem.getName());
        viewHolder.tvExpertGrade.setText(expertsItem.getGrade());
        // An empty company or introduction is replaced by a placeholder sentence instead of being
        // left blank.
        if (!expertsItem.getCompany().equals("")) {
            viewHolder.tvExpertComplay.setText(expertsItem.getCompany());
        } else {
            viewHolder.tvExpertComplay.setText("单位：抱歉，专家未填写！");
        }
        if (!expertsItem.getIndtroduction().equals("")) {
            viewHolder.tvExpertIntroduction.setText(expertsItem.getIndtroduction());
        } else {
            viewHolder.tvExpertIntroduction.setText("简介：抱歉，专家未填写！");
        }

        // Both fees are read once here for the divider check further down. A negative fee hides
        // that option's whole row, while zero or more shows the amount formatted by CurrencyUtils.
        float textFee = expertsItem.getText_fee();
        float telFee = expertsItem.getPhone_fee();
        // Red is reapplied on every bind for both price labels.
        viewHolder.tvTextFee.setTextColor(Color.RED);
        viewHolder.tvPhoneFee.setTextColor(Color.RED);
        if (expertsItem.getText_fee() < 0) {
            viewHolder.llTextFee.setVisibility(View.GONE);
        } else {
            viewHolder.llTextFee.setVisibility(View.VISIBLE);
            String str = CurrencyUtils.formatCurrency(mContext, expertsItem.getText_fee());
            viewHolder.tvTextFee.setText(str);
        }//text_fee<0  图文咨询关闭
        if (expertsItem.getPhone_fee() < 0) {
            viewHolder.llPhoneFee.setVisibility(View.GONE);
        } else {
            viewHolder.llPhoneFee.setVisibility(View.VISIBLE);
            String str = CurrencyUtils.formatCurrency(mContext, expertsItem.getPhone_fee());
            viewHolder.tvPhoneFee.setText(str);
        }//phone_fee<0  电话咨询关闭
        // The divider is hidden only when both options are hidden. For example, text -1 with phone
        // 20 keeps it, while text -1 with phone -1 removes it.
        if (telFee < 0 && textFee < 0) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        // The badge is reset to hidden first so a recycled row does not keep another expert's
        // badge. Only a status equal to 2 shows it.
        viewHolder.addCertifyFl.setVisibility(View.GONE);
        if (expertsItem.getCertifiStatus() == 2) {
            viewHolder.addCertifyFl.setVisibility(View.VISIBLE);
        }

        LogUtil.i("ExpertsItemAdapter", "headpath:"
                + "http://bluebay.example/" + expertsItem.getHeadPath());
        // The portrait loads from the URI that GstoneUtil.getHeadUri returns for the stored head
        // path.
        viewHolder.ivExpertsPortrait.setImageURI(GstoneUtil.getHeadUri(expertsItem.getHeadPath()));


    }

    /**
     * Holds the view references looked up once per inflated row.
     */
    static class ViewHolder {
        public TextView tvExpertName;
        public TextView tvExpertGrade;
        public TextView tvExpertComplay;
        public TextView tvExpertIntroduction;
        public TextView tvPhoneFee;
        public TextView tvTextFee;
        public SimpleDraweeView ivExpertsPortrait;
        FrameLayout addCertifyFl;
        public View line;
        public LinearLayout llPhoneFee;
        public LinearLayout llTextFee;

    }
}
