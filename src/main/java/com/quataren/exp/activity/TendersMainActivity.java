/*
 * Shows the task home screen, which has a custom action bar and three tappable entries, each
 * opening a different activity. onCreate installs the action bar, whose left area closes the
 * screen, and then calls initView. initView hides the right button, sets the title and registers
 * this activity as the click listener for the three entries. onClick matches the tapped view id
 * and calls goActivity, which starts the chosen activity with no extras.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.exp.R;

/**
 * 任务首页
 * 
 */
@SuppressLint("InflateParams")
public class TendersMainActivity extends Activity implements OnClickListener{
	
    private ViewGroup actionBarLayout;// 自定义标题
    private ActionBar actionBar;// 自带标题
    private Button mTitleRight;
    private TextView mTitleCenter;
	
	private View one,two,three;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tender_main);
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.tenders_ationbar,null);
        actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        // The area with this id closes the screen, acting as back.
        actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener does nothing, because initView makes this button invisible.
        actionBarLayout.findViewById(R.id.bt_tenders_title_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        initView(); 
    }

	public void initView(){
	    mTitleRight = (Button) actionBarLayout.findViewById(R.id.bt_tenders_title_right);
	    mTitleRight.setVisibility(View.INVISIBLE);
	    mTitleCenter = (TextView) actionBarLayout.findViewById(R.id.tv_tenders_title);
	    mTitleCenter.setText("青木任务");
		// The casts require these ids to be RelativeLayouts in activity_tender_main, otherwise a
		// ClassCastException is thrown.
		one = (RelativeLayout) findViewById(R.id.rl_tender_main_one);
		one.setOnClickListener(this);
		two = (RelativeLayout) findViewById(R.id.rl_tender_main_two);
		two.setOnClickListener(this);
		three = (RelativeLayout) findViewById(R.id.rl_tender_main_three);
		three.setOnClickListener(this);
		
	}
	/**
	 * 跳转相关界面
	 */
	public void goActivity(Class<?> target){
		// The target starts with a plain intent and no extras.
		Intent intent = new Intent(this,target);
		startActivity(intent);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the three entry ids lead anywhere; any other view id is ignored.
		switch (v.getId()) {
		case R.id.rl_tender_main_one:
			goActivity(ContraposeMeBidsActivity.class);
			break;
		case R.id.rl_tender_main_two:
		    goActivity(MyTendersManageActivity.class);
            break;
		case R.id.rl_tender_main_three:
			goActivity(TendersPrefectureActivity.class);
			break;

		default:
			break;
		}
	}

}
