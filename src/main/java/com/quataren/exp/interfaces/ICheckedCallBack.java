/*
 * Two callbacks, each given the position of the row whose check changed.
 */
package com.quataren.exp.interfaces;

/**
 * Told which row of a single-choice filter list was checked or unchecked.
 */
public interface ICheckedCallBack {
    void isChecked(int position);

    void isUnChecked(int position);
}
