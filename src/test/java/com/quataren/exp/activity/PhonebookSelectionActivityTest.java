/*
 * Tests inviting phone-book contacts to a question. setUp starts the Backend, seeds two device
 * contacts, creates an account and signs it in through AppContext, and tearDown signs out and
 * stops the Backend. Each test checks rows, presses the action bar's right button through add, and
 * then inspects the per-number inboxes that Data keeps.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.exp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.DeviceStore;

/** K9: invite phone-book contacts to a question. */
@RunWith(RobolectricTestRunner.class)
public class PhonebookSelectionActivityTest {

    /** The device phone book: two people, numbers as a phone stores them. */
    public static void phonebook() {
        // The first number is stored with prefix and dashes. Its invitation is later looked up
        // under the digits-only form 13900000001.
        DeviceStore.at(ContactsContract.AUTHORITY).rows(Phone.CONTENT_URI,
                new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                new Object[] {1L, "张三", "+86 139-0000-0001"}, new Object[] {2L, "李四", "13900000002"});
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        phonebook();
        // The token is set on the account record and then copied, together with uid and uri, into
        // the AppUser that is signed in.
        Data.User me = AccountApi.addAccount("13800000000", "pwd", "王律师");
        me.token = "k";
        AppUser user = new AppUser();
        user.setUid(me.uid);
        user.setToken(me.token);
        user.setUri(me.uri);
        AppContext.signin(RuntimeEnvironment.getApplication(), user);
    }

    @After
    public void tearDown() {
        // Signing out keeps this user from carrying into the next test in the same process.
        AppContext.signout(RuntimeEnvironment.getApplication());
        Backend.stop();
    }

    private PhonebookSelectionActivity open(String questionId) {
        Intent intent = new Intent().putExtra("questionId", questionId);
        PhonebookSelectionActivity activity = Robolectric.buildActivity(PhonebookSelectionActivity.class, intent)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvContacts);
        // populateItems makes the ListView lay out its rows, which getChildAt needs before a row
        // can be clicked.
        shadowOf(list).populateItems();
        return activity;
    }

    /**
     * Clicks the right action, then polls up to 500 times, idling the main looper and sleeping 10
     * ms each round, so about five seconds at most. On timeout it returns quietly and the callers'
     * assertions report it.
     */
    private void add(Activity activity) throws InterruptedException {
        activity.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void checkedContactsAreInvitedToTheQuestion() throws Exception {
        PhonebookSelectionActivity activity = open("42");
        ListView list = (ListView) activity.findViewById(R.id.lvContacts);
        assertEquals(2, list.getCount());
        // Clicking the row's checkbox selects only the first contact.
        list.getChildAt(0).findViewById(R.id.item_check).performClick();

        add(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, Data.inbox("13900000001").size());
        // The invitation text names the inviting account by the name given to addAccount.
        assertTrue(Data.inbox("13900000001").get(0).contains("王律师邀请您"));
        assertTrue(Data.inbox("13900000002").isEmpty());
    }

    @Test
    public void withoutAQuestionTheScreenClosesAndNobodyIsInvited() throws Exception {
        // With question id "0" the screen must close without sending anything.
        PhonebookSelectionActivity activity = open("0");
        ((ListView) activity.findViewById(R.id.lvContacts)).getChildAt(1).findViewById(R.id.item_check).performClick();

        add(activity);
        // The extra sleep and idle give any late request time to land, so an empty inbox shows
        // that nothing was sent, not just that nothing has arrived yet.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertTrue(Data.inbox("13900000002").isEmpty());
    }
}
