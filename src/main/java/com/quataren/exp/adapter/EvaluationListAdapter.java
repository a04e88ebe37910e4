/*
 * Turns the caller's list of EvaluationContent reviews into rows showing reviewer name, star
 * rating, text and date. The list is used directly, and each row caches its views in a ViewHolder
 * stored as the view's tag.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.data.EvaluationContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EvaluationListAdapter extends BaseAdapter {
    private ArrayList<EvaluationContent> list;
    private LayoutInflater mInflater;
    /**
     * The pattern is date only, so a review's time of day is never shown.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private Context context;

    public EvaluationListAdapter(Context context,
                                 ArrayList<EvaluationContent> evaluationContentList) {
        this.list = evaluationContentList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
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
        EvaluationContent review = list.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The row is inflated without a parent, so the layout params on its XML root are not
            // applied against the list.
            convertView = mInflater.inflate(R.layout.list_item_review, null);
            viewHolder = new ViewHolder();
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_stars);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.item_text);
            viewHolder.tvTimestape = (TextView) convertView.findViewById(R.id.item_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String user_name = review.getUserName();
        // An empty name shows a fixed label. Any other name is inserted into the
        // review_name_format string resource.
        if (user_name.equals("")) {
            viewHolder.tvUserName.setText("用户");
        } else {
            viewHolder.tvUserName.setText(context.getString(R.string.review_name_format, user_name));
        }

        // getTimestamp is wrapped in a Date, so it is read as milliseconds since the epoch and
        // formatted in the device's default time zone.
        viewHolder.tvTimestape.setText(sdf.format(new Date(review.getTimestamp())));
        viewHolder.tvContent.setText(review.getContent());
        // The rating value goes straight to the RatingBar, which draws that many stars.
        viewHolder.ratingBar.setRating(review.getRatingbarData());

        return convertView;
    }

    static class ViewHolder {
        public TextView tvQuestion;
        public TextView tvUserName;
        public TextView tvTimestape;
        public RatingBar ratingBar;
        public TextView tvContent;
    }
}
