/*
 * Tests the single-field editor hosted in a TitleBarFragmentActivity. editAndSave builds the
 * screen with a title, types the given text into et_content and taps the right title bar button,
 * which saves. Saved text comes back trimmed in the "extra.content" result extra, and blank text
 * keeps the screen open with a toast built from the title.
 */
package com.selronor.component.ptr.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.selronor.component.R;
import com.selronor.component.base.TitleBarFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SingleEditorFragmentTest {

    private static TitleBarFragmentActivity editAndSave(String text) {
        TitleBarFragmentActivity activity = Robolectric.buildActivity(TitleBarFragmentActivity.class,
                TitleBarFragmentActivity.createIntentWithTitle(RuntimeEnvironment.getApplication(), "昵称", null,
                        SingleEditorFragment.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
        // The right title bar button acts as save.
        activity.findViewById(R.id.right_title_bar).performClick();
        return activity;
    }

    @Test
    public void saveReturnsTheTrimmedText() {
        TitleBarFragmentActivity activity = editAndSave("  Lee  ");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The spaces around the typed text are trimmed off.
        assertEquals("Lee", shadowOf(activity).getResultIntent().getStringExtra("extra.content"));
    }

    @Test
    public void saveRefusesBlankTextNamingTheTitle() {
        TitleBarFragmentActivity activity = editAndSave("   ");

        // Text of spaces only counts as blank after trimming, so the activity stays open and the
        // toast text begins with the screen title.
        assertFalse(activity.isFinishing());
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
    }
}
