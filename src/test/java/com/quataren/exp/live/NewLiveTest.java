package com.quataren.exp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quataren.exp.R;
import com.quataren.exp.activity.NewLiveActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.Data;

/** L3: the owner of the live list creates a lesson (新建直播). */
@RunWith(RobolectricTestRunner.class)
public class NewLiveTest {

    private Data.User org;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        org = LiveTests.account("13800000021", "机构");
        org.uri = Data.MAIN_STUDIO;
        LiveTests.signIn(org);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private NewLiveActivity fill(String time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLiveActivity.class).putExtra("Tag", "0");
        NewLiveActivity activity = Robolectric.buildActivity(NewLiveActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.new_live_title)).setText("公司法新规解读");
        ((EditText) activity.findViewById(R.id.new_live_speaker)).setText("李律师");
        ((EditText) activity.findViewById(R.id.new_live_time)).setText(time);
        activity.findViewById(R.id.title_right).performClick();
        LiveTests.settle(3000);
        return activity;
    }

    @Test
    public void savedLessonIsListedAndTheListIsAskedToReload() throws Exception {
        NewLiveActivity activity = fill("2030-01-02 10:00");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("isRefresh"));

        String answer = new String(new URL("http://api.example/exp/GetLiveDetailNoList.do?v=1.0.0&dou="
                + Data.MAIN_STUDIO + "&ldid=0&p=0&c=5").openStream().readAllBytes(), StandardCharsets.UTF_8);
        JSONArray ll = new JSONObject(answer).getJSONArray("ll");
        assertEquals(1, ll.length());
        assertEquals("公司法新规解读", ll.getJSONObject(0).getString("lt"));
        assertEquals("1", ll.getJSONObject(0).getString("ls"));
    }

    @Test
    public void aStartTimeNotInTheFormIsRefused() {
        NewLiveActivity activity = fill("明天上午");
        assertFalse(activity.isFinishing());
        assertEquals("请按yyyy-MM-dd HH:mm填写开始时间", ShadowToast.getTextOfLatestToast());
    }
}
