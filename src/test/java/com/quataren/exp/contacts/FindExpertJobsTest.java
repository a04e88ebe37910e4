/*
 * Drives the find-expert flow from the client tab in Robolectric against a local test backend.
 * Each test starts the backend, signs in one lawyer and registers a second account held in qian,
 * then opens either the expert list or its search screen. await polls until a given list row shows
 * an expected name, so assertions run only after the asynchronous load has filled the list. search
 * fills the keyword field and fires the keyboard search action, which is what makes the screen
 * query. The last test skips findExperts, so no auth status is set, and checks that the app stays
 * on MainActivity with a certification prompt.
 */
package com.quataren.exp.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.exp.R;
import com.quataren.exp.activity.LawyerActivity;
import com.quataren.exp.activity.SearchExpertMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.SignedIn;

/** K7: 客户 tab → 查找专家: the lawyer list, the keyword search and the lawyer page. */
@RunWith(RobolectricTestRunner.class)
public class FindExpertJobsTest {

    /**
     * Second account created in setUp; its uid is what the lawyer page intent must carry.
     */
    Data.User qian;

    @Before
    public void setUp() throws Exception {
        // Started before the sign-in and account calls that follow; tearDown stops it after every
        // test.
        Backend.start();
        SignedIn.as("13800000001", "王律师");
        qian = AccountApi.addAccount("13900000005", "pwd", "钱律师");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** The list once its row shows the name (the XListView's header is row 0). */
    static ListView await(ListView list, int row, String name) throws Exception {
        // Three conditions checked in order: the adapter has enough rows, the row's view has a
        // name field, and that field holds the name. Short-circuiting keeps the later lookups from
        // running on a row that is not there yet.
        SignedIn.await(() -> list.getAdapter().getCount() > row
                && AddressBookJobsTest.populated(list).getChildAt(row).findViewById(R.id.searchExpert_item_expert_name) != null
                && name.equals(AddressBookJobsTest.text(list.getChildAt(row), R.id.searchExpert_item_expert_name)));
        // Asserted again after the wait, so if the wait returns without a match the failure names
        // the expected and actual text.
        assertEquals(name, AddressBookJobsTest.text(list.getChildAt(row), R.id.searchExpert_item_expert_name));
        return list;
    }

    Activity findExperts() throws Exception {
        // Auth status 2 lets the client-tab entry open the expert list; without it the tab stays
        // on MainActivity, as anUncertifiedUserIsAskedToCertifyFirst shows.
        AppContext.getCurrentUser().setAuthStatus(2);
        Activity screen = AddressBookJobsTest.openFromClientTab(R.id.lv_car);
        assertEquals(SearchExpertMainActivity.class, screen.getClass());
        return screen;
    }

    /** 找专家 → the search icon. */
    Activity searchScreen() throws Exception {
        Activity screen = findExperts();
        ((ViewGroup) screen.findViewById(R.id.actionbar_right_fl)).getChildAt(0).performClick();
        return AddressBookJobsTest.next(screen);
    }

    /** Types the keyword and presses the keyboard's search key. */
    static void search(Activity search, String text) {
        EditText keyword = (EditText) search.findViewById(R.id.activity_search_expert_et);
        keyword.setText(text);
        // Calling onEditorAction directly delivers what the keyboard's search key would, so the
        // screen's search listener runs without a soft keyboard.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void theLawyerListOpensTheLawyerPage() throws Exception {
        Activity screen = findExperts();
        // Waits for position 2, counting the list header at position 0.
        ListView list = await((ListView) screen.findViewById(R.id.search_experts_XListiView), 2, "钱律师");

        shadowOf(list).performItemClick(2);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(LawyerActivity.class.getName(), page.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing id extra fails this check unless the uid is
        // itself 0.
        assertEquals(qian.uid, page.getIntExtra("id", 0));
    }

    /** A search finds 钱律师 and opens the lawyer page; a later search with no result empties the list. */
    @Test
    public void aKeywordFindsTheLawyerByName() throws Exception {
        Activity search = searchScreen();
        search(search, "钱");
        // On the search screen the match is expected at position 1, right after the header.
        ListView list = await((ListView) search.findViewById(R.id.activity_search_expert_lv), 1, "钱律师");

        shadowOf(list).performItemClick(1);
        assertEquals(qian.uid, shadowOf(search).getNextStartedActivity().getIntExtra("id", 0));

        search(search, "李四");
        // Waits for the empty-result toast before checking the list, since the new search
        // completes asynchronously.
        SignedIn.await(() -> "检索结果为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("检索结果为空", ShadowToast.getTextOfLatestToast());
        // The wrapped adapter is checked because the list's own HeaderViewListAdapter also counts
        // header and footer views.
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    /** After 查看更多 adds a second page, a tap on a row of either page opens that row's expert. */
    @Test
    public void aTapAfterMoreResultsOpensTheTappedExpert() throws Exception {
        // 21 extra matches plus qian make 22: the first search fills one page of 20 and the footer
        // click fetches the remaining two.
        Data.User[] more = new Data.User[21];
        for (int i = 0; i < more.length; i++) {
            // Suffixes run from 10 to 30, so every phone number and name is distinct and every
            // name still contains the keyword.
            more[i] = AccountApi.addAccount("139000001" + (10 + i), "pwd", "钱律师" + (10 + i));
        }
        Activity search = searchScreen();
        search(search, "钱");
        ListView list = (ListView) search.findViewById(R.id.activity_search_expert_lv);
        SignedIn.await(() -> list.getCount() == 20 + 2); // a page of 20, the header and the footer

        // Clicking the footer's content requests the next page; the count then rises to 22 rows
        // plus header and footer.
        search.findViewById(R.id.xlistview_footer_content).performClick();
        SignedIn.await(() -> list.getCount() == 22 + 2);
        // Position 2 is the second data row (header at 0), expected to be more[0]; position 22 is
        // the last data row, more[20], which arrived with the second page.
        shadowOf(list).performItemClick(2);
        assertEquals(more[0].uid, shadowOf(search).getNextStartedActivity().getIntExtra("id", 0));
        shadowOf(list).performItemClick(22);
        assertEquals(more[20].uid, shadowOf(search).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void anUncertifiedUserIsAskedToCertifyFirst() throws Exception {
        // No auth status is set here, unlike findExperts, so the entry does not open the expert
        // list.
        Activity main = AddressBookJobsTest.openFromClientTab(R.id.lv_car);

        assertEquals(com.quataren.exp.activity.MainActivity.class, main.getClass());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip)).getText()
                .toString().contains("成为加V律师"));
    }
}
