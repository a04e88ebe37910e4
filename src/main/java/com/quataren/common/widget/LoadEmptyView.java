/*
 * Shows a hint for an empty list or a failed page load, as an image with a line of text, and the
 * whole view reacts to clicks. Each constructor inflates the same layout into the view itself and
 * makes the view its own click listener. onClick passes each click to the one registered listener.
 * The network-error and no-data helpers fall back to a built-in message and drawable when given
 * null.
 */
package com.quataren.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.common.R;

/**
 * （ListVIew为空 或者 WEBView加载失败）的提示View 
 */
public class LoadEmptyView extends RelativeLayout implements View.OnClickListener {
    /**
     * These are protected so subclasses can restyle the hint directly.
     */
    protected TextView mLoadEmptyTextView;
    protected ImageView mLoadEmptyImageView;

    private View mLoadEmptyView;
    private Context mContext;
    private OnLoadEmptyViewClickListener mClickListener;//回调接口

    public LoadEmptyView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LoadEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public LoadEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children straight to this layout.
        View.inflate(mContext, R.layout.base_layout_load_empty, this);
        mLoadEmptyTextView = (TextView) findViewById(R.id.load_empty_tv);
        mLoadEmptyImageView = (ImageView) findViewById(R.id.load_empty_iv);
        // Taps anywhere on the view reach onClick below.
        setOnClickListener(this);
    }

    /**
     * 设置加载异常界面点击监听器
     * @param loadEmptyViewOnClickListener
     */
    public void setLoadEmptyViewOnClickListener(OnLoadEmptyViewClickListener loadEmptyViewOnClickListener) {
        // Passing null turns clicks back into no-ops.
        this.mClickListener = loadEmptyViewOnClickListener;
    }

    /**
     * 设置异常界面文字提示
     *
     * @param hint
     */
    public void setLoadEmptyText(CharSequence hint) {
        mLoadEmptyTextView.setText(hint);
    }

    /**
     * 设置异常界面的图片
     *
     * @param resId
     */
    public void setLoadEmptyImg(int resId) {
        mLoadEmptyImageView.setImageResource(resId);
    }

	/**
	 * 设置网络加载错误时，异常界面显示的一些配置
	 * @param txt 显示的文字（可为空，采用默认的）
	 * @param resId 显示的图片ID（可为空，采用默认的）
	 */
    public void setLoadEmptyNetErr(CharSequence txt, Integer resId) {
        // txt and resId are objects so that null can mean "use the default". Each one falls back
        // on its own.
        if (txt == null) {
        	setLoadEmptyText("网络连接失败，点击重新加载");
        } else {
        	setLoadEmptyText(txt);
        }
        
        if (resId == null) {
           	setLoadEmptyImg(R.drawable.net_load_error);
        } else {
           	setLoadEmptyImg(resId);
        }
    }
    /**
     * Same as passing null for both, so the default network-error text and image are shown.
     */
    public void setLoadEmptyNetErr() {
    	setLoadEmptyNetErr(null, null);
    }
    
    /**
     * Same fallback rules as the network-error case, using the no-data text and drawable instead.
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
     * Shows the default no-data text and image.
     */
    public void setLoadEmptyNoData() {
    	setLoadEmptyNoData(null, null);
    }

    protected void onReloadClick() {
    	//do nothing	
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored.
        if (mClickListener != null) {
            mClickListener.onClickEmptyView();
        }
    }

    /**
     * LoadEmptyView 的点击事件监听回调
     */
    public interface OnLoadEmptyViewClickListener {
        /**
         * Called with no arguments each time the hint view is clicked.
         */
        void onClickEmptyView();
    }
}
