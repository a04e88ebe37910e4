package com.quataren.common.widget;

/** The menu a SwipeMenuCreator fills; nothing in the app builds one yet. */
public class SwipeMenu {
}
