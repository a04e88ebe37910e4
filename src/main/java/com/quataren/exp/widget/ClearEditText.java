/*
 * Only the two-argument constructor exists, so the widget is created by inflating layout XML and
 * takes all its behaviour from EditTextWithDelete.
 */
package com.quataren.exp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.quataren.common.widget.EditTextWithDelete;

/** The same widget as EditTextWithDelete, under the name the search screens use. */
public class ClearEditText extends EditTextWithDelete {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
