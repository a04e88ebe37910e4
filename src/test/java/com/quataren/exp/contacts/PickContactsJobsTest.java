/*
 * Covers picking friends into the client tab's default group, both from the tab's add cell and
 * from the group screen, plus a standalone phone-contact search started with no caller. Each group
 * path first runs friendsSeen so the address book has been pulled and its friends loaded, then
 * taps an add cell, stores the for-result intent in the intent field, launches the picker by hand
 * and hands its result back with receiveResult. Robolectric does not route results between
 * activities by itself, which is why every step passes the same intent back. shows walks a view
 * tree for exact text and is how the tests see who joined the group.
 */
package com.quataren.exp.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.AddressBookSelectActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.PhonebookSelectionActivityTest;
import com.quataren.gstonechat.data.MemberInfo;
import com.quataren.exp.data.linkman.SearchLinkmanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.ContactsApi;
import backend.Data;
import backend.SignedIn;
import host.AppStart;

import java.util.List;

/** K6: picking contacts for the 客户 tab's default group and its group screen; K10. */
@RunWith(RobolectricTestRunner.class)
public class PickContactsJobsTest {

    /**
     * Signed-in user; its uri is the side each befriend call starts from.
     */
    Data.User me;
    /**
     * Last for-result intent captured by picker or pickerFromMembers; receiveResult needs this
     * same intent to match the pending request.
     */
    Intent intent;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = SignedIn.as("13800000001", "王律师");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    static boolean shows(View view, String text) {
        // Whole-text equality, so a label that merely contains the name does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first over the children, returning on the first hit; a leaf that is neither a
        // TextView nor a ViewGroup yields false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user pulls the address book (客户 tab → 通讯录), which caches the friends; back on the 客户 tab. */
    static Activity friendsSeen(int friends) throws Exception {
        Activity book = AddressBookJobsTest.openFromClientTab(R.id.lv_contact);
        ListView list = (ListView) book.findViewById(R.id.country_lvcountry);
        AddressBookJobsTest.pullToRefresh(list);
        // The book's list is expected to hold three rows besides one row per friend.
        SignedIn.await(() -> list.getAdapter().getCount() == 3 + friends);
        // The book is finished and its recorded starts cleared, so later getNextStartedActivity
        // calls see only what the tab starts.
        book.finish();
        shadowOf(book).clearNextStartedActivities();
        // Returns the static MAIN_ACTIVITY, the activity the book was opened from.
        return MainActivity.MAIN_ACTIVITY;
    }

    /** Back on the 客户 tab the "+" cell opens the picker. */
    Activity picker(Activity[] main) throws Exception {
        main[0] = friendsSeen(2);
        ViewGroup group = (ViewGroup) main[0].findViewById(R.id.my_client_fragment_default_group_rl);
        // The last child of the default group row is the add cell.
        group.getChildAt(group.getChildCount() - 1).findViewById(R.id.civ_chat_more_avator).performClick();
        // Kept in the field so the picker's result can be delivered back with the same intent.
        intent = shadowOf(main[0]).getNextStartedActivityForResult().intent;
        assertEquals(AddressBookSelectActivity.class.getName(), intent.getComponent().getClassName());
        return AppStart.launch(intent);
    }

    @Test
    public void clientsPickedOnTheTabAndInTheGroupScreenJoinTheDefaultGroup() throws Exception {
        Data.User zhao = ContactsApi.addClient("13900000001", "赵六");
        ContactsApi.befriend(me.uri, zhao.uri);
        ContactsApi.befriend(me.uri, ContactsApi.addClient("13900000002", "李四").uri);
        Activity[] main = new Activity[1];
        Activity picker = picker(main);
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        // populateItems builds the row views so getChildAt returns them.
        shadowOf(list).populateItems();
        assertEquals("李四", ((TextView) list.getChildAt(0).findViewById(R.id.phone_title)).getText());

        // Ticks row 1 only, then confirms; a confirmed pick finishes the picker.
        list.getChildAt(1).findViewById(R.id.cb_linkman).performClick();
        picker.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
        assertTrue(picker.isFinishing());
        // Delivers the picker's result code and data to the tab as if the picker had returned.
        shadowOf(main[0]).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        SignedIn.await(() -> shows(main[0].findViewById(R.id.my_client_fragment_default_group_rl), "赵六"));

        assertTrue(shows(main[0].findViewById(R.id.my_client_fragment_default_group_rl), "赵六"));
        // Only the ticked friend joins the default group; the unticked one must stay out.
        assertFalse(shows(main[0].findViewById(R.id.my_client_fragment_default_group_rl), "李四"));

        // The group screen's add cell: 赵六 shows as added there, and 李四 picked there joins too.
        main[0].findViewById(R.id.my_client_fragment_default_group_title_rl).performClick();
        // The group title also starts an activity for result; it is launched by hand from that
        // intent.
        Activity group = AppStart.launch(shadowOf(main[0]).getNextStartedActivityForResult().intent);
        // The friend who already joined is passed so pickerFromMembers checks that they arrive in
        // the ids extra.
        pickFirstAndReturnTo(pickerFromMembers(group, zhao.uri), group);
        GridView members = (GridView) group.findViewById(R.id.child_group_member_gv);
        // The grid fills asynchronously; once it holds four items the newly picked friend is
        // expected at position 1.
        SignedIn.await(() -> members.getAdapter().getCount() == 4);
        assertEquals("李四", ((MemberInfo) members.getAdapter().getItem(1)).getName());
    }

    @Test
    public void confirmingWithNothingPickedKeepsThePickerOpen() throws Exception {
        ContactsApi.befriend(me.uri, ContactsApi.addClient("13900000001", "赵六").uri);
        ContactsApi.befriend(me.uri, ContactsApi.addClient("13900000002", "李四").uri);
        Activity picker = picker(new Activity[1]);

        // Confirms with no box ticked.
        picker.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();

        // The picker stays open and shows a toast rather than returning an empty result.
        assertFalse(picker.isFinishing());
        assertEquals("您还未选择好友", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTickedClientStaysTickedWhenTheSearchFindsThem() throws Exception {
        Data.User zhao = ContactsApi.addClient("13900000001", "赵六");
        ContactsApi.befriend(me.uri, zhao.uri);
        ContactsApi.befriend(me.uri, ContactsApi.addClient("13900000002", "李四").uri);
        Activity main = friendsSeen(2);
        main.findViewById(R.id.my_client_fragment_default_group_title_rl).performClick();
        Activity group = AppStart.launch(shadowOf(main).getNextStartedActivityForResult().intent);
        GridView grid = (GridView) group.findViewById(R.id.child_group_member_gv);
        // The grid fills asynchronously, so the wait needs an adapter with at least one item; the
        // add cell is taken as the last one.
        SignedIn.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // getView builds the item's view directly, so the click works even if the grid has not
        // laid out its children.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.civ_chat_more_avator).performClick();
        Activity picker = AppStart.launch(shadowOf(group).getNextStartedActivityForResult().intent);
        ListView list = AddressBookJobsTest.populated((ListView) picker.findViewById(R.id.country_lvcountry));
        // The tick is made before filtering, so the check below shows whether it survives the
        // filtered list being rebuilt.
        list.getChildAt(1).findViewById(R.id.cb_linkman).performClick();

        ((EditText) picker.findViewById(R.id.filter_edit)).setText("赵");
        AddressBookJobsTest.populated(list);
        // Filtering down to the ticked friend moves them to row 0.
        assertEquals("赵六", ((TextView) list.getChildAt(0).findViewById(R.id.phone_title)).getText());
        assertTrue("赵六 shows ticked", ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_linkman)).isChecked());

        picker.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
        // The result holds exactly one uri, the ticked friend's, though their row was built twice.
        assertEquals(List.of(zhao.uri), shadowOf(picker).getResultIntent().getStringArrayListExtra("selectLinkman"));
    }

    /** Taps the add cell of a members grid; the picker opened gets the members already in as "ids". */
    Activity pickerFromMembers(Activity screen, String member) throws Exception {
        GridView grid = (GridView) screen.findViewById(R.id.child_group_member_gv);
        // Waits until the grid holds at least two items before scanning it.
        SignedIn.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The add cell is found by show type 1, not by position, and getView builds its view
            // for the click.
            if (((MemberInfo) grid.getAdapter().getItem(i)).getShowType() == 1) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.civ_chat_more_avator).performClick();
            }
        }
        intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AddressBookSelectActivity.class.getName(), intent.getComponent().getClassName());
        // ids is a Set of the members already in the group; pickFirstAndReturnTo checks that the
        // picker marks them as added.
        assertTrue(((java.util.Set<?>) intent.getSerializableExtra("ids")).contains(member));
        return AppStart.launch(intent);
    }

    /** Checks the friend in row 0 (the other row is a member already) and confirms; the caller gets the result. */
    void pickFirstAndReturnTo(Activity picker, Activity caller) {
        ListView list = AddressBookJobsTest.populated((ListView) picker.findViewById(R.id.country_lvcountry));
        // Row 1 must show the added label, so only row 0 is left to tick.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.linkman_has_added_tv).getVisibility());
        list.getChildAt(0).findViewById(R.id.cb_linkman).performClick();
        picker.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
        // The result goes to the given caller, not the tab, using the intent stored by
        // pickerFromMembers.
        shadowOf(caller).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** K10 has no caller (started directly): phone contacts found by pinyin go back to the tender book as numbers. */
    @Test
    public void phoneContactsFoundByPinyinGoBackAsNumbers() {
        // Sets up the phone book fixture before the screen is created.
        PhonebookSelectionActivityTest.phonebook();
        // Built directly with tendersbook set to "1" and no caller; setup runs the lifecycle
        // through resume so the views exist.
        Activity screen = Robolectric.buildActivity(SearchLinkmanActivity.class,
                new Intent().putExtra("tendersbook", "1")).setup().get();
        ((SearchView) screen.findViewById(R.id.search_linkman_search_view)).setQuery("zhang", false);
        ListView list = AddressBookJobsTest.populated((ListView) screen.findViewById(R.id.search_linkman_list_view));
        // Exactly one contact matches the query.
        assertEquals(1, list.getCount());

        shadowOf(list).performItemClick(0);
        screen.getActionBar().getCustomView().findViewById(R.id.bt_tenders_title_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries phone numbers, not uris, under the linkman extra, with RESULT_OK.
        assertEquals(List.of("13900000001"), shadowOf(screen).getResultIntent().getStringArrayListExtra("linkman"));
    }
}
