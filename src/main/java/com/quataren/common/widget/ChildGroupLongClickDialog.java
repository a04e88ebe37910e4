/*
 * A two-button dialog that forwards a tap on its left or right text to an
 * OnChildGroupLongClickDialog callback and then closes. The buttons are looked up in onCreate, so
 * they exist only after the dialog is first shown.
 */
package com.quataren.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quataren.common.R;

public class ChildGroupLongClickDialog extends Dialog implements
        View.OnClickListener {

    private TextView mLeftTv;
    private TextView mRightTv;

    private Context ctx;
    private OnChildGroupLongClickDialog mChildGroupLongClickDialog;

    public ChildGroupLongClickDialog(Context context,
            OnChildGroupLongClickDialog onChildGroupLongClickDialog) {
        super(context);
        this.ctx = context;
        this.mChildGroupLongClickDialog = onChildGroupLongClickDialog;
    }

    public ChildGroupLongClickDialog(Context context, int theme,
            OnChildGroupLongClickDialog onChildGroupLongClickDialog) {
        super(context, theme);
        this.ctx = context;
        this.mChildGroupLongClickDialog = onChildGroupLongClickDialog;
    }

    /**
     * This constructor leaves the callback and the context null, so both buttons only dismiss the
     * dialog.
     */
    public ChildGroupLongClickDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_child_group_long_click);
        mLeftTv = (TextView) findViewById(R.id.dialog_child_group_long_click_left_tv);
        mRightTv = (TextView) findViewById(R.id.dialog_child_group_long_click_right_tv);
        mLeftTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button checks the callback for null separately; the dialog closes after the
        // callback has run, whichever view was tapped.
        if (v == mLeftTv && mChildGroupLongClickDialog != null) {
            mChildGroupLongClickDialog.onLeftClick();
        }
        if (v == mRightTv && mChildGroupLongClickDialog != null) {
            mChildGroupLongClickDialog.onRightClick();
        }
        dismiss();
    }

    public interface OnChildGroupLongClickDialog {
        public void onLeftClick();

        public void onRightClick();
    }

}
