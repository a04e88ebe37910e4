/*
 * Message dialog with OK and cancel buttons, widened to the screen width less a margin. initview
 * shows the text in the title view when showTitle is set, hiding the body, or otherwise in the
 * body. It gives both buttons the listener passed to the constructor. comeOnClick and cancelClick
 * later replace one button's listener and return this for chaining.
 */
package com.quataren.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quataren.common.utils.AndroidUtil;
import com.quataren.exp.R;

public class TipsDialog extends Dialog {
    String text;
    View.OnClickListener itemsOnClick;
    /**
     * These public views stay null until onCreate has run.
     */
    public TextView tv;
    public View line;
    public Button btn_ok;
    public Button btn_cancle;
    public boolean showTitle;
    /**
     * Uses the PayStyleDialog style; text and listener stay null, so the body is empty and neither
     * button has a click listener.
     */
    public TipsDialog(Context context) {
        super(context, R.style.PayStyleDialog);
    }

    /**
     * 最普通的创建,只有简单信息和确定按钮
     */
    public TipsDialog(Context context, int theme, String text) {
        super(context, theme);
        this.text = text;
    }

    /**
     * 有点击事件的创建
     */
    public TipsDialog(Context context, int theme, String text, View.OnClickListener itemsOnClick) {
        super(context, theme);
        this.text = text;
        this.itemsOnClick = itemsOnClick;
    }

    /**
     * 有标题显示的创建
     */
    public TipsDialog(Context context, int theme, String text, boolean isShowTitle, View.OnClickListener itemsOnClick) {
        super(context, theme);
        this.text = text;
        this.showTitle = isShowTitle;
        this.itemsOnClick = itemsOnClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_dialog);
        getWindow().setLayout(AndroidUtil.getScreenWidth(getContext()) -AndroidUtil.obtainDipValue(getContext(), 20), WindowManager.LayoutParams.WRAP_CONTENT);
        initview();
    }

    private void initview() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_tip_title);
        tv = (TextView) findViewById(R.id.tv_tip);
        btn_ok = (Button) findViewById(R.id.btn_tip_ok);
        btn_cancle = (Button) findViewById(R.id.btn_tip_cancle);
        line = findViewById(R.id.line);

        // In title mode the body is hidden; the body text set below is still assigned but not
        // shown.
        if (showTitle) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(text);
            tv.setVisibility(View.GONE);
        }
        tv.setText(text);
        // One listener serves both buttons, so it must tell them apart by view id.
        btn_ok.setOnClickListener(itemsOnClick);
        btn_cancle.setOnClickListener(itemsOnClick);
    }

    /**
     * Replaces btn_cancle's listener. btn_cancle is assigned in initview, so this needs onCreate
     * to have run, e.g. after show(); called earlier it throws NullPointerException.
     */
    public TipsDialog comeOnClick(View.OnClickListener comeOn) {                                        //点击确定(开启！) 或者 取消(算啦)
        btn_cancle.setOnClickListener(comeOn);
        return this;
    }

    /**
     * Replaces btn_ok's listener, with the same requirement that onCreate has already run.
     */
    public TipsDialog cancelClick(View.OnClickListener cancel) {
        btn_ok.setOnClickListener(cancel);
        return this;
    }
}
