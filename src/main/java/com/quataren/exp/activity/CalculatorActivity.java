/*
 * Hosts a two-page date calculator: a ViewPager with the day-count page at index 0 and the
 * date-offset page at index 1, and a two-button RadioGroup above it that acts as tabs. Two
 * listeners keep swiping and tapping in step. A page change checks the matching radio button and
 * recolors the two underline views, and a radio check moves the pager and recolors them the same
 * way. initViews must run before the listeners are attached, because both listeners read the view
 * fields it fills.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.adapter.ViewPagerAdapter;
import com.quataren.exp.base.TitleBar;

import java.util.ArrayList;

/**
 * 计算器
 */
public class CalculatorActivity extends FragmentActivity {

    private RadioGroup rg;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private CalculatorTimeFragment calculatorTimeFragment;
    private CalculatorDayCountFragment CalculatorDayCountFragment;
    private RadioButton rbDay,rbTime;
    /**
     * tvbg1 sits under page 0 and tvbg2 under page 1; the selected one gets main_backgroud and the
     * other gets white.
     */
    private TextView tvbg1,tvbg2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calculator);

        //初始化
        initViews();
        fragments = new ArrayList<>();

        calculatorTimeFragment = new CalculatorTimeFragment();
        CalculatorDayCountFragment = new CalculatorDayCountFragment();

        // The order of adds fixes the page indices: day count is 0 and time is 1. These match the
        // radio ids handled below and the position == 0 test in onPageSelected.
        fragments.add( CalculatorDayCountFragment);
        fragments.add(calculatorTimeFragment);

        ViewPagerAdapter myPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(myPagerAdapter);

        //初始化第一个页面
        viewPager.setCurrentItem(0);
        //对viewPager页面的监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                if (position == 0){
                    tvbg1.setBackgroundResource(R.color.main_backgroud);
                    tvbg2.setBackgroundResource(R.color.white);
                    // Checking the button fires onCheckedChanged below, which moves the pager to
                    // the page it is already on. The listeners therefore repeat the same state
                    // instead of calling each other again.
                    rbDay.setChecked(true);
                }
                else{
                    tvbg2.setBackgroundResource(R.color.main_backgroud);
                    tvbg1.setBackgroundResource(R.color.white);
                    rbTime.setChecked(true);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves the pager and the colors unchanged.
                switch (checkedId){
                    case R.id.calcultor_radiobtnday:
                        viewPager.setCurrentItem(0);
                        tvbg1.setBackgroundResource(R.color.main_backgroud);
                        tvbg2.setBackgroundResource(R.color.white);
                        break;
                    case R.id.calcultor_radiobtntime:
                        viewPager.setCurrentItem(1);
                        tvbg2.setBackgroundResource(R.color.main_backgroud);
                        tvbg1.setBackgroundResource(R.color.white);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initViews() {
        TitleBar mTitle = (TitleBar) findViewById(R.id.calculator_title);
        // The back action on the title bar just finishes this activity.
        mTitle.setTitleStr("天数计算器", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rg = (RadioGroup) findViewById(R.id.calcultor_radiogroup);
        viewPager = (ViewPager) findViewById(R.id.calcultor_viewpager);
        rbDay = (RadioButton) findViewById(R.id.calcultor_radiobtnday);
        rbTime = (RadioButton) findViewById(R.id.calcultor_radiobtntime);
        tvbg1 = (TextView) findViewById(R.id.calcultor_tvbg1);
        tvbg2 = (TextView) findViewById(R.id.calcultor_tvbg2);
        // This runs before the group listener is attached in onCreate, so the initial check does
        // not trigger a page switch. Page 0 is where the pager starts anyway.
        rbDay.setChecked(true);
    }
}
