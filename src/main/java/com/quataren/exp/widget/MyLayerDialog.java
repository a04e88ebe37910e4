/*
 * Shows a fixed icon and label for preliminary inquiry switched on or off, chosen in onCreate from
 * inquiryOn, and closes when tvOK is tapped. The checkbox callback forwards to the public
 * cbListener field, which must be set before that method runs.
 */
package com.quataren.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.exp.R;

import java.util.List;

/**
 * Dialog showing whether preliminary inquiry is on or off, chosen by inquiryOn at construction.
 */
public class MyLayerDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context context;
    private String language;
    private String[] languages;
    private List language_list;
    private EditText et_Language;
    private boolean inquiryOn;
    private int num;
    private ImageView iv_isLogo;
    private TextView tv_isCount,tv_gone;
    private TextView tvOk;

    /**
     * With this constructor inquiryOn keeps its default false, so the dialog shows the off icon
     * and label.
     */
    public MyLayerDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * inquiryOn decides the icon and label set in onCreate.
     */
    public MyLayerDialog(Context context, int theme, int num,boolean inquiryOn) {
        super(context, theme);
        this.context = context;
        this.inquiryOn = inquiryOn;
        this.num = num;
    }

    /**
     * 用于选择类型时候,添加多选框的时候回调
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards without a null check, so cbListener has to be assigned first.
        cbListener.onCheckedChanged(buttonView, isChecked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.dialog);
        iv_isLogo = (ImageView) findViewById(R.id.iv_isLogo);
        tv_isCount=(TextView)findViewById(R.id.tv_isCount);
        tv_gone=(TextView)findViewById(R.id.tv_gone);
        et_Language=(EditText)findViewById(R.id.et_Language);
        tvOk=(TextView)findViewById(R.id.tvOK);
        // tvOK is the only view given this listener, and onClick dismisses whatever view is
        // clicked.
        tvOk.setOnClickListener(this);
        // inquiryOn is read only here in onCreate and has no setter, so the icon and label are fixed
        // for the life of the dialog.
        if (inquiryOn){
            iv_isLogo.setBackgroundResource(R.drawable.istrue);
            tv_isCount.setText("开通初步问询");
        }else{
            iv_isLogo.setBackgroundResource(R.drawable.isfalse);
            tv_isCount.setText("关闭初步问询");
        }
    }
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * 接口设置
     */
    public MyCheckBoxListener cbListener;

    public interface MyDialogListener {
        void onClick(View v);
    }
    /**
     * Contract for the checkbox events forwarded by onCheckedChanged: the button and its new
     * state.
     */
    public interface MyCheckBoxListener {
        public abstract void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

}
