package com.quataren.exp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.ClassHourActivity;
import com.quataren.exp.activity.ClassHourDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import backend.Data;
import backend.LiveApi;

/** L7: the organisation's viewing-time statistics, a person's lessons, clearing them. */
@RunWith(RobolectricTestRunner.class)
public class ClassHourTest {
    private static final long MIN = 60000L;

    private Data.User org;
    private Data.User zhang;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        org = LiveTests.account("13800000001", "机构");
        org.uri = Data.MAIN_STUDIO;
        zhang = LiveTests.account("13800000002", "张三");
        Data.User wang = LiveTests.account("13800000003", "王五");
        int ldid = LiveApi.addLesson(org, "", "合同法实务", "李律师", 0, "3", "1", "1").getInt("ldid");
        LiveApi.addTrainTime(zhang, ldid, 1_600_000_000_000L, 1_600_000_000_000L + 90 * MIN);
        LiveApi.addTrainTime(wang, ldid, 1_600_000_000_000L, 1_600_000_000_000L + 30 * MIN);
        LiveTests.signIn(org);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsPeopleWithTheirMinutesAndOpensAPersonsLessons() {
        ClassHourActivity activity = Robolectric.buildActivity(ClassHourActivity.class).setup().get();
        LiveTests.settle(2000);
        ListView list = activity.findViewById(R.id.class_hour_ListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("张三", rowText(list, 0, R.id.classhour_name));
        assertEquals("90 分钟", rowText(list, 0, R.id.classhour_time));

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassHourDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(zhang.uri, next.getStringExtra("dtUri"));

        ClassHourDetailActivity detail = Robolectric.buildActivity(ClassHourDetailActivity.class, next).setup().get();
        LiveTests.settle(2000);
        ListView lessons = detail.findViewById(R.id.classHour_detail_listView);
        assertEquals(1, lessons.getAdapter().getCount());
        assertEquals("合同法实务", rowText(lessons, 0, R.id.classhour_detail_name));
        assertEquals("90 分钟", rowText(lessons, 0, R.id.classhour_detail_time));
    }

    @Test
    public void clearingWaitsTenSecondsForTheConfirmationThenEmptiesTheList() {
        ClassHourActivity activity = Robolectric.buildActivity(ClassHourActivity.class).setup().get();
        LiveTests.settle(2000);
        activity.findViewById(R.id.title_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView commit = dialog.getWindow().findViewById(R.id.dialog_warning_commit);
        LiveTests.settle(500);
        assertFalse(commit.isEnabled());
        LiveTests.settle(10000);
        assertTrue(commit.isEnabled());
        assertEquals("确认", commit.getText().toString());

        commit.performClick();
        LiveTests.settle(2000);
        ListView list = activity.findViewById(R.id.class_hour_ListView);
        assertEquals(0, list.getAdapter().getCount());
    }
}
