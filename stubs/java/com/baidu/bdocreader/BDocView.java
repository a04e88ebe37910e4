// Stand-in for the Baidu Cloud document reader SDK (com.baidu.bdocreader), which no registry
// serves: the document view. A plain renderer stand-in: it renders nothing, checks the document
// info and reports to its listener on the main thread (failure "BDOCINFO_CHECK_FAILED" when the
// info lacks a host or document id, otherwise load complete and the start page).
package com.baidu.bdocreader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BDocView extends FrameLayout {

    public interface OnDocLoadStateListener {
        void onDocLoadComplete();

        void onDocLoadFailed(String errorDesc);

        void onCurrentPageChanged(int page);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDocLoadStateListener listener;

    public BDocView(Context context) {
        super(context);
    }

    public BDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BDocView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDocLoadStateListener(OnDocLoadStateListener listener) {
        this.listener = listener;
    }

    public void loadDoc(final BDocInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnDocLoadStateListener l = listener;
                if (l == null) {
                    return;
                }
                if (info == null || TextUtils.isEmpty(info.host) || TextUtils.isEmpty(info.docId)) {
                    l.onDocLoadFailed("BDOCINFO_CHECK_FAILED");
                    return;
                }
                l.onDocLoadComplete();
                l.onCurrentPageChanged(info.startPage);
            }
        });
    }
}
