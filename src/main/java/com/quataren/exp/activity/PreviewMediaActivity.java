/*
 * Lets the user page through media items passed in a LoadMediaPreviewBean, tick items up to a
 * limit, and toggle an original-image option. mLoadMediaBeans holds the pages and mPaths holds the
 * ticked paths. Both are shared by the pager adapter, the page listener and the checkbox listener.
 * Every checkbox change updates mPaths and the item's checked flag, then reruns onPageSelected to
 * redraw the counter, the send label, the size label and the colours. Send returns RESULT_OK with
 * LoadMediaPreviewBean.Process.ORIGIN and mPaths; back returns RESULT_OK with the original-image
 * checkbox state and mPaths.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.exp.R;
import com.quataren.exp.bean.LoadMediaBean;
import com.quataren.exp.bean.LoadMediaPreviewBean;
import com.quataren.exp.fragment.ImagePreviewFragment;
import com.quataren.common.utils.LogUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PreviewMediaActivity extends FragmentActivity {

    public static final String PREVIEW_MEDIA_DATA_BUNDLE = "preview_media_data_bundle";

    private CheckBox mBottomLeftCheckBox;

    private final List<LoadMediaBean> mLoadMediaBeans = new ArrayList<>();

    private final ArrayList<String> mPaths = new ArrayList<>();

    /**
     * Upper bound on the number of selected paths; onCreate replaces it with the bean's
     * defaultNumber.
     */
    private int mDefaultNumber = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_media);
        try {
            LoadMediaPreviewBean loadMediaPreviewBean = (LoadMediaPreviewBean)
                    getIntent().getSerializableExtra(PREVIEW_MEDIA_DATA_BUNDLE);
            // With nothing to show, the activity closes at once without setting a result.
            if (loadMediaPreviewBean == null || loadMediaPreviewBean.mediaPreviewBeans == null || loadMediaPreviewBean.mediaPreviewBeans.isEmpty()) {
                finish();
                return;
            }
            mDefaultNumber = loadMediaPreviewBean.defaultNumber;
            mLoadMediaBeans.addAll(loadMediaPreviewBean.mediaPreviewBeans);
            // Paths the caller had already selected seed mPaths, so the limit and the counters
            // include them from the start.
            if (loadMediaPreviewBean.paths != null && !loadMediaPreviewBean.paths.isEmpty()) {
                mPaths.addAll(loadMediaPreviewBean.paths);
            }
            LogUtil.e("origin:" + loadMediaPreviewBean.origin
                    + ", mediaPreviewBeans size:" + loadMediaPreviewBean.mediaPreviewBeans.size()
                    + ", mLoadMediaBeans size:" + mLoadMediaBeans.size()
                    + ", mPaths size:" + mPaths.size()
                    + ", mDefaultNumber:" + mDefaultNumber);
            final TextView topLeftTextView = (TextView) findViewById(R.id.preview_media_top_left_textview);
            final Button topRightButton = (Button) findViewById(R.id.preview_media_top_right_button);
            mBottomLeftCheckBox = (CheckBox) findViewById(R.id.preview_media_bottom_left_checkbox);
            final CheckBox bottomRightCheckBox = (CheckBox) findViewById(R.id.preview_media_bottom_right_checkbox);
            final ViewPagers viewPagers = (ViewPagers) findViewById(R.id.preview_media_viewpagers);
            // Send is disabled while nothing is selected, and the checkbox listener keeps this in
            // step.
            topRightButton.setEnabled(!mPaths.isEmpty());
            topRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(PREVIEW_MEDIA_DATA_BUNDLE, new LoadMediaPreviewBean(LoadMediaPreviewBean.Process.ORIGIN, mPaths));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            viewPagers.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return ImagePreviewFragment.getInstance(mLoadMediaBeans.get(position));
                }

                @Override
                public int getCount() {
                    return mLoadMediaBeans.size();
                }

                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes the adapter rebuild every page fragment whenever the
                    // data set is reported changed, instead of reusing them.
                    return POSITION_NONE;
                }
            });
            ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    LoadMediaBean loadMediaBean = mLoadMediaBeans.get(position);
                    // Position is zero-based, so the third of five pages shows "3/5".
                    topLeftTextView.setText(position + 1 + "/" + mLoadMediaBeans.size());
                    topRightButton.setText(getSendContent());
                    mBottomLeftCheckBox.setText(getOriginImageContent());
                    bottomRightCheckBox.setChecked(loadMediaBean.checked);
                    bottomRightCheckBox.setTextColor(mPaths.isEmpty() ? getResources().getColor(R.color.function_item_dark_foreground) : getResources().getColor(R.color.function_item_light_foreground));
                    mBottomLeftCheckBox.setTextColor(mPaths.isEmpty() ? getResources().getColor(R.color.function_item_dark_foreground) : getResources().getColor(R.color.function_item_light_foreground));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                private String getSendContent() {
                    // Example: three of nine chosen gives the sending label followed by "(3/9)";
                    // with none chosen, only the label is shown.
                    return getString(R.string.sending) + (mPaths.isEmpty() ? "" : ("(" + mPaths.size() + "/" + mDefaultNumber + ")"));
                }

                private String getOriginImageContent() {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(getString(R.string.origin_image));
                    if (!mPaths.isEmpty()) {
                        stringBuilder.append("(");
                        double total = 0;
                        // Files that do not exist add nothing to the total.
                        for (String path : mPaths) {
                            File file = new File(path);
                            if (file.exists()) {
                                total += file.length();
                            }
                        }
                        int count = 0;
                        // Divides by 1024 until the value drops below 1000, counting the steps to
                        // pick the unit letter. Example: 1,500,000 bytes becomes 1464.84 after one
                        // step, which is still at least 1000, then 1.43 after two steps, printed
                        // as "1.43M". 1000 bytes gives "0.98K".
                        while (total >= 1000) {
                            total /= 1024;
                            count++;
                        }
                        stringBuilder.append(new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP));
                        // Five or more steps all show "P".
                        stringBuilder.append(count == 0 ? "B" : (count == 1 ? "K" : (count == 2 ? "M" : (count == 3 ? "G" : (count == 4 ? "T" : "P")))));
                        stringBuilder.append(")");
                    }
                    return stringBuilder.toString();
                }
            };
            viewPagers.addOnPageChangeListener(onPageChangeListener);
            // Calling setCurrentItem for the page already showing, which is index 0 on a fresh
            // pager, does not fire onPageSelected, so the labels are filled in directly here.
            if (loadMediaPreviewBean.currentIndex == 0) {
                onPageChangeListener.onPageSelected(loadMediaPreviewBean.currentIndex);
            }
            // An index past the end falls back to the first page.
            viewPagers.setCurrentItem(loadMediaPreviewBean.currentIndex >= mLoadMediaBeans.size() ? 0 : loadMediaPreviewBean.currentIndex);
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // One listener serves both checkboxes and always acts on the page currently
                    // shown.
                    int position = viewPagers.getCurrentItem();
                    LoadMediaBean loadMediaBean = mLoadMediaBeans.get(position);
                    if (buttonView.getId() == bottomRightCheckBox.getId()) {
                        String path = loadMediaBean.path;
                        if (isChecked) {
                            // The limit blocks only new ticks: an item already checked may stay
                            // checked even when mPaths is full.
                            if (mPaths.size() >= mDefaultNumber && !loadMediaBean.checked) {
                                // Rejecting only flips the local flag. The box itself is unticked
                                // by the onPageSelected call below, which sets it from
                                // loadMediaBean.checked and re-enters this listener with isChecked
                                // false; the path is absent there, so nothing is removed.
                                isChecked = false;
                                Toast.makeText(getApplicationContext(), "你最多只能选择" + mDefaultNumber + "张图片!", Toast.LENGTH_LONG).show();
                            } else {
                                // The contains check keeps a path from being added twice when
                                // setChecked repeats a state that is already recorded.
                                if (!mPaths.contains(path)) {
                                    mPaths.add(path);
                                }
                            }
                        } else {
                            if (mPaths.contains(path)) {
                                mPaths.remove(path);
                            }
                        }
                        // Only the right checkbox changes an item's flag; the original-image box
                        // only triggers the refresh below.
                        loadMediaBean.checked = isChecked;
                    }
                    topRightButton.setEnabled(!mPaths.isEmpty());
                    mBottomLeftCheckBox.setEnabled(!mPaths.isEmpty());
                    // With no selection the original-image option is cleared; setChecked re-enters
                    // this listener, which then just refreshes again.
                    if (mPaths.isEmpty() && mBottomLeftCheckBox.isChecked()) {
                        mBottomLeftCheckBox.setChecked(false);
                    }
                    onPageChangeListener.onPageSelected(position);
                }
            };
            // The listener is attached before setChecked, so an origin value of true triggers the
            // full refresh. The right box gets its listener last, so the setChecked calls made
            // while the first page was selected above do not fire it.
            mBottomLeftCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
            mBottomLeftCheckBox.setEnabled(!mPaths.isEmpty());
            mBottomLeftCheckBox.setChecked(loadMediaPreviewBean.origin);
            bottomRightCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.toString());
            finish();
        }
    }

    /**
     * Has the signature of a view click handler and does the same as the back key.
     */
    public void onBackStep(View view) {
        backStep();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that the selection is returned as RESULT_OK instead of the default
        // cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backStep();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backStep() {
        Intent intent = new Intent();
        intent.putExtra(PREVIEW_MEDIA_DATA_BUNDLE, new LoadMediaPreviewBean(mBottomLeftCheckBox.isChecked(), mPaths));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
