/*
 * Builds the camera screen from intent extras, shows the push URL and switches a lesson's live
 * status with one button. startActivity packs every setting into the intent, and onCreate reads
 * ldid, pushUrl and startAuto back out. Each tap posts the next status to the server, and the
 * screen changes only on a successful answer. Going live updates the labels and the living flag;
 * ending closes the activity. The living flag is the only state that the button and the callback
 * share.
 */
package com.quataren.exp.ksystreamer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要直播: the camera screen that pushes a lesson (ldid) to its push URL. Going live marks the
 * lesson live (UpdateLiveStatus ls "2"), ending marks it ended (ls "3") and closes the screen.
 * The stream settings travel as extras; startAuto goes live at once.
 */
public class CameraActivity extends Activity {

    /**
     * Lesson id sent with every status post; it is read once in onCreate.
     */
    private String ldid;
    /**
     * False until a "2" post succeeds; it decides which status the next tap sends.
     */
    private boolean living;
    private TextView mStatus;
    private TextView mButton;

    /**
     * The extra key names here must match the ones onCreate reads.
     */
    public static void startActivity(Context context, int fromType, String ldid, String pushUrl, int frameRate,
                                     int videoBitrate, int audioBitrate, int videoResolution, int encodeType,
                                     int encodeMethod, int encodeScene, int encodeProfile, int orientation,
                                     boolean startAuto, boolean showDebug) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("fromType", fromType);
        intent.putExtra("ldid", ldid);
        intent.putExtra("pushUrl", pushUrl);
        intent.putExtra("frameRate", frameRate);
        intent.putExtra("videoBitrate", videoBitrate);
        intent.putExtra("audioBitrate", audioBitrate);
        intent.putExtra("videoResolution", videoResolution);
        intent.putExtra("encodeType", encodeType);
        intent.putExtra("encodeMethod", encodeMethod);
        intent.putExtra("encodeScene", encodeScene);
        intent.putExtra("encodeProfile", encodeProfile);
        intent.putExtra("orientation", orientation);
        intent.putExtra("startAuto", startAuto);
        intent.putExtra("showDebug", showDebug);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);
        ldid = getIntent().getStringExtra("ldid");
        ((TextView) findViewById(R.id.camera_url)).setText(getIntent().getStringExtra("pushUrl"));
        mStatus = (TextView) findViewById(R.id.camera_status);
        mButton = (TextView) findViewById(R.id.camera_start);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: before going live, living is false, so a tap sends "2"; after that post
                // succeeds, the next tap sends "3".
                updateStatus(living ? "3" : "2");
            }
        });
        // startAuto sends "2" at once, the same as one tap of the button.
        if (getIntent().getBooleanExtra("startAuto", false)) {
            updateStatus("2");
        }
    }

    /**
     * Posts ldid and ls to the live status URL. Nothing on screen changes unless the server
     * answers with success.
     */
    private void updateStatus(final String ls) {
        try {
            JSONObject params = new JSONObject();
            params.put("ldid", ldid);
            params.put("ls", ls);
            HttpManager.getInstance().post(this, Config.URL_LIVE_STATUS, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // Ending closes the activity and leaves living as it was.
                    if ("3".equals(ls)) {
                        finish();
                        return;
                    }
                    // Any other status that succeeds, so far only "2", puts the screen into the
                    // live state.
                    living = true;
                    mStatus.setText("直播中");
                    mButton.setText("结束直播");
                }

                @Override
                public void onFailure(int errorCode, String desc) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
