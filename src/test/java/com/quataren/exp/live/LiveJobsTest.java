package com.quataren.exp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.webkit.WebView;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.exp.R;
import com.quataren.exp.activity.ClassHourActivity;
import com.quataren.exp.activity.ClassHourDetailActivity;
import com.quataren.exp.activity.IntroduceDetialActivity;
import com.quataren.exp.activity.LiveDetialActivity;
import com.quataren.exp.activity.LiveDetialShareActivity;
import com.quataren.exp.activity.NewLiveActivity;
import com.quataren.exp.activity.VideoLiveActivity;
import com.quataren.exp.activity.WelcomeActivity;
import com.quataren.exp.activity.ContaWebActivity;
import com.quataren.exp.activity.TimeAxisActivity;
import com.quataren.exp.activity.TimeAxisShareActivity;
import com.quataren.exp.activity.PreviewMediaActivity;
import com.quataren.exp.activity.GAAIntroduceActivity;
import com.quataren.exp.activity.IntroductionActivity;
import com.quataren.exp.activity.MyLiveActivity;
import com.quataren.exp.data.QueryTools;
import com.quataren.exp.ksystreamer.CameraActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.AccountApi;
import backend.Backend;
import backend.CircleApi;
import backend.Data;
import backend.DeviceStore;
import backend.LiveApi;
import backend.SignedIn;
import host.AppStart;

