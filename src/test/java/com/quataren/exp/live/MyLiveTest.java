package com.quataren.exp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.adapter.MyLiveAdapter;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.ksystreamer.CameraActivity;
import com.quataren.exp.utils.GsonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import backend.Backend;
import backend.Data;
import backend.LiveApi;

/** L6: my live room offers 开始 from ten minutes before a lesson; going live and ending it. */
@RunWith(RobolectricTestRunner.class)
public class MyLiveTest {
    private static final long MIN = 60000L;

    private Data.User speaker;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        speaker = LiveTests.account("13800000031", "李律师");
        LiveTests.signIn(speaker);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private VideoLiveBean lesson(long startsIn) throws Exception {
        JSONObject l = LiveApi.addLesson(speaker, "", "刑事辩护", "李律师", System.currentTimeMillis() + startsIn, "1", "1", "1");
        l.put("ra", l.getString("ra").replace("/", "\\/"));
        return GsonUtils.toObject(l.toString(), VideoLiveBean.class);
    }

    private static String status(VideoLiveBean lesson) throws Exception {
        String answer = new String(new URL("http://api.example/exp/GetLiveInfo.do?v=1.0.0&lid=" + lesson.lid)
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(answer).getJSONArray("ll").getJSONObject(0).getString("ls");
    }

    @Test
    public void startIsOfferedFromTenMinutesBeforeAndTakesTheLessonLiveUntilEnded() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoLiveBean soon = lesson(5 * MIN);
        MyLiveAdapter adapter = new MyLiveAdapter(host);
        adapter.setData(Arrays.asList(soon, lesson(30 * MIN)));
        FrameLayout parent = new FrameLayout(host);
        View later = adapter.getView(1, null, parent);
        assertEquals(View.GONE, later.findViewById(R.id.my_live_reset).getVisibility());
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.my_live_reset).getVisibility());

        row.findViewById(R.id.my_live_reset).performClick();
        Intent push = shadowOf(host).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("rtmp://video-center.alivecdn.com/gstoneMeet/live" + soon.ldid + "?vhost=live.service.example",
                push.getStringExtra("pushUrl"));

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, push).setup().get();
        camera.findViewById(R.id.camera_start).performClick();
        LiveTests.settle(3000);
        assertEquals("直播中", ((TextView) camera.findViewById(R.id.camera_status)).getText().toString());
        assertEquals("2", status(soon));

        camera.findViewById(R.id.camera_start).performClick();
        LiveTests.settle(3000);
        assertTrue(camera.isFinishing());
        assertEquals("3", status(soon));
    }
}
