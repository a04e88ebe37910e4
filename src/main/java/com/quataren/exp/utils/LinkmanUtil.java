/*
 * Builds the contact list in two passes over the contacts provider. The first pass builds a map
 * from contact id to company; the second makes one entry per phone row and looks up that map.
 * Numbers are normalised before use, and a missing company becomes an empty string.
 */
package com.quataren.exp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.quataren.exp.data.Directory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's address book: one Directory per phone number, with the contact's name and
 * company.
 */
public class LinkmanUtil {

    public static List<Directory> getLinkmans(Context context) {
        List<Directory> linkmans = new ArrayList<Directory>();
        ContentResolver resolver = context.getContentResolver();
        // A contact with several organization rows keeps the company from the last row read.
        Map<Long, String> offices = new HashMap<Long, String>();
        Cursor org = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, Organization.COMPANY},
                ContactsContract.Data.MIMETYPE + "=?", new String[]{Organization.CONTENT_ITEM_TYPE}, null);
        // A null cursor just skips that pass.
        if (org != null) {
            while (org.moveToNext()) {
                offices.put(org.getLong(0), org.getString(1));
            }
            org.close();
        }
        Cursor phones = resolver.query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        // Each phone row becomes its own entry, so a contact with two numbers appears twice.
        if (phones != null) {
            while (phones.moveToNext()) {
                String number = phones.getString(2);
                if (number == null) {
                    continue;
                }
                // The server lists bare mobile numbers: drop spaces, dashes and the +86 prefix.
                number = number.replaceAll("[\\s-]", "").replaceFirst("^\\+86", "");
                String office = offices.get(phones.getLong(0));
                linkmans.add(new Directory(phones.getString(1), number, office == null ? "" : office));
            }
            phones.close();
        }
        return linkmans;
    }
}
