package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.quataren.exp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsActivityTest {

    /** The phone's address book: two people with numbers as phones store them, one with a company. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                c.addRow(new Object[]{1L, "李四", "+86 138-0000-0007"});
                c.addRow(new Object[]{2L, "王五", "139 0000 0008"});
            } else {
                c.addRow(new Object[]{1L, "青木律师事务所"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void checkedContactsComeBackAsBarePhoneNumbers() {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        PhoneContactsActivity screen = Robolectric.buildActivity(PhoneContactsActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_phone_contacts);
        assertEquals("李四  13800000007", list.getAdapter().getItem(0));

        list.setItemChecked(0, true);
        screen.findViewById(R.id.bt_phone_contacts_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<String> picked = shadowOf(screen).getResultIntent().getStringArrayListExtra("selectLinkman");
        assertEquals(List.of("13800000007"), picked);
    }
}
