/*
 * Two-tab screen of question history. A ViewPager holds a major-question fragment at page 0 and an
 * other-question fragment at page 1, reached either by swiping or by the two buttons. Each page
 * change recolours the buttons and moves the indicator image under the selected one. The fragments
 * report their question counts back through the two listener interfaces this activity implements,
 * and each count drives the badge text view of the matching tab.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.exp.R;

public class ConsultationAndSessionActivity extends FragmentActivity implements View.OnClickListener,MajorQuestionFragment.MajorQuestionCountListener,OtherQuestionFragment.OtherQuestionCountListener {

    private Button btnMajor;
    private Button btnOther;
    private ImageView ivMajor;
    private ImageView ivOther;
    private TextView tvMajor;
    private TextView tvOther;
    AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_and_session);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar; the custom bar is then
        // skipped.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View actionBarLayout = factory.inflate(R.layout.actionbar_my_custom, null);

            // MATCH_PARENT params make the custom view fill the whole bar instead of wrapping its
            // content.
            final ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);
            actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     finish();
                }
            });
            TextView textView = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
            textView.setText("咨询与会话");
        }
    }

    private void initView() {
        ivMajor = (ImageView) findViewById(R.id.history_question_major_iv);
        ivOther = (ImageView) findViewById(R.id.history_question_other_iv);
        // The starting state matches page 0, so only the major indicator is visible.
        ivOther.setVisibility(View.INVISIBLE);
        btnMajor = (Button) findViewById(R.id.history_question_major_btn);
        btnOther = (Button) findViewById(R.id.history_question_other_btn);
        btnOther.setOnClickListener(this);
        btnMajor.setOnClickListener(this);

        tvMajor = (TextView) findViewById(R.id.history_question_major_tv);
        tvOther = (TextView) findViewById(R.id.history_question_other_tv);
        // ViewPager and its adapters use support library
        // fragments, so use getSupportFragmentManager.
        mViewPager = (ViewPager) findViewById(R.id.consult_history_view_pager);
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // onPageSelected fires for swipes and for setCurrentItem from the buttons alike, so this
        // listener alone keeps the tab styling in step with the page.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is styled as the second tab, which holds because there
                // are only two pages.
                if (position == 0) {
                    btnMajor.setTextColor(getResources().getColor(R.color.blue_new_question));
                    btnOther.setTextColor(getResources().getColor(R.color.black_new_question));
                    ivMajor.setVisibility(View.VISIBLE);
                    ivOther.setVisibility(View.INVISIBLE);
                } else {
                    btnMajor.setTextColor(getResources().getColor(R.color.black_new_question));
                    btnOther.setTextColor(getResources().getColor(R.color.blue_new_question));
                    ivMajor.setVisibility(View.INVISIBLE);
                    ivOther.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Clicks only change the page; the colours and indicators follow through onPageSelected.
        switch (v.getId()) {
            case R.id.history_question_major_btn:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.history_question_other_btn:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void majorQuestionCount(int questionCount) {
        // A zero count hides the badge with INVISIBLE, which keeps its space in the layout; a
        // count of 3 shows "3".
        if (questionCount == 0) {
            tvMajor.setVisibility(View.INVISIBLE);
        } else {
            tvMajor.setVisibility(View.VISIBLE);
            tvMajor.setText(String.valueOf(questionCount));
        }
    }

    @Override
    public void otherQuestionCount(int questionCount) {
        Log.v("questionCount", String.valueOf(questionCount));
        if (questionCount == 0) {
            tvOther.setVisibility(View.INVISIBLE);
        } else {
            tvOther.setVisibility(View.VISIBLE);
            tvOther.setText(String.valueOf(questionCount));
        }
    }

    /**
     * Static, so the adapter holds no reference to the activity.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    MajorQuestionFragment majorQuestionFragment = MajorQuestionFragment.newInstance(i + 1);
                    fragment = majorQuestionFragment;
                    break;
                case 1:
                    OtherQuestionFragment otherQuestionFragment = OtherQuestionFragment.newInstance(i + 1);
                    fragment = otherQuestionFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, one for each tab button.
            return 2;
        }
    }
}
