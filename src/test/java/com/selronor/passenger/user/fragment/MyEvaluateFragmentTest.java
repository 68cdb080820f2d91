/*
 * Checks that the evaluation page shows the mean passenger rating as text and as stars, after one
 * trip is called, accepted, started, finished and rated 1 on the server.
 */
package com.selronor.passenger.user.fragment;

import android.app.Activity;
import android.widget.RatingBar;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.user.ScreenTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * My evaluation: the server's score, the mean of the drivers' ratings, as stars and text.
 */
public class MyEvaluateFragmentTest extends ScreenTestBase {

    @Test
    public void showsTheMeanOfTheDriversRatingsAsStarsAndText() throws Exception {
        login("13800000001");
        int orderId = NetworkClient.getInstance().create(OrderApi.class).callCar("天安门", 116.3975, 39.9087,
                "北京西站", 116.3215, 39.8949, 21.5, 6.5, "13", 1).blockingFirst().data;
        // The order goes through accept, start and finish on the server before the rating is
        // given.
        server.accept(orderId, 1);
        server.startTrip(orderId);
        server.finish(orderId);
        // seeded ratings 5, 5 and 4, then this trip's 1
        server.ratePassenger(orderId, 1);
        MyEvaluateFragment.start(home);
        Activity page = open(home);
        // (5 + 5 + 4 + 1) / 4 = 3.75, shown as 3.8 with two spaces before the unit.
        TestSupport.waitFor(() -> "3.8  分".equals(text(page, R.id.tv_evaluate)));
        // The rating bar holds the same 3.8 rather than 3.75, within 0.01.
        assertEquals(3.8f, ((RatingBar) page.findViewById(R.id.rb_grade)).getRating(), 0.01f);
        assertEquals("张三", text(page, R.id.user_name));
    }
}
