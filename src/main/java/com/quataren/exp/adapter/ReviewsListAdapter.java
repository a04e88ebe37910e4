/*
 * Lists reviews with avatar, nickname, time, content and a certification badge. The current user
 * may delete a review they wrote, or any review when the adapter's uri equals their own. Tapping
 * delete stores the row index in pos and opens a confirmation dialog. Confirming posts the
 * review's rid to the server; on success the callback finds the review again, removes it through
 * update() and toggles the outside "no reviews" TextView. pos is the state shared by the click
 * handler, the dialog listener, delete() and update(), so only one pending delete is tracked at a
 * time.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.data.ReviewsData;
import com.quataren.exp.widget.TipsDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * @Name：ReviewsListAdapter
 * @Description：点评信息
 */
public class ReviewsListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<ReviewsData> reviewsList;
    private String uri;
    private TextView noReviews;
    /**
     * Index of the row picked for deletion. Each delete tap overwrites it, and onSuccess changes
     * it only for the duration of its update() call.
     */
    private int pos;

    public ReviewsListAdapter(Context context, String uri,
                              TextView noReviews, List<ReviewsData> reviewsList) {
        super();
        this.context = context;
        this.uri = uri;
        this.noReviews = noReviews;
        this.reviewsList = reviewsList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return reviewsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the review, so code that needs the data must read
        // reviewsList.
        return position;
    }

    /**
     * A new dialog is built on each delete tap, and itemsOnClick1 dismisses whichever one is
     * newest.
     */
    private TipsDialog tip_dialog;

    /**
     * Removes the row at pos once the server has confirmed the delete, then shows or hides the
     * empty hint. delete() first points pos at the review that was deleted.
     */
    public void update() {
        reviewsList.remove(pos);
        // 删除成功后，强制修改“暂无点评”的状态
        if (reviewsList.size() == 0) {
            noReviews.setVisibility(View.VISIBLE);
        } else {
            noReviews.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
    	private SimpleDraweeView avator; // 用户头像
        FrameLayout addCertifyFl;
        private TextView tvUserName; // 用户名
        private TextView tvTimestape; // 点评时间
        private TextView tvContent; // 点评内容
        private TextView tv_deleteComment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_reviews_list, null);

            viewHolder.avator = (SimpleDraweeView) convertView.findViewById(R.id.head_iv);
            viewHolder.addCertifyFl = (FrameLayout) convertView.findViewById(R.id.add_certify_fl);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.item_reviews_name_tv);
            viewHolder.tvTimestape = (TextView) convertView.findViewById(R.id.item_reviews_time_tv);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.item_reviews_comment_content);
            viewHolder.tv_deleteComment = (TextView) convertView.findViewById(R.id.tv_deleteComment);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ReviewsData item = reviewsList.get(position);

        String currentUri = AppContext.getCurrentUser().getUri();
        // 自己只能删除自己的点评内容和自己工作室里的点评内容
        if (item.getUri().equals(currentUri) || uri.equals(currentUri)) {
            viewHolder.tv_deleteComment.setVisibility(View.VISIBLE);    // 是自己的点评，可以删除
        } else {
            viewHolder.tv_deleteComment.setVisibility(View.GONE);   // 不是自己的点评，不可以删除
        }

        // The listener is set again on every bind, so a recycled row captures the position it
        // shows now, not the one it first showed.
        viewHolder.tv_deleteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = position;
                String message = "确定要删除点评吗?";
                tip_dialog = new TipsDialog(context, R.style.PayStyleDialog, message, true, itemsOnClick1);
                tip_dialog.show();
            }
        });

        String time = Util.getStandardDate(String.valueOf(item.getTimestep()));

        viewHolder.tvUserName.setText(item.getNickname());// 名称
        viewHolder.tvTimestape.setText(time);
        viewHolder.tvContent.setText(item.getContent());// 点评内容
        // The badge is reset to GONE before the check, so a recycled row does not keep an earlier
        // badge; only certification status 2 shows it.
        viewHolder.addCertifyFl.setVisibility(View.GONE);
        if (item.getCertifiStatus() == 2) {
            viewHolder.addCertifyFl.setVisibility(View.VISIBLE);
        }
        viewHolder.avator.setImageURI(GstoneUtil.getHeadUri(item.getHeadPath()));// 插入图片
        return convertView;
    }

    private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

        public void onClick(View v) {
            // The dialog's buttons are told apart by view id; ids other than OK and cancel are
            // ignored.
            switch (v.getId()) {
                case R.id.btn_tip_ok:
                    // delete() only starts the request, so the dialog closes before the server
                    // answers.
                    delete();
                    tip_dialog.dismiss();
                    break;
                case R.id.btn_tip_cancle:
                    tip_dialog.dismiss();
                    break;
                default:
                    break;
            }
        }

        private void delete() {
            String url = Config.getDeleteEachotherReviewUrl();
            try {
                JSONObject jsonObject = new JSONObject();
                // The review itself is captured here so the callback can find it again even if
                // rows move while the request is pending.
                final ReviewsData target = reviewsList.get(pos);
                long rID = target.getRid();
                jsonObject.put("rid", rID);

                HttpManager.getInstance().post(context, url, jsonObject, new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ToastUtils.makeText(context, "删除成功", Toast.LENGTH_SHORT);
                        // The list may have changed since the tap, so the row is looked up again
                        // with indexOf, which uses equals. For example, if the tap left pos at 3
                        // and the target is now at 1, update() removes index 1 and the saved 3
                        // becomes 2. If the target is gone (-1), nothing is removed and pos goes
                        // back to 3.
                        int current = pos;
                        pos = reviewsList.indexOf(target);
                        if (pos >= 0) {
                            update();
                            if (pos < current) current--;
                        }
                        pos = current;
                    }

                    @Override
                    public void onFailure(int statusCode, String data) {
                    }
                }, true);
            } catch (Exception e) {
                // Errors from building the JSON body or starting the request are only logged, and
                // no row is removed.
                e.printStackTrace();
            }
        }
    };
}
