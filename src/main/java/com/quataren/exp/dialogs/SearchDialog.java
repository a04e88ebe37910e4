/*
 * Shows a full-screen search overlay on top of FindChatLogActivity, with a text field, a result
 * list and a no-result view. Each text change is passed to the Search callback, and tapping a
 * result opens the group chat at the position stored in the message. Cancel and back dismiss the
 * dialog and call Search.cancel. A global layout listener on the activity's content view estimates
 * the soft keyboard height and adjusts the bottom margin of the list and the no-result view. The
 * keyboard is opened half a second after creation, and touch scrolling the list hides it.
 */
package com.quataren.exp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.activity.FindChatLogActivity;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.widget.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：搜索对话框
 */
public class SearchDialog extends Dialog implements View.OnClickListener {
	public ClearEditText searchEdit;
	/**
	 * The constructors cast the passed context, so it must be a FindChatLogActivity or they throw
	 * ClassCastException.
	 */
	private FindChatLogActivity context;
	public ListView chatLogLstv;
	public LinearLayout searchNoResult;
	private Search search;

	private int screenWidth;
	private int screenHeight;
	private final String TAG = SearchDialog.class.getSimpleName();
	/**
	 * Bottom margin in pixels that is applied to the list and the no-result view at start and
	 * while the keyboard is open; zero or less skips those margins.
	 */
	private int navigationBarHeight;

	public SearchDialog(Context context, int theme) {
		super(context, R.style.OverlayDialogStyleTheme);
		this.context = (FindChatLogActivity) context;
	}

	public SearchDialog(Context context, Search search) {
		super(context, R.style.OverlayDialogStyleTheme);
		this.context = (FindChatLogActivity) context;
		this.search = search;
	}

	public interface Search {
		public void beginSearch(String txt);

		public void cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);

		if (context != null) {
			final View contentView = ((ViewGroup) context
					.findViewById(android.R.id.content)).getChildAt(0);

			contentView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							Rect r = new Rect();
							contentView.getWindowVisibleDisplayFrame(r);
							int screenHeight = contentView.getRootView()
									.getHeight();

							// r.bottom is the position above soft keypad or
							// device button.
							// if keypad is shown, the r.bottom is smaller than
							// that before.
							int keypadHeight = screenHeight - (r.bottom - r.top);

							// Under 100 px the margin goes back to zero. It is set on the
							// no-result view when that view is visible in a showing dialog, and on
							// the list otherwise.
							if (keypadHeight < 100) {
								// keyboard is closed
								Log.d("TASK", "hide");
								LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT);
								lParams.setMargins(0, 0, 0, 0);
								if (isShowing()
										&& searchNoResult.getVisibility() == View.VISIBLE) {
									searchNoResult.setLayoutParams(lParams);
									LogUtil.e("JULY", "&setLayoutParams");
								} else {
									chatLogLstv.setLayoutParams(lParams);
								}
							} else {
								// keyboard is opened
								Log.d("TASK", "show");
								// With no navigation bar, nothing is changed while the keyboard is
								// open.
								if (navigationBarHeight > 0) {
									LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.MATCH_PARENT);
									lParams.setMargins(0, 0, 0,
											navigationBarHeight);
									searchNoResult.setLayoutParams(lParams);
									chatLogLstv.setLayoutParams(lParams);
									LogUtil.e("JULY", "&setLayoutParams=============");
								}

							}
						}
					});
		}
	}

	private void init() {
		setContentView(R.layout.search_layout);
		screenWidth = Tools.getScreenWidth(context);
		screenHeight = Tools.getScreenHeight(context);
		// Sizes the window to the full screen width and height reported by Tools.
		getWindow().setLayout(screenWidth, screenHeight);

		// Must be set before initView runs, because initView reads navigationBarHeight.
		navigationBarHeight = Tools.getNavigationBarHeight(context);

		Log.e("JULY", "ONCREATE............$$$$$$$...................");
		initView();
		initData();
		openSoftBoard();
	}

	private void openSoftBoard() {
		// The keyboard is requested 500 ms later on a Timer thread rather than during onCreate.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Tools.openSoftKeyboard(searchEdit);
			}

		}, 500);
	}

	private void initData() {
		searchEdit.addTextChangedListener(mTextWatcher);
		chatLogLstv.setOnItemClickListener(mOnItemClickListener);
		scrollHandler();
	}

	private void initView() {
		searchEdit = (ClearEditText) findViewById(R.id.txtSearch);
		findViewById(R.id.tvCancel).setOnClickListener(this);
		chatLogLstv = (ListView) findViewById(R.id.common_lstv);
		searchNoResult = (LinearLayout) findViewById(R.id.search_no_result);
		searchEdit.setHint("关键字");

		if (navigationBarHeight > 0) {
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lParams.setMargins(0, 0, 0, navigationBarHeight);
			searchNoResult.setLayoutParams(lParams);
			LogUtil.e("JULY", "&setLayoutParams");
		}
	}

	/*
	 * 普通文字监听
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fires after every edit, including clearing the field, so beginSearch can receive an
			// empty string.
			String key = s.toString();
			Log.e("JULY", "key===========" + key);
			if (search != null) {
				search.beginSearch(key);
			}
		}
	};
	/*
	 * 列表item点击事件
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		private EMMessage emMsg;

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Reset first, so it stays false unless the clicked row yields a message; if
			// toChatUser is empty, nothing else happens.
			context.canShowResult = false;
			if (!TextUtils.isEmpty(context.toChatUser)) {

				LogUtil.e("JULY", "chatTitle:===" + context.chatTitle);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 0, 0, 0);
				chatLogLstv.setLayoutParams(params);

				AndroidUtil.setInputmethodHide(context, searchEdit);
				emMsg = (EMMessage) parent.getItemAtPosition(position);
				if (emMsg != null) {
					context.canShowResult = true;

					// The message's progress field is passed on as the position to open the group
					// chat at.
					int pos = emMsg.progress;
					IntentUtils.goGroupChatActivity(context,
							context.userName, context.chatTitle, null, pos);
				}
			} else {
				LogUtil.e("JULY", "context.chatTitle isnull:===");
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Ignores v, which lets onBackPressed pass null; Search.cancel is only called if the
		// dialog was showing.
		if (isShowing()) {
			dismiss();
			if (search != null) {
				search.cancel();
			}
		}
	}

	@Override
	public void onBackPressed() {
		this.onClick(null);
		Log.e("JULY", "onBackPressed000000000000000000000000000000000000");

		super.onBackPressed();
	}

	private void scrollHandler() {
		chatLogLstv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				LogUtil.e(TAG, "1=SCROLL_STATE_TOUCH_SCROLL=" + scrollState);
				// Only a finger-driven scroll hides the keyboard; fling and idle states leave it
				// alone.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState)
				{
					AndroidUtil.setInputmethodHide(context, searchEdit);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
}
