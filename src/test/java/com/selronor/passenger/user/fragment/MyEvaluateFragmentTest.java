package com.selronor.passenger.user.fragment;

import android.app.Activity;
import android.widget.RatingBar;

import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.user.ScreenTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * My evaluation: the server's score as stars and text.
 */
public class MyEvaluateFragmentTest extends ScreenTestBase {

    @Test
    public void showsTheServerScoreAsStarsAndText() throws Exception {
        login("13800000001");
        MyEvaluateFragment.start(home);
        Activity page = open(home);
        TestSupport.waitFor(() -> "5.0  分".equals(text(page, R.id.tv_evaluate)));
        assertEquals(5f, ((RatingBar) page.findViewById(R.id.rb_grade)).getRating(), 0.01f);
        assertEquals("张三", text(page, R.id.user_name));
    }
}
