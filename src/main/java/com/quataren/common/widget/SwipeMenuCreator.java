/*
 * Callback whose create method fills in a given SwipeMenu.
 */
package com.quataren.common.widget;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
