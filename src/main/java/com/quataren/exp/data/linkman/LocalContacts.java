/*
 * The constructor reads the phone book once through PhonebookMgr, which fills the list it is
 * passed, and copies each entry's name and number into a Linkman; the public list is never reread
 * afterwards.
 */
package com.quataren.exp.data.linkman;

import android.content.Context;

import com.quataren.exp.content.PhonebookMgr;
import com.quataren.exp.data.ContactInfo;

import java.util.ArrayList;

/**
 * The device phone book as Linkman entries, read once when made.
 */
public class LocalContacts {
	public ArrayList<Linkman> linkmanArrayList = new ArrayList<Linkman>();

	public LocalContacts(Context context) {
		ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
		PhonebookMgr.getPhonebookMobile(context, contacts);
		for (ContactInfo contact : contacts) {
			linkmanArrayList.add(new Linkman(contact.getName(), contact.getPhoneNumber()));
		}
	}
}
