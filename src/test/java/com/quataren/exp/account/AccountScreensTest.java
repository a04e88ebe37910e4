/*
 * Drives the account screens under Robolectric: each test opens a screen, types into its fields
 * and clicks its buttons. It then checks what the in-process backend recorded (users, texted
 * codes, feedback, settings) and what the app did (toasts, dialogs, started screens, the signed-in
 * user). setUp signs out of the app and the chat and starts the backend, and tearDown stops it, so
 * no test sees another test's user. Clicks that reach the server are followed by SignedIn.await on
 * a condition the reply makes true, and only then come the assertions.
 */
package com.quataren.exp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.quataren.common.context.AppContext;
import com.quataren.exp.R;
import com.quataren.exp.activity.BindingPhoneEveActivity;
import com.quataren.exp.activity.CountryCallingCodeActivity;
import com.quataren.exp.activity.DeclarationActivity;
import com.quataren.exp.activity.FeedbackActivity;
import com.quataren.exp.activity.GestureDeleteActivity;
import com.quataren.exp.activity.LoginActivity;
import com.quataren.exp.activity.ModifyLowyerInfoActivity;
import com.quataren.exp.activity.RegisterActivity;
import com.quataren.exp.activity.ResetPasswordActivity;
import com.quataren.exp.activity.RetrievePasswordActivity;
import com.quataren.exp.activity.SettingActivity;
import com.quataren.exp.utils.GesturePassword;
import com.quataren.exp.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.SignedIn;
import host.AppStart;

