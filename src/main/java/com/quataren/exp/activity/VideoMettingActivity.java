package com.quataren.exp.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 视频会议列表的入口 (extras do 机构主 uri, ownUri, ida), 由工作台、工具列表和机构管理打开。
 * 会议列表、新建与删除属于视频会议部分 (VideoMeetingAdapter 等), 这里只接住这些入口。
 */
public class VideoMettingActivity extends Activity {

	protected String doo, ownUri, ida;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("视频会议");
		doo = getIntent().getStringExtra("do");
		ownUri = getIntent().getStringExtra("ownUri");
		ida = getIntent().getStringExtra("ida");
	}
}
