package com.quataren.exp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quataren.exp.R;
import com.quataren.exp.activity.IntroduceDetialActivity;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.ijkplayer.widget.media.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import host.AppStart;

/** L4 rule: when a live (not recorded) lesson's stream ends, the video goes and the host is said to have ended. */
@RunWith(RobolectricTestRunner.class)
public class IntroduceDetialTest {

    @Test
    public void aLiveLessonThatEndsHidesTheVideoAndSaysTheHostHasEnded() throws Exception {
        VideoLiveBean lesson = new VideoLiveBean();
        lesson.ls = "2";
        lesson.la = "http:\\/\\/live.service.example\\/gstoneMeet\\/live7.m3u8";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroduceDetialActivity.class)
                .putExtra("bdid", "doc7_2").putExtra("bdt", "pdf").putExtra("dn", "课件").putExtra("detile", lesson);
        Activity activity = AppStart.launch(intent);
        assertEquals(View.GONE, activity.findViewById(R.id.introduceDetile_ijkview).getVisibility());
        assertEquals("主播已结束直播", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingAPausedLessonReleasesItsPlayer() throws Exception {
        VideoLiveBean lesson = new VideoLiveBean();
        lesson.ls = "3";
        lesson.va = "http:\\/\\/live.service.example\\/gstoneMeet\\/lesson7.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroduceDetialActivity.class)
                .putExtra("bdid", "doc7").putExtra("bdt", "pdf").putExtra("dn", "课件").putExtra("detile", lesson);
        ActivityController<IntroduceDetialActivity> screen = Robolectric.buildActivity(IntroduceDetialActivity.class, intent).setup();
        AppStart.settle();
        IjkVideoView video = screen.get().findViewById(R.id.introduceDetile_ijkview);
        video.pause();
        screen.pause().stop().destroy();
        java.lang.reflect.Field player = IjkVideoView.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertNull(player.get(video));
    }
}
