package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.bean.MyUtilsBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class UtilsGridViewActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        SignedIn.as("13800000004", "赵律师");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static GridView open() throws Exception {
        UtilsGridViewActivity screen = Robolectric.buildActivity(UtilsGridViewActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gv_Content);
        SignedIn.await(() -> grid.getAdapter() != null);
        return grid;
    }

    private static int position(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((MyUtilsBean.Tl) grid.getAdapter().getItem(i)).getTn())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private static List<String> chosen(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            MyUtilsBean.Tl tool = (MyUtilsBean.Tl) grid.getAdapter().getItem(i);
            if (tool.getIa() == 1) {
                names.add(tool.getTn());
            }
        }
        return names;
    }

    @Test
    public void toggledToolsAreSavedAndShownCheckedNextTime() throws Exception {
        GridView grid = open();
        assertEquals(List.of("企查查", "日期计算器", "通讯录"), chosen(grid));

        int lvke = position(grid, "律客");
        grid.performItemClick(null, lvke, lvke);
        int calculator = position(grid, "日期计算器");
        grid.performItemClick(null, calculator, calculator);
        UtilsGridViewActivity screen = (UtilsGridViewActivity) grid.getContext();
        screen.findViewById(R.id.title_right).performClick();
        SignedIn.await(screen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        assertEquals(List.of("企查查", "律客", "通讯录"), chosen(open()));
    }
}
