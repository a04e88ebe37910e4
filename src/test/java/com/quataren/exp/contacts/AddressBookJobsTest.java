/*
 * Exercises the address book reached from the 客户 tab: loading friends by a pull gesture, pinyin
 * ordering and search, remarks and deletion on a friend's profile, finding people to add, and
 * sending and accepting friend requests. The static helpers open screens by following started
 * intents, fake the pull with raw touch events, and lay out list rows so getChildAt can read them.
 * book() is the common entry; it waits until the row count matches the expected friends. Backend
 * state is seeded through AccountApi and ContactsApi and checked there after each action.
 */
package com.quataren.exp.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.AddressBookActivity;
import com.quataren.exp.activity.LawyerActivity;
import com.quataren.exp.activity.PhonebookSelectionActivityTest;
import com.quataren.exp.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApi;
import backend.Backend;
import backend.ContactsApi;
import backend.Data;
import backend.SignedIn;
import host.AppStart;

/** K1-K5: the address book reached from the 客户 tab, friend requests, adding, profiles, search. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {

    /**
     * The signed-in expert whose friend list the tests fill.
     */
    Data.User me;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = SignedIn.as("13800000001", "王律师");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Welcome → Main → 客户 tab → the given view of MyClientFragment; returns the screen it opens. */
    static Activity openFromClientTab(int viewId) throws Exception {
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)));
        main.findViewById(R.id.main_tab_client).performClick();
        // settle before the click so the tab's fragment has created the view being clicked.
        AppStart.settle();
        main.findViewById(viewId).performClick();
        // Returns whatever activity the main screen started; callers assert its class.
        return AppStart.follow(main);
    }

    static void pullToRefresh(ListView list) {
        // All events share one down time, as the events of a single gesture must.
        long t = SystemClock.uptimeMillis();
        // Press at (50, 150).
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each 24 px lower and 10 ms apart: the last lands at y = 150 + 240 = 390
            // at t + 100.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 150 + 24 * i, 0));
        }
        // Release at y = 390 at t + 200; idling the main looper then runs the work the gesture
        // posted.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 390, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the next screen the app started from this one. */
    static Activity next(Activity from) throws Exception {
        // Consumes the next intent this activity started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return AppStart.launch(intent);
    }

    static ListView populated(ListView list) {
        // A ListView has no child views until it is laid out; populateItems creates them so
        // getChildAt works.
        shadowOf(list).populateItems();
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The address book with my friends loaded by pulling the list. */
    Activity book(int friends) throws Exception {
        Activity book = openFromClientTab(R.id.lv_contact);
        assertEquals(AddressBookActivity.class, book.getClass());
        ListView list = (ListView) book.findViewById(R.id.country_lvcountry);
        // The friends are only loaded once the list is pulled.
        pullToRefresh(list);
        // Until the answer arrives the list shows one "暂无好友" row in place of friends.
        SignedIn.await(() -> list.getAdapter().getCount() == 3 + friends
                && (friends == 0 || populated(list).getChildAt(2).findViewById(R.id.phone_title) != null));
        // The wait only lays the rows out when friends is nonzero, so they are laid out here for
        // every caller. With friends the count is 3 + friends: two rows come before the first
        // friend at child 2 and one after, e.g. book(2) waits for 5.
        populated(list);
        return book;
    }

    @Test
    public void pullingTheListShowsMyFriendsSortedByPinyin() throws Exception {
        // 赵六 is added before 李四, so the order shown comes from sorting and not from insertion.
        ContactsApi.befriend(me.uri, ContactsApi.addClient("13900000001", "赵六").uri);
        ContactsApi.befriend(me.uri, ContactsApi.addClient("13900000002", "李四").uri);

        ListView list = (ListView) book(2).findViewById(R.id.country_lvcountry);

        // 李四 (pinyin L) precedes 赵六 (Z), and the first friend row carries the L catalog letter.
        assertEquals("李四", text(list.getChildAt(2), R.id.phone_title));
        assertEquals("L", text(list.getChildAt(2), R.id.phone_catalog));
        assertEquals("赵六", text(list.getChildAt(3), R.id.phone_title));
    }

    @Test
    public void searchingMyFriendsByPinyinOpensTheProfile() throws Exception {
        Data.User zhao = ContactsApi.addClient("13900000001", "赵六");
        ContactsApi.befriend(me.uri, zhao.uri);
        ContactsApi.befriend(me.uri, ContactsApi.addClient("13900000002", "李四").uri);
        Activity book = book(2);

        book.findViewById(R.id.tv_filter).performClick();
        Activity search = next(book);
        ((EditText) search.findViewById(R.id.search_contacts_et)).setText("zhao");
        AppStart.settle();
        ListView result = (ListView) search.findViewById(R.id.search_contact_phone_psl);
        assertEquals(1, result.getAdapter().getCount());
        // Position 0 is the one match; the profile intent carries it as a serialized ContactInfo.
        shadowOf(result).performItemClick(0);

        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(zhao.uri, ((com.quataren.exp.data.ContactInfo) profile.getSerializableExtra("ContactInfo")).getUsr_uri());
    }

    @Test
    public void aRemarkRenamesTheFriendAndDeletingRemovesThem() throws Exception {
        Data.User zhao = ContactsApi.addClient("13900000001", "赵六");
        ContactsApi.befriend(me.uri, zhao.uri);
        Activity book = book(1);
        ListView list = (ListView) book.findViewById(R.id.country_lvcountry);

        // Position 2 is the only friend.
        shadowOf(list).performItemClick(2);
        Activity profile = next(book);
        // The profile fills in its name after loading.
        SignedIn.await(() -> text(profile.getWindow().getDecorView(), R.id.contact_operation_name_tv).contains("赵六"));
        profile.findViewById(R.id.contact_operation_remark_tv).performClick();
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_reMarkName)).setText("老赵");
        // Confirming the remark replaces the shown name with it.
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.await(() -> text(profile.getWindow().getDecorView(), R.id.contact_operation_name_tv).equals("老赵"));
        assertEquals("老赵", text(profile.getWindow().getDecorView(), R.id.contact_operation_name_tv));

        // Deleting asks for confirmation; once confirmed the profile finishes with RESULT_OK and
        // the backend no longer has us as friends.
        profile.findViewById(R.id.contact_operation_imageButton_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
        SignedIn.await(profile::isFinishing);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertFalse(ContactsApi.areFriends(me.uri, zhao.uri));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    /** Address book → "+" → 添加朋友 → 搜索: the people search screen. */
    Activity peopleSearch() throws Exception {
        Activity book = book(0);
        // The action bar's right button opens a popup menu whose first entry is 添加朋友.
        book.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        Activity add = next(book);
        add.findViewById(R.id.add_friends_search_tv).performClick();
        return next(add);
    }

    @Test
    public void aLawyerFoundByNameOpensTheLawyerPage() throws Exception {
        // The lawyer is an account made through AccountApi, not a client from ContactsApi.
        Data.User lawyer = AccountApi.addAccount("13900000005", "pwd", "钱律师");
        Activity search = peopleSearch();
        ((EditText) search.findViewById(R.id.search_contacts_et)).setText("钱");
        ListView result = (ListView) search.findViewById(R.id.search_contact_phone_psl);
        // Two rows, and the match sits at position 1.
        SignedIn.await(() -> result.getAdapter() != null && result.getAdapter().getCount() == 2);
        shadowOf(result).populateItems();
        assertEquals("钱律师", text(result.getChildAt(1), R.id.contact_name));

        shadowOf(result).performItemClick(1);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(LawyerActivity.class.getName(), page.getComponent().getClassName());
        // The lawyer page is keyed by the account's uid.
        assertEquals(lawyer.uid, page.getIntExtra("id", 0));
    }

    @Test
    public void aPhoneContactOnTheAppGetsAFriendRequest() throws Exception {
        // Seeds the device phonebook with PhonebookSelectionActivityTest's helper before
        // searching.
        PhonebookSelectionActivityTest.phonebook();
        Data.User li = ContactsApi.addClient("13900000002", "李四");
        Activity search = peopleSearch();
        ((EditText) search.findViewById(R.id.search_contacts_et)).setText("139");
        ListView result = (ListView) search.findViewById(R.id.search_contact_phone_psl);
        // The query 139 gives three rows; the test does not rely on the order of rows 1 and 2 and
        // picks the one showing 李四 by name.
        SignedIn.await(() -> result.getAdapter() != null && result.getAdapter().getCount() == 3);
        shadowOf(result).populateItems();
        int row = text(result.getChildAt(1), R.id.contact_name).equals("李四") ? 1 : 2;
        shadowOf(result).performItemClick(row);

        Activity profile = next(search);
        AppStart.settle();
        // The add button opens a dialog whose text box reuses et_reMarkName for the request
        // message.
        profile.findViewById(R.id.contact_operation_imageButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_reMarkName)).setText("我是王律师");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.await(() -> !ContactsApi.requestsTo(li.uri).isEmpty() && profile.isFinishing());

        assertEquals("我是王律师", ContactsApi.requestsTo(li.uri).get(me.uri));
        assertEquals("请求已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptingARequestMakesUsFriends() throws Exception {
        Data.User zhao = ContactsApi.addClient("13900000001", "赵六");
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)));
        // The request is made while the main screen is already running; settle lets it be handled
        // before the 客户 tab opens.
        ContactsApi.ask(zhao, me, "我是赵六");
        AppStart.settle();
        main.findViewById(R.id.main_tab_client).performClick();
        AppStart.settle();
        main.findViewById(R.id.lv_contact).performClick();
        Activity book = AppStart.follow(main);
        // The book's new-friend entry shows the pending request's message.
        assertEquals("我是赵六", text(book.getWindow().getDecorView(), R.id.tv_onefriend_message));

        book.findViewById(R.id.ll_one_new_friend).performClick();
        Activity requests = next(book);
        ListView list = (ListView) requests.findViewById(R.id.new_friend_lv);
        shadowOf(list).populateItems();
        // A pending request shows 接受.
        assertEquals("接受", text(list.getChildAt(0), R.id.tv_friend_state));
        shadowOf(list).performItemClick(0);
        Activity verify = next(requests);
        verify.findViewById(R.id.contact_pass_verfication_btn).performClick();
        SignedIn.await(verify::isFinishing);

        assertTrue(ContactsApi.areFriends(me.uri, zhao.uri));
        // The verify screen was launched on its own, so its result is fed back to the requests
        // screen by hand, and the list then shows 已添加.
        shadowOf(requests).receiveResult(new Intent(requests, verify.getClass()), shadowOf(verify).getResultCode(),
                shadowOf(verify).getResultIntent());
        shadowOf(list).populateItems();
        assertEquals("已添加", text(list.getChildAt(0), R.id.tv_friend_state));
    }
}
