/*
 * Hosts a ChatAllGroupForwardFragment beneath a TitleBar. onCreateView supplies the layout that
 * holds the bar and the fragment container, and initData creates the fragment and adds it to that
 * container.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.fragment.ChatAllGroupForwardFragment;

public class ChatAllGroupActivity extends GStoneBaseActivity {
	private ChatAllGroupForwardFragment mChatAllGroupForwardFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate because window features must be set before any content
		// is added to the window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		View v = getLayoutInflater().inflate(
				R.layout.activity_contain_fragment, null);
		TitleBar mTitle = (TitleBar) v.findViewById(R.id.group_tiltle);
		// The first listener passed here finishes the activity.
		mTitle.setRightStr(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatAllGroupActivity.this.finish();
			}
		}, "选择会话", "", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return v;
	}

	@Override
	protected void initData() {
		mChatAllGroupForwardFragment = new ChatAllGroupForwardFragment();
		showContentyView();
	}

	private void showContentyView() {
		try {
			FragmentTransaction tran = getSupportFragmentManager()
					.beginTransaction();
			// The container id must exist in the view built by onCreateView. An exception here is
			// only printed, which leaves the container empty.
			tran.add(R.id.fragment_container, mChatAllGroupForwardFragment)
					.show(mChatAllGroupForwardFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
