/*
 * Shows the introduction of one live room: three text fields, a round speaker image and, when the
 * room has both bdid and bdt, a one-row list that opens IntroduceDetialActivity. The room bean
 * comes from the "liveBean" argument in onCreate or later from setDetialBean. initData renders it
 * and is called from both onActivityCreated and setDetialBean; it returns early until a bean, an
 * attached activity and the inflated views all exist. Each render rebuilds listBeanList from
 * scratch, so it holds one item.
 */
package com.quataren.exp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.util.Util;
import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.activity.IntroduceDetialActivity;
import com.quataren.exp.adapter.IntroduceAdapter;
import com.quataren.exp.bean.IntroduceListBean;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class LivedetialFragment2 extends Fragment {
    private TextView mLiveDetaial;
    private ImageView mImg;
    private VideoLiveBean liveBean;
    private TextView mSpekerDetaial;
    private TextView mName;
    private TextView mTestButton;

    private ListView mListView;
    /**
     * Reused across renders; initData clears it before adding the single row.
     */
    private List<IntroduceListBean> listBeanList = new ArrayList<>();
    private IntroduceAdapter adapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if (bundle!=null){
            liveBean= (VideoLiveBean) bundle.getSerializable("liveBean");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_livedetial2, container, false);
        mLiveDetaial = (TextView) view.findViewById(R.id.live_detia);
        mName = (TextView) view.findViewById(R.id.live_detial_fragment1_name);
        mSpekerDetaial = (TextView) view.findViewById(R.id.speker_detia);
        mTestButton = (TextView) view.findViewById(R.id.introduce_item_test);
        mImg = (ImageView) view.findViewById(R.id.live_detia_img);

        mListView = (ListView) view.findViewById(R.id.introduce_listview);
        return view;
    }

    /**
     * May be called before the view exists; initData() returns early when liveBean is null, the
     * fragment is detached or the view is not created yet, and onActivityCreated shows it later.
     */
    public void setDetialBean(VideoLiveBean detialBean) {
        //收到刷新命令后,往这里传递队象
        liveBean = detialBean;
        //刷新方法
        initData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();


    }


    private void initData() {
        if (liveBean == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // mLiveDetaial stays null until onCreateView runs, which stops rendering before the views
        // exist.
        if (liveBean == null || mLiveDetaial == null) {
            return;
        }

        mLiveDetaial.setText(liveBean.ld);
        mName.setText(liveBean.sn);
        mSpekerDetaial.setText(liveBean.sd);


        /*------listview------数据源-------*/
        listBeanList.clear();

        // Glide is only called on the main thread; from another thread the image is left as it
        // was.
        if(Util.isOnMainThread()) {
            GlideUtils.loadCricleImage(getActivity(), Config.getDefaultUrl(liveBean.sp), mImg);
        }

        /*-----beigin-------be3--介绍页面布局展----*/
        IntroduceListBean itemBean = new IntroduceListBean();
        // The single row copies bdid, bdt and dn from the room bean.
        itemBean.setBdid(liveBean.bdid);
        itemBean.setBdt(liveBean.bdt);
        itemBean.setDn(liveBean.dn);
        listBeanList.add(itemBean);


        Log.e("Tag", "lm---->liveBean:"+liveBean.toString());
        Log.i("Tag", "lm---->listBeanList:"+listBeanList.toString());

        /*-----/ende-------be3--介绍页面布局展----*/

        if(liveBean.bdid==null||"".equals(liveBean.bdid)){
            // INVISIBLE hides the list but keeps its space in the layout; a missing or empty bdid
            // or bdt hides it.
            mListView.setVisibility(View.INVISIBLE);
           }else{
            if(liveBean.bdt==null||"".equals(liveBean.bdt)){
                mListView.setVisibility(View.INVISIBLE);
            }else{

                mListView.setVisibility(View.VISIBLE);
                // Always true here, since one item was just added; a new adapter is created on
                // each render.
                if (listBeanList.size() > 0) {
                    //创建适配器
                    adapter = new IntroduceAdapter(getActivity(), listBeanList);
                    //绑定列表和数据
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                // 设置item点击监听
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list has one row, so position is always 0; the row's fields go along
                        // with the room's va and the whole room bean.
                        Intent intent = new Intent(getActivity(), IntroduceDetialActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString("bdid", listBeanList.get(position).getBdid());
                        bundle.putString("bdt", listBeanList.get(position).getBdt());
                        bundle.putString("dn", listBeanList.get(position).getDn());
                        bundle.putString("va", liveBean.va);
                        bundle.putSerializable("detile", liveBean);
                        intent.putExtras(bundle);
                        startActivity(intent);


                    }
                });

            }

        }


    }


}
