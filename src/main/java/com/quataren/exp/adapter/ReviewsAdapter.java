/*
 * Supplies review rows to a list view. Each row shows a formatted name, a yyyy-MM-dd date built
 * from the review's timestamp, a star rating and the review text. The adapter holds the caller's
 * list object itself, so loadReviews and outside changes both act on the rows shown. Rows are
 * recycled through a holder stored in the view's tag.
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
import com.quataren.exp.data.ReviewInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @Name：ReviewsAdapter
 * @Description：点评列表适配器
 */
public class ReviewsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ReviewInfo> list;
    /**
     * Formats dates to day precision using the device's default locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public ReviewsAdapter(Context context, List<ReviewInfo> objects) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = objects;
    }

    /**
     * 对于评论使用前插法
     * @param data
     */
    public void loadReviews(List<ReviewInfo> data) {
        // A null batch is ignored; the method never calls notifyDataSetChanged, so the caller must
        // do that for the list to redraw.
        if (null != data) {
            // Walking backwards while inserting at index 0 keeps the batch's own order above the
            // old rows: with existing [X] and data [A,B], B goes in first giving [B,X], then A
            // gives [A,B,X].
            for (int index = data.size() - 1;index >= 0;index--) {
                list.add(0, data.get(index));
            }
        }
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
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attach set to false gives the row the parent's layout params
            // without adding it to the parent.
            convertView = inflater.inflate(R.layout.list_item_review, parent, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.item_date);
            viewHolder.rbStars = (RatingBar) convertView.findViewById(R.id.item_stars);
            viewHolder.tvText = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ReviewInfo item = list.get(position);
        viewHolder.tvName.setText(context.getString(R.string.review_name_format, item.getName()));
        // The timestamp is read as milliseconds since the epoch, as the Date constructor expects.
        viewHolder.tvDate.setText(sdf.format(new Date(item.getTimestamp())));
        viewHolder.rbStars.setRating(item.getStars());
        viewHolder.tvText.setText(item.getContent());

        return convertView;
    }

    private class ViewHolder {
        public TextView tvName;
        public TextView tvDate;
        public RatingBar rbStars;
        public TextView tvText;
    }
}
