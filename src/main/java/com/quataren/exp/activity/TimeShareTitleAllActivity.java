/*
 * Shows the full text passed in the "title" extra on a plain screen, with a title bar whose only
 * listener closes it.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;

public class TimeShareTitleAllActivity extends Activity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_time_share_title_all);
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.timesharetitle_title);
        mTitleBar.setRightStr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "", "", null);

        // Read as given and placed directly into the TextView, with no trimming or length limit.
        String context = getIntent().getStringExtra("title");
        TextView content = (TextView) findViewById(R.id.timesharetitle_all);
        content.setText(context);

    }
}
