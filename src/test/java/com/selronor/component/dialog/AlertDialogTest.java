/*
 * Checks the AlertDialog buttons in a plain Robolectric activity: a button with a listener runs it
 * on click and leaves the dialog open, while a button given a null listener closes the dialog.
 * Buttons are found either by their shown text through a depth-first view search or through the
 * dialog's getter.
 */
package com.selronor.component.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selronor.component.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    /**
     * Depth-first search for the first TextView whose text equals text; contentEquals also accepts
     * styled CharSequence text. Returns null when nothing matches, and a caller's performClick on
     * that null would throw NullPointerException.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void buttonsCallTheirListenersAndAButtonWithoutOneCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        AlertDialog dialog = new AlertDialog(activity);
        dialog.setMessage("Log out?");
        dialog.setPositiveButton(R.string.ok, v -> clicks.add("ok"));
        dialog.setNegativeButton(R.string.cancel, v -> clicks.add("cancel"));
        dialog.show();

        // The positive button is found by its label and the negative one through
        // getNegativeButton; the recorded order then shows that each listener ran exactly once.
        findByText(dialog.getWindow().getDecorView(), "确定").performClick();
        dialog.getNegativeButton().performClick();
        assertEquals(2, clicks.size());
        assertEquals("ok", clicks.get(0));
        assertEquals("cancel", clicks.get(1));
        // A button that has a listener leaves closing the dialog to that listener.
        assertTrue(dialog.isShowing());

        AlertDialog notice = new AlertDialog(activity);
        // With a null listener the test expects the click to dismiss the dialog.
        notice.setPositiveButton(R.string.i_known, null);
        notice.show();
        findByText(notice.getWindow().getDecorView(), "我知道了").performClick();
        assertFalse(notice.isShowing());
    }
}
