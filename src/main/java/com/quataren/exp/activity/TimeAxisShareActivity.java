/*
 * Builds a feed post that reposts a time-axis item. Its extras are the item's detail JSON under
 * "detail", a share URL under "su" and a fallback image under "img". The screen shows the item's
 * title and its first picture, or the fallback when there is none. Tapping the preview opens the
 * share URL in TimeAxisShareWebActivity. The share button posts the user's text along with the
 * item. A reply whose "c" is 1000 sets StudioFragment.IS_SEND_FEED_SUCCESS and closes the screen.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.utils.GlideUtils;
import com.quataren.exp.utils.MyTextWatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeAxisShareActivity extends Activity implements View.OnClickListener{
    private EditText mET;
    private TextView mContent;
    private ImageView mIcon;
    /**
     * Sent as the "it" field of every post.
     */
    private String IsTrends = "2";
    private String shareUrl;
    private String headimg;
    private RelativeLayout mRela;
    /**
     * Parsed in onCreate and read by both initView and sendFeed.
     */
    private JSONObject response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_time_axis_share);
        // getExtras() is dereferenced directly, so this activity must be started with extras.
        String json = getIntent().getExtras().getString("detail");
        try {
            response = new JSONObject(json);
            Log.e("Tag","out:"+response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // "su" is both shown through the preview and sent as the post's "su" field.
        shareUrl = getIntent().getExtras().getString("su");
        headimg =getIntent().getExtras().getString("img");
        initView();
    }
    private void initView() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.timeshare_title);
        mTitleBar.setRightStr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "动态", " 分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeed();
            }
        });
        mIcon = (ImageView) findViewById(R.id.timeshare_icon);
        mContent = (TextView) findViewById(R.id.timeshare_content);
        mET = (EditText) findViewById(R.id.timeshare_et);
        mRela = (RelativeLayout) findViewById(R.id.timeshare_shareRelaContent);
        mRela.setOnClickListener(this);
        mET.addTextChangedListener(new MyTextWatcher(240, mET, getApplicationContext()));
        try {
            mContent.setText(response.getString("title"));
            JSONArray array = response.getJSONArray("pl");
            if (array != null && array.length() > 0) {
                // Takes the first picture of the first "pl" entry, and uses headimg when that
                // entry has no "il" or an empty one. A missing "pl" throws and is caught, leaving
                // the icon unset.
                JSONArray il = array.getJSONObject(0).optJSONArray("il");
                Log.e("Tag", "il" + il);
                if (il == null || il.length() < 1) {
                    GlideUtils.loadImage(getApplicationContext(), Config.getDefaultUrl(headimg), mIcon);
                } else {
                    GlideUtils.loadImage(getApplicationContext(), Config.getDefaultUrl(il.get(0).toString()), mIcon);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.timeshare_shareRelaContent:
                Intent intent = new Intent(getApplicationContext(), TimeAxisShareWebActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                // TimeAxisShareWebActivity in the task, so it is brought back instead of stacked
                // again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("url", shareUrl);
                startActivity(intent);
                break;
        }
    }

    private void sendFeed() {
        try {
            JSONObject params = new JSONObject();
            params.put("title", response.getString("title"));
            params.put("c", mET.getText().toString());
            JSONArray array = response.getJSONArray("pl");
            if (array != null && array.length() > 0) {
                JSONArray il = array.getJSONObject(0).optJSONArray("il");
                // When the picture list is empty, headimg is appended so the post carries one
                // image. put changes the array held inside response itself.
                if (il.length() < 1) {
                    params.put("il", il.put(headimg));
                } else {
                    params.put("il", il);
                }
            }
            params.put("idf", response.getString("idf"));
            params.put("it", IsTrends);
            params.put("fwa", "16");
            // "fwa" matches the isFromWhichApp=16 used in the web URLs; "is" is always 1.
            params.put("is", 1);
            params.put("su", shareUrl);
            Log.e("Tag", "params:" + params.toString());
            HttpManager.getInstance().post(getApplicationContext(), Config.getPublishGreenStoneCircleFeedUrl(),
                    params, new IJSONCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            Log.e("Tag", "json:" + json.toString());
                            if (json.optInt("c") == 1000) {
                                // This static flag is how the post's success is passed to
                                // StudioFragment.
                                StudioFragment.IS_SEND_FEED_SUCCESS = true;
                                ToastUtils.makeText(TimeAxisShareActivity.this, "分享成功", Toast.LENGTH_SHORT);
                                finish();
                            } else {
                                ToastUtils.makeText(TimeAxisShareActivity.this, "分享失败", Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFailure(int code, String description) {

                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
