/*
 * Search-entry dialog that opens with the soft keyboard shown and reports the trimmed text to an
 * OnSearchKeywordsListener on every edit. It reports once more and closes when the keyboard's
 * search action is pressed. The image button clears the field and is visible while the field has
 * text. The last reported value also stays in the public keywords field.
 */
package com.quataren.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.quataren.exp.R;

/**
 * 查找的跳转对话框
 */
public class SearchDialog extends Dialog {

    private Context context;

    /**
     * Last trimmed text reported to the listener; "" after the field is cleared.
     */
    public String keywords;

    /**
     * Called without null checks; only the two-argument constructor sets it, so with the other
     * constructors it must be assigned before any typing.
     */
    public OnSearchKeywordsListener listener;

    private ImageButton imageButton;
    private EditText editText;
    private SearchView searchView;

    public SearchDialog(Context context){
        super(context);
        this.context = context;
    }

    public SearchDialog(Context context, OnSearchKeywordsListener listener){
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public SearchDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SearchDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        // SOFT_INPUT_STATE_VISIBLE shows the keyboard when the window gets focus; ADJUST_RESIZE
        // shrinks the window to fit above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imageButton = (ImageButton)findViewById(R.id.search_dialog_image_btn);
        // Installed before editText is assigned, but the listener reads editText only when
        // clicked, by which time onCreate has finished.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher: onTextChanged reports "" and afterTextChanged then
                // hides the button.
                editText.setText("");
            }
        });
        editText = (EditText) findViewById(R.id.search_dialog_edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change, including clearing through the button, reports the trimmed
                // keywords; the dialog stays open for more typing.
                keywords = editText.getText().toString().trim();
                listener.getSeachKeywords(keywords);
                imageButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged has shown the button and hides it only when the raw
                // text is exactly empty; a field of only spaces keeps the button visible although
                // keywords is "".
                if (editText.getText().toString().equals("")){
                    imageButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH is consumed; returning false leaves other actions to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keywords = editText.getText().toString().trim();
                    listener.getSeachKeywords(keywords);
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }});

    }

    /**
     * 接口设置
     */
    public interface OnSearchKeywordsListener {
        /**
         * Receives the trimmed text, which may be empty.
         */
        public abstract void getSeachKeywords(String keywords);
    }
}
