/*
 * The start: runs the app under Robolectric, its host here, as Android would. It starts the
 * backend stand-in, lets Robolectric create GStoneApplication from the manifest, launches the
 * launcher screen (WelcomeActivity), follows every activity the screens start, and prints which
 * screen is up and its visible texts. Like a phone, it presents shared storage mounted. With
 * -Dstart.login=<phone>:<password> it also signs in on the login screen, as a user types it (the
 * account is first created on the backend stand-in, as an existing account on the server).
 *
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.login=13800000000:abc123]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @After
    public void stopBackend() {
        backend.Backend.stop();
    }

    @Test
    public void start() throws Exception {
        backend.Backend.start();
        Activity screen = launch(new Intent().setClassName("com.quataren.exp",
                "com.quataren.exp.activity.WelcomeActivity"));
        screen = follow(screen);
        String login = System.getProperty("start.login", "");
        if (!login.isEmpty() && screen.getClass().getSimpleName().equals("LoginActivity")) {
            String[] account = login.split(":", 2);
            backend.AccountApi.addAccount(account[0],
                    com.quataren.exp.utils.Utility.encripher(account[1]), "用户" + account[0].substring(7));
            Resources res = screen.getResources();
            String pkg = screen.getPackageName();
            ((EditText) screen.findViewById(res.getIdentifier("login_phoneNum", "id", pkg))).setText(account[0]);
            ((EditText) screen.findViewById(res.getIdentifier("longin_pwd", "id", pkg))).setText(account[1]);
            screen.findViewById(res.getIdentifier("login_button", "id", pkg)).performClick();
            screen = follow(screen);
        }
    }

    /**
     * Creates, starts and resumes an activity the way the system would for this intent, on a
     * device whose shared storage is mounted (Robolectric's default is none).
     */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Activity activity = controller.setup().get();
        settle();
        print(activity);
        return activity;
    }

    /** Runs the screen's clock and the backend's answers until no further screen is started. */
    public static Activity follow(Activity screen) throws ClassNotFoundException {
        for (int i = 0; i < 20; i++) {
            settle();
            Intent next = shadowOf(screen.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return screen;
            }
            screen = launch(next);
        }
        return screen;
    }

    /** Lets the main looper run for a few seconds of app time while the backend answers. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
