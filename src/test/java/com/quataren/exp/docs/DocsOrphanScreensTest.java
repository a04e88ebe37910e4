/*
 * Tests two screens that are started straight from an Intent instead of through navigation, with a
 * backend started and an account signed in before each test and the backend stopped after it. The
 * first test seeds one group-zero document and reads the first row after the headers in the
 * check-document list. The second picks tools in the add-tools grids in edit mode, follows the
 * activity that is then started to the main screen, and reads its workbench grid. Every adapter
 * read is preceded by a SignedIn.await condition, because the lists fill after launch.
 */
package com.quataren.exp.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.AddMyToolsActivity;
import com.quataren.exp.activity.CheckDocumentActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.data.QueryTools;
import com.quataren.exp.data.UpdateQueryTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.DocsApi;
import backend.SignedIn;
import host.AppStart;

/** Screens no code starts (declared in the manifest, started directly): D7 group documents, D13 the older add-tools screen. */
@RunWith(RobolectricTestRunner.class)
public class DocsOrphanScreensTest {

    @Before
    public void setUp() throws Exception {
        // Started before SignedIn.as, which is called against it; tearDown stops it, so no backend
        // outlives a test.
        Backend.start();
        SignedIn.as("13800000016", "周律师");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void groupDocumentListShowsTheDocumentsOfGroupZero() throws Exception {
        DocsApi.addGroupDoc(0, "a1_S3.doc", "公司章程.doc");
        Activity screen = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), CheckDocumentActivity.class));
        ListView list = screen.findViewById(R.id.check_doc_xlist_view);
        // A count above headers plus footers means at least one data row has arrived; the header
        // count is then the position of the first document row.
        SignedIn.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // A null convertView makes the adapter build a new row, whose docName text is read.
        TextView name = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.docName);
        assertEquals("公司章程.doc", name.getText().toString());
    }

    /**
     * Clicks the first item whose getTn equals name, passing the position as both position and id;
     * a name not in the grid fails the test with the name as its message. Every item is cast to
     * UpdateQueryTools, so the grid's adapter must hold only that type.
     */
    private static void tap(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((UpdateQueryTools) grid.getAdapter().getItem(i)).getTn())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void toolsPickedInEditModeBecomeTheWorkbenchTools() throws Exception {
        Activity screen = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), AddMyToolsActivity.class));
        GridView office = screen.findViewById(R.id.add_studio_tools2);
        SignedIn.await(() -> office.getAdapter() != null);
        assertEquals("办公工具", ((TextView) screen.findViewById(R.id.addTools_type2)).getText().toString());
        TextView edit = screen.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv);
        // The first click on the action-bar right text enters edit mode; the second click below
        // ends it and is what starts the next activity.
        edit.performClick();
        tap(screen.findViewById(R.id.add_studio_tools1), "律客");
        // The same tool is tapped twice, which leaves it unpicked, so it is absent from the
        // expected list.
        tap(office, "日期计算器");
        tap(office, "日期计算器");
        tap(office, "通讯录");
        edit.performClick();
        SignedIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Activity main = AppStart.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        GridView tools = main.findViewById(R.id.studio_my_tools_grid);
        // A count of 3 is the two picked tools plus one trailing cell, which the loop skips by
        // stopping at count - 1.
        SignedIn.await(() -> tools.getAdapter() != null && tools.getAdapter().getCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tools.getAdapter().getCount() - 1; i++) {
            names.add(((QueryTools) tools.getAdapter().getItem(i)).getTn());
        }
        assertEquals(List.of("律客", "通讯录"), names);
    }
}
