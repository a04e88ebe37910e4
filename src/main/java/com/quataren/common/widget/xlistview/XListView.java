/*
 * Both the header and the footer are added to the list in init, so every position count includes
 * them. The header sits at position 0 with a layout height of 0 until pulled, and the footer is
 * the last position. onTouchEvent resizes the header from the finger's vertical travel and decides
 * on release whether to start a refresh, while onScrollStateChanged and the footer tap start
 * loading more. The flags mPullRefreshing and mPullLoading keep each action from starting twice
 * until the host calls stopRefresh or stopLoadMore, and setHeaderHeight(0) resets all header
 * state.
 */
package com.quataren.common.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quataren.common.R;
import com.quataren.common.utils.FriendDateFormat;

/**
 * ListView with a pull-to-refresh header (position 0) and a load-more footer.
 * Pulling the header down past its full height and releasing calls onRefresh; a scroll that
 * stops at the last row, or a tap on the footer, calls onLoadMore while load-more is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** The header grows by the finger's travel divided by this. */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * The caller's scroll listener. The list stays registered with the superclass itself and
     * forwards every callback here.
     */
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private View mHeaderView;
    private View mHeaderContent;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * The header's full height in pixels. A pull beyond it arms a refresh, and a running refresh
     * holds the header at exactly this height.
     */
    private int mHeaderThreshold;

    private View mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    /**
     * The footer text to show when no load is running; stopLoadMore puts it back.
     */
    private String mFooterText;

    /**
     * -1 means no gesture is being tracked; it is reset on up and cancel.
     */
    private float mLastY = -1;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setOnScrollListener(this);

        mHeaderView = View.inflate(context, R.layout.xlistview_header, null);
        // Height 0 hides the header. getHeaderHeight and setHeaderHeight work on these layout
        // params, so they must exist before any touch arrives.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderThreshold = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        // Added as not selectable and with no data.
        addHeaderView(mHeaderView, null, false);

        View footerView = View.inflate(context, R.layout.xlistview_footer, null);
        mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer starts hidden until setPullLoadEnable or setNoLoadFooterView shows it.
        mFooterContent.setVisibility(View.GONE);
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the header view in the list but hides its content. Once
        // mEnablePullRefresh is false, the touch code also stops growing it.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /** Enabling shows the footer with "查看更多"; disabling hides it. */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            showFooter(getContext().getString(R.string.xlistview_footer_hint_normal));
        } else {
            setFooterViewHide();
        }
    }

    public void setFooterViewHide() {
        mFooterContent.setVisibility(View.GONE);
    }

    /** Shows the footer with a message of its own (e.g. "没有更多专家啦"); callers pass null as the second argument. */
    public void setNoLoadFooterView(String text, Object unused) {
        // Shows the footer without changing mEnablePullLoad, so scrolling to the end loads more
        // only if loading was enabled. The second argument is ignored.
        showFooter(text);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running. Collapsing to 0 also restores the arrow,
        // progress bar and hint.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        // Leaves the footer visible and restores the text last given to showFooter.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(mFooterText);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void setLastRefreshTime(long timeInMillis) {
        setRefreshTime(FriendDateFormat.friendlyTime(timeInMillis));
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mLastY == -1) {
                // The down went to a row; the move was taken over from it.
                mLastY = ev.getRawY();
            }
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int height = getHeaderHeight();
            // The header changes only while the list is at its top. A downward move starts it, and
            // once it shows, moves in either direction resize it. Example: header 0 and a 90 px
            // downward move gives 90 / 1.8 = 50 px; a later 36 px upward move gives 50 - 20 = 30
            // px.
            if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                    && (height > 0 || deltaY > 0)) {
                setHeaderHeight(height + (int) (deltaY / OFFSET_RADIO));
                // Past the threshold, the hint switches to the ready text and the arrow flips to
                // 180 degrees.
                mHeaderHint.setText(getHeaderHeight() > mHeaderThreshold
                        ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                mHeaderArrow.setRotation(getHeaderHeight() > mHeaderThreshold ? 180 : 0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            // While a refresh runs, the header stays pinned at the threshold. Otherwise, a release
            // past the threshold starts a refresh and a shorter pull drops back to 0.
            if (!mPullRefreshing && getHeaderHeight() > 0) {
                if (mEnablePullRefresh && getHeaderHeight() > mHeaderThreshold) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes header and footer, so this fires when the footer row is on screen as
        // scrolling stops. startLoadMore still checks that loading is enabled.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        // The header snaps to exactly its full height while the listener works.
        setHeaderHeight(mHeaderThreshold);
        mHeaderArrow.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Guards both entry points, the scroll check and the footer tap, so a load never runs
        // while disabled or twice at once.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterContent.setVisibility(View.VISIBLE);
        mFooterProgress.setVisibility(View.VISIBLE);
        // The footer reuses the header's loading string.
        mFooterHint.setText(R.string.xlistview_header_hint_loading);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void showFooter(String text) {
        mFooterText = text;
        // During a load, the new text is only stored and appears when stopLoadMore runs.
        if (!mPullLoading) {
            mFooterHint.setText(text);
        }
        mFooterContent.setVisibility(View.VISIBLE);
    }

    private int getHeaderHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Negative heights from an upward drag clamp to 0. Example: 10 + (int)(-36 / 1.8) = -10
        // becomes 0.
        height = Math.max(height, 0);
        if (height == 0) {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderArrow.setRotation(0);
            mHeaderProgress.setVisibility(View.INVISIBLE);
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        }
        mHeaderView.getLayoutParams().height = height;
        // requestLayout makes the list pick up the changed params.
        mHeaderView.requestLayout();
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
