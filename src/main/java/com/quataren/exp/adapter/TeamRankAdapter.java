/*
 * Shows a team ranking. Each row holds the rank number (position plus one), a name, a count, the
 * getEg value, a portrait, and a first-place marker on the top row only. getView inflates and
 * binds a fresh row on every call and does not reuse the view it is offered. Rank numbers come
 * only from list order, so the list has to arrive already sorted.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.data.TeamRankData;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

/**
 * 类描述 团队 排行榜
 */
public class TeamRankAdapter extends BaseAdapter {
    private Context context;
    private List<TeamRankData> teamRanks;

    public TeamRankAdapter(Context context, List<TeamRankData> teamRanks) {
        this.context = context;
        this.teamRanks = teamRanks;
    }

    @Override
    public int getCount() {
        return teamRanks.size();
    }

    /**
     * The narrower return type lets callers read TeamRankData without a cast.
     */
    @Override
    public TeamRankData getItem(int index) {
        return teamRanks.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        viewHolder vhHolder;
        // 每次都重新创建条目视图
        if (0 == 0){
            vhHolder = new viewHolder();
            // Inflating with the parent but without attaching keeps the parent's layout params for
            // the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.team_rank_item,parent,false);

            vhHolder.tvMyRankNum = (TextView) convertView.findViewById(R.id.steam_rank_num_item);
            vhHolder.tvRankNo = (TextView) convertView.findViewById(R.id.rank_no_item);
            vhHolder.tvOneNo = (ImageView) convertView.findViewById(R.id.img_no_one);
            vhHolder.tvRankLsName = (TextView) convertView.findViewById(R.id.team_rank_ls_name_item);
            vhHolder.headImg = (ImageView) convertView.findViewById(R.id.team_rank_avatar_sdv_item);
            vhHolder.tvEg = (TextView) convertView.findViewById(R.id.team_rank_ls_name_hint);

            vhHolder.tvRankLsName.setText(teamRanks.get(index).getName());
            vhHolder.tvMyRankNum.setText(String.valueOf(teamRanks.get(index).getCount()));
            // Ranks start at one, so position 0 is shown as "1".
            vhHolder.tvRankNo.setText(String.valueOf(index + 1));
            GlideUtils.loadCricleImage(context, Config.getDefaultUrl(teamRanks.get(index).getPortrait()),vhHolder.headImg);
            vhHolder.tvEg.setText(teamRanks.get(index).getEg());

            // Visibility is set in both branches, so only the row at position 0 shows the
            // first-place marker.
            vhHolder.tvOneNo.setVisibility(index == 0 ? View.VISIBLE : View.GONE);

            convertView.setTag(vhHolder);
        }else {
            vhHolder = (viewHolder) convertView.getTag();
        }
        return convertView;
    }

    public class viewHolder {
       private TextView tvMyRankNum;//业绩排名的数量
       private TextView tvRankNo;//业绩排名的的号码
       private ImageView tvOneNo;//业绩排名第一个查看标识
       private TextView tvRankLsName;//事务所名称
       private TextView tvEg;//业绩
       private ImageView headImg;//头像
    }
}
