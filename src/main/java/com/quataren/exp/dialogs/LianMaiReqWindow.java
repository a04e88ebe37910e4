/*
 * Shows a fixed-size transparent prompt with a message, agree and refuse buttons, and an optional
 * ignore button. newInstance stores the four strings in the argument Bundle, and onCreate reads
 * them back. onViewCreated puts the strings on the views and attaches the listeners stored by the
 * three setters. The setters must therefore be called before the view is created, or the buttons
 * get a null listener.
 */
package com.quataren.exp.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.utils.LvshiViewUtils;

public class LianMaiReqWindow extends BaseTransparentDialog {


    private String msg;
    private String confirmMsg;
    private String cancleMsg;
    private String ignore;

    private TextView mMsg;
    private TextView mConnect;
    private TextView mRefuse;
    private TextView mIgnore;
    private TextView mIgnorWeight;
    private View.OnClickListener onAgreeListener;
    private View.OnClickListener onRefuseListener;
    private View.OnClickListener onHulueListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message text is stored under the key "bean" by newInstance.
        msg = getArguments().getString("bean");
        cancleMsg = getArguments().getString("cancleMsg");
        confirmMsg = getArguments().getString("confirmMsg");
        ignore = getArguments().getString("ignore");
    }

    public void setOnAgreeClick(View.OnClickListener onItemClick) {
        this.onAgreeListener = onItemClick;
    }

    public void setOnRefuseClick(View.OnClickListener onItemClick) {
        this.onRefuseListener = onItemClick;
    }

    public void setOnIgNoreClick(View.OnClickListener onItemClick) {
        this.onHulueListener = onItemClick;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reqlianmai, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMsg = (TextView) view.findViewById(R.id.reqLianmai_msg);
        // The view with the reject id shows confirmMsg and receives the agree listener, while the
        // refurse view shows cancleMsg and receives the refuse listener.
        mConnect = (TextView) view.findViewById(R.id.reqLianmai_reject);
        mRefuse = (TextView) view.findViewById(R.id.reqLianmai_refurse);
        mIgnore = (TextView) view.findViewById(R.id.reqLianmai_hulue);
        mIgnorWeight = (TextView) view.findViewById(R.id.reqLianmai_hulue_w);

        // Fixes the window at 230 by 220 dp, converted to pixels.
        getDialog().getWindow().setLayout(LvshiViewUtils.dip2px(getActivity(), 230), LvshiViewUtils.dip2px(getActivity(), 220));
        mRefuse.setText(cancleMsg);
        mConnect.setText(confirmMsg);
        mRefuse.setOnClickListener(onRefuseListener);
        mConnect.setOnClickListener(onAgreeListener);
        mMsg.setText(msg);

        // The ignore button and its companion view are shown only when ignore is non-null and
        // non-empty; otherwise they keep the visibility set in the layout and get no listener.
        if (ignore != null && !"".equals(ignore)) {
            mIgnore.setVisibility(View.VISIBLE);
            mIgnorWeight.setVisibility(View.VISIBLE);
            mIgnore.setOnClickListener(onHulueListener);
        }
        getDialog().show();
    }

    public static final LianMaiReqWindow newInstance(String msg, String confirmMsg, String cancleMsg, String ignore) {
        LianMaiReqWindow dialog = new LianMaiReqWindow();
        Bundle bundle = new Bundle();
        bundle.putString("bean", msg);
        bundle.putString("cancleMsg", cancleMsg);
        bundle.putString("confirmMsg", confirmMsg);
        bundle.putString("ignore", ignore);

        dialog.setArguments(bundle);
        return dialog;
    }
}
