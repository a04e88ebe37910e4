/*
 * Sets up a screen with a custom action bar and two tab buttons, free and pay, over a ViewPager
 * that holds two PaidQuestionFragment pages. Tapping a button selects its page through
 * setCurrentItem. The page-change listener then recolours the buttons and swaps the indicator
 * images, so tapping and swiping share one styling path.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.exp.R;

public class ConsultationFromClientActivity extends FragmentActivity implements View.OnClickListener {
    
    AppSectionsPagerAdapter mAppSectionsPagerAdapter;				// 标签页适配器
    ViewPager mViewPager;											// 用于显示标签页内容
    private Button btnFree;											// 医课币免费
    private Button btnPay;											// 医课币付费
	private ImageView ivFree;										// 下标指示图标
	private ImageView ivPay;										// 下标指示图标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById there looks up views in it.
        setContentView(R.layout.activity_consultation_from_client);
        initializeActionBar();
        initView();
    }
    
    /**
     * 初始化上方ActionBar，左侧为返回按钮，中央为标题
     * 
     * @Title initializeActionBar
     * @Return void
     */
    private void initializeActionBar() {
    	ActionBar bar = this.getActionBar();
    	// Passing only DISPLAY_SHOW_CUSTOM replaces the other display options, so the bar shows
    	// just the custom view.
    	bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	bar.setDisplayShowCustomEnabled(true);
    	bar.setCustomView(R.layout.actionbar_gstone);
    	View customView = bar.getCustomView(); 
    	// 设置标题
    	((TextView) customView.findViewById(R.id.action_title)).setText(R.string.title_new_question);
    	// 左边按钮，点击返回
    	View actionLeft = customView.findViewById(R.id.action_left);
    	actionLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The left action simply closes this activity.
				finish();
			}
		});
		customView.findViewById(R.id.action_right).setVisibility(View.GONE);
	}
    
    /**
     * 初始化顶部医课币付费和免费布局
     * 
     * @Title initView
     * @Return void
     */
    private void initView() {
    	ivFree = (ImageView) findViewById(R.id.new_question_free_iv);
    	ivPay = (ImageView) findViewById(R.id.new_question_pay_iv);
    	// Matches the starting page 0, since onPageSelected is not called for the page shown at
    	// first.
    	ivPay.setVisibility(View.INVISIBLE);
    	// 免费标签
    	btnFree = (Button) findViewById(R.id.new_question_free_btn);
    	// 医课币标签
    	btnPay = (Button) findViewById(R.id.new_question_pay_btn);
    	// 设置标签点击事件
    	btnPay.setOnClickListener(this);
    	btnFree.setOnClickListener(this);
    	// 初始化分页视图
		mViewPager = (ViewPager) findViewById(R.id.consult_from_client_view_pager);
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// 当分页切换时的操作
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 更改医课币和免费的标签文字颜色、下面指示图
				if (position == 0) {
					btnFree.setTextColor(getResources().getColor(R.color.blue_new_question));
					btnPay.setTextColor(getResources().getColor(R.color.black_new_question));
					ivFree.setVisibility(View.VISIBLE);
					ivPay.setVisibility(View.INVISIBLE);
				} else {
					btnFree.setTextColor(getResources().getColor(R.color.black_new_question));
					btnPay.setTextColor(getResources().getColor(R.color.blue_new_question));
					ivFree.setVisibility(View.INVISIBLE);
					ivPay.setVisibility(View.VISIBLE);
				}
			}
		});
		// 表示Off-screen页面数目，此处设为2表示左边的页面装入，从而页面切换更灵敏
		mViewPager.setOffscreenPageLimit(2);
    }
    
    /**
     * 标签点击切换
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_question_free_btn:
			// setCurrentItem fires onPageSelected, which does the restyling; this handler only
			// picks the page.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.new_question_pay_btn:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
    
    /**
     * FragmentPagerAdapter keeps created pages in the fragment manager and calls getItem only for
     * a page that does not exist yet.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
        	PaidQuestionFragment fragment;
            switch (i) {
            	case 0:
            	case 1:
            		// Pages are numbered from 1 for the fragment, so position 0 becomes 1 and
            		// position 1 becomes 2.
            		fragment = PaidQuestionFragment.newInstance(i + 1);
            		break;
            	default:
            		fragment = null;
            		break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, so getItem is only asked for positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles, because the buttons above the pager act as the tab labels.
            return null;
        }
    }
}
