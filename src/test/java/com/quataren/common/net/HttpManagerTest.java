/*
 * Drives HttpManager.get against the test backend and checks which callback each kind of answer
 * reaches. A success code gives onSuccess with the whole JSON. An error code gives onFailure plus
 * a toast of its description. A forced upgrade gives code 9999 and an upgrade dialog. An HTTP
 * error gives 498.
 */
package com.quataren.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.widget.TextView;

import com.quataren.common.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApi;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    private Activity activity;

    /** What one call ended with. */
    static class Result extends IJSONCallback {
        /**
         * Set by onSuccess; json or code turning non-null ends the wait.
         */
        JSONObject json;
        Integer code;
        String message;

        @Override
        public void onSuccess(JSONObject json) {
            this.json = json;
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            code = errCode;
            message = errMsg;
        }

        Result await() throws InterruptedException {
            // Runs up to 500 rounds of 10 ms, about 5 s, idling the main looper so callbacks
            // posted there are delivered; a timeout leaves both fields null.
            for (int i = 0; i < 500 && json == null && code == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // A last idle delivers anything posted along with the callback, such as a toast or a
            // dialog.
            ShadowLooper.idleMainLooper();
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A static switch, set before every test, so a forced upgrade opens the dialog that
        // forcedUpgradeShowsTheUpgradeDialog looks for.
        HttpManager.IS_SHOW_MUST_UPGRADE_DIALOG = true;
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private Result get(String url) throws InterruptedException {
        Result result = new Result();
        HttpManager.getInstance().get(activity, url, result);
        return result.await();
    }

    @Test
    public void successCodeHandsOverTheWholeAnswer() throws Exception {
        Result result = get("http://app.server.example/comm/Update.do?v=1.0.0&t=0&m=13");
        assertNotNull(result.json);
        assertEquals(1000, result.json.getInt("c"));
        assertEquals("0", result.json.getString("iu"));
    }

    @Test
    public void errorCodeReachesOnFailureAndToastsItsText() throws Exception {
        Result result = get("http://jlt.api.example/exp/Settings.do?v=1.0.0");
        assertEquals(Integer.valueOf(1004), result.code);
        assertEquals(com.quataren.common.config.ErrorCode.getErrorCodeDescription(1004),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpgradeShowsTheUpgradeDialog() throws Exception {
        // Publishes version 9.9 as mandatory, so the same update check that succeeds in the first
        // test now ends in onFailure.
        AccountApi.publish("9.9", "http://dist.service.example/app.apk", "修复问题\n新功能", true);
        Result result = get("http://app.server.example/comm/Update.do?v=1.0.0&t=0&m=13");
        assertEquals(Integer.valueOf(9999), result.code);
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("upgrade");
        assertNotNull(dialog);
        TextView title = (TextView) dialog.getView().findViewById(R.id.tvTitle);
        // The dialog title is built from the published version.
        assertEquals("升级 v9.9", title.getText().toString());
    }

    @Test
    public void httpErrorIsANetworkFailure() throws Exception {
        Result result = get("http://api.example/exp/NoSuchEndpoint.do?v=1.0.0");
        // An unknown endpoint is an HTTP error, not a JSON error code, so 498 and 网络异常 come back
        // instead of a server code.
        assertEquals(Integer.valueOf(498), result.code);
        assertEquals("网络异常", result.message);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }
}
