/*
 * Switches between two feed lists under two tabs and opens the publish screen. showList creates
 * each list lazily on first use and afterwards only hides and shows it, so a list keeps its state
 * across tab changes. The static fields are shared with the list fragments and with MainActivity,
 * which calls applyChannels for its own circle tab. Activity results arrive through the host
 * activity.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.data.SpecialtyChannelData;
import com.quataren.exp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 绿石圈: the newest and the hot feeds as two tabs, and 发布 to publish. Holds the channel shown
 * (FEED_TAG), the channels chosen (SPECIALTY_LIST) and whether a feed was just published
 * (IS_SEND_FEED_SUCCESS, the newest list then reloads). The host activity hands on the results of
 * the channel picker (134) and of a feed's detail (33).
 */
public class GreenStoneCircleFragment extends Fragment implements View.OnClickListener {

	/**
	 * These are static, so the channel and the choice outlive this fragment and are seen by every
	 * list; applyChannels overwrites both.
	 */
	public static int FEED_TAG = 0;
	public static List<SpecialtyChannelData> SPECIALTY_LIST = new ArrayList<SpecialtyChannelData>();
	public static boolean IS_SEND_FEED_SUCCESS = false;

	static final int CHANNEL_REQUEST_CODE = 134;

	/**
	 * Indexed by the list type, as mTabs is, so a type must be 0 or 1.
	 */
	private GreenStoneCircleFeedListFragment[] mLists = new GreenStoneCircleFeedListFragment[2];
	private TextView[] mTabs = new TextView[2];
	/**
	 * -1 until the first list is shown; onActivityResult ignores results before then.
	 */
	private int mCurrent = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_green_stone_circle, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTabs[0] = (TextView) getView().findViewById(R.id.green_stone_circle_new_tv);
		mTabs[1] = (TextView) getView().findViewById(R.id.green_stone_circle_hot_tv);
		mTabs[0].setOnClickListener(this);
		mTabs[1].setOnClickListener(this);
		getView().findViewById(R.id.green_stone_circle_publish_tv).setOnClickListener(this);
		showList(GreenStoneCircleFeedListFragment.TYPE_NEW);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.green_stone_circle_new_tv:
			showList(GreenStoneCircleFeedListFragment.TYPE_NEW);
			break;
		case R.id.green_stone_circle_hot_tv:
			showList(GreenStoneCircleFeedListFragment.TYPE_HOT);
			break;
		case R.id.green_stone_circle_publish_tv:
			startActivity(new Intent(getActivity(), PublishFeedActivity.class));
			break;
		}
	}

	private void showList(int type) {
		// Tapping the tab already shown does nothing, so its list is neither re-added nor
		// refreshed.
		if (type == mCurrent) {
			return;
		}
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (mCurrent >= 0) {
			ft.hide(mLists[mCurrent]);
		}
		// The current user's uri, name, avatar and certification are read once, when a list is
		// first created.
		if (mLists[type] == null) {
			AppUser user = AppContext.getCurrentUser();
			mLists[type] = GreenStoneCircleFeedListFragment.newInstance(type, user.getUri(), user.getName(),
					user.getAvatarPath(), user.isCertified());
			ft.add(R.id.green_stone_circle_container_fl, mLists[type]);
		} else {
			ft.show(mLists[type]);
		}
		ft.commit();
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == type);
		}
		mCurrent = type;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results that carry data are handled.
		if (resultCode != Activity.RESULT_OK || data == null || mCurrent < 0) {
			return;
		}
		if (requestCode == CHANNEL_REQUEST_CODE) {
			applyChannels(data, mLists);
		} else if (requestCode == GreenStoneCircleFeedListFragment.FEED_LIST_GO_FEED_DETAIL_REQUEST_CODE
				&& data.getBooleanExtra("deleted", false)) {
			// A feed deleted in its detail screen refreshes only the list being shown.
			mLists[mCurrent].onRefresh();
		}
	}

	/** The channels chosen in 更多频道 become the lists' tags, and the first of them is shown. */
	@SuppressWarnings("unchecked")
	static void applyChannels(Intent data, GreenStoneCircleFeedListFragment... lists) {
		// The extra must hold a non-empty list, because its first channel's index becomes
		// FEED_TAG. Each list gets its own copy and reloads, and null lists are skipped.
		SPECIALTY_LIST = (List<SpecialtyChannelData>) data.getSerializableExtra("selectedChannelList");
		FEED_TAG = SPECIALTY_LIST.get(0).getIndex();
		for (GreenStoneCircleFeedListFragment list : lists) {
			if (list != null) {
				list.setTagList(new ArrayList<SpecialtyChannelData>(SPECIALTY_LIST));
				list.onRefresh();
			}
		}
	}
}
