/*
 * Copies every phone number from the device contacts provider into ContactInfo entries,
 * normalizing the number so it can be compared with numbers stored elsewhere.
 */
package com.quataren.exp.content;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.quataren.exp.data.ContactInfo;

import java.util.List;

/**
 * Reads the device phone book.
 */
public class PhonebookMgr {

	/**
	 * Adds one entry per phone number of the phone book to the list: the contact's id and name and
	 * the number without spaces, dashes or a "+86" prefix.
	 */
	public static void getPhonebookMobile(Context context, List<ContactInfo> list) {
		Cursor c = null;
		try {
			// The projection order fixes the column indices below: 0 is the contact id, 1 the
			// display name and 2 the number.
			c = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			while (c != null && c.moveToNext()) {
				String number = c.getString(2);
				// Rows without a number are skipped, so a contact may add no entries or, with
				// several numbers, more than one.
				if (number == null) {
					continue;
				}
				// Cleaning runs before the prefix check, so "+86 10-1234" first becomes
				// "+86101234" and then "101234".
				number = number.replaceAll("[\\s-]", "");
				if (number.startsWith("+86")) {
					number = number.substring(3);
				}
				ContactInfo info = new ContactInfo();
				info.setId(c.getLong(0));
				info.setName(c.getString(1));
				info.setPhoneNumber(number);
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after a failed query or a failure
			// mid-loop.
			if (c != null) {
				c.close();
			}
		}
	}
}
