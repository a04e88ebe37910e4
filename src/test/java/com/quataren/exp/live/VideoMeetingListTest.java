/*
 * Exercises the meeting list reached from the workbench tools grid: listing, creating a meeting
 * with a chosen colleague, opening its details, deleting it, the detail button's enter-or-start
 * choice, and the create form's checks. openFromWorkbench and its position lookup are shared with
 * MeetingCoHostTest, so both classes reach VideoMettingActivity the same way. setUp signs in one
 * user and adds a colleague to the same studio, so the member chooser has exactly one candidate.
 */
package com.quataren.exp.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.VideoChoseMemberActivity;
import com.quataren.exp.activity.VideoMeetingDetailActivity;
import com.quataren.exp.activity.VideoMettingActivity;
import com.quataren.exp.activity.VideoMettingPlayActivity;
import com.quataren.exp.activity.WatchMeetingVideoActivity;
import com.quataren.exp.data.QueryTools;
import com.quataren.exp.bean.VideoMeetingListBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.LiveApi;
import backend.SignedIn;
import host.AppStart;

/** L8: the workbench's 视频会议 tool lists my meetings; a meeting is created with a colleague, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class VideoMeetingListTest {

    /**
     * The signed-in user, who owns the meetings created from the screen.
     */
    private Data.User me;
    /**
     * The only other member of the studio and the one person the chooser lists.
     */
    private Data.User colleague;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = SignedIn.as("13800000051", "王律师");
        // Joins with the extra 10 argument, as the host does in MeetingCoHostTest; the colleague
        // below joins without it.
        LiveApi.inStudio(me, Data.MAIN_STUDIO, 10);
        colleague = AccountApi.addAccount("13800000052", "pwd", "赵律师");
        LiveApi.inStudio(colleague, Data.MAIN_STUDIO);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Taps the workbench tool 视频会议 and opens the screen it starts. */
    static VideoMettingActivity openFromWorkbench() throws Exception {
        Activity main = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        GridView tools = main.findViewById(R.id.studio_my_tools_grid);
        // The tools grid fills asynchronously, so the helper waits for a tool named 视频会议 and then
        // looks up its position again for the click.
        SignedIn.await(() -> position(tools.getAdapter(), "视频会议") >= 0);
        int at = position(tools.getAdapter(), "视频会议");
        tools.performItemClick(tools.getAdapter().getView(at, null, tools), at, at);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started screen receives the studio id in its do extra.
        assertEquals(Data.MAIN_STUDIO, next.getStringExtra("do"));
        return (VideoMettingActivity) AppStart.launch(next);
    }

    private static int position(ListAdapter adapter, String name) {
        // A linear search by tool name that returns -1 for a null adapter or no match; every item
        // must be a QueryTools, or the cast throws.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (name.equals(((QueryTools) adapter.getItem(i)).getTn())) {
                return i;
            }
        }
        return -1;
    }

    private static TextView rowText(ListView list, int row, int id) {
        // Inflates the row fresh and returns one of its text views, e.g. the title or the status.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    @Test
    public void meetingIsCreatedWithAChosenColleagueOpenedAndDeleted() throws Exception {
        LiveApi.addMeeting(me, "周会", "本周工作", System.currentTimeMillis(), Collections.singletonList(colleague.uri));
        VideoMettingActivity screen = openFromWorkbench();
        ListView list = screen.findViewById(R.id.videoMetting_list);
        SignedIn.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("周会", rowText(list, 0, R.id.videoMetting_listTitle).getText().toString());
        // A meeting created through LiveApi and not started shows 会议未开始.
        assertEquals("会议未开始", rowText(list, 0, R.id.videoMetting_listStatus).getText().toString());

        // 新建: title, time, one colleague picked on the chooser.
        screen.findViewById(R.id.videoMetting_newBtn).performClick();
        ((EditText) screen.findViewById(R.id.videoMetting_newTitle)).setText("案件讨论");
        ((EditText) screen.findViewById(R.id.videoMetting_newTime)).setText("2030-01-02 09:30");
        GridView grid = screen.findViewById(R.id.videoMetting_newGrid);
        // The first grid cell is the add icon; tapping it starts the chooser for a result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_videoMetting_add_iconbg).performClick();
        Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;
        VideoChoseMemberActivity chooser = (VideoChoseMemberActivity) AppStart.launch(choose);
        ListView members = chooser.findViewById(R.id.choseMember_listMember);
        SignedIn.await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
        ((CheckBox) members.getAdapter().getView(0, null, members).findViewById(R.id.video_cb_GridSelect)).setChecked(true);
        chooser.findViewById(R.id.title_left).performClick();
        // The chooser's result code and intent are handed to the list screen explicitly, just as
        // onActivityResult would receive them.
        shadowOf(screen).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        screen.findViewById(R.id.videoMetting_newSubmit).performClick();
        // The new meeting lands at row 0, above the one made in the test's setup.
        SignedIn.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("会议创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals("案件讨论", rowText(list, 0, R.id.videoMetting_listTitle).getText().toString());

        // A row opens the detail with the meeting and its owner.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoMeetingDetailActivity.class.getName(), detail.getComponent().getClassName());
        VideoMeetingListBean bean = (VideoMeetingListBean) detail.getSerializableExtra("bean");
        // The serialized bean carries the member list, whose first entry is the colleague picked
        // on the chooser.
        assertEquals(colleague.uri, bean.getMp().get(0).getpUri());
        // Here do carries the owner's uri, whereas the workbench passed the studio id under the
        // same key.
        assertEquals(me.uri, detail.getStringExtra("do"));

        // 编辑: check the new meeting, 删除, confirm.
        screen.findViewById(R.id.title_right).performClick();
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.videoMetting_GridSelect)).setChecked(true);
        screen.findViewById(R.id.videoMetting_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the checked new meeting is removed, leaving the original 周会 as the single row.
        SignedIn.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("周会", rowText(list, 0, R.id.videoMetting_listTitle).getText().toString());
    }

    /** L9: from the list, a member enters a running meeting; the owner starts a meeting that is due. */
    @Test
    public void memberEntersARunningMeetingAndOwnerStartsADueOne() throws Exception {
        // A meeting owned by the colleague, made running by setting ms to "2", and one of this
        // user's meetings due in five minutes.
        LiveApi.addMeeting(colleague, "庭前会议", "", System.currentTimeMillis(), Collections.singletonList(me.uri)).put("ms", "2");
        LiveApi.addMeeting(me, "周会", "", System.currentTimeMillis() + 5 * 60000L, Collections.singletonList(colleague.uri));
        VideoMettingActivity screen = openFromWorkbench();
        ListView list = screen.findViewById(R.id.videoMetting_list);
        SignedIn.await(() -> list.getAdapter().getCount() == 2);

        // Row 1 is the colleague's running meeting: its button reads 进入会议, and the viewer screen
        // it starts is read from the application's shadow after waiting.
        list.performItemClick(null, 1, 1);
        Activity detail = AppStart.launch(shadowOf(screen).getNextStartedActivity());
        TextView state = detail.findViewById(R.id.videoMeetingDetail_state);
        assertEquals("进入会议", state.getText().toString());
        state.performClick();
        SignedIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(WatchMeetingVideoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Row 0 is this user's meeting, due in five minutes: 开始会议 starts the play screen straight
        // from the detail, with no wait.
        list.performItemClick(null, 0, 0);
        detail = AppStart.launch(shadowOf(screen).getNextStartedActivity());
        state = detail.findViewById(R.id.videoMeetingDetail_state);
        assertEquals("开始会议", state.getText().toString());
        state.performClick();
        assertEquals(VideoMettingPlayActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMeetingWithoutMembersIsNotSent() throws Exception {
        VideoMettingActivity screen = openFromWorkbench();
        screen.findViewById(R.id.videoMetting_newBtn).performClick();
        ((EditText) screen.findViewById(R.id.videoMetting_newTitle)).setText("案件讨论");
        ((EditText) screen.findViewById(R.id.videoMetting_newTime)).setText("明天上午");
        screen.findViewById(R.id.videoMetting_newSubmit).performClick();
        // Free text in the time field is rejected first, before any member check, with the
        // expected yyyy-MM-dd HH:mm format in the toast.
        assertEquals("请按yyyy-MM-dd HH:mm填写开始时间", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.videoMetting_newTime)).setText("2030-01-02 09:30");
        screen.findViewById(R.id.videoMetting_newSubmit).performClick();
        // With a valid time but nobody chosen, the form is refused for lacking members.
        assertEquals("请选择参会人", ShadowToast.getTextOfLatestToast());
    }
}
