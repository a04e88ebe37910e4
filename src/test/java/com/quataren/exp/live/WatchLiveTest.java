package com.quataren.exp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.LiveDetialActivity;
import com.quataren.exp.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.LiveApi;
import backend.SignedIn;
import host.AppStart;

/** L1 and L2: the workbench's 更多 lists the studio's lessons; a lesson's detail takes a question. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Data.User me = SignedIn.as("13800000061", "孙律师");
        LiveApi.inStudio(me, Data.MAIN_STUDIO);
        Data.User speaker = AccountApi.addAccount("13800000062", "pwd", "李律师");
        LiveApi.addLesson(speaker, "", "刑事辩护", "李律师", System.currentTimeMillis(), "2", "1", "1")
                .put("dou", Data.MAIN_STUDIO);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void studioLessonIsListedAndItsDetailTakesAQuestion() throws Exception {
        Activity main = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.studio_my_dynamic_more).performClick();
        Activity lives = AppStart.launch(shadowOf(main).getNextStartedActivity());
        ListView list = lives.findViewById(R.id.videofragment_list);
        SignedIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(lives).getNextStartedActivity();
        assertEquals(LiveDetialActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = AppStart.launch(next);
        detail.findViewById(R.id.live_detial_tab3).performClick();
        EditText ask = detail.findViewById(R.id.live_detial_ask_et);
        ask.setText("取保候审的条件？");
        detail.findViewById(R.id.live_detial_ask_send).performClick();
        ListView questions = detail.findViewById(R.id.zhibo_list);
        SignedIn.await(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 1);
        assertEquals("", ask.getText().toString());
        assertTrue(texts(questions).contains("取保候审的条件？"));
    }

    private static String texts(ListView list) {
        StringBuilder s = new StringBuilder();
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(0, null, list);
        for (int i = 0; i < row.getChildCount(); i++) {
            collect(row.getChildAt(i), s);
        }
        return s.toString();
    }

    private static void collect(android.view.View v, StringBuilder s) {
        if (v instanceof TextView) {
            s.append(((TextView) v).getText()).append('|');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), s);
            }
        }
    }
}
