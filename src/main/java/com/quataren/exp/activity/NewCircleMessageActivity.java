/*
 * Builds the notice list once in initView. It reads the unread chat messages of notice type 15
 * from LocalDataManager, copies their attributes into CircleNotice objects, and fills in missing
 * feed text from the feedbeans extra. It then marks all type-15 notices as read. Reading must come
 * before marking, because the query returns only unread messages. A tap passes the notice's feed
 * id to GoToFeedDetailActivityHelper.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.context.AppContext;
import com.quataren.common.data.CircleNotice;
import com.quataren.exp.R;
import com.quataren.exp.adapter.NewCircleMsgListAdapter;
import com.quataren.exp.data.GreenStoneCircleFeedBean;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.helper.GoToFeedDetailActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 新消息: the unread circle notices (chat notices nt 15), newest first, then marked read; a tap
 * opens the feed's detail. The feeds shown in the list (extra feedbeans) give the text of a notice
 * that carries none.
 */
public class NewCircleMessageActivity extends GStoneBaseActivity {

	/**
	 * The same type is used both for the unread query and for marking notices read.
	 */
	private static final int CIRCLE_NOTICE_TYPE = 15;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_new_circle_message, null);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initView() {
		setTitle("新消息");
		// May be null when the caller sent no feeds. The fill-in below then simply does not run.
		ArrayList<GreenStoneCircleFeedBean> feeds = (ArrayList<GreenStoneCircleFeedBean>) getIntent()
				.getSerializableExtra("feedbeans");
		LocalDataManager localDataManager = LocalDataManager.getInstance(this);
		// Declared final so the click listener reads the same list the adapter shows, by position.
		final List<CircleNotice> notices = new ArrayList<CircleNotice>();
		for (EMMessage message : localDataManager.queryNoticeMessageUnreadByNoticeType(CIRCLE_NOTICE_TYPE)) {
			CircleNotice notice = new CircleNotice();
			// Missing attributes fall back to 0 or an empty string rather than failing.
			notice.setCommentType(message.getIntAttribute("ct", 0));
			notice.setFeedId(message.getIntAttribute("fid", 0));
			notice.setNotifyType(CIRCLE_NOTICE_TYPE);
			notice.setUri(message.getStringAttribute("u", ""));
			notice.setName(message.getStringAttribute("cnm", ""));
			notice.setHeadPath(message.getStringAttribute("p", ""));
			notice.setCertifiStatus(message.getIntAttribute("sts", 0));
			notice.setCommentContent(message.getStringAttribute("cc", ""));
			// cts arrives as text and is parsed into a long. A missing value becomes 0.
			notice.setCommentTime(Long.parseLong(message.getStringAttribute("cts", "0")));
			notice.setFeedContent(message.getStringAttribute("fc", ""));
			notice.setdUri(message.getStringAttribute("du", ""));
			notice.setdName(message.getStringAttribute("dnm", ""));
			notice.setCurrentUserUri(AppContext.getCurrentUser().getUri());
			// Runs only when the message carried no fc. For example, a notice for feed 42 with an
			// empty fc takes the content of the feed whose id is 42. The loop does not stop at the
			// first match, so if several feeds share that id, the last one wins.
			if (TextUtils.isEmpty(notice.getFeedContent()) && feeds != null) {
				for (GreenStoneCircleFeedBean feed : feeds) {
					if (feed.getFeedId() == notice.getFeedId()) {
						notice.setFeedContent(feed.getContent());
					}
				}
			}
			notices.add(notice);
		}
		// Marked read only after the list is built, so reopening the screen shows only notices
		// that arrived since.
		localDataManager.updateNoticeMessageRead(CIRCLE_NOTICE_TYPE);

		ListView listView = (ListView) findViewById(R.id.new_circle_message_lv);
		listView.setAdapter(new NewCircleMsgListAdapter(this, notices));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No feed bean is passed, only the feed id of the tapped notice.
				new GoToFeedDetailActivityHelper(NewCircleMessageActivity.this, null, notices.get(position).getFeedId(),
						GoToFeedDetailActivityHelper.FROM_CIRCLE_NOTICE_ACTIVITY).gotoFeedDetail();
			}
		});
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}
}
