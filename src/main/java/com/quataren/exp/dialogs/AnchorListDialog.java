/*
 * Shows a fixed-size transparent dialog listing names built from three lists: meeting items,
 * joined entries not in a meeting, and joined entries in a meeting. newInstance packs the lists
 * into the argument Bundle as Serializable values, and onCreate reads them back under the same
 * keys. onViewCreated then sizes the window, hands the lists to a VideoMeetingPlayListNameAdapter
 * and passes it the click listener. The close icon dismisses the dialog through onClick.
 */
package com.quataren.exp.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quataren.exp.R;
import com.quataren.exp.adapter.VideoMeetingPlayListNameAdapter;
import com.quataren.exp.bean.GetJonMeetBean;
import com.quataren.exp.bean.VideoMettingListItemBean;
import com.quataren.exp.utils.LvshiViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnchorListDialog extends BaseTransparentDialog implements View.OnClickListener {

    private ImageView mIvClose;
    private ListView mListView;
    private VideoMeetingPlayListNameAdapter mNameAdapter;
    private AdapterView.OnItemClickListener onItemClick;
    /**
     * Passed to the adapter in onViewCreated, so setOnItemClick must be called before the view is
     * created for the rows to receive it.
     */
    private View.OnClickListener onClick;
    List<GetJonMeetBean> mJonebeanUnMeeting = new ArrayList<>();
    List<GetJonMeetBean> mJonebeanMeeting = new ArrayList<>();
    List<VideoMettingListItemBean> mBean = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys must match those written by newInstance; these assignments replace the empty
        // lists the fields start with.
        mBean = (List<VideoMettingListItemBean>) getArguments().getSerializable("bean");
        mJonebeanUnMeeting = (List<GetJonMeetBean>) getArguments().getSerializable("joneBean");
        mJonebeanMeeting = (List<GetJonMeetBean>) getArguments().getSerializable("joneBeanMeeting");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_anchor_list, container);
    }

    public void setOnItemClick(View.OnClickListener onClick) {

        this.onClick = onClick;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIvClose = (ImageView) view.findViewById(R.id.anchorDialog_close);
        mListView = (ListView) view.findViewById(R.id.anchorDialog_list);
        mIvClose.setOnClickListener(this);
        Log.e("Tag", "mBean--->" + mBean.toString());
        Log.e("Tag", "mJonebeanUnMeeting--->" + mJonebeanUnMeeting.toString());
        Log.e("Tag", "mJonebeanMeeting--->" + mJonebeanMeeting.toString());
        // Fixes the window at 250 by 260 dp, converted to pixels for the current screen density.
        getDialog().getWindow().setLayout(LvshiViewUtils.dip2px(getActivity(), 250), LvshiViewUtils.dip2px(getActivity(), 260));
        mNameAdapter = new VideoMeetingPlayListNameAdapter(getActivity(), mBean, mJonebeanUnMeeting, mJonebeanMeeting);
        mListView.setAdapter(mNameAdapter);
        mNameAdapter.notifyDataSetChanged();
        mNameAdapter.setOnclick(onClick);

        getDialog().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.anchorDialog_close:
                dismiss();
                break;
        }
    }

    public static final AnchorListDialog newInstance(List<VideoMettingListItemBean> mBean, List<GetJonMeetBean> mJonebean, List<GetJonMeetBean> mJonebeanMeeting) {
        AnchorListDialog dialog = new AnchorListDialog();
        Bundle bundle = new Bundle();
        // The cast requires each list to be Serializable at runtime, which ArrayList is; a list
        // that is not would throw ClassCastException here.
        bundle.putSerializable("bean", (Serializable) mBean);
        bundle.putSerializable("joneBean", (Serializable) mJonebean);
        bundle.putSerializable("joneBeanMeeting", (Serializable) mJonebeanMeeting);
        dialog.setArguments(bundle);
        return dialog;
    }
}
