/*
 * Shows one circle feed with its likes and comments. A header view holds the feed and its buttons
 * and sits above a ListView with a like row followed by the comments. The list is rebuilt from the
 * feed bean on every resume. The bean is registered in
 * GreenStoneCircleFeedListFragment.OPTION_FEED_BEAN_MAP, and CircleCommentActivity adds new
 * comments to that same bean. Like, unlike and comment deletion post an operation code to the
 * comment URL, then edit the bean in place and redraw. Feed deletion posts to its own URL and
 * hands the result back before closing.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.base.BaseListAdapter;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.FriendDateFormat;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.GreenStoneCircleCommentAdapter;
import com.quataren.exp.data.GreenStoneCircleCommentBean;
import com.quataren.exp.data.GreenStoneCircleFeedBean;
import com.quataren.exp.data.GreenStoneCircleFeedLoveBean;
import com.quataren.exp.widget.MyGridView;
import com.quataren.exp.widget.TipsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 动态详情 (extras feed, fid, ida, idf): the feed with its pictures, the heads of who liked it and its
 * comments. Like / unlike, comment, reply, delete a comment (mine or on my feed) and delete my feed;
 * a deletion is reported to the caller (request 33) with fid and deleted.
 */
public class FeedDetailActivity extends GStoneBaseActivity {

