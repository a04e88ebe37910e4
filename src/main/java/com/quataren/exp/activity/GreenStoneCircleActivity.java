package com.quataren.exp.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.exp.R;

/** 绿石圈: "最新"与"最热"两个动态列表。 */
public class GreenStoneCircleActivity extends FragmentActivity {

	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_green_stone_circle);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_gstone);
			View bar = actionBar.getCustomView();
			((TextView) bar.findViewById(R.id.action_title)).setText("绿石圈");
			bar.findViewById(R.id.action_right).setVisibility(View.GONE);
			bar.findViewById(R.id.action_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		RadioGroup tabs = (RadioGroup) findViewById(R.id.circle_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				show(checkedId == R.id.circle_tab_hot ? GreenStoneCircleFeedListFragment.TYPE_HOT
						: GreenStoneCircleFeedListFragment.TYPE_NEW);
			}
		});
		show(GreenStoneCircleFeedListFragment.TYPE_NEW);
	}

	private void show(int type) {
		AppUser user = AppContext.getCurrentUser();
		current = GreenStoneCircleFeedListFragment.newInstance(type, user.getUri(), user.getName(),
				user.getAvatarPath(), user.getAuthStatus() == 2);
		getSupportFragmentManager().beginTransaction().replace(R.id.circle_container, current).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (current != null) {
			current.onActivityResult(requestCode, resultCode, data);
		}
	}
}
