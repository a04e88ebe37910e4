/*
 * Hosts the expert list screen: it sets up the title bar, puts a SearchExpertsFragment into the
 * container, opens SearchExpertActivity from the right icon, and closes itself from the left icon.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.exp.R;
import com.quataren.exp.fragment.SearchExpertsFragment;
import com.quataren.exp.utils.Tools;

public class SearchExpertMainActivity extends GStoneBaseActivity {
    @Override
    protected View onCreateView(Bundle savedInstanceState) {

        // Inflated without a parent; the base class places the returned view.
        return View.inflate(this, R.layout.activity_serch_exp_main_layout, null);
    }

    @Override
    protected void initView() {
        setTitle("查找专家");
        setRightDrawable(R.drawable.search_lawyer_icon);
        setLeftDrawable(R.drawable.back);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        SearchExpertsFragment msgView = new SearchExpertsFragment();
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the change can be lost on restore in that case.
        transaction.replace(R.id.container, msgView).commitAllowingStateLoss();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onRightClick() {
        Tools.activityJump(mContext, SearchExpertActivity.class, false);
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }
}
