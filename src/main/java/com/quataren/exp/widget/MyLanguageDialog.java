/*
 * Shows a list of languages from the R.array.language resource, each row a label with a checkbox,
 * and closes on the cancel or confirm area after a toast. Checked labels collect in LanguageList:
 * each row's checkbox listener adds or removes its label, and getView reads the list back to
 * restore the check state of recycled rows. The dialog's own onCheckedChanged forwards to the
 * public cbListener field, which must be assigned before that method runs.
 */
package com.quataren.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;

import java.util.ArrayList;

public class MyLanguageDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LinearLayout myLanguageCancelLayout, myLanguageConfirmLayout;
    private ListView lv_LanguageList;
    private String[] mLanguage;
    private Context context;
    /**
     * Labels in the order they were checked; ArrayList.remove(Object) drops only the first equal
     * entry.
     */
    private ArrayList<String> LanguageList = new ArrayList<String>();


    public MyLanguageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * num is taken but not stored, so this behaves like the two-argument constructor.
     */
    @SuppressWarnings("unused")
    public MyLanguageDialog(Context context, int theme, int num) {
        super(context, theme);
        this.context = context;

    }


    /**
     * 用于选择类型时候,添加多选框的时候回调
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards without a null check, so cbListener has to be set before any call arrives here.
        cbListener.onCheckedChanged(buttonView, isChecked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyer_language_dialog);
        // The string array is read from resources on each onCreate and handed to the adapter,
        // which holds it as its data.
        mLanguage = context.getResources().getStringArray(R.array.language);
        lv_LanguageList = (ListView) findViewById(R.id.lv_LanguageList);
        myLanguageCancelLayout = (LinearLayout) findViewById(R.id.myLanguageCancelLayout);
        myLanguageConfirmLayout = (LinearLayout) findViewById(R.id.myLanguageConfirmLayout);
        myLanguageCancelLayout.setOnClickListener(this);
        myLanguageConfirmLayout.setOnClickListener(this);
        LanguageAdapter languageAdapter = new LanguageAdapter(mLanguage, context);
        lv_LanguageList.setAdapter(languageAdapter);
    }

    /**
     * 点击取消还是确定,都关闭dialog
     */
    @Override
    public void onClick(View v) {
        // Either registered id shows its toast; dismiss runs after the switch for every view, so
        // both areas close the dialog.
        switch (v.getId()) {
            case R.id.myLanguageCancelLayout:
                ToastUtils.makeText(context, "取消", 0);
                break;
            case R.id.myLanguageConfirmLayout:
                ToastUtils.makeText(context, "确定", 0);
                break;
        }
        dismiss();
    }

    /**
     * Adapter over the language array; each row's view keeps a MyHolder in its tag so recycled
     * rows skip inflation and lookups.
     */
    class LanguageAdapter extends BaseAdapter {
        String[] language;
        Context context;

        public LanguageAdapter(String[] language, Context context) {
            this.language = language;
            this.context = context;
        }

        @Override
        public int getCount() {
            return language.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the label; code that needs the label must index
            // language itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder myHolder = null;
            // A recycled convertView already carries its MyHolder in its tag, so only fresh rows
            // inflate the layout and look up children.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.language_list_item, null);
                myHolder = new MyHolder();
                myHolder.tv_Language = (TextView) convertView.findViewById(R.id.tv_Language);
                myHolder.cb_CheckLanguage = (CheckBox) convertView.findViewById(R.id.cb_CheckLanguage);
                convertView.setTag(myHolder);
            } else {
                myHolder = (MyHolder) convertView.getTag();
            }
            // final so the anonymous listener below can capture this row's label.
            final String CheckLanguage = language[position].toString();
            myHolder.tv_Language.setText(CheckLanguage);
            // A recycled checkbox still holds the previous row's listener, so it is cleared before
            // setChecked. Example: row 0 "English" checked, its view reused for row 12 unchecked;
            // without the null, setChecked(false) would remove "English" from LanguageList.
            myHolder.cb_CheckLanguage.setOnCheckedChangeListener(null);
            myHolder.cb_CheckLanguage.setChecked(LanguageList.contains(CheckLanguage));
            // Fresh listener bound to this row's label, installed only after the checked state is
            // restored.
            myHolder.cb_CheckLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        LanguageList.add(CheckLanguage);
                    } else {
                        LanguageList.remove(CheckLanguage);
                    }
                }
            });

            return convertView;
        }

        class MyHolder {
            TextView tv_Language;
            CheckBox cb_CheckLanguage;
        }
    }

    /**
     * 多选框的接口设置
     */
    public MyCheckBoxListener cbListener;

    public interface MyDialogListener {
        void onClick(View v);
    }

    /**
     * Contract for the checkbox events that onCheckedChanged forwards: the button and its new
     * state.
     */
    public interface MyCheckBoxListener {
        public abstract void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }
}
