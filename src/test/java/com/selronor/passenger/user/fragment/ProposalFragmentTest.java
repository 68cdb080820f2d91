/*
 * Exercises the feedback page. An empty post is refused, the driver row shows only for a
 * complaint, and the driver picker hands a driver name back to the page. Five picture URIs come
 * back from the chooser in one ClipData; after one is deleted, four are posted along with the
 * text. What the server stored is read from its private db fields through TestSupport.field, by
 * reflection.
 */
package com.selronor.passenger.user.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.component.views.CommonListItemView;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.user.ScreenTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Feedback: text required, a driver for a complaint, up to five pictures uploaded before posting.
 */
public class ProposalFragmentTest extends ScreenTestBase {

    @Test
    public void feedbackNeedsTextTakesAComplainedDriverAndPostsTheUploadedPictures() throws Exception {
        login("13800000001");
        // An accepted order gives the passenger a driver to complain about; the picker list below
        // is expected to hold exactly one.
        server.accept(NetworkClient.getInstance().create(OrderApi.class).callCar("天安门", 116.3975, 39.9087,
                "北京大学", 116.3264, 39.9990, 37.4, 11.7, "24", 1).blockingFirst().data, 1);
        ProposalFragment.start(home);
        Activity page = open(home);
        page.findViewById(R.id.btn_bringforward_ok).performClick();
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());

        View driverRow = page.findViewById(R.id.driver_layout);
        // Toggling complaint, evaluate and then complaint again checks both visibilities and
        // leaves complaint chosen.
        page.findViewById(R.id.radio_complaint).performClick();
        assertEquals(View.VISIBLE, driverRow.getVisibility());
        page.findViewById(R.id.radio_evaluate).performClick();
        assertEquals(View.GONE, driverRow.getVisibility());
        page.findViewById(R.id.radio_complaint).performClick();

        page.findViewById(R.id.complaint_driver).performClick();
        // Peeked so that open can still take the same intent; kept to return the picker's result
        // to the page.
        Intent driversRequest = shadowOf(page).peekNextStartedActivityForResult().intent;
        Activity drivers = open(page);
        DriverListFragment list = fragment(drivers);
        // Advances the main looper by 200 ms so the driver list can post its results before the
        // test polls for the single row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.waitFor(() -> list.getBaseAdapter().getCount() == 1);
        ((ListView) list.getListView()).performItemClick(null, 0, 0);
        assertTrue(drivers.isFinishing());
        shadowOf(page).receiveResult(driversRequest, shadowOf(drivers).getResultCode(), shadowOf(drivers).getResultIntent());
        assertEquals("王师傅", ((CommonListItemView) page.findViewById(R.id.complaint_driver)).getText().toString());

        // Five files in one clip, the most the page takes: one item from newRawUri plus four added
        // in the loop.
        ClipData clip = ClipData.newRawUri("pictures", picture("p0.png"));
        for (int i = 1; i < 5; i++) {
            clip.addItem(new ClipData.Item(picture("p" + i + ".png")));
        }
        page.findViewById(R.id.iv_add_pic).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, picked);
        ViewGroup pictures = page.findViewById(R.id.ll_pic_container);
        // With five pictures the container holds six children, and the add button is hidden at the
        // limit.
        TestSupport.waitFor(() -> pictures.getChildCount() == 6);
        assertEquals(View.GONE, page.findViewById(R.id.iv_add_pic).getVisibility());
        // Deleting the first picture drops the count to five and shows the add button again.
        pictures.getChildAt(0).findViewById(R.id.iv_del_repair_pic).performClick();
        assertEquals(5, pictures.getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_add_pic).getVisibility());

        type(page.findViewById(R.id.feedback_issueedit), "司机绕路");
        page.findViewById(R.id.btn_bringforward_ok).performClick();
        TestSupport.waitFor(page::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // the server stand-in has no call that reads feedback back
        Object feedback = ((List<?>) TestSupport.field(TestSupport.field(server, "db"), "feedbacks")).get(0);
        // Type, driver id and text are joined with spaces, so one assertion checks all three.
        assertEquals("1 1 司机绕路", TestSupport.field(feedback, "type") + " " + TestSupport.field(feedback, "driverId") + " " + TestSupport.field(feedback, "content"));
        // the four remaining pictures, each once
        List<?> urls = (List<?>) TestSupport.field(feedback, "urls");
        Set<String> names = new HashSet<>();
        for (Object url : urls) {
            // The greedy pattern strips everything up to the last slash that is followed by digits
            // and a hyphen; for example, a/b/17-p3.png becomes p3.png, leaving the file name as
            // picked.
            names.add(url.toString().replaceAll(".*/\\d+-", ""));
        }
        // Four URLs with four distinct names mean no picture was posted twice, and four stored
        // uploads mean the deleted picture was never sent.
        assertEquals(4, urls.size());
        assertEquals(4, names.size());
        assertEquals(4, ((Map<?, ?>) TestSupport.field(TestSupport.field(server, "db"), "uploads")).size());
    }
}
