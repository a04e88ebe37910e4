/*
 * Base activity that places a subclass's content view into a shared layout and installs a custom
 * action bar with left, middle and right slots. It can also swap the content for a tap-to-reload
 * empty or error panel. onCreate runs in a fixed order: base layout and progress dialog,
 * onCreateView, initActionBar (which asks onAddMiddleView, onAddLeftView and onAddRightView for
 * slot views), then initView and initData, so subclasses can use the title and side views inside
 * initView. Clicks on the default side views go to onLeftCLick and onRightClick. A click on the
 * empty panel, throttled to one per two seconds, hides it and calls onReloadClick.
 */
package com.quataren.common.base;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.R;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.widget.CustomProgressDialog;

/**
 * @title 共用父类
 */
public class GStoneBaseActivity extends FragmentActivity implements View.OnClickListener {

    protected Context mContext;

    public CustomProgressDialog mDialog;

    /**
     * Uses the runtime class name, so each subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();

    protected ActionBar actionBar;
    protected ActionBar.LayoutParams mParams;

    protected View mActionBarLayout;
    private ViewGroup mActionbarLeftFL;
    private ViewGroup mActionbarRightFL;
    private ViewGroup mActionbarMiddleFL;
    public TextView mTitleView;
    public TextView mRightView;
    public TextView mLeftView;
    private View mContentView;
    private View mLoadEmptyView;
    protected TextView mLoadEmptyTextView;
    protected ImageView mLoadEmptyImageView;

    /**
     * Time in milliseconds of the last accepted reload click. Starting at 0 lets the first click
     * through.
     */
    private long mCurrentClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_gstone_base_layout);
        mDialog = new CustomProgressDialog(this, "");

        mLoadEmptyView = findViewById(R.id.activity_base_load_empty_layout);
        mLoadEmptyTextView = (TextView) findViewById(R.id.load_empty_tv);
        mLoadEmptyImageView = (ImageView) findViewById(R.id.load_empty_iv);
        // This activity is the panel's listener, and onClick recognises the panel by its id.
        mLoadEmptyView.setOnClickListener(this);
        // 添加内容布局
        mContentView = onCreateView(savedInstanceState);
        if (mContentView != null) {
            ViewGroup parent = (ViewGroup) findViewById(R.id.activity_base_content_layout);
            parent.addView(mContentView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        initActionBar();

        // initView runs after initActionBar, so mTitleView, mLeftView and mRightView are already
        // set when it runs.
        initView();
        initData();
    }

    /**
     * 创建内容布局，子类重写该方法返回基类mContentView需要绑定的布局ViewGroup
     *
     * @param savedInstanceState
     * @return
     */
    protected View onCreateView(Bundle savedInstanceState) {
        return null;
    }

    /**
     * 初始化ActionBar用于显示基类统一处理的工作
     */
    protected void initActionBar() {
        // getActionBar gives null when the theme has no action bar. In that case none of the
        // slots, nor mTitleView, mLeftView or mRightView, is set up.
        actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so its size comes from mParams when it is attached as the
            // custom view.
            mActionBarLayout = inflater.inflate(R.layout.actionbar_gstone_base_layout, null);

            if (mActionBarLayout != null) {
                mParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                actionBar.setCustomView(mActionBarLayout, mParams);
            } else {
                throw new RuntimeException("R.id.actionbar_gstone_base_layout resouce not found!!");
            }

            // The slots live in the action bar layout, so this window-wide lookup only finds them
            // after setCustomView has attached it.
            mActionbarLeftFL = (ViewGroup) findViewById(R.id.actionbar_left_fl);
            mActionbarMiddleFL = (ViewGroup) findViewById(R.id.actionbar_middle_fl);
            mActionbarRightFL = (ViewGroup) findViewById(R.id.actionbar_right_fl);

            // Each onAdd hook may return null to leave its slot empty. The default hooks also
            // store the created view in mTitleView, mLeftView or mRightView.
            View middleview = onAddMiddleView();
            if (middleview != null)
                setMiddleView(middleview);
            else
                LogUtil.i("base activity", "title view null");
            View leftView = onAddLeftView();
            if (leftView != null) {
                setLeftView(leftView);
            }

            View rightView = onAddRightView();
            if (rightView != null) {
                setRightView(rightView);
            }
        }
    }

    /**
     * 隐藏ActionBar
     */
    public void setGoneActivitionBar() {
        mActionBarLayout.setVisibility(View.GONE);
    }

    /**
     * 设置ActionBar背景
     *
     * @param resid
     */
    public void setActionBarBackgroundColor(int resid) {
        // The argument is passed to setBackgroundColor, so it is used as a color value.
        if (mActionBarLayout != null)
            mActionBarLayout.setBackgroundColor(resid);
    }

    /**
     * 初始化内容布局控件
     *
     * @return void
     */
    protected void initView() {
    }

    /**
     * 初始化数据
     *
     * @return void
     */
    protected void initData() {
    }

    /**
     * Each setter clears its slot before adding, so a slot holds one child, and passing null just
     * empties it.
     */
    public void setMiddleView(View view) {
        mActionbarMiddleFL.removeAllViews();
        if (view != null)
            mActionbarMiddleFL.addView(view);
    }

    public View getMiddleView() {
        // Returns the slot's first child, or null when the slot is empty.
        return mActionbarMiddleFL.getChildCount() > 0 ? mActionbarMiddleFL.getChildAt(0) : null;
    }

    public void setLeftView(View view) {
        mActionbarLeftFL.removeAllViews();
        if (view != null)
            mActionbarLeftFL.addView(view);
    }

    public View getLeftView() {
        return mActionbarLeftFL.getChildCount() > 0 ? mActionbarLeftFL.getChildAt(0) : null;
    }

    /**
     * @return void
     * @Description: 显示左边view
     */
    public void showLeftView() {
        getLeftView().setVisibility(View.VISIBLE);
    }

    /**
     * @return void
     * @Description: 隐藏左边View
     */
    public void hideLeftView() {
        getLeftView().setVisibility(View.GONE);
    }

    public void setRightView(View view) {
        mActionbarRightFL.removeAllViews();
        if (view != null)
            mActionbarRightFL.addView(view);
    }

    public View getRightView() {
        return mActionbarRightFL.getChildCount() > 0 ? mActionbarRightFL.getChildAt(0) : null;
    }

    /**
     * @return void
     * @Description: 显示右边view
     */
    public void showRightView() {
        getRightView().setVisibility(View.VISIBLE);
    }

    /**
     * @return void
     * @Description: 隐藏右边View
     */
    public void hideRightView() {
        getRightView().setVisibility(View.GONE);
    }

    /**
     * The title gets a left padding of half the display width, and 10 px at top and bottom. On a
     * display 1080 px wide the left padding is 540. Its click listener routes taps to onClick,
     * where no branch matches it.
     */
    protected View onAddMiddleView() {
        // 默认中间为一个textview
        mTitleView = (TextView) getLayoutInflater().inflate(
                R.layout.actionbar_gstone_title_tv, null);
        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

        // 左侧留出半个屏幕宽度的内边距
        mTitleView.setPadding(wm.getDefaultDisplay().getWidth() / 2, 10, 0, 10);
        mTitleView.setOnClickListener(this);
        return mTitleView;
    }

    protected View onAddLeftView() {
        // Kept in mLeftView because onClick identifies the left button by reference.
        mLeftView = (TextView) getLayoutInflater().inflate(R.layout.actionbar_gstone_left_tv, null);
        mLeftView.setOnClickListener(this);
        return mLeftView;
    }

    protected View onAddRightView() {
        // 默认右边为一个textview
        mRightView = (TextView) getLayoutInflater().inflate(
                R.layout.actionbar_gstone_right_tv, null);
        mRightView.setOnClickListener(this);
        return mRightView;
    }

    public void setLeftDrawable(int resid) {
        if (mLeftView != null) {
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first.
            Drawable drawable = getResources().getDrawable(resid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mLeftView.setCompoundDrawables(drawable, null, null, null);
        }
    }
    
    public void setRightDrawable(int resid) {
        if (mRightView != null) {
            Drawable drawable = getResources().getDrawable(resid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mRightView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void setRightTitle(int resid) {
        // mRightView stays null without an action bar or when onAddRightView is overridden without
        // assigning it. The right and left setters then do nothing.
        if (mRightView != null) {
            mRightView.setText(resid);
        }
    }
    
    public void setRightTitle(String title) {
        if (mRightView != null) {
            mRightView.setText(title);
        }
    }
    
    public void setRightTitleColor(int color) {
        if (mRightView != null) {
            mRightView.setTextColor(color);
        }
    }
    
    public void setRightTitleSize(int size) {
        if (mRightView != null) {
            // TextView.setTextSize with one argument treats the size as scaled pixels.
            mRightView.setTextSize(size);
        }
    }
    
    public void setLeftTitle(String title) {
        if (mLeftView != null) {
            mLeftView.setText(title);
        }
    }
    
    public void setLeftTitle(int resid) {
        if (mLeftView != null) {
            mLeftView.setText(resid);
        }
    }
    
    /**
     * The title text goes to mTitleView instead of the activity title, because title display is
     * turned off on the action bar.
     */
    @Override
    public void setTitle(int titleId) {
        mTitleView.setText(titleId);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitle(Spannable title) {
        mTitleView.setText(title);
    }

    /**
     * 设置加载为空布局的文字提示信息
     *
     * @param text
     */
    public void setLoadEmptyText(CharSequence text) {
        mLoadEmptyTextView.setText(text);
    }

    /**
     * 设置加载为空布局的图片居中提示
     *
     * @param resId
     */
    public void setLoadEmptyImg(int resId) {
        mLoadEmptyImageView.setImageResource(resId);
    }

    /**
     * 设置mContentLayout布局可见性
     *
     * @param visibility
     */
    public void setContentViewVisiable(int visibility) {
        mContentView.setVisibility(visibility);
    }

    /**
     * 设置mEmptyLayout布局可见性
     *
     * @param visibility
     */
    public void setLoadEmptyViewVisiable(int visibility) {
        // VISIBLE hides the content and makes the panel clickable. Any other value shows the
        // content and turns clicks off. For example, INVISIBLE leaves the content visible and the
        // panel invisible and not clickable.
        if (visibility == View.VISIBLE) {
            mContentView.setVisibility(View.GONE);
            mLoadEmptyView.setClickable(true);
        } else {
            mContentView.setVisibility(View.VISIBLE);
            mLoadEmptyView.setClickable(false);
        }
        mLoadEmptyView.setVisibility(visibility);
    }

    /**
     * Description: 左边按钮点击事件
     *
     * @return void
     */
    protected void onLeftCLick() {
    }

    /**
     * Description: 右边按钮点击事件
     *
     * @return void
     */
    protected void onRightClick() {
    }

    /**
     * 显示加载进度框
     *
     * @return void
     */
    public void showLoadingDialog() {
        // mDialog is public and can be set to null elsewhere, so it is recreated on demand.
        if (mDialog == null) {
            mDialog = new CustomProgressDialog(this, "");
        }
        mDialog.show();
    }

    /**
     * Description: 隐藏加载进度框
     *
     * @return void
     */
    public void hideLoadingDialog() {
        // Exceptions from dismiss are printed, not passed to the caller.
        if (null != mDialog && mDialog.isShowing())
            try {

                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * 设置加载为空布局显示的图标和文字
     *
     * @param txt
     * @param resId
     */
    public void setLoadEmptyNetErr(CharSequence txt, Integer resId) {
        // Only null selects the default message. An empty string is used as given.
        if (txt == null) {
            setLoadEmptyText("网络连接失败，点击重新加载");
        } else {
            setLoadEmptyText(txt);
        }
        // Integer rather than int, so that null can select the default image.
        if (resId == null) {
            setLoadEmptyImg(R.drawable.net_load_error);
        } else {
            setLoadEmptyImg(resId);
        }
    }

    /**
     * 设置加载为空布局显示的图标和文字
     */
    public void setLoadEmptyNetErr() {
        // 使用默认文字和图片
        setLoadEmptyNetErr(null, null);
    }

    /**
     * 设置加载为空布局显示的图标和文字，传入null时为默认文字及图片
     *
     * @param txt   暂无列表数据显示的文字提示，若不显示请传入""或""对应为空
     * @param resId 暂无列表数据显示的图片，若有需求可扩展，目前不需要则传入null
     */
    public void setLoadEmptyNoData(CharSequence txt, Integer resId) {
        if (txt == null) {
            setLoadEmptyText("抱歉，没有数据");
        } else {
            setLoadEmptyText(txt);
        }
        if (resId == null) {
            setLoadEmptyImg(R.drawable.net_no_data);
        } else {
            setLoadEmptyImg(resId);
        }
    }

    /**
     * 设置加载为空布局显示的图标和文字
     */
    public void setLoadEmptyNoData() {
        setLoadEmptyNoData(null, null);
    }

    /**
     * 重新加载
     */
    protected void onReloadClick() {
    }

    /**
     * 判断是否可以点击
     */
    protected boolean isCanClick() {
        // A click is accepted only when more than 2000 ms have passed since the last accepted one.
        // If a click is accepted at t=10000, one at 11500 is rejected (1500 ≤ 2000) without moving
        // the reference time. One at 12001 is accepted and becomes the new reference.
        if ((System.currentTimeMillis() - mCurrentClickTime) <= 2000)
            return false;
        else
            mCurrentClickTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Side views are matched by reference to mLeftView and mRightView. A view put in a slot
        // through setLeftView or setRightView triggers these hooks only if it is that same object.
        if (v == mLeftView) {
            onLeftCLick();
        } else if (v == mRightView) {
            onRightClick();
        }
        // This is a separate check, not an else branch, and it tests the panel by id.
        if (v.getId() == R.id.activity_base_load_empty_layout) {
            if (isCanClick()) {
                // Only the panel is hidden here. The content keeps whatever visibility
                // setLoadEmptyViewVisiable last gave it.
                mLoadEmptyView.setVisibility(View.INVISIBLE);
                onReloadClick();
            }
        }
    }
}
