/*
 * Runs a web-login handshake against the test Backend. DocsApi issues a fresh code, the app
 * reports it as scanned, and LoginWebActivity confirms it. DocsApi.webLoginState exposes the
 * server-side state after each step. The Backend is started before and stopped after every test,
 * and SignedIn.as provides the user who scans and confirms.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Data;
import backend.DocsApi;
import backend.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class LoginWebActivityTest {
    /**
     * The signed-in user. Its uid is sent as the "value" extra and is expected inside every state
     * string.
     */
    private Data.User user;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        user = SignedIn.as("13800000003", "王律师");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** What the scanner's caller does with the code it read (ScanCodeHelper.finishScan). */
    private void scan(String code) throws Exception {
        // A one-element array lets the anonymous callback set a flag the method can read. Success
        // and failure both end the wait, because the test checks the resulting state separately.
        final boolean[] done = {false};
        HttpManager.getInstance().post(RuntimeEnvironment.getApplication(), Config.getScanFinishUrl(),
                new JSONObject().put("si", code), new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int code, String description) {
                        done[0] = true;
                    }
                });
        // Waits for the flag, so the state check below never runs before the request has answered.
        SignedIn.await(() -> done[0]);
    }

    private LoginWebActivity open(String code) {
        // type 5 and the user's uid travel with the code, and both reappear in the confirmed
        // state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginWebActivity.class)
                .putExtra("qr", code).putExtra("type", 5).putExtra("value", String.valueOf(user.uid));
        return Robolectric.buildActivity(LoginWebActivity.class, intent).setup().get();
    }

    @Test
    public void confirmingAScannedCodeSignsTheWebPageIn() throws Exception {
        String code = DocsApi.webLoginCode();
        scan(code);
        assertEquals("scanned:" + user.uid, DocsApi.webLoginState(code));

        LoginWebActivity screen = open(code);
        screen.findViewById(R.id.tvLoginWeb).performClick();
        SignedIn.await(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // The confirmed state joins, in this order, the uid that scanned, the type 5 and the value
        // extra.
        assertEquals("confirmed:" + user.uid + ":5:" + user.uid, DocsApi.webLoginState(code));
    }

    @Test
    public void aCodeThatWasNotScannedIsRefusedAndTheScreenStays() throws Exception {
        String code = DocsApi.webLoginCode();
        LoginWebActivity screen = open(code);
        screen.findViewById(R.id.tvLoginWeb).performClick();
        // Without the scan step the confirm is refused. The reply arrives asynchronously, so the
        // test waits for a toast to appear before reading it.
        SignedIn.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The refused confirm leaves the code in the state it had when it was first issued.
        assertEquals("shown", DocsApi.webLoginState(code));
    }
}
