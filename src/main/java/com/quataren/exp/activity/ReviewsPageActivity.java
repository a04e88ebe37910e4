/*
 * Form for writing a review of the user named by the "uri" extra. initView reads "name" and "uri",
 * substitutes an empty name when missing, and puts "对<name>的评价" in both the title and the label.
 * Submitting goes onClick, then isCheck, then PostReviewsPage, which posts the uri and trimmed
 * text; on success it toasts and finishes, and ReviewsListActivity fetches its list again in
 * onResume. The touch listener on the text box lets a long review scroll inside the box instead of
 * moving the page.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.utils.Tools;

import org.json.JSONObject;

public class ReviewsPageActivity extends GStoneBaseActivity implements View.OnClickListener {

    private RelativeLayout rl_job_layout;
    private EditText et_reviews_content;
    private String name;
    private TextView bt_submit;
    private String uri;
    private String content;
    private TextView tv_evaluation_name;
    private TextView actionTitle;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_reviews_page,null);
    }

    @Override
    protected void initView() {
        setLeftDrawable(R.drawable.back);
        setTitle("");
        name=getIntent().getStringExtra("name");
        // Replacing a missing name with "" keeps the format calls from printing the text "null".
        if (Tools.isEmpty(name)){
            name="";
        }
        setTitle(String.format("对%1$s的评价",name));
        uri=getIntent().getStringExtra("uri");
        initialize();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }


    private void initialize(){
        rl_job_layout=(RelativeLayout)findViewById(R.id.rl_job_layout);
        et_reviews_content=(EditText)findViewById(R.id.et_reviews_content);
        tv_evaluation_name=(TextView)findViewById(R.id.tv_evaluation_name);
        bt_submit=(TextView)findViewById(R.id.bt_submit);
        tv_evaluation_name.setText(String.format("对%1$s的评价",name));
        rl_job_layout.setOnClickListener(this);
        et_reviews_content.setOnClickListener(this);
        bt_submit.setOnClickListener(this);

        // 输入框内滑动时不让父布局拦截触摸事件
        et_reviews_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Installs a custom action bar titled "给<name>点评" with the right action hidden and the left
     * action finishing the activity.
     */
    private void initializeActionBar(){
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_gstone_rtext);
        View actionBarView = actionBar.getCustomView();
        View actionLeft = actionBarView.findViewById(R.id.action_left);
        View actionRight = actionBarView.findViewById(R.id.action_right);
        actionTitle = (TextView) actionBarView.findViewById(R.id.action_title);
        actionTitle.setText(String.format("给%1$s点评",name));
        actionRight.setVisibility(View.GONE);
        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the submit button is handled here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.bt_submit:
                if (isCheck()) {
                    // Captured only after validation passes, trimmed the same way isCheck trimmed
                    // it, so the posted text is the text that was checked.
                    content = et_reviews_content.getText().toString().trim();
                    PostReviewsPage();
                }
                break;
        }
    }



    private void PostReviewsPage() {
        String url = Config.getEachotherReviewUrl();
        try {
            JSONObject params = new JSONObject();
            params.put("uri", uri);
            params.put("c", content);
            // The body carries just the target uri and the review text under "c".
            HttpManager.getInstance().post(this,url, params,new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    ToastUtils.makeText(getApplicationContext(),"提交成功",1);
                    finish();
                }

                @Override
                public void onFailure(int status, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Checks the trimmed text in order: empty, more than 1500 characters (so 1501 fails), then
     * Util.checkRegisterInput; only the first failure is shown, and true is returned only when all
     * pass.
     */
    private boolean isCheck() {
        boolean ischeck = false;
        String reviewsContent = et_reviews_content.getText().toString().trim();
        if (Tools.isEmpty(reviewsContent)) {
            Toast.makeText(this, "评价内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (reviewsContent.length() < 1
                || reviewsContent.length() > 1500) {
            ToastUtils.makeText(this, "点评字数限1~1500",Toast.LENGTH_SHORT);
        } else if (!Util.checkRegisterInput(reviewsContent)) {
            ToastUtils.makeText(this, "允许中英文数字小括号及.,&和空格，且只能以中英文数字开头",Toast.LENGTH_SHORT);
        } else {
            ischeck = true;
        }
        return ischeck;
    }

}
