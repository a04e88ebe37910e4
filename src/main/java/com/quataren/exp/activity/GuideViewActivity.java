/*
 * Shows the guide layout and closes itself when the guide text view is tapped; it holds no state
 * and returns no result.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quataren.exp.R;

/** 工作抽屉的使用说明, 点任意处关闭。 */
public class GuideViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_view);
		findViewById(R.id.guide_view_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
