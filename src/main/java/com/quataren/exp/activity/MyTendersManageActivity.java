/*
 * Keeps a ViewPager and a RadioGroup of four tabs in step. Checking a radio button moves the
 * pager, and settling on a page checks the matching button. TABS maps a page index to its button
 * id, so its order must match the page order of ManagerFragmentAdapter. The starting tab comes
 * from the tag extra.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.adapter.ManagerFragmentAdapter;

/**
 * 我的任务管理: four tabs (compiling, inviting, invited, my bids) over ManagerFragmentAdapter. The
 * extra "tag" ("compile" or "inviting") opens that tab.
 */
@SuppressLint("InflateParams")
public class MyTendersManageActivity extends FragmentActivity implements
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /**
     * The button at index i here stands for page i of the pager.
     */
    private static final int[] TABS = {R.id.rb_manage_compile, R.id.rb_manage_inviting,
            R.id.rb_manage_invited, R.id.rb_manage_bids};

    private ViewPager viewPager;
    private RadioGroup rgTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tenders_manage);
        // Inflated without a parent, which is why the lint warning is suppressed; the action bar
        // then hosts it as its custom view.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.tenders_ationbar, null);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        // The view with this id closes the screen, acting as the back control.
        actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBarLayout.findViewById(R.id.bt_tenders_title_right).setVisibility(View.INVISIBLE);
        ((TextView) actionBarLayout.findViewById(R.id.tv_tenders_title)).setText("我的任务管理");

        viewPager = (ViewPager) findViewById(R.id.vp_manage);
        viewPager.setAdapter(new ManagerFragmentAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        rgTabs = (RadioGroup) findViewById(R.id.rg_manage);
        rgTabs.setOnCheckedChangeListener(this);
        String tag = getIntent().getStringExtra("tag");
        // Only "inviting" selects page 1. "compile", any other tag or no tag opens page 0.
        int tab = "inviting".equals(tag) ? 1 : 0;
        // Checking the button after setting the page fires onCheckedChanged. That asks for the
        // page already shown, so the two listeners settle without further changes.
        viewPager.setCurrentItem(tab);
        ((RadioButton) findViewById(TABS[tab])).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Searches the four ids in order. An id not in TABS moves nothing.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == checkedId) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * Runs when the user swipes. Checking the button then calls onCheckedChanged, which asks for
     * the page that is already current.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) findViewById(TABS[position])).setChecked(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
