/*
 * Robolectric tests that run the video-meeting screens end to end against an in-process backend.
 * Each test creates a meeting with LiveApi and walks the UI from the workbench list into the
 * meeting screen. The other participant is played by posting signed HTTP requests as that account.
 * Setup signs in the host, puts them in a studio, adds a second account with a token and logs the
 * chat manager in; teardown logs it out before stopping the backend. Assertions read fields of the
 * meeting object that addMeeting returned, along with screen text, toasts and the backend's notice
 * log.
 */
package com.quataren.exp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.quataren.common.net.GStoneAuthProvider;
import com.quataren.exp.R;
import com.quataren.exp.activity.VideoMettingActivity;
import com.quataren.exp.activity.VideoMettingPlayActivity;
import com.quataren.exp.activity.WatchMeetingVideoActivity;
import com.quataren.exp.dialogs.AnchorListDialog;
import com.quataren.exp.dialogs.LianMaiReqWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.LiveApi;
import backend.SignedIn;
import host.AppStart;

/** L10 and L11 from the workbench's 视频会议: the host invites a member to co-host; a member asks to co-host. */
@RunWith(RobolectricTestRunner.class)
public class MeetingCoHostTest {

    /**
     * The signed-in account that the UI runs as; it is the host in three tests and the invited
     * member in the last.
     */
    private Data.User me;
    /**
     * The second participant. Tests act for it only through otherPosts, never through the UI.
     */
    private Data.User other;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = SignedIn.as("13800000011", "主持人");
        LiveApi.inStudio(me, Data.MAIN_STUDIO, 10);
        other = AccountApi.addAccount("13800000012", "pwd", "参会人");
        // otherPosts signs every request with this token, so it must be set before any test posts
        // as this account.
        other.token = "k" + other.uid;
        // The meeting screens go through EMChatManager, so the host is logged in here and logged
        // out in tearDown before the backend stops.
        EMChatManager.getInstance().login(me.uri, "pwd", null);
    }

    @After
    public void tearDown() {
        EMChatManager.getInstance().logout();
        Backend.stop();
    }

    /** What the other party's device sends: a request signed with their token. */
    private void otherPosts(String path, JSONObject body) throws Exception {
        // The same URL string goes to both the signer and the connection, so the path and query
        // passed in are the ones that get signed.
        String url = "http://meeting.example" + path;
        GStoneAuthProvider auth = new GStoneAuthProvider(other.uid, other.token);
        auth.init(url, "POST");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", auth.getAuthorizationString());
        // Try-with-resources closes the body stream before the reply is read below.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any post whose JSON reply has a "c" other than 1000 fails the test here, so a refused
        // request cannot pass silently.
        assertEquals(1000, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("c"));
    }

    /** Workbench → 视频会议 → the only meeting → its detail → the state button, and the screen it starts. */
    private static Activity enterTheMeeting() throws Exception {
        // enterTheMeeting returns whichever screen the state button opens: the host's tests cast
        // it to VideoMettingPlayActivity, and the member's test expects WatchMeetingVideoActivity.
        VideoMettingActivity list = VideoMeetingListTest.openFromWorkbench();
        ListView rows = list.findViewById(R.id.videoMetting_list);
        // The list must hold exactly one row, so each test creates exactly one meeting before it
        // calls this.
        SignedIn.await(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        // The item click only records an intent on the list's shadow; AppStart.launch is what
        // builds and starts the detail screen from it.
        Activity detail = AppStart.launch(shadowOf(list).getNextStartedActivity());
        detail.findViewById(R.id.videoMeetingDetail_state).performClick();
        // The next start is recorded on the application, not on the detail screen. The await
        // covers a start that happens after the click returns.
        SignedIn.await(() -> shadowOf(detail.getApplication()).peekNextStartedActivity() != null);
        return AppStart.launch(shadowOf(detail.getApplication()).getNextStartedActivity());
    }

    /**
     * Runs pending work first, then looks the dialog fragment up by the class's full name used as
     * its tag. If no fragment has that tag, shown is null and getView throws a
     * NullPointerException.
     */
    private static View dialogView(Activity screen, Class<?> dialog) {
        AppStart.settle();
        Fragment shown = screen.getFragmentManager().findFragmentByTag(dialog.getName());
        return shown.getView();
    }

    /** The device shows the camera's surface and the host taps 开启; returns the button, now 关闭. */
    private static TextView startTheMeeting(VideoMettingPlayActivity play) throws Exception {
        // The device shows the camera surface, which here means calling surfaceCreated on each
        // callback registered on the fake holder.
        SurfaceView camera = play.findViewById(R.id.videoMetting_play_suvBg);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(camera)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        TextView backoff = play.findViewById(R.id.videoMeeting_backoff);
        backoff.performClick();
        // The button's label changes to 关闭 only once starting has gone through, so the caller gets
        // it in that state.
        SignedIn.await(() -> "关闭".equals(backoff.getText().toString()));
        return backoff;
    }

    @Test
    public void hostStartsInvitesAMemberWhoConnectsAndEndsTheMeeting() throws Exception {
        // other is the only invited member. The returned object is read later for "lmid" and "ms".
        JSONObject meeting = LiveApi.addMeeting(me, "周会", "", System.currentTimeMillis(), Collections.singletonList(other.uri));
        VideoMettingPlayActivity play = (VideoMettingPlayActivity) enterTheMeeting();
        TextView backoff = startTheMeeting(play);
        assertEquals("关闭", backoff.getText().toString());
        // After the start, the meeting's "ms" field reads "2"; the end of this test expects "3".
        assertEquals("2", meeting.getString("ms"));

        // The member is in the meeting (their device says so); 连麦 lists them, the host invites them.
        JSONObject lmid = new JSONObject().put("lmid", meeting.get("lmid"));
        // The body is built from a copy of lmid, so these puts leave lmid unchanged for the access
        // notice sent after it.
        otherPosts("/exp/ModifyMeetMemberStatus.do?v=1.0.0", new JSONObject(lmid.toString())
                .put("meetUri", other.uri).put("iol", 1).put("ijm", 0));
        play.findViewById(R.id.videoMeetingPlay_connect).performClick();
        // The connect button's dialog appears asynchronously, so the lookup below waits for its
        // fragment to exist.
        SignedIn.await(() -> play.getFragmentManager().findFragmentByTag(AnchorListDialog.class.getName()) != null);
        ListView anchors = dialogView(play, AnchorListDialog.class).findViewById(R.id.anchorDialog_list);
        // Row 0 is built straight from the adapter; it is other, the only member marked in the
        // meeting.
        anchors.getAdapter().getView(0, null, anchors).findViewById(R.id.videoMeetingPlay_addStatus).performClick();
        // Tapping the request window's reqLianmai_reject control is what leads to the 连麦邀请已发送
        // toast awaited next.
        dialogView(play, LianMaiReqWindow.class).findViewById(R.id.reqLianmai_reject).performClick();
        SignedIn.await(() -> "连麦邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The backend log line has the form "notice <n> to <uri> from <uri> to <uri>". The test
        // checks for this exact line naming both accounts.
        assertTrue(Data.log().contains("notice 26 to " + other.uri + " from " + me.uri + " to " + other.uri));

        // The member's stream connects: the host's first window shows them.
        otherPosts("/exp/AccessMeetNotify.do?v=1.0.0", new JSONObject(lmid.toString())
                .put("fromUri", other.uri).put("toUri", me.uri).put("cmUri", me.uri));
        // The first window's name slot fills in only after the member's access notice reaches the
        // host's screen.
        TextView slot = play.findViewById(R.id.videoMeetingPlay_chant1Name);
        SignedIn.await(() -> "参会人".equals(slot.getText().toString()));
        assertEquals("已连接", ((TextView) play.findViewById(R.id.videoMeetingPlay_chant1Status)).getText().toString());

        // 关闭, confirmed: everyone is told, the meeting ends and the screen closes.
        backoff.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the close is confirmed, "ms" moves from "2" to "3" and the play screen finishes.
        SignedIn.await(() -> "3".equals(meeting.optString("ms")));
        assertEquals("3", meeting.getString("ms"));
        assertTrue(play.isFinishing());
        assertTrue(Data.log().contains("notice 28 to " + other.uri + " from " + me.uri + " to " + me.uri));
    }

    @Test
    public void acceptingACoHostThatTheServerRefusesIsAskedAtMostThreeTimes() throws Exception {
        JSONObject meeting = LiveApi.addMeeting(me, "周会", "", System.currentTimeMillis(), Collections.singletonList(other.uri));
        VideoMettingPlayActivity play = (VideoMettingPlayActivity) enterTheMeeting();
        startTheMeeting(play);
        // The member is first marked in the meeting, the same precondition the invite test sets
        // up.
        otherPosts("/exp/ModifyMeetMemberStatus.do?v=1.0.0", new JSONObject().put("lmid", meeting.get("lmid"))
                .put("meetUri", other.uri).put("iol", 1).put("ijm", 0));
        AtomicInteger asked = new AtomicInteger();
        // From here on, every AccessMeetNotify call is counted and answered with error 1061. Any
        // retries therefore keep hitting a refusal.
        Backend.route("/exp/AccessMeetNotify.do", r -> {
            asked.incrementAndGet();
            return Backend.fail(1061, "会议未在进行中");
        });

        // The member asks to co-host and the host accepts.
        otherPosts("/exp/SendMeetNotify.do?v=1.0.0", new JSONObject().put("lmid", meeting.get("lmid"))
                .put("fromUri", other.uri).put("toUri", me.uri));
        // The member's SendMeetNotify post makes the request window appear on the host's screen;
        // the await waits for its fragment.
        SignedIn.await(() -> play.getFragmentManager().findFragmentByTag(LianMaiReqWindow.class.getName()) != null);
        dialogView(play, LianMaiReqWindow.class).findViewById(R.id.reqLianmai_reject).performClick();
        // Each settle runs the pending work once. After three rounds the refused call must have
        // been made exactly 3 times, so both fewer tries and a fourth fail the assertion.
        for (int i = 0; i < 3; i++) {
            AppStart.settle();
        }
        assertEquals(3, asked.get());
    }

    @Test
    public void backDuringTheMeetingAsksBeforeEndingIt() throws Exception {
        JSONObject meeting = LiveApi.addMeeting(me, "周会", "", System.currentTimeMillis(), Collections.singletonList(other.uri));
        VideoMettingPlayActivity play = (VideoMettingPlayActivity) enterTheMeeting();
        TextView backoff = startTheMeeting(play);
        assertEquals("关闭", backoff.getText().toString());

        // A back press is sent as a device sends it: a down event followed by an up event.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The confirmation dialog must be showing with its warning title. The screen must not be
        // finishing, and "ms" must still be "2", so the meeting has not ended.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("会议一旦结束将不能再开启", shadowOf(ask).getTitle().toString());
        assertFalse(play.isFinishing());
        assertEquals("2", meeting.getString("ms"));
    }

    @Test
    public void memberRequestsCoHostingAndIsConnectedOnceTheHostAccepts() throws Exception {
        // The roles are reversed here: other owns the meeting and me is the invited member.
        JSONObject meeting = LiveApi.addMeeting(other, "周会", "本周工作", System.currentTimeMillis(),
                Collections.singletonList(me.uri));
        // "ms" is set to "2" on the returned object before entering; the check below expects
        // entering to open WatchMeetingVideoActivity.
        meeting.put("ms", "2");
        Activity watch = enterTheMeeting();
        assertTrue(watch instanceof WatchMeetingVideoActivity);
        TextView lianmai = watch.findViewById(R.id.watchVideo_lianmaiMsg);
        assertEquals(View.VISIBLE, watch.findViewById(R.id.watchVideo_lianmai).getVisibility());

        // The member's 连麦 request goes to the owner; the backend log must then show the same
        // notice line the host's invite produced.
        watch.findViewById(R.id.watchVideo_lianmai).performClick();
        SignedIn.await(() -> "连麦邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Data.log().contains("notice 26 to " + other.uri + " from " + me.uri + " to " + other.uri));

        // The host accepts on their device.
        otherPosts("/exp/AccessMeetNotify.do?v=1.0.0", new JSONObject().put("lmid", meeting.get("lmid"))
                .put("fromUri", other.uri).put("toUri", me.uri).put("cmUri", other.uri));
        // The member's label turns to 断麦 only after the owner's acceptance arrives. The close
        // control then becomes visible and a further notice is logged.
        SignedIn.await(() -> "断麦".equals(lianmai.getText().toString()));
        assertEquals("断麦", lianmai.getText().toString());
        assertEquals(View.VISIBLE, watch.findViewById(R.id.videoMeetingPlayed_close).getVisibility());
        assertTrue(Data.log().contains("notice 27 to " + other.uri + " from " + me.uri + " to " + other.uri));
    }
}
