/*
 * Builds the screen for drafting a tender document. A custom action bar replaces the default
 * title, then initView binds the form fields, buttons and list. Clicks on preview, save and send
 * open other activities through goActivity; save and send both go to MyTendersManageActivity and
 * are told apart by a tag extra. The action bar's back area closes the activity, and its right
 * button shows a toast.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.DraftBookAdapter;
import com.quataren.exp.data.Advance;
import com.quataren.exp.utils.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

public class DraftTenderBookActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button mTitleRight, mBtPreview, mBtUpload, mBtPdf, mBtSave,
			mBtInvite, mBtSend;

	private ViewGroup actionBarLayout;

	private ActionBar actionBar;

	private TextView mTitleCenter, mTvTaskName, mTvTitle, mTvSupervise,
			mTvDate, mTvMore;

	private EditText mEtName, mEtUnit, mEtOffer, mEtExplain, mEtFangan,
			mEtJingyan, mEtTeam, mEtZizhi;

	private ImageView mIvLogo;

	private ListView mListView;

	private DraftBookAdapter adapter;

	/**
	 * Filled with three fixed entries by the constructor.
	 */
	private List<Advance> advances = new ArrayList<Advance>();

	/**
	 * Runs before onCreate, so the list is populated before any view exists.
	 */
	public DraftTenderBookActivity() {
		super();
		advances.add(new Advance(10000000, "目标：冲刺百万大关", 88888888));
		advances.add(new Advance(20000000, "目标：冲刺两百万大关", 88888888));
		advances.add(new Advance(30000000, "目标：冲刺三百万大关", 88888888));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft_book);
		// Inflated with no parent because the action bar takes it as a custom view. It must exist
		// before initView, which looks up the title views inside it.
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_ationbar, null);
		actionBar = getActionBar();
		// Hides the default home icon and title so only the custom layout shows.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		actionBarLayout.findViewById(R.id.bt_tenders_title_right)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ToastUtils.makeText(DraftTenderBookActivity.this,
								"邀请功能暂未开放，请耐心等待", Toast.LENGTH_SHORT);
					}
				});
		initView();
	}

	/**
	 * Must run after setContentView and the action-bar setup, since it looks up views in both.
	 * Only the right title button's text and colour change here; its click handler was set in
	 * onCreate.
	 */
	public void initView() {
		mTitleRight = (Button) actionBarLayout
				.findViewById(R.id.bt_tenders_title_right);
		mTitleRight.setText("转网页版");
		mTitleRight.setTextColor(getResources().getColor(R.color.red));
		mTitleCenter = (TextView) actionBarLayout
				.findViewById(R.id.tv_tenders_title);
		mTitleCenter.setText("起草招标书");
		mBtPreview = (Button) findViewById(R.id.bt_draft_preview);
		mBtPreview.setOnClickListener(this);
		mBtUpload = (Button) findViewById(R.id.bt_draft_upload);
		mBtUpload.setOnClickListener(this);
		mBtPdf = (Button) findViewById(R.id.bt_draft_book_pdf);
		mBtPdf.setOnClickListener(this);
		mBtSave = (Button) findViewById(R.id.bt_draft_book_save);
		mBtSave.setOnClickListener(this);
		mBtInvite = (Button) findViewById(R.id.bt_draft_book_invite);
		mBtInvite.setOnClickListener(this);
		mBtSend = (Button) findViewById(R.id.bt_draft_book_send);
		mBtSend.setOnClickListener(this);
		mTvTaskName = (TextView) findViewById(R.id.tv_draft_taskname);
		mTvTitle = (TextView) findViewById(R.id.tv_draft_title);
		mTvSupervise = (TextView) findViewById(R.id.tv_draft_book_supervise);
		mTvSupervise.setOnClickListener(this);
		mTvDate = (TextView) findViewById(R.id.tv_draft_book_day);
		mTvMore = (TextView) findViewById(R.id.tv_bitdetails_more);
		mTvMore.setOnClickListener(this);
		mEtName = (EditText) findViewById(R.id.et_draft_name);
		mEtUnit = (EditText) findViewById(R.id.et_draft_unit);
		mEtOffer = (EditText) findViewById(R.id.et_draft_offer);
		mEtExplain = (EditText) findViewById(R.id.et_draft_book_explain);
		mEtFangan = (EditText) findViewById(R.id.et_draft_book_fangan);
		mEtJingyan = (EditText) findViewById(R.id.et_draft_book_jingyan);
		mEtTeam = (EditText) findViewById(R.id.et_draft_book_team);
		mEtZizhi = (EditText) findViewById(R.id.et_draft_book_zizhi);
		mIvLogo= (ImageView) findViewById(R.id.iv_draft_book_logo);
		mListView = (ListView) findViewById(R.id.lv_draft_book);
		adapter = new DraftBookAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		// Called only after setAdapter, so the list already has its adapter.
		ListViewUtil.setListViewHeight(mListView);
	}

	/**
	 * Starts the target activity; a non-null s is passed under the key tag, and null adds no
	 * extra.
	 */
	public void goActivity(Class<?> target, String s) {
		Intent intent = new Intent(this, target);
		if (null != s) {
			intent.putExtra("tag", s);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only these three ids start an activity; clicks from the other listened views match no
		// case.
		switch (v.getId()) {
		case R.id.bt_draft_preview:
			goActivity(DraftTenderBookPreviewActivity.class, null);
			break;
		// Save opens the manage screen with tag compile, and send opens it with inviting.
		case R.id.bt_draft_book_save:
			goActivity(MyTendersManageActivity.class, "compile");
			break;
		case R.id.bt_draft_book_send:
			goActivity(MyTendersManageActivity.class, "inviting");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
