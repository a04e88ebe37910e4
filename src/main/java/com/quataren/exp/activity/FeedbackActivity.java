/*
 * Takes free-text feedback and posts it as {"content": text}. On success it thanks the user and
 * closes.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈：提交到 Feedback.do。
 */
public class FeedbackActivity extends GStoneBaseActivity {

    private EditText etContent;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // The view and the submit listener are set up here in onCreateView, so etContent is
        // already assigned before any click can reach submit().
        View view = getLayoutInflater().inflate(R.layout.activity_feedback, null);
        etContent = (EditText) view.findViewById(R.id.feedback_content);
        view.findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    @Override
    protected void initView() {
        setTitle("意见反馈");
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }

    private void submit() {
        String content = etContent.getText().toString().trim();
        // Trimmed first, so input made only of spaces gets the prompt toast and nothing is sent.
        if (content.isEmpty()) {
            ToastUtils.makeText(this, "请输入反馈内容");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.getInstance().post(this, Config.URL_FEEDBACK, json, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ToastUtils.makeText(FeedbackActivity.this, "感谢您的反馈");
                finish();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
    }
}
