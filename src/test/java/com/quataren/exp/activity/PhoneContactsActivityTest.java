/*
 * Fills the device contacts provider through DeviceStore and opens PhoneContactsActivity. It
 * checks how a row is labelled and that the checked contacts come back as numbers made of digits
 * only.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.quataren.exp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.DeviceStore;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsActivityTest {

    @Test
    public void checkedContactsComeBackAsBarePhoneNumbers() {
        // The phone's address book: two people with numbers as phones store them, one with a company.
        DeviceStore.at(ContactsContract.AUTHORITY)
                .rows(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                        new Object[]{1L, "李四", "+86 138-0000-0007"}, new Object[]{2L, "王五", "139 0000 0008"})
                .rows(ContactsContract.Data.CONTENT_URI, new String[]{Phone.CONTACT_ID, Organization.COMPANY},
                        new Object[]{1L, "青木律师事务所"});
        // Contact 1 also has a company row in the Data table, yet the row label checked below
        // holds only the name and the number.
        PhoneContactsActivity screen = Robolectric.buildActivity(PhoneContactsActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_phone_contacts);
        // The label is the name, two spaces, then the number. The +86 prefix, the spaces and the
        // dashes are removed, so +86 138-0000-0007 becomes 13800000007.
        assertEquals("李四  13800000007", list.getAdapter().getItem(0));

        // Only row 0 is checked, so contact 2's number must not appear in the result.
        list.setItemChecked(0, true);
        screen.findViewById(R.id.bt_phone_contacts_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<String> picked = shadowOf(screen).getResultIntent().getStringArrayListExtra("selectLinkman");
        // List.of compares both order and content, so exactly one number must come back.
        assertEquals(List.of("13800000007"), picked);
    }
}
