/*
 * Shows a live lesson's details in three tabbed fragments that all receive the activity's extras.
 * fragment1 reports the chosen lesson through SendMessageValue, which converts it, hands it to the
 * other two and keeps it in current for the share button. The question input below the tabs
 * belongs to the third tab and posts through fragment3, which clears it through
 * resetFragment3EditText.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.LiveDetialBean;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.fragment.LivedetialFragment1;
import com.quataren.exp.fragment.LivedetialFragment2;
import com.quataren.exp.fragment.LivedetialFragment3;

/**
 * 直播详情: the lessons of a live room (课程), the chosen lesson's introduction (介绍) and its
 * questions (提问). Extras liveBean (the lesson opened) and Tag ("0" from the list: the first
 * lesson is chosen, "1" from the studio: the lesson opened is chosen).
 */
public class LiveDetialActivity extends Activity implements LivedetialFragment1.CallBackValue, View.OnClickListener {

	private LivedetialFragment1 fragment1;
	private LivedetialFragment2 fragment2;
	private LivedetialFragment3 fragment3;
	private TextView[] tabs;
	private View askLayout;
	private EditText etAsk;
	private VideoLiveBean current;

	/**
	 * Packs the lesson and the tag into the extras that onCreate and all three fragments read.
	 */
	public static void toLiveDetial(Activity activity, VideoLiveBean liveBean, String tag) {
		Intent intent = new Intent(activity, LiveDetialActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("liveBean", liveBean);
		bundle.putString("Tag", tag);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_live_detial);
		// Sharing uses the opened lesson until the list reports a choice.
		current = (VideoLiveBean) getIntent().getExtras().getSerializable("liveBean");

		TitleBar mTitle = (TitleBar) findViewById(R.id.live_detial_title);
		mTitle.setRightStr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, "直播详情", "分享", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// current is null when the list reported no lesson, so sharing is refused with a
				// toast.
				if (current == null) {
					ToastUtils.makeText(getApplicationContext(), "无相关课程");
					return;
				}
				Intent intent = new Intent(LiveDetialActivity.this, LiveDetialShareActivity.class);
				intent.putExtra("lid", current.lid);
				intent.putExtra("ldid", current.ldid);
				intent.putExtra("dou", current.dou);
				startActivity(intent);
			}
		});

		tabs = new TextView[] { (TextView) findViewById(R.id.live_detial_tab1),
				(TextView) findViewById(R.id.live_detial_tab2), (TextView) findViewById(R.id.live_detial_tab3) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		askLayout = findViewById(R.id.live_detial_ask_layout);
		etAsk = (EditText) findViewById(R.id.live_detial_ask_et);
		findViewById(R.id.live_detial_ask_send).setOnClickListener(this);

		fragment1 = new LivedetialFragment1();
		fragment2 = new LivedetialFragment2();
		fragment3 = new LivedetialFragment3();
		// Each fragment gets the same extras bundle, so each reads liveBean and Tag itself.
		for (Fragment f : new Fragment[] { fragment1, fragment2, fragment3 }) {
			f.setArguments(getIntent().getExtras());
		}
		// All three fragments are added at once and two are hidden, so switching tabs only shows
		// and hides them and never recreates one.
		getFragmentManager().beginTransaction().add(R.id.live_detial_frame, fragment1)
				.add(R.id.live_detial_frame, fragment2).add(R.id.live_detial_frame, fragment3)
				.hide(fragment2).hide(fragment3).commit();
		select(0);
	}

	private void select(int index) {
		Fragment[] fragments = { fragment1, fragment2, fragment3 };
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// index must be 0 to 2; the tab highlight and the visible fragment change together in
			// one pass.
			tabs[i].setSelected(i == index);
			if (i == index) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commit();
		// The question bar is shown only with the third tab.
		askLayout.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_detial_tab1:
			select(0);
			break;
		case R.id.live_detial_tab2:
			select(1);
			break;
		case R.id.live_detial_tab3:
			select(2);
			break;
		case R.id.live_detial_ask_send:
			String question = etAsk.getText().toString().trim();
			// Blank or whitespace-only text is not posted, and the field is left as typed.
			if (TextUtils.isEmpty(question)) {
				ToastUtils.makeText(getApplicationContext(), "请输入问题");
			} else {
				fragment3.addLiveQuestion(question);
			}
			break;
		}
	}

	/** The lesson chosen in the lesson list (null: none left) goes to the intro and questions. */
	@Override
	public void SendMessageValue(LiveDetialBean bean) {
		// null clears the lesson in both fragments and makes the share button refuse.
		current = bean == null ? null : toLiveBean(bean);
		fragment2.setDetialBean(current);
		fragment3.setDetialBean(current);
	}

	/**
	 * Copies the fields one by one into the type that the fragments and the share button use. A
	 * field added to both beans must also be added here.
	 */
	private static VideoLiveBean toLiveBean(LiveDetialBean d) {
		VideoLiveBean b = new VideoLiveBean();
		b.lid = d.lid;
		b.sn = d.sn;
		b.rn = d.rn;
		b.sp = d.sp;
		b.ls = d.ls;
		b.ld = d.ld;
		b.sd = d.sd;
		b.la = d.la;
		b.livetime = d.livetime;
		b.lt = d.lt;
		b.va = d.va;
		b.ldid = d.ldid;
		b.dou = d.dou;
		b.su = d.su;
		b.lp = d.lp;
		b.ip = d.ip;
		b.ife = d.ife;
		b.bdid = d.bdid;
		b.bdt = d.bdt;
		b.dn = d.dn;
		return b;
	}

	/** Called when a question was posted. */
	public void resetFragment3EditText() {
		etAsk.setText("");
	}
}
