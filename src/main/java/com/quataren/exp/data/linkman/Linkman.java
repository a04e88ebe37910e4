/*
 * Pairs a contact name with one phone number; both fields are final and set once in the
 * constructor.
 */
package com.quataren.exp.data.linkman;

/**
 * One number of the device phone book: the contact's name and the number.
 */
public class Linkman {
	private final String name;
	private final String telephone_number;

	public Linkman(String name, String telephone_number) {
		this.name = name;
		this.telephone_number = telephone_number;
	}

	public String getName() {
		return name;
	}

	public String getTelephone_number() {
		return telephone_number;
	}

	@Override
	public String toString() {
		// Joins name and number with one space, e.g. name "A" and number "123" give "A 123".
		return name + " " + telephone_number;
	}
}
