/*
 * Abstract base activity for screens that supply a layout id and implement hooks for views, data,
 * handler messages, clicks, activity results and broadcasts. onCreate sets the layout and creates
 * a main-looper Handler that forwards to handleSelfMsg. It then builds a custom action bar whose
 * back image finishes the activity, runs initView and initData, and registers a receiver whose
 * events go to handleBroadCastReceiver. That receiver is unregistered in onDestroy, where any
 * failure is caught.
 */
package com.quataren.common.base;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.R;
import com.quataren.common.widget.CustomProgressDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GStoneBaseActivity2 extends FragmentActivity implements Handler.Callback, View.OnClickListener {
    protected Context mActivity;
    protected Bundle mBundle;
    protected IntentFilter mIntentFilter;
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadCastReceiver(context, intent);
        }
    };

    protected ImageView leftImageBtn, rightImageBtn;
    public Handler mHandler;
    /**
     * Static, so the four worker threads are shared by every instance and subclass and outlive any
     * single activity.
     */
    protected static ExecutorService mThreadPool = Executors.newFixedThreadPool(4);  // 线程池
    protected ActionBar mActionBar;
    protected TextView centralTitle, rightTvBtn;
    protected CustomProgressDialog mLoading;
    protected String TAG=getClass().getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mLoading = new CustomProgressDialog(mActivity, "");
        mBundle = new Bundle();
        setContentView(setConentViewLayoutId());
        // With this activity as the Callback, messages run on the UI thread through handleMessage
        // and then handleSelfMsg. The returned boolean tells the Handler whether the message was
        // consumed.
        mHandler = new Handler(getMainLooper(), this);
        initActionBar();
        initView();
        initData();

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("");
        // Registered after initView and initData, so no broadcast reaches handleBroadCastReceiver
        // before they have returned.
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }
    private void initActionBar() {
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionBarLayout = inflater.inflate(R.layout.actionbar_common_layout2, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mActionBar.setCustomView(actionBarLayout, layout);

            // These views are looked up inside the inflated action bar layout itself. The back
            // image is shown and the right text is hidden by default. resetNavigation runs last,
            // so a subclass can change these defaults.
            leftImageBtn = (ImageView) actionBarLayout.findViewById(R.id.actionbar_common_back_iv2);
            leftImageBtn.setVisibility(View.VISIBLE);
            centralTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_common_title_tv2);
            rightTvBtn = (TextView) actionBarLayout.findViewById(R.id.actionbar_common_right_tv2);
            rightImageBtn = (ImageView) actionBarLayout.findViewById(R.id.actionbar_common_right_iv2);
            rightTvBtn.setVisibility(View.GONE);

            leftImageBtn.setOnClickListener(this);
            rightTvBtn.setOnClickListener(this);
            rightImageBtn.setOnClickListener(this);

            resetNavigation();

        }
    }

    /**
     * 设置子页面布局的ID
     *
     * @return
     */
    protected abstract int setConentViewLayoutId();

    /**
     * 修改标题栏，按钮
     */
    public abstract void resetNavigation();

    /**
     * 处理activity返回的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public abstract void callActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 处理全局的broadcast
     *
     * @param context
     * @param intent
     */
    protected abstract void handleBroadCastReceiver(Context context, Intent intent);

    /**
     * 处理自己handler的消息
     *
     * @param msg
     * @return
     */
    protected abstract boolean handleSelfMsg(Message msg);

    /**
     * 处理返回按钮以外的控件点击
     *
     * @param view
     */
    public abstract void handleOnclick(View view);

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public boolean handleMessage(Message msg) {
        return handleSelfMsg(msg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the back image is handled here. Every other click, including rightTvBtn and
        // rightImageBtn, goes to handleOnclick.
        if (id == R.id.actionbar_common_back_iv2) {
            finish();
        } else {
            handleOnclick(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first; in FragmentActivity it passes results on to fragments. The subclass
        // hook is called afterwards.
        callActivityResult(requestCode, resultCode, data);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered. The exception is caught and
        // printed so that onDestroy completes.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
