package com.quataren.exp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quataren.exp.R;
import com.quataren.exp.activity.IntroduceDetialActivity;
import com.quataren.exp.bean.VideoLiveBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** L4: a lesson's document with its video floating over it. */
@RunWith(RobolectricTestRunner.class)
public class IntroduceDetialTest {

    private static IntroduceDetialActivity open(String ls) {
        VideoLiveBean lesson = new VideoLiveBean();
        lesson.ls = ls;
        lesson.la = "http:\\/\\/live.service.example\\/gstoneMeet\\/live7.m3u8";
        lesson.va = "http://live.service.example/record/live7.m3u8";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroduceDetialActivity.class)
                .putExtra("bdid", "doc7_2").putExtra("bdt", "pdf").putExtra("dn", "课件").putExtra("va", lesson.va)
                .putExtra("detile", lesson);
        IntroduceDetialActivity activity = Robolectric.buildActivity(IntroduceDetialActivity.class, intent).setup().get();
        LiveTests.settle(500);
        return activity;
    }

    @Test
    public void aLiveLessonThatEndsHidesTheVideoAndSaysTheHostHasEnded() {
        IntroduceDetialActivity activity = open("2");
        assertEquals(View.GONE, activity.findViewById(R.id.introduceDetile_ijkview).getVisibility());
        assertEquals("主播已结束直播", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordedLessonStaysOnScreenWhenItsVideoEnds() {
        IntroduceDetialActivity activity = open("3");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.introduceDetile_ijkview).getVisibility());
        assertTrue(ShadowToast.shownToastCount() == 0);
    }
}
