/*
 * Opens the organisation's contacts directory from the workbench tool grid and checks it against
 * accounts made in setUp, two beyond the signed-in lawyer. directory launches Welcome, follows it
 * to MainActivity, clicks the tool whose id is "8" and checks that ContactsActivity opened. rows
 * waits until the list's adapter reaches an exact count and returns the list with its child views
 * built. One test checks the title height, the member count label and the card intent for a tapped
 * member; the other checks that typing a keyword reloads the list down to one row.
 */
package com.quataren.exp.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quataren.exp.R;
import com.quataren.exp.activity.ContaWebActivity;
import com.quataren.exp.activity.ContactsActivity;
import com.quataren.exp.activity.WelcomeActivity;
import com.quataren.exp.data.QueryTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.SignedIn;
import host.AppStart;

/** K8: the workbench tool 通讯录 lists the members of the organisation. */
@RunWith(RobolectricTestRunner.class)
public class MemberDirectoryJobsTest {

    /**
     * Kept so the card intent's uid and name can be compared with it.
     */
    Data.User qian;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        SignedIn.as("13800000001", "王律师");
        AccountApi.addAccount("13900000004", "pwd", "孙律师");
        qian = AccountApi.addAccount("13900000005", "pwd", "钱律师");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Welcome → Main (工作台) → the tool with id "8". */
    static Activity directory() throws Exception {
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)));
        GridView tools = main.findViewById(R.id.studio_my_tools_grid);
        // Tiles are matched by id rather than position, so their order does not matter; if no tile
        // has id "8" nothing is clicked and the class assertion below fails.
        for (int i = 0; i < tools.getCount(); i++) {
            if ("8".equals(((QueryTools) tools.getItemAtPosition(i)).getId())) {
                shadowOf(tools).performItemClick(i);
            }
        }
        Activity screen = AddressBookJobsTest.next(main);
        assertEquals(ContactsActivity.class, screen.getClass());
        return screen;
    }

    static ListView rows(Activity screen, int n) throws Exception {
        ListView list = screen.findViewById(R.id.newcontacts_list);
        // The wait is for an exact count, so extra or missing rows keep it waiting.
        SignedIn.await(() -> list.getAdapter().getCount() == n);
        return AddressBookJobsTest.populated(list);
    }

    @Test
    public void theMembersShowAndOneOpensTheirCard() throws Exception {
        Activity screen = directory();
        // in the 320×470 window the title bar is one bar high (48dp), not the whole window
        assertEquals(Math.round(48 * screen.getResources().getDisplayMetrics().density),
                screen.findViewById(R.id.contacts_title).getHeight());
        ListView list = rows(screen, 2);
        // The count label is read from the decor view and waited on, since it updates after the
        // rows arrive.
        SignedIn.await(() -> AddressBookJobsTest.text(screen.getWindow().getDecorView(), R.id.newcontacts_pCount).equals("总人数: 2"));
        assertEquals("总人数: 2", AddressBookJobsTest.text(screen.getWindow().getDecorView(), R.id.newcontacts_pCount));
        // This list has no header, so child 1 is the second member row.
        assertEquals("钱律师", AddressBookJobsTest.text(list.getChildAt(1), R.id.newContacts_list_name));

        shadowOf(list).performItemClick(1);
        // The card is recorded on the application's shadow, so the wait peeks there instead of at
        // the screen.
        SignedIn.await(() -> shadowOf(screen.getApplication()).peekNextStartedActivity() != null);
        Intent card = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(ContaWebActivity.class.getName(), card.getComponent().getClassName());
        // The uid travels as a string extra here, compared through String.valueOf.
        assertEquals(String.valueOf(qian.uid), card.getStringExtra("uid"));
        assertEquals("钱律师", card.getStringExtra("name"));
    }

    @Test
    public void aKeywordReloadsTheListFromTheFirstPage() throws Exception {
        Activity screen = directory();
        rows(screen, 2);

        ((EditText) screen.findViewById(R.id.newcontacts_etSerch)).setText("钱");
        // Only the text is set, with no search key; the text change alone is expected to reload
        // the list down to one row.
        ListView list = rows(screen, 1);

        // After filtering, the single match sits at child 0.
        assertEquals("钱律师", AddressBookJobsTest.text(list.getChildAt(0), R.id.newContacts_list_name));
    }
}
