/*
 * Shows a titleless list dialog with ok and cancel buttons, whose rows come from a string-array
 * resource picked by type. Callers set type before showing it. onCreate then sizes the window,
 * loads the rows through initDate, builds a ChoiseAdapter from the rows, type and recallList, and
 * looks up the buttons and the title. setOkClick and setCancelClick attach listeners to those
 * buttons, so they only work after onCreate has run.
 */
package com.quataren.exp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.adapter.ChoiseAdapter;
import com.quataren.exp.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Title: ChoiseDialog</p>
 */
public class ChoiseDialog extends Dialog {

    private ListView lv;
    public ChoiseAdapter mAdapter;
    /**
     * Assigned only by the constructor taking a region list; onCreate and initDate read it to
     * measure the screen and to load resources.
     */
    private Activity context;
    private TextView ok;
    private TextView cancel;
    public TextView choiseTitle;
    public int type=0;//根据类型type区地区和法律专长调用
    /**
     * The list handed in through the constructor, passed on to the adapter unchanged.
     */
    public ArrayList<Integer> recallList = new ArrayList<Integer>();
    public List<String> list = new ArrayList<String>();

    public ChoiseDialog(Context context, int theme) {
        super(context, theme);
    }

    public ChoiseDialog(Context context, ArrayList<Integer> regionList) {
        super(context);
        this.context = (Activity) context;
        this.recallList = regionList;
    }

    public ChoiseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setType(int type){
        this.type=type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_choise_layout); // setContentView必须在requestFeature后面
        int width = Tools.getScreenWidth(context);
        int height = Tools.getScreenHeight(context);
        // Leaves 100 px of the width and a fifth of the height free; on a 1080 by 1920 screen the
        // window is 980 by 1536 px.
        getWindow().setLayout(width - 100, height - (height / 5));
        lv = (ListView) findViewById(R.id.lv);
        // Guards against a caller having set list to null before the dialog is shown.
        if (list == null) {
            list = new ArrayList<String>();
        }
        initDate();
        mAdapter = new ChoiseAdapter(list,getContext(),type,recallList);
        lv.setAdapter(mAdapter);
        ok = (TextView) findViewById(R.id.lv_ok);
        cancel = (TextView) findViewById(R.id.lv_cancel);
        choiseTitle = (TextView) findViewById(R.id.lv_choise_title);
    }

    /**
     * 根据类型加载列表数据
     */
    private void initDate() {
        try {
            // Types 1 and 100 load the same expertise array, and any other type keeps whatever
            // list already holds. Arrays.asList gives a fixed-size list backed by the resource
            // array.
            switch (type){

                case 0:
                    String[] str = context.getResources().getStringArray(R.array.region);
                    list = Arrays.asList(str);
                    break;
                case 1:
                    String[] zhuanchang = context.getResources().getStringArray(R.array.lawyerExpertIn);
                    list = Arrays.asList(zhuanchang);
                    break;
                case 100:
                    String[] zhuanchang1 = context.getResources().getStringArray(R.array.lawyerExpertIn);
                    list = Arrays.asList(zhuanchang1);
                    break;

            }

        } catch (Resources.NotFoundException e) {
            // A missing array is only logged, so list keeps its previous contents.
            e.printStackTrace();
        }
    }

    public ChoiseDialog setOkClick(View.OnClickListener okClick) {
        ok.setOnClickListener(okClick);
        return this;
    }

    public ChoiseDialog setCancelClick(View.OnClickListener cancelClick) {
        cancel.setOnClickListener(cancelClick);
        return this;
    }

    /**
     * Dismisses the dialog for either button, but only while it is showing.
     */
    public void onClicks(View v) {
        switch (v.getId()) {
            case R.id.lv_cancel:
                if (isShowing()) {
                    dismiss();
                }
                break;

            case R.id.lv_ok:
                if (isShowing()) {
                    dismiss();
                }
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.isSelected.size(); i++) {
                        boolean isSelect = mAdapter.isSelected.get(i);
                    }
                }
                break;

        }
    }
}
