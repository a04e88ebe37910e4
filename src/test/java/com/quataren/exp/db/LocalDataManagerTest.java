package com.quataren.exp.db;

import static org.junit.Assert.assertEquals;

import com.quataren.exp.activity.GreenStoneCircleFeedListFragment;
import com.quataren.exp.data.GreenStoneCircleFeedBean;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LocalDataManagerTest {

    @Before
    public void start() throws Exception {
        Backend.start();
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void hotFeedsAreTheOnesStoredForTheHotList() {
        LocalDataManager store = LocalDataManager.getInstance(RuntimeEnvironment.getApplication());
        store.insertCircleFeed(feed(1, "最新"), GreenStoneCircleFeedListFragment.TYPE_NEW, 0);
        store.insertCircleFeed(feed(2, "最热"), GreenStoneCircleFeedListFragment.TYPE_HOT, 0);
        ArrayList<GreenStoneCircleFeedBean> hot = store.queryCircleFeedByHot(GreenStoneCircleFeedListFragment.TYPE_HOT);
        assertEquals(1, hot.size());
        assertEquals("最热", hot.get(0).getContent());
    }

    private static GreenStoneCircleFeedBean feed(long id, String content) {
        GreenStoneCircleFeedBean bean = new GreenStoneCircleFeedBean();
        bean.setFeedId(id);
        bean.setContent(content);
        bean.setCommentList(new ArrayList<>());
        bean.setLoveList(new ArrayList<>());
        bean.setPictureUrls(new ArrayList<>());
        return bean;
    }
}