/** A5-A15, A19 and F1, F2: the account screens a user reaches from the login screen and Settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() throws Exception {
        // Clears any user an earlier test left signed in, so each test starts signed out.
        AppContext.signout(RuntimeEnvironment.getApplication());
        EMChatManager.getInstance().logout();
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Casts without checking: the id must name an EditText in a's layout, or the cast throws; an
     * id missing from the layout gives a NullPointerException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The code in the newest text the phone received (as its owner reads it). */
    private static String codeSentTo(String phone) {
        List<String> inbox = Data.inbox(phone);
        // Deletes every non-digit, so a text reading "验证码 123456" yields "123456"; an empty inbox
        // makes get throw, which is why callers first wait for the inbox to fill.
        return inbox.get(inbox.size() - 1).replaceAll("\\D", "");
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() takes the screen through create, start and resume, and AppStart.settle runs
        // before the screen is handed back.
        T activity = Robolectric.buildActivity(type).setup().get();
        AppStart.settle();
        return activity;
    }

    @Test
    public void registeringWithTheTextedCodeSignsInAndOpensTheProfile() throws Exception {
        RegisterActivity screen = open(RegisterActivity.class);
        type(screen, R.id.register_phoneNum, "13900002222");
        screen.findViewById(R.id.register_get_verifycode_btn).performClick();
        // The wait is on the inbox, so the toast check below runs only once a text has reached the
        // phone.
        SignedIn.await(() -> !Data.inbox("13900002222").isEmpty());
        assertEquals("短信验证码已发送,请您注意查收", ShadowToast.getTextOfLatestToast());

        // Picks the investment-bank role; the profile screen's type field must later read 投行.
        screen.findViewById(R.id.register_rb_investment_bank).performClick();
        type(screen, R.id.register_name, "张律师");
        type(screen, R.id.register_pwd, "abc123");
        type(screen, R.id.register_repwd, "abc123");
        type(screen, R.id.register_verifycode, codeSentTo("13900002222"));
        // Ticks the agreement box before submitting.
        screen.findViewById(R.id.checkboxReg).performClick();
        screen.findViewById(R.id.register_ok_btn).performClick();
        // peek leaves the intent in place so that getNextStartedActivity below can take it.
        SignedIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ModifyLowyerInfoActivity.class.getName(), next.getComponent().getClassName());
        // The signed-in user's uid must be the one the backend gave this phone; no calling code
        // was picked on this screen, so +86 is expected next.
        assertEquals(Data.userByPhone("13900002222").uid, AppContext.getCurrentUser().getUid());
        assertEquals("+86", AppContext.getCurrentUser().getCallingCode());
        // The profile screen is built from the started intent, so it opens with whatever
        // registration passed to it.
        Activity profile = Robolectric.buildActivity(ModifyLowyerInfoActivity.class, next).setup().get();
        assertEquals("投行", ((TextView) profile.findViewById(R.id.modify_info_type)).getText().toString());
    }

    @Test
    public void aWrongTextedCodeIsRefused() throws Exception {
        // The password is stored in the form Utility.encripher gives, the same form the last check
        // compares.
        AccountApi.addAccount("13900003333", Utility.encripher("old123"), "李");
        RetrievePasswordActivity screen = open(RetrievePasswordActivity.class);
        type(screen, R.id.retrievePwd_phoneNum, "13900003333");
        screen.findViewById(R.id.retrievePwd_getVerfycode_btn).performClick();
        SignedIn.await(() -> !Data.inbox("13900003333").isEmpty());
        type(screen, R.id.retrievePwd_newPwd, "new456");
        type(screen, R.id.retrievePwd_newPwd_rePutIn, "new456");
        String code = codeSentTo("13900003333");
        // Picks a code sure to differ from the texted one: 000000, or 111111 when the real code
        // happens to be 000000.
        type(screen, R.id.retrievePwd_verifyCode_editText, code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.retrievePwd_button).performClick();
        EditText codeField = (EditText) screen.findViewById(R.id.retrievePwd_verifyCode_editText);
        // A refused code shows as the screen emptying its code field.
        SignedIn.await(() -> codeField.getText().length() == 0);
        assertEquals("", ((EditText) screen.findViewById(R.id.retrievePwd_verifyCode_editText)).getText().toString());

        type(screen, R.id.retrievePwd_verifyCode_editText, code);
        screen.findViewById(R.id.retrievePwd_button).performClick();
        SignedIn.await(() -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        // Only the correct code changes the stored password, again in encripher form.
        assertEquals(Utility.encripher("new456"), Data.userByPhone("13900003333").pwd);
    }

    @Test
    public void aForcedUpgradeAnswersTheForgotPasswordScreenWithTheUpgradeDialog() throws Exception {
        // With the last argument true, the get-code click is expected to answer with the upgrade
        // fragment instead of a texted code.
        AccountApi.publish("9.9", "http://dist.service.example/app.apk", "新功能", true);
        RetrievePasswordActivity screen = open(RetrievePasswordActivity.class);
        type(screen, R.id.retrievePwd_phoneNum, "13900003333");
        screen.findViewById(R.id.retrievePwd_getVerfycode_btn).performClick();
        SignedIn.await(() -> screen.getFragmentManager().findFragmentByTag("upgrade") != null);
        assertTrue(screen.getFragmentManager().findFragmentByTag("upgrade") != null);
    }

    @Test
    public void choosingACallingCodeReturnsIt() {
        CountryCallingCodeActivity screen = open(CountryCallingCodeActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.country_calling_code_lv);
        // Stays -1 if no row holds +852; the loop keeps the last match.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("+852".equals(((com.quataren.common.data.CountryCallingCode) list.getItemAtPosition(i)).getCode())) {
                row = i;
            }
        }
        shadowOf(list).performItemClick(row);
        // Picking a row must return RESULT_OK, with the code and its country name as extras.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("+852", shadowOf(screen).getResultIntent().getStringExtra("code"));
        assertEquals("中国香港", shadowOf(screen).getResultIntent().getStringExtra("country"));
    }

    @Test
    public void changingThePasswordNeedsTheOldOne() throws Exception {
        // Signs in as a new user and sets the server-side password that the old-password field
        // must match.
        Data.User me = SignedIn.as("13900004444", "赵");
        me.pwd = Utility.encripher("old123");
        ResetPasswordActivity screen = open(ResetPasswordActivity.class);
        type(screen, R.id.resetPwd_original_pwd, "bad123");
        type(screen, R.id.resetPwd_new_pwd, "new456");
        type(screen, R.id.resetPwd_reInput_new_pwd, "new456");
        screen.findViewById(R.id.resetPwd_okbtn).performClick();
        EditText old = (EditText) screen.findViewById(R.id.resetPwd_original_pwd);
        SignedIn.await(() -> old.getText().length() == 0);
        // A wrong old password empties that field and leaves the stored password unchanged.
        assertEquals("", ((EditText) screen.findViewById(R.id.resetPwd_original_pwd)).getText().toString());
        assertEquals(Utility.encripher("old123"), me.pwd);

        type(screen, R.id.resetPwd_original_pwd, "old123");
        screen.findViewById(R.id.resetPwd_okbtn).performClick();
        // A successful change finishes the screen, so the wait is on isFinishing.
        SignedIn.await(screen::isFinishing);
        assertEquals(Utility.encripher("new456"), me.pwd);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsSwitchesReachTheServerAndRowsOpenTheirScreens() throws Exception {
        Data.User me = SignedIn.as("13900005555", "钱");
        SettingActivity screen = open(SettingActivity.class);
        // The switch rows are included views, so the click goes to the item_container inside each
        // one.
        screen.findViewById(R.id.setting_switch).findViewById(R.id.item_container).performClick();
        // Each switch tap must reach the server, seen as the user's ocm and then fqr field
        // becoming 0.
        SignedIn.await(() -> me.ocm == 0);
        assertEquals(0, me.ocm);
        screen.findViewById(R.id.setting_switch2).findViewById(R.id.item_container).performClick();
        SignedIn.await(() -> me.fqr == 0);
        assertEquals(0, me.fqr);

        // Each row click starts one activity, and getNextStartedActivity takes them off in order,
        // so each check must come straight after its click.
        screen.findViewById(R.id.setting_user_agreement).performClick();
        assertEquals(DeclarationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.setting_feedback_btn).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.setting_binding_phone_ll).performClick();
        assertEquals(BindingPhoneEveActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.setting_share_test).performClick();
        // Sharing goes through the system chooser, so only the action is checked.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void checkingForUpdatesTellsUpToDateOrOffersTheNewVersion() throws Exception {
        SignedIn.as("13900006666", "孙");
        SettingActivity screen = open(SettingActivity.class);
        screen.findViewById(R.id.setting_check_update_btn).performClick();
        // With nothing published, the check ends in an alert saying the app is already the newest.
        SignedIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(latest).getMessage().toString().contains("已经是最新版本"));

        // false publishes an update that is not forced; the same button must now show the upgrade
        // fragment, titled 升级 v plus the version, here 升级 v2.0.
        AccountApi.publish("2.0", "http://dist.service.example/app.apk", "新功能", false);
        screen.findViewById(R.id.setting_check_update_btn).performClick();
        SignedIn.await(() -> screen.getFragmentManager().findFragmentByTag("upgrade") != null);
        android.app.Fragment upgrade = screen.getFragmentManager().findFragmentByTag("upgrade");
        assertEquals("升级 v2.0", ((TextView) upgrade.getView().findViewById(
                com.quataren.common.R.id.tvTitle)).getText().toString());
    }

    @Test
    public void feedbackAndANewPhoneReachTheServer() throws Exception {
        Data.User me = SignedIn.as("13900007777", "周");
        FeedbackActivity feedback = open(FeedbackActivity.class);
        type(feedback, R.id.feedback_content, "希望增加夜间模式");
        feedback.findViewById(R.id.feedback_submit).performClick();
        SignedIn.await(() -> !AccountApi.feedback().isEmpty());
        // Feedback is stored as the user's uri, a colon and a space, and then the text.
        assertEquals(me.uri + ": 希望增加夜间模式", AccountApi.feedback().get(0));

        BindingPhoneEveActivity bind = open(BindingPhoneEveActivity.class);
        type(bind, R.id.binding_phone_num, "13700008888");
        // The code goes to the new number, and that code is the one typed back.
        bind.findViewById(R.id.binding_phone_get_code).performClick();
        SignedIn.await(() -> !Data.inbox("13700008888").isEmpty());
        type(bind, R.id.binding_phone_code, codeSentTo("13700008888"));
        bind.findViewById(R.id.binding_phone_ok).performClick();
        SignedIn.await(bind::isFinishing);
        // Both the server record and the signed-in user must carry the new number.
        assertEquals("13700008888", me.phone);
        assertEquals("13700008888", AppContext.getCurrentUser().getPn());
    }

    @Test
    public void loggingOutReturnsToTheLoginScreen() throws Exception {
        SignedIn.as("13900009999", "吴");
        SettingActivity screen = open(SettingActivity.class);
        screen.findViewById(R.id.my_greenstone_logout).performClick();
        // Logging out asks for confirmation first; btn_tip_ok in the latest dialog accepts it.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
        // Lets the sign-out work finish before the checks.
        AppStart.settle();
        assertFalse(AppContext.isLogined());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Maps pad points 1 to 9, numbered row by row, to the centres of a 3×3 grid over the pad:
     * column (p−1)%3 and row (p−1)/3, each centre at (2k+1)/6 of the size. On a 300×300 pad, point
     * 5 lands at (150, 150) and point 3 at (250, 50). The first point is a down, later points are
     * moves, and an up ends the stroke.
     */
    private static void draw(View pad, int... points) {
        long t = SystemClock.uptimeMillis();
        int w = pad.getWidth();
        int h = pad.getHeight();
        int action = MotionEvent.ACTION_DOWN;
        for (int p : points) {
            float x = w * ((p - 1) % 3 * 2 + 1) / 6f;
            float y = h * ((p - 1) / 3 * 2 + 1) / 6f;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void theGesturePasswordIsCheckedAndDeleted() {
        // Saves the pattern 1-2-3-5, which the second stroke below traces.
        GesturePassword.save(RuntimeEnvironment.getApplication(), "1235");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureDeleteActivity.class)
                .putExtra("checkOrDelete", 1);
        GestureDeleteActivity screen = Robolectric.buildActivity(GestureDeleteActivity.class, intent)
                .setup().get();
        FrameLayout container = (FrameLayout) screen.findViewById(R.id.gesture_container);
        // Measured and laid out by hand at 300×300 so that the pad has a size for draw() to
        // divide.
        container.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 300, 300);
        // The pad is the first child of the container's first child.
        View pad = ((android.view.ViewGroup) container.getChildAt(0)).getChildAt(0);

        // Three points do not match the saved four, so the tip must show the wrong-password text.
        draw(pad, 1, 2, 3);
        assertEquals("密码错误", ((TextView) screen.findViewById(R.id.text_tip)).getText().toString());
        // Runs the queued work left by the failed attempt before the second stroke.
        AppStart.settle();
        draw(pad, 1, 2, 3, 5);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
