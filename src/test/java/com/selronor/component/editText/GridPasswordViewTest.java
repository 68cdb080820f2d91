/*
 * Types digits one at a time into a GridPasswordView's input and checks its listener:
 * onPasswordChanged fires for every change, onInputFinished fires only once six digits are in, and
 * clearPassword reports an empty password without a second finish.
 */
package com.selronor.component.editText;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridPasswordViewTest {

    @Test
    public void reportsEachChangeAndCompletionOnlyAtTheSixthDigit() {
        GridPasswordView view = new GridPasswordView(RuntimeEnvironment.getApplication());
        view.setPasswordType(PasswordType.NUMBER);
        List<String> changes = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        view.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onPasswordChanged(String psw) {
                changes.add(psw);
            }

            @Override
            public void onInputFinished(String psw) {
                finished.add(psw);
            }
        });
        // The input is taken as child 1, so this test depends on the order of the view's children.
        EditText input = (EditText) view.getChildAt(1);

        for (char digit : "12345".toCharArray()) {
            input.append(String.valueOf(digit));
        }
        // Five appends give five change callbacks and no finish.
        assertEquals(5, changes.size());
        assertEquals(0, finished.size());

        input.append("6");
        assertEquals("123456", finished.get(0));
        assertEquals("123456", view.getPassWord());

        view.clearPassword();
        assertEquals("", changes.get(changes.size() - 1));
        // Clearing reports "" as a change, while the finish count stays at one.
        assertEquals(1, finished.size());
    }
}
