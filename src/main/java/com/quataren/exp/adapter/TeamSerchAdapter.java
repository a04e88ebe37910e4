/*
 * Binds team-member search results to rows with grade, name, phone number and an icon, plus top,
 * remove and bottom actions. Each action passes only the row's position to the IButtonClisk
 * callback given at construction, and the adapter does not change the list itself. Rows are
 * inflated from item_team_serch when no recycled view is offered; otherwise the holder in the
 * view's tag is reused, and every field and listener is set again on each bind.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.bean.TeamListBean;
import com.quataren.exp.interfaces.IButtonClisk;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

public class TeamSerchAdapter extends BaseAdapter{
    private Context context;
    private List<TeamListBean> list;
    private List<TeamListBean> listall;
    private String di,p,n;
    private int id;
    /**
     * Receives positions in the displayed list, not in listall.
     */
    private IButtonClisk teamclick;


    /**
     * The arguments are stored as dis to di, me to id, pic to p, name to n and lists to listall.
     */
    public TeamSerchAdapter(Context context, List<TeamListBean> list, String dis,int me,
                            String pic,String name,List<TeamListBean> lists , IButtonClisk teamclick) {
        this.context = context;
        this.list = list;
        this.di=dis;
        this.id=me;
        this.p=pic;
        this.n=name;
        this.listall=lists;
        this.teamclick=teamclick;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;
        if (view==null)
        {
            view=View.inflate(context, R.layout.item_team_serch,null);
            mHolder=new ViewHolder();
            mHolder.tvGrade= (TextView) view.findViewById(R.id.teamSearch_grade);
            mHolder.tvName= (TextView) view.findViewById(R.id.teamSearch_name);
            mHolder.tvPn= (TextView) view.findViewById(R.id.teamSearch_mn);
            mHolder.tvTop= (TextView) view.findViewById(R.id.teamSearch_top);
            mHolder.tvRemove= (TextView) view.findViewById(R.id.teamSearch_remove);
            mHolder.tvBottom= (TextView) view.findViewById(R.id.teamSearch_bottom);
            mHolder.imIcon= (ImageView) view.findViewById(R.id.teamSearch_icon);
            view.setTag(mHolder);
        }else
        {
            mHolder= (ViewHolder) view.getTag();
        }
        mHolder.tvPn.setText(list.get(i).getPhoneNum());
        mHolder.tvName.setText(list.get(i).getName());
        mHolder.tvGrade.setText(list.get(i).getGrade());
        GlideUtils.loadCricleImage(context, Config.getDefaultUrl(list.get(i).getIcon()),mHolder.imIcon);
        // New listeners are set on every bind so a recycled row reports its current position; the
        // position must be final to be captured.
        mHolder.tvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is fixed when the row is bound, so after changing the list the
                // caller should notify the adapter to rebind rows before further clicks.
                teamclick.onClickBottom(i);
            }
        });
        mHolder.tvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teamclick.onClickTop(i);
            }
        });
        mHolder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teamclick.onClickRemove(i);
            }
        });
        return view;
    }
    class ViewHolder
    {
        private ImageView imIcon;
        private TextView tvGrade,tvName,tvPn,tvTop,tvRemove,tvBottom;
    }
}
