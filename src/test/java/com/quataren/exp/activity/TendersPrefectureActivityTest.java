package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.SignedIn;
import backend.TendersApi;

@RunWith(RobolectricTestRunner.class)
public class TendersPrefectureActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        SignedIn.as("13800000001", "张律师");
        TendersApi.publish(tender("合同审查项目", 3, 0));
        TendersApi.publish(tender("商标注册代理", 4, 0));
        TendersApi.Tender done = TendersApi.publish(tender("常年法律顾问", 3, 0));
        TendersApi.award(done.ti, "青木律师事务所");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    static TendersApi.Tender tender(String title, int type, int region) {
        TendersApi.Tender t = new TendersApi.Tender();
        t.publisher = "某科技公司";
        t.title = title;
        t.types = new int[]{type};
        t.regions = new int[]{region};
        t.deadline = System.currentTimeMillis() + 5 * 86400000L;
        return t;
    }

    private static String row(XListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void rankingThenOpenAndClosedTenders() throws Exception {
        TendersPrefectureActivity screen = Robolectric.buildActivity(TendersPrefectureActivity.class).setup().get();
        XListView list = (XListView) screen.findViewById(R.id.lv_prefecture);
        // header row first, then one company
        SignedIn.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("中标1个", row(list, 1, R.id.bt_prefecture_ranking_item));
        assertEquals("青木律师事务所", row(list, 1, R.id.tv_prefecture_ranking_item));

        screen.findViewById(R.id.bt_prefecture_inviting).performClick();
        SignedIn.await(() -> list.getAdapter().getCount() == 4);
        assertEquals("商标注册代理", row(list, 1, R.id.tv_description));

        screen.findViewById(R.id.bt_prefecture_invited).performClick();
        SignedIn.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("常年法律顾问", row(list, 1, R.id.tv_description));
        assertEquals("中标：青木律师事务所", row(list, 1, R.id.tv_prefec_endbid));
    }

    @Test
    public void anEmptyRankingOnReturnLeavesNoCompanyRows() throws Exception {
        org.robolectric.android.controller.ActivityController<TendersPrefectureActivity> controller =
                Robolectric.buildActivity(TendersPrefectureActivity.class).setup();
        XListView list = (XListView) controller.get().findViewById(R.id.lv_prefecture);
        SignedIn.await(() -> list.getCount() == 3);
        java.lang.reflect.Field wins = TendersApi.class.getDeclaredField("WINS");
        wins.setAccessible(true);
        ((java.util.Map<?, ?>) wins.get(null)).clear();

        controller.pause().resume();
        SignedIn.await(() -> list.getCount() == 2);
        assertEquals(2, list.getCount());
    }

    @Test
    public void typeFilterReloadsOpenTendersOfThatType() throws Exception {
        TendersPrefectureActivity screen = Robolectric.buildActivity(TendersPrefectureActivity.class).setup().get();
        XListView list = (XListView) screen.findViewById(R.id.lv_prefecture);
        screen.findViewById(R.id.bt_prefecture_inviting).performClick();
        SignedIn.await(() -> list.getAdapter().getCount() == 4);

        screen.findViewById(R.id.ll_prefecture_type).performClick();
        java.lang.reflect.Field f = TendersPrefectureActivity.class.getDeclaredField("popupWindow2");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(screen);
        ListView types = (ListView) popup.getContentView().findViewById(R.id.lv_prefecture_pop);
        // position 4 of prefectureTypes: 知识产权
        types.performItemClick(null, 4, 4);
        SignedIn.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("知识产权", ((TextView) screen.findViewById(R.id.tv_prefecture_type)).getText().toString());
        assertEquals("商标注册代理", row(list, 1, R.id.tv_description));
    }
}