	private GreenStoneCircleFeedBean mFeed;
	private GreenStoneCircleCommentAdapter mAdapter;
	private TextView mLoveTv;
	private TipsDialog mDialog;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_feed_detail, null);
	}

	@Override
	protected void initView() {
		setTitle("详情");
		// The feed extra is required, since its id is used on the very next line.
		mFeed = (GreenStoneCircleFeedBean) getIntent().getSerializableExtra("feed");
		// Registers this bean so CircleCommentActivity, started from here, finds it by feed id and
		// adds to the list shown on resume.
		GreenStoneCircleFeedListFragment.OPTION_FEED_BEAN_MAP.put(mFeed.getFeedId(), mFeed);
		// Read once and used both for the delete button's visibility and to stop users replying to
		// themselves.
		final String myUri = AppContext.getCurrentUser().getUri();

		View head = View.inflate(this, R.layout.feed_detail_head, null);
		((SimpleDraweeView) head.findViewById(R.id.feed_detail_head_iv)).setImageURI(GstoneUtil.getHeadUri(mFeed.getHeadPath()));
		((TextView) head.findViewById(R.id.feed_detail_name_tv)).setText(mFeed.getNickName());
		((TextView) head.findViewById(R.id.feed_detail_time_tv)).setText(FriendDateFormat.friendlyTime(mFeed.getTime()));
		((TextView) head.findViewById(R.id.feed_detail_content_tv)).setText(mFeed.getContent());
		// The picture grid stays empty when the feed has no picture urls.
		if (mFeed.getPictureUrls() != null && mFeed.getPictureUrls().size() > 0) {
			PictureAdapter pictureAdapter = new PictureAdapter();
			((MyGridView) head.findViewById(R.id.feed_detail_picture_gv)).setAdapter(pictureAdapter);
			pictureAdapter.appendData(mFeed.getPictureUrls());
		}
		mLoveTv = (TextView) head.findViewById(R.id.feed_detail_love_tv);
		mLoveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends 2 (unlike) when the user's uri is among the likes, otherwise 1 (like).
				requestLove(isLovedByMe() ? 2 : 1);
			}
		});
		head.findViewById(R.id.feed_detail_comment_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null target means a plain comment, so no comment_id or d_name extras are sent.
				goComment(null);
			}
		});
		View deleteTv = head.findViewById(R.id.feed_detail_delete_tv);
		// Only the feed's author sees the delete action.
		deleteTv.setVisibility(myUri.equals(mFeed.getUri()) ? View.VISIBLE : View.GONE);
		deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm("确定删除吗？", new Runnable() {
					@Override
					public void run() {
						requestDeleteFeed();
					}
				});
			}
		});

		ListView listView = (ListView) findViewById(R.id.feed_detail_lv);
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		listView.addHeaderView(head);
		mAdapter = new GreenStoneCircleCommentAdapter(this, mFeed.getUri(),
				new GreenStoneCircleCommentAdapter.GreenStoneCircleCommentOnClickListener() {
					@Override
					public void onClickDelete(final GreenStoneCircleCommentBean commentBean) {
						confirm("确定删除该评论吗？", new Runnable() {
							@Override
							public void run() {
								requestDeleteComment(commentBean);
							}
						});
					}

					@Override
					public void onClickContent(GreenStoneCircleCommentBean commentBean) {
						// Tapping one's own comment does nothing, while another user's comment
						// opens a reply to it.
						if (!myUri.equals(commentBean.getUri())) {
							goComment(commentBean);
						}
					}

					@Override
					public void onClickUserHead(GreenStoneCircleCommentBean commentBean) {
					}

					@Override
					public void onClickUserName(GreenStoneCircleCommentBean commentBean) {
					}

					@Override
					public void onClickLovePersionHead(GreenStoneCircleFeedLoveBean loveBean) {
					}

					@Override
					public void onClickLove(GreenStoneCircleCommentBean commentBean) {
					}
				});
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a comment just added by CircleCommentActivity
		// shows up.
		showLovesAndComments();
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	/** Row 0 carries the likes, the comments follow. */
	private void showLovesAndComments() {
		List<GreenStoneCircleCommentBean> rows = new ArrayList<GreenStoneCircleCommentBean>();
		// The placeholder row carries a copy of the like list, so later edits to the bean only
		// show after the next redraw.
		GreenStoneCircleCommentBean loveRow = new GreenStoneCircleCommentBean();
		loveRow.setLoveList(new ArrayList<GreenStoneCircleFeedLoveBean>(mFeed.getLoveList()));
		rows.add(loveRow);
		// Comments keep the bean's order, in which new ones are inserted at the front.
		rows.addAll(mFeed.getCommentList());
		mAdapter.clear();
		mAdapter.appendData(rows);
		// Re-evaluated on each redraw so the button always offers the opposite of the current
		// state.
		mLoveTv.setText(isLovedByMe() ? "取消" : "点赞");
	}

	private boolean isLovedByMe() {
		for (GreenStoneCircleFeedLoveBean love : mFeed.getLoveList()) {
			if (AppContext.getCurrentUser().getUri().equals(love.getUri())) {
				return true;
			}
		}
		return false;
	}

	private void goComment(GreenStoneCircleCommentBean replyTo) {
		Intent intent = new Intent(this, CircleCommentActivity.class);
		intent.putExtra("feed_id", String.valueOf(mFeed.getFeedId()));
		if (replyTo != null) {
			// The id and nickname of the comment being answered travel as strings, and
			// CircleCommentActivity parses the id back into a long.
			intent.putExtra("comment_id", String.valueOf(replyTo.getCommentId()));
			intent.putExtra("d_name", replyTo.getNickName());
		}
		startActivity(intent);
	}

	private void confirm(String text, final Runnable onOk) {
		// The dialog is kept in a field so its own listener can dismiss it. Either button closes
		// it, and only the OK button runs the action.
		mDialog = new TipsDialog(this, R.style.PayStyleDialog, text, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (v.getId() == R.id.btn_tip_ok) {
					onOk.run();
				}
			}
		});
		mDialog.show();
	}

	/**
	 * Always starts with "fid", then adds the arguments as key/value pairs. For example,
	 * params("t", 3, "cid", 7) gives {"fid": id, "t": 3, "cid": 7}.
	 */
	private JSONObject params(Object... keysAndValues) {
		JSONObject params = new JSONObject();
		try {
			params.put("fid", mFeed.getFeedId());
			for (int i = 0; i < keysAndValues.length; i += 2) {
				params.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	private void requestLove(final int type) {
		HttpManager.getInstance().post(this, Config.getPublishCommentFeedUrl(), params("t", type), new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				AppUser user = AppContext.getCurrentUser();
				List<GreenStoneCircleFeedLoveBean> loves = mFeed.getLoveList();
				// Walks backwards so remove(i) does not skip the entry that slides into place, and
				// drops every entry of the current user.
				for (int i = loves.size() - 1; i >= 0; i--) {
					if (user.getUri().equals(loves.get(i).getUri())) {
						loves.remove(i);
					}
				}
				// Liking puts the user back at the front of the list, while unliking leaves them
				// removed.
				if (type == 1) {
					GreenStoneCircleFeedLoveBean love = new GreenStoneCircleFeedLoveBean();
					love.setUri(user.getUri());
					love.setNickName(user.getName());
					love.setHeadPath(user.getAvatarPath());
					love.setCertifiStatus(user.getAuthStatus());
					loves.add(0, love);
				}
				mFeed.setLoveStatus(0);
				showLovesAndComments();
			}

			@Override
			public void onFailure(int code, String description) {
				if (code == 1031) {
					ToastUtils.makeText(FeedDetailActivity.this, "抱歉，该内容已删除");
				}
			}
		});
	}

	private void requestDeleteComment(final GreenStoneCircleCommentBean comment) {
		HttpManager.getInstance().post(this, Config.getPublishCommentFeedUrl(), params("t", 3, "cid", comment.getCommentId()),
				new IJSONCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						// Removes by equals on the comment bean taken from the adapter's row.
						mFeed.getCommentList().remove(comment);
						showLovesAndComments();
					}

					@Override
					public void onFailure(int code, String description) {
					}
				});
	}

	private void requestDeleteFeed() {
		HttpManager.getInstance().post(this, Config.getDeleteGreenStoneCircleFeedUrl(), params(), new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				// Marks the bean in place, and the same bean is held in OPTION_FEED_BEAN_MAP.
				mFeed.setDeleted(true);
				Intent data = new Intent();
				// The caller reads fid and deleted from the result to drop the feed.
				data.putExtra("fid", mFeed.getFeedId());
				data.putExtra("deleted", true);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onFailure(int code, String description) {
			}
		});
	}

	/** The feed's pictures, through the image host's 300 px variant; a tap opens them large. */
	private class PictureAdapter extends BaseListAdapter<String> {

		PictureAdapter() {
			super(FeedDetailActivity.this);
		}

		@Override
		protected View createConvertView(int position, ViewGroup parent) {
			return LayoutInflater.from(FeedDetailActivity.this).inflate(R.layout.item_feed_picture_gv, parent, false);
		}

		@Override
		protected void freshConvertView(final int position, View convertView, ViewGroup parent) {
			SimpleDraweeView iv = (SimpleDraweeView) convertView.findViewById(R.id.item_feed_picture_iv);
			iv.setImageURI(Uri.parse("http://transfer.images.example/" + getItem(position) + "@0e_300w_1l_70Q.jpg"));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FeedDetailActivity.this, BigPhotoActivity.class);
					intent.putExtra("photo_type", 3);
					// The viewer gets the full url list and the tapped index, so it opens on this
					// picture.
					intent.putExtra("photo_position", position);
					intent.putExtra("photo_default_resid", R.drawable.default_image);
					intent.putExtra("photo_path_list", mFeed.getPictureUrls());
					startActivity(intent);
				}
			});
		}
	}
}