/** Live-course jobs from the start: signed in, MainActivity's workbench, 更多 (观看直播). */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    private static final long MIN = 60000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Data.User me;
    private ActivityController<VideoLiveActivity> listScreen;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = SignedIn.as("13800000061", "孙律师");
        LiveApi.inStudio(me, Data.MAIN_STUDIO);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** The signed-in account is the organisation whose lessons 更多 lists (their owner). */
    private void asOrganisation() {
        me.uri = Data.MAIN_STUDIO;
        AppUser user = AppContext.getCurrentUser();
        user.setUri(Data.MAIN_STUDIO);
        AppContext.signin(RuntimeEnvironment.getApplication(), user);
    }

    private static JSONObject studioLesson(String lt, String ls) throws Exception {
        Data.User speaker = AccountApi.addAccount("13800000062", "pwd", "李律师");
        return LiveApi.addLesson(speaker, "", lt, "李律师", System.currentTimeMillis(), ls, "1", "1")
                .put("dou", Data.MAIN_STUDIO);
    }

    /** Welcome -> MainActivity -> workbench 更多: the live list, once it shows rows. */
    private Activity liveList(int rows) throws Exception {
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                WelcomeActivity.class)));
        main.findViewById(R.id.studio_my_dynamic_more).performClick();
        listScreen = Robolectric.buildActivity(VideoLiveActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity lives = listScreen.get();
        AbsListView list = lives.findViewById(R.id.videofragment_list);
        SignedIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
        return lives;
    }

    private static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : AppStart.launch(next);
    }

    private static Activity lessonDetail(Activity lives) throws Exception {
        AbsListView list = lives.findViewById(R.id.videofragment_list);
        list.performItemClick(null, 0, 0);
        Activity detail = next(lives);
        assertEquals(LiveDetialActivity.class, detail.getClass());
        return detail;
    }

    static String texts(View v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView) {
            s.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }

    private static String row(AbsListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void studioLessonIsListedAndItsDetailTakesAQuestion() throws Exception {
        studioLesson("刑事辩护", "2");
        Activity detail = lessonDetail(liveList(1));
        detail.findViewById(R.id.live_detial_tab3).performClick();
        EditText ask = detail.findViewById(R.id.live_detial_ask_et);
        ask.setText("取保候审的条件？");
        detail.findViewById(R.id.live_detial_ask_send).performClick();
        AbsListView questions = detail.findViewById(R.id.zhibo_list);
        SignedIn.await(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 1);
        assertEquals("", ask.getText().toString());
        assertTrue(row(questions, 0).contains("取保候审的条件？"));
    }

    @Test
    public void theOrganisationCreatesEditsAndDeletesALesson() throws Exception {
        asOrganisation();
        Activity lives = liveList(0);
        lives.findViewById(R.id.title_right).performClick();
        Activity create = next(lives);
        assertEquals(NewLiveActivity.class, create.getClass());
        ((EditText) create.findViewById(R.id.new_live_title)).setText("公司法新规解读");
        ((EditText) create.findViewById(R.id.new_live_speaker)).setText("李律师");
        ((EditText) create.findViewById(R.id.new_live_time)).setText("2030-01-02 10:00");
        create.findViewById(R.id.title_right).performClick();
        SignedIn.await(create::isFinishing);
        assertTrue(create.isFinishing());

        listScreen.pause().resume();
        AbsListView list = lives.findViewById(R.id.videofragment_list);
        SignedIn.await(() -> list.getAdapter().getCount() == 1);
        assertTrue(row(list, 0).contains("公司法新规解读|未直播"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.videofragment_reset).performClick();
        Activity edit = next(lives);
        EditText title = edit.findViewById(R.id.new_live_title);
        assertEquals("公司法新规解读", title.getText().toString());
        title.setText("公司法新规解读（二）");
        edit.findViewById(R.id.title_right).performClick();
        SignedIn.await(edit::isFinishing);
        listScreen.pause().resume();
        SignedIn.await(() -> list.getAdapter().getCount() == 1 && row(list, 0).contains("（二）"));
        assertTrue(row(list, 0).contains("公司法新规解读（二）|未直播"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.videofragment_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedIn.await(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aStartTimeNotInTheFormIsRefused() throws Exception {
        asOrganisation();
        Activity lives = liveList(0);
        lives.findViewById(R.id.title_right).performClick();
        Activity create = next(lives);
        ((EditText) create.findViewById(R.id.new_live_title)).setText("公司法新规解读");
        ((EditText) create.findViewById(R.id.new_live_speaker)).setText("李律师");
        ((EditText) create.findViewById(R.id.new_live_time)).setText("明天上午");
        create.findViewById(R.id.title_right).performClick();
        assertFalse(create.isFinishing());
        assertEquals("请按yyyy-MM-dd HH:mm填写开始时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLessonsDocumentOpensWithItsVideo() throws Exception {
        studioLesson("合同审查", "3").put("bdid", "doc7_2").put("bdt", "pdf").put("dn", "课件");
        Activity detail = lessonDetail(liveList(1));
        detail.findViewById(R.id.live_detial_tab2).performClick();
        AbsListView docs = detail.findViewById(R.id.introduce_listview);
        SignedIn.await(() -> docs.getAdapter() != null);
        assertTrue(row(docs, 0).contains("课件"));
        docs.performItemClick(null, 0, 0);
        Activity watch = next(detail);
        assertEquals(IntroduceDetialActivity.class, watch.getClass());
        assertEquals(View.VISIBLE, watch.findViewById(R.id.introduceDetile_ijkview).getVisibility());
    }

    @Test
    public void aLessonIsSharedWithAPerson() throws Exception {
        studioLesson("刑事辩护", "1");
        Activity detail = lessonDetail(liveList(1));
        detail.findViewById(R.id.title_right).performClick();
        Activity share = next(detail);
        assertEquals(LiveDetialShareActivity.class, share.getClass());
        ((EditText) share.findViewById(R.id.live_detail_share_etCredit)).setText("周女士");
        ((EditText) share.findViewById(R.id.live_detail_share_etPn)).setText("13900000001");
        share.findViewById(R.id.live_detail_share_btAdd).performClick();
        SignedIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("分享成功"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(done).getTitle().toString().startsWith("分享成功"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AbsListView shared = share.findViewById(R.id.live_detail_share_myShare);
        SignedIn.await(() -> shared.getAdapter() != null && shared.getAdapter().getCount() == 1);
        assertTrue(row(shared, 0).contains("周女士"));
    }

    @Test
    public void theOrganisationSeesViewingTimesAndClearsThemAfterTenSeconds() throws Exception {
        asOrganisation();
        Data.User zhang = AccountApi.addAccount("13800000002", "pwd", "张三");
        int ldid = LiveApi.addLesson(me, "", "合同法实务", "李律师", 0, "3", "1", "1").getInt("ldid");
        LiveApi.addTrainTime(zhang, ldid, 1_600_000_000_000L, 1_600_000_000_000L + 90 * MIN);
        Activity lives = liveList(1);
        lives.findViewById(R.id.title_left_text).performClick();
        Activity hours = next(lives);
        assertEquals(ClassHourActivity.class, hours.getClass());
        AbsListView people = hours.findViewById(R.id.class_hour_ListView);
        SignedIn.await(() -> people.getAdapter().getCount() == 1);
        assertTrue(row(people, 0).contains("张三|90 分钟"));
        people.performItemClick(null, 0, 0);
        Activity detail = next(hours);
        assertEquals(ClassHourDetailActivity.class, detail.getClass());
        AbsListView lessons = detail.findViewById(R.id.classHour_detail_listView);
        SignedIn.await(() -> lessons.getAdapter().getCount() == 1);
        assertTrue(row(lessons, 0), row(lessons, 0).matches(".*合同法实务.*90 分钟.*"));

        hours.findViewById(R.id.title_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView commit = dialog.getWindow().findViewById(R.id.dialog_warning_commit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(commit.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(commit.isEnabled());
        commit.performClick();
        SignedIn.await(() -> people.getAdapter().getCount() == 0);
        assertEquals(0, people.getAdapter().getCount());
    }

    private static int tool(GridView tools, String name) {
        for (int i = 0; tools.getAdapter() != null && i < tools.getCount(); i++) {
            if (name.equals(((QueryTools) tools.getAdapter().getItem(i)).getTn())) {
                return i;
            }
        }
        return -1;
    }

    private static String lessonStatus(JSONObject lesson) throws Exception {
        String answer = new String(new URL("http://api.example/exp/GetLiveInfo.do?v=1.0.0&lid="
                + lesson.getString("lid")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(answer).getJSONArray("ll").getJSONObject(0).getString("ls");
    }

    @Test
    public void myLiveRoomGoesLiveFromTenMinutesBeforeAndSharesPublicLessons() throws Exception {
        LiveApi.inStudio(me, Data.MAIN_STUDIO, 9);
        JSONObject soon = LiveApi.addLesson(me, "", "刑事辩护", "孙律师", System.currentTimeMillis() + 5 * MIN, "1", "1", "1");
        LiveApi.addLesson(me, "", "内部培训", "孙律师", System.currentTimeMillis() + 30 * MIN, "1", "2", "1");
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                WelcomeActivity.class)));
        GridView tools = main.findViewById(R.id.studio_my_tools_grid);
        SignedIn.await(() -> tool(tools, "我的直播间") >= 0);
        int at = tool(tools, "我的直播间");
        tools.performItemClick(tools.getAdapter().getView(at, null, tools), at, at);
        Activity room = next(main);
        assertEquals(MyLiveActivity.class, room.getClass());
        AbsListView list = room.findViewById(R.id.my_live_list);
        SignedIn.await(() -> list.getAdapter().getCount() == 2);
        View later = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, later.findViewById(R.id.my_live_reset).getVisibility());
        later.findViewById(R.id.my_live_share).performClick();
        assertEquals("内部课程不能分享", ShadowToast.getTextOfLatestToast());

        View first = list.getAdapter().getView(1, null, list);
        first.findViewById(R.id.my_live_share).performClick();
        Intent chooser = shadowOf(room).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("target=LiveDetail&ownUri=" + me.uri + "&lid=" + soon.getString("lid")));
        first.findViewById(R.id.my_live_reset).performClick();
        Activity camera = next(room);
        assertEquals(CameraActivity.class, camera.getClass());
        camera.findViewById(R.id.camera_start).performClick();
        TextView status = camera.findViewById(R.id.camera_status);
        SignedIn.await(() -> "直播中".contentEquals(status.getText()));
        assertEquals("2", lessonStatus(soon));
        camera.findViewById(R.id.camera_start).performClick();
        SignedIn.await(camera::isFinishing);
        assertEquals("3", lessonStatus(soon));
    }

    @Test
    public void myProfileSummaryShowsAndSavesAnEditedBio() throws Exception {
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                WelcomeActivity.class)));
        main.findViewById(R.id.main_tab_client).performClick();
        AppStart.settle();
        main.findViewById(R.id.my_client_fragment_info_rl).performClick();
        Activity page = next(main);
        page.findViewById(R.id.tvOverview).performClick();
        Activity intro = next(page);
        assertEquals(IntroductionActivity.class, intro.getClass());
        assertEquals("孙律师", ((TextView) intro.findViewById(R.id.intro_name_tv)).getText().toString());
        intro.findViewById(R.id.Intro_rl_about).performClick();
        Activity about = next(intro);
        assertEquals(GAAIntroduceActivity.class, about.getClass());
        TextView edit = about.findViewById(R.id.actionbar_custom_right_tv);
        edit.performClick();
        ((EditText) about.findViewById(R.id.et_gaaintroduce_description)).setText("专注公司并购十年");
        edit.performClick();
        SignedIn.await(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
        Activity again = AppStart.launch(about.getIntent());
        assertEquals("专注公司并购十年",
                ((TextView) again.findViewById(R.id.tv_gaaintroduce_description)).getText().toString());
    }

    @Test
    public void picturesPickedForAPostArePreviewedAndSentFromThePreview() throws Exception {
        LiveApi.inStudio(me, Data.MAIN_STUDIO, 7);
        DeviceStore.at(MediaStore.AUTHORITY).rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, new Object[]{tmp.newFile("court.jpg").getAbsolutePath()});
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                WelcomeActivity.class)));
        GridView tools = main.findViewById(R.id.studio_my_tools_grid);
        SignedIn.await(() -> tool(tools, "工作圈") >= 0);
        int at = tool(tools, "工作圈");
        tools.performItemClick(tools.getAdapter().getView(at, null, tools), at, at);
        Activity circle = next(main);
        circle.findViewById(R.id.green_stone_circle_publish_tv).performClick();
        Activity publish = next(circle);
        ListView groups = publish.findViewById(R.id.publish_feed_lv);
        GridView cells = groups.getChildAt(0).findViewById(R.id.publish_feed_observergridview);
        int before = cells.getAdapter().getCount();
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_alert_tv_xiangce).performClick();
        Intent album = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity picker = AppStart.launch(album);
        GridView media = picker.findViewById(R.id.media_gridview);
        SignedIn.await(() -> media.getAdapter().getCount() == 1);
        media.performItemClick(media.getAdapter().getView(0, null, media), 0, 0);
        Intent previewIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        Activity preview = AppStart.launch(previewIntent);
        assertEquals(PreviewMediaActivity.class, preview.getClass());
        ((CheckBox) preview.findViewById(R.id.preview_media_bottom_right_checkbox)).performClick();
        Button send = preview.findViewById(R.id.preview_media_top_right_button);
        assertEquals("发送(1/9)", send.getText().toString());
        send.performClick();
        assertTrue(preview.isFinishing());

        shadowOf(picker).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(publish).receiveResult(album, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppStart.settle();
        assertEquals(before + 1, cells.getAdapter().getCount());
    }

    /** Welcome -> MainActivity -> the 足迹 tab, once its web page is loaded. */
    private static WebView timeAxis(Activity main) throws Exception {
        main.findViewById(R.id.main_tab_time_axis).performClick();
        AppStart.settle();
        WebView web = main.findViewById(R.id.company_studio__webview);
        SignedIn.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void theTimeAxisShowsMyPageSharesItAndLeadsToTheFeeds() throws Exception {
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                WelcomeActivity.class)));
        WebView web = timeAxis(main);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches(
                "https://web.app.example/mobile/#/TimeAxis\\?ownUri=" + me.uri + "&session=[^&]+&usrUri=" + me.uri
                        + "&ida=[^&]*&idf=0&isFrom=app.*"));
        View bar = main.findViewById(R.id.time_title);
        bar.findViewById(R.id.title_right).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("孙律师最近都在忙些什么") && text.contains("ownUri=" + me.uri + "&target=TimeAxis"));

        bar.findViewById(R.id.title_left).performClick();
        AppStart.settle();
        assertEquals(R.id.main_tab_circle, ((RadioGroup) main.findViewById(R.id.main_tabs)).getCheckedRadioButtonId());
    }

    @Test
    public void aTimeAxisItemIsSharedIntoTheCircleWithAComment() throws Exception {
        long fid = CircleApi.publish(me, "");
        CircleApi.latest().put("title", "胜诉：一起合同纠纷").put("idf", "0")
                .put("pl", new JSONArray().put(new JSONObject().put("content", "判决书").put("il", new JSONArray().put("p/1.jpg"))));
        TimeAxisActivity.count = 0;
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                WelcomeActivity.class)));
        WebView web = timeAxis(main);
        String item = "http://web.app.example/mobile/#/Dynamic?ownUri=" + me.uri + "&fid=" + fid + "&ida=0&idf=0&isFrom=app";
        shadowOf(web).getWebViewClient().onPageFinished(web, item);
        Activity page = next(main);
        assertEquals(ContaWebActivity.class, page.getClass());
        page.findViewById(R.id.title_right).performClick();
        PopupWindow choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppStart.settle();
        choices.getContentView().findViewById(R.id.popwindow_rbIn).performClick();
        Activity share = next(page);
        assertEquals(TimeAxisShareActivity.class, share.getClass());
        assertEquals("胜诉：一起合同纠纷", ((TextView) share.findViewById(R.id.timeshare_content)).getText().toString());
        ((EditText) share.findViewById(R.id.timeshare_et)).setText("值得一读");
        share.findViewById(R.id.title_right).performClick();
        SignedIn.await(share::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        JSONObject posted = CircleApi.latest();
        assertEquals("值得一读", posted.getString("c"));
        assertTrue(posted.getString("su").contains("target=Dynamic&fid=" + fid));
    }
}
