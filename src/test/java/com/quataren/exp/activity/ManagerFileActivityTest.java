/*
 * Tests ManagerFileActivity with the Backend started and a user signed in. Types typed into the
 * edit box are submitted with the keyboard's send action and show up as radio buttons in the type
 * row. Pressing move-up while no row is checked changes nothing.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quataren.exp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class ManagerFileActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        SignedIn.as("13800000005", "钱律师");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void typesAddedFromTheEditBoxBecomeTheTypeRow() throws Exception {
        ManagerFileActivity screen = Robolectric.buildActivity(ManagerFileActivity.class).setup().get();
        RadioGroup row = (RadioGroup) screen.findViewById(R.id.manager_list_type);
        EditText edit = (EditText) screen.findViewById(R.id.manager_edt_type);
        edit.setText("合同范本");
        // The send action submits the typed name. The row grows only after the asynchronous reply,
        // so each add is awaited before the next one.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        SignedIn.await(() -> row.getChildCount() == 1);
        edit.setText("公司章程");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Waiting for each count in turn fixes the order, because the second type is sent only
        // after the first one has appeared.
        SignedIn.await(() -> row.getChildCount() == 2);

        assertEquals(2, row.getChildCount());
        assertEquals("合同范本", ((RadioButton) row.getChildAt(0)).getText().toString());
        assertEquals("公司章程", ((RadioButton) row.getChildAt(1)).getText().toString());
        // After each successful add the box is cleared, ready for the next entry.
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void movingUpWithNoRowCheckedDoesNothing() throws Exception {
        ManagerFileActivity screen = Robolectric.buildActivity(ManagerFileActivity.class).setup().get();
        // Clicking the right action view first turns its label to 取消. A move-up with no checked
        // row must keep that label and leave the screen open.
        screen.getRightView().performClick();
        screen.findViewById(R.id.manager_file_image_up).performClick();

        assertEquals("取消", ((TextView) screen.getRightView()).getText().toString());
        assertFalse(screen.isFinishing());
    }
}
