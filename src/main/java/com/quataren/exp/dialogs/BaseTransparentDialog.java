/*
 * Subclasses get a dialog fragment with no title, set in onCreate, and a transparent window
 * background, set in onStart once the dialog and its window exist.
 */
package com.quataren.exp.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * A dialog fragment without a title whose window is transparent, so only the subclass's own
 * layout shows.
 */
public class BaseTransparentDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; setStyle must run before the dialog is created,
        // hence onCreate.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null, for example when the fragment is not shown as a dialog, so the
        // window step is skipped then.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** True while the dialog is on screen. */
    public boolean isShow() {
        return getDialog() != null && getDialog().isShowing();
    }
}
