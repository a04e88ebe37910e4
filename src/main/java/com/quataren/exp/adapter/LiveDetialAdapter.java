/*
 * Lists live sessions as checkable rows. The public checked index marks one row as current, and
 * mBoxState keeps a multi-selection keyed by row position. In editor mode a second checkbox shows
 * on each row, and its toggles add or remove that position in the map, which getmBoxState exposes
 * to callers. Title checkbox clicks go to the listener from setmIconClick, which can read the row
 * index from the view's tag.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.base.BambooBaseAdapter;
import com.quataren.exp.base.ViewHolder;
import com.quataren.exp.bean.LiveDetialBean;
import com.quataren.exp.utils.DateUtils;

import java.util.HashMap;

public class LiveDetialAdapter extends BambooBaseAdapter<LiveDetialBean> {

    public int checked = 0;
    private int defItem;
    /**
     * Holds only checked positions mapped to true; unchecking removes the key, so absence means
     * unchecked.
     */
    private HashMap<Integer, Boolean> mBoxState = new HashMap<Integer, Boolean>();
    public boolean isEditor;
    public View.OnClickListener mIconClick;

    public HashMap<Integer, Boolean> getmBoxState() {
        return mBoxState;
    }

    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    public void setmIconClick(View.OnClickListener mIconClick) {
        this.mIconClick = mIconClick;
    }

    public LiveDetialAdapter(Context context) {
        super(context);
    }

    public int getCheckPosition(LiveDetialBean bean) {
        return mListData.indexOf(bean);
    }

    public void setDefSelect(int position) {
        defItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.item_live_detial;
    }

    @Override
    public View getItemView(final int position, View convertView) {
        CheckBox mIcon = ViewHolder.get(convertView, R.id.live_detial_icon);
        TextView mTime = ViewHolder.get(convertView, R.id.live_detial_titme);
        TextView mStatus = ViewHolder.get(convertView, R.id.live_detial_status);
        CheckBox mChecked = ViewHolder.get(convertView, R.id.live_detial_checkde);

        LiveDetialBean liveDetialBean = getItem(position);

        // Titles longer than 10 characters keep their first 9 plus an ellipsis, so a 12-character
        // title shows as 9 characters and "...".
        if (liveDetialBean.lt.length() > 10) {
            mIcon.setText(liveDetialBean.lt.substring(0, 9) + "...");
        } else {
            mIcon.setText(liveDetialBean.lt);
        }
        // When ls equals "3", the row shows the duration text, the "视频" label and the video icon.
        // Otherwise it shows the start time from livetime, which must parse as a long, with the
        // live label and icon.
        mTime.setText(TextUtils.equals("3", liveDetialBean.ls) ? liveDetialBean.ldur : DateUtils
                .TimeStamp2Date03(Long.parseLong(liveDetialBean.livetime)));
        mStatus.setText(TextUtils.equals("3", liveDetialBean.ls) ? "视频" : "直播");
        mIcon.setButtonDrawable(TextUtils.equals("3", liveDetialBean.ls) ? R.drawable.select_shipin_icon : R.drawable
                .select_zhibo_icon);

        mIcon.setChecked(position == checked);
        // A recycled row still carries the previous position's listener, so it is replaced before
        // setChecked; any callback then writes to this position, and only the state just read from
        // the map.
        mChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mBoxState.put(position, isChecked);
                } else {
                    mBoxState.remove(position);
                }
            }
        });
        mChecked.setChecked(mBoxState.get(position) == null ? false : true);
        mChecked.setVisibility(isEditor ? View.VISIBLE : View.GONE);
        mIcon.setTag(position);
        mIcon.setOnClickListener(mIconClick);
        return convertView;
    }
}
