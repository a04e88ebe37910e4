package com.quataren.exp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.quataren.common.net.GStoneAuthProvider;
import com.quataren.exp.R;
import com.quataren.exp.activity.WatchMeetingVideoActivity;
import com.quataren.exp.bean.VideoMeetingListBean;
import com.quataren.exp.utils.GsonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import backend.Backend;
import backend.Data;
import backend.LiveApi;

/** L11: a meeting member asks to co-host, the host accepts, the member's stream connects. */
@RunWith(RobolectricTestRunner.class)
public class WatchMeetingTest {

    private Data.User host;
    private Data.User member;
    private JSONObject meeting;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        host = LiveTests.account("13800000011", "主持人");
        member = LiveTests.account("13800000012", "参会人");
        meeting = LiveApi.addMeeting(host, "周会", "本周工作", System.currentTimeMillis(),
                Collections.singletonList(member.uri));
        meeting.put("ms", "2");
        LiveTests.signIn(member);
        EMChat.getInstance().init(RuntimeEnvironment.getApplication());
        EMChatManager.getInstance().login(member.uri, "pwd", null);
    }

    @After
    public void tearDown() {
        EMChatManager.getInstance().logout();
        Backend.stop();
    }

    /** What the host's device sends: a request signed with the host's token. */
    private void hostPosts(String path, JSONObject body) throws Exception {
        String url = "http://meeting.example" + path;
        GStoneAuthProvider auth = new GStoneAuthProvider(host.uid, host.token);
        auth.init(url, "POST");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", auth.getAuthorizationString());
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(1000, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("c"));
    }

    @Test
    public void memberRequestsCoHostingAndIsConnectedOnceTheHostAccepts() throws Exception {
        VideoMeetingListBean bean = GsonUtils.toObject(meeting.toString(), VideoMeetingListBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchMeetingVideoActivity.class)
                .putExtra("bean", bean).putExtra("do", host.uri);
        WatchMeetingVideoActivity activity = Robolectric.buildActivity(WatchMeetingVideoActivity.class, intent).setup().get();
        TextView lianmai = activity.findViewById(R.id.watchVideo_lianmaiMsg);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watchVideo_lianmai).getVisibility());

        activity.findViewById(R.id.watchVideo_lianmai).performClick();
        LiveTests.settle(3000);
        assertEquals("连麦邀请已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(Data.log().contains("notice 26 to " + host.uri + " from " + member.uri + " to " + host.uri));

        hostPosts("/exp/AccessMeetNotify.do?v=1.0.0", new JSONObject().put("lmid", meeting.get("lmid"))
                .put("fromUri", host.uri).put("toUri", member.uri).put("cmUri", host.uri));
        LiveTests.settle(2000);
        assertEquals("断麦", lianmai.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoMeetingPlayed_close).getVisibility());
        assertTrue(Data.log().contains("notice 27 to " + host.uri + " from " + member.uri + " to " + host.uri));
    }
}
