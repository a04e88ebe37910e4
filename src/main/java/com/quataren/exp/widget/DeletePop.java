/*
 * The caller builds the popup with its own click listener, may change tv_delete and btn_delete
 * through the public fields, then shows it. Cancel only dismisses; the action button leaves any
 * dismissing to that listener.
 */
package com.quataren.exp.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quataren.exp.R;

/**
 * Bottom popup with a prompt (tv_delete), an action button (btn_delete, "删除" unless the caller
 * sets another text) and a cancel button. The action button reports to the caller's listener.
 */
public class DeletePop extends PopupWindow {
    /**
     * Public so callers can set the prompt and button text after construction.
     */
    public TextView tv_delete;
    public Button btn_delete;
    private View mMenuView;

    public DeletePop(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        mMenuView = inflater.inflate(R.layout.pop_delete, null);
        tv_delete = (TextView) mMenuView.findViewById(R.id.tv_delete);
        btn_delete = (Button) mMenuView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.btn_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives the back key and closes on it.
        setFocusable(true);
        setAnimationStyle(R.style.menu_sheet_style);
        // A background is needed for a tap outside the popup to close it.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // The background set above is black at alpha 0x80, about half transparent. Outside touches
        // then reach the popup and dismiss it.
        setOutsideTouchable(true);
    }
}
