/*
 * Gives empty bodies to the two TextWatcher callbacks that fire before and during an edit, leaving
 * this class abstract until a subclass handles the finished text.
 */
package com.quataren.exp.activity;

import android.text.TextWatcher;

/**
 * TextWatcher for an EditText inside a list row: only afterTextChanged is left to the row, which
 * copies the text into the bean bound to the row.
 */
public abstract class EditTextOnFouce implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
