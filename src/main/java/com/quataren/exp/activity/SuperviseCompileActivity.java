/*
 * Edits a three-field payment setup and returns it to the screen that opened it. The two amount
 * fields must parse as ints, and the goal text is passed on as typed. On save, the values go into
 * an Advance placed under the "supervise" extra, with result code 101. The click handlers are
 * registered before initView() assigns the fields, which works because a click can only come after
 * onCreate has returned.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.data.Advance;

public class SuperviseCompileActivity extends Activity {
    private ViewGroup actionBarLayout;
    private ActionBar actionBar;
    private EditText mEtPrepay;
    private EditText mEtGoal;
    private EditText mEtPay;
    private TextView mTitleCenter;
    private Button mTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervise_compile);
        // The custom action bar layout holds both the back area and the save button; it is
        // inflated without a parent because setCustomView attaches it.
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
                R.layout.tenders_ationbar, null);
        actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        // Finishes without calling setResult, so the caller receives Activity.RESULT_CANCELED and
        // no data.
        actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuperviseCompileActivity.this.finish();
            }
        });
        actionBarLayout.findViewById(R.id.bt_tenders_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseInt throws NumberFormatException on empty or non-numeric input, and on
                // values outside the int range. Such input is flagged on its field instead.
                int prepay;
                try {
                    prepay = Integer.parseInt(mEtPrepay.getText().toString());
                } catch (NumberFormatException e) {
                    mEtPrepay.setError("请输入数字");
                    return;
                }
                // The goal field is not validated and may be empty.
                String goal = mEtGoal.getText().toString();
                int pay;
                try {
                    pay = Integer.parseInt(mEtPay.getText().toString());
                } catch (NumberFormatException e) {
                    mEtPay.setError("请输入数字");
                    return;
                }
                Advance advance = new Advance(prepay, goal, pay);
                Intent intent = new Intent(SuperviseCompileActivity.this, DraftTenderBookActivity.class);
                intent.putExtra("supervise", advance);
                // Code 101 and the "supervise" key are what the caller must check to read the
                // Advance back.
                setResult(101, intent);
                finish();
            }
        });
        initView();
    }

    public void initView() {
        mTitleRight = (Button) actionBarLayout
                .findViewById(R.id.bt_tenders_title_right);
        mTitleRight.setText("保存");
        mTitleCenter = (TextView) actionBarLayout.findViewById(R.id.tv_tenders_title);
        mTitleCenter.setText("全流程付款");
        mEtPrepay = (EditText) findViewById(R.id.et_supervise_compile_prepay);
        mEtGoal = (EditText) findViewById(R.id.et_supervise_compile_goal);
        mEtPay = (EditText) findViewById(R.id.et_supervise_compile_pay);

    }
}
