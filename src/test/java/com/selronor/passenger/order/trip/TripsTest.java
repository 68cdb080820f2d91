/*
 * Checks the trip list screen with its three tabs and the order details reached from it. trip
 * makes an order through the API and the server and moves it to a wanted status before any screen
 * opens. openTrips and open turn the intents recorded by Robolectric into real
 * TitleBarFragmentActivity instances. tab selects a page and waits for its list to reach a count,
 * and tap and pull drive the list by touch. setUp starts a fresh server, logs in and sets the pay
 * password that trip and the tests pay with.
 */
package com.selronor.passenger.order.trip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.selronor.baselib.bus.RxBus;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.EncryptUtils;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.ptr.pulltorefresh.PullToRefreshListFragment;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.api.PayStatusApi;
import com.selronor.passenger.event.DriverStatusEvent;
import com.selronor.passenger.home.bean.OrderInfoBean;
import com.selronor.passenger.order.fragment.TripFragment;
import com.selronor.passenger.user.bean.TripBean;
import com.selronor.server.PassengerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trip tabs and the order details, opened as the app opens them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /**
     * The same encrypted value sets the pay password and is sent with each balance payment, so the
     * payments match.
     */
    private static final String PAY_PASSWORD = EncryptUtils.encrypt("123456");
    private PassengerServer server;
    private OrderApi orders;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = PassengerServer.start();
        TestSupport.login(server, context, "13800000001");
        orders = NetworkClient.getInstance().create(OrderApi.class);
        NetworkClient.getInstance().create(ApiService.class).setPayPassword(PAY_PASSWORD).blockingFirst();
        // A bare Activity that only serves as the place the trip screen is started from.
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new order moved on to the status: 2, 5, 6, 7 or 8 (closed by the driver with the fee). */
    private int trip(int status, double fee) {
        // Status 8 skips acceptance and has the driver cancel with the fee. Otherwise each higher
        // status adds steps: accept, then start and finish from 5, pay by balance from 6, and
        // evaluate at 7; trip(7, 0) runs all of them.
        int id = orders.callCar("天安门", 116.3975, 39.9087, "北京大学", 116.3264, 39.9990, 37.4, 11.7, "24", 1)
                .blockingFirst().data;
        if (status == 8) {
            server.driverCancel(id, fee);
            return id;
        }
        server.accept(id, 1);
        if (status >= 5) {
            server.startTrip(id);
            server.finish(id);
        }
        if (status >= 6) {
            NetworkClient.getInstance().create(PayStatusApi.class).payByBalance(id, PAY_PASSWORD).blockingFirst();
        }
        if (status == 7) {
            orders.evaluateDriver(id, 1, 5, "").blockingFirst();
        }
        return id;
    }

    private static TitleBarFragmentActivity open(Activity from) {
        // Takes the recorded intent off the queue, so the next open sees the activity started
        // after it.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(TitleBarFragmentActivity.class, intent).setup().get();
    }

    private TitleBarFragmentActivity openTrips() {
        TripFragment.start(home);
        return open(home);
    }

    /** Selects the tab and answers its list once it has loaded the given number of trips. */
    @SuppressWarnings("unchecked")
    private static PullToRefreshListFragment<TripBean> tab(TitleBarFragmentActivity trips, int index, int count) {
        ((ViewGroup) trips.findViewById(R.id.pagerindicator)).getChildAt(index).performClick();
        // Index 0 picks UnfinishedFragment, 1 ConductFragment and 2 CompleteFragment, in the order
        // of the indicator tabs.
        Class<?> cls = new Class<?>[]{UnfinishedFragment.class, ConductFragment.class, CompleteFragment.class}[index];
        // A one-element array, because the lambda can only capture effectively final locals; the
        // last matching fragment that has a view wins.
        PullToRefreshListFragment<TripBean>[] found = new PullToRefreshListFragment[1];
        TestSupport.waitFor(() -> {
            for (Fragment f : trips.getFragment().getChildFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    found[0] = (PullToRefreshListFragment<TripBean>) f;
                }
            }
            return found[0] != null && found[0].getBaseAdapter().getCount() == count;
        });
        return found[0];
    }

    private static TripBean row(PullToRefreshListFragment<TripBean> list, int position) {
        return (TripBean) list.getBaseAdapter().getItem(position);
    }

    private static void tap(PullToRefreshListFragment<TripBean> list, int position) {
        ListView listView = (ListView) list.getListView();
        // Uses the child at the same index as the position, which holds only while the list sits
        // at its top.
        listView.performItemClick(listView.getChildAt(position), position, position);
    }

    /** Drags the list down from its top and lets go, as a pull to refresh. */
    private static void pull(PullToRefreshListFragment<TripBean> list) {
        View frame = list.getPtrFrameLayout();
        long t = SystemClock.uptimeMillis();
        // Starts near the top and moves down to 600 in 20 ms steps, releasing at t+200, far enough
        // to start a refresh.
        float[] ys = {10, 40, 200, 400, 600};
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    private TitleBarFragmentActivity details(PullToRefreshListFragment<TripBean> list, int position) {
        tap(list, position);
        return open(list.getActivity());
    }

    private static OrderInfoBean orderOf(TitleBarFragmentActivity details) {
        // The details read the order from the OrderInfoBean placed in the fragment's arguments.
        return details.getFragment().getArguments().getParcelable("OrderInfoBean");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabListsItsTripsWithPullToRefreshAndLoadMore() {
        // 21 closed orders fill more than one 20-row page of the done tab.
        for (int i = 0; i < 21; i++) {
            trip(8, 0);
        }
        int toEvaluate = trip(6, 0);
        int onTheWay = trip(2, 0);
        TitleBarFragmentActivity trips = openTrips();

        PullToRefreshListFragment<TripBean> running = tab(trips, 0, 1);
        assertEquals(onTheWay, row(running, 0).id);
        // Once the driver cancels it, a pull empties the running tab.
        server.driverCancel(onTheWay, 0);
        pull(running);
        TestSupport.waitFor(() -> running.getBaseAdapter().getCount() == 0);

        PullToRefreshListFragment<TripBean> unfinished = tab(trips, 1, 1);
        assertEquals(toEvaluate, row(unfinished, 0).id);
        // The first page holds 20 of the 22 closed orders, newest first, so the just-cancelled
        // order is row 0; scrolling to row 19 loads the rest.
        PullToRefreshListFragment<TripBean> done = tab(trips, 2, 20);
        assertEquals(onTheWay, row(done, 0).id);
        ((ListView) done.getListView()).setSelection(19);
        TestSupport.waitFor(() -> done.getBaseAdapter().getCount() == 22);
        // The oldest order, id 1 on this fresh server, comes last.
        assertEquals(1, row(done, 21).id);
    }

    @Test
    public void tappingATripOpensItsDetailsButAnUnpaidOneGoesBackToTheFeeDialog() {
        int unpaid = trip(5, 0);
        List<DriverStatusEvent> events = new ArrayList<>();
        Disposable sub = RxBus.getInstance().toObservable(DriverStatusEvent.class).subscribe(events::add);
        TitleBarFragmentActivity trips = openTrips();
        // Tapping an unpaid trip opens no details: it posts one DriverStatusEvent with that
        // order's id and finishes the trip screen.
        tap(tab(trips, 1, 1), 0);
        TestSupport.waitFor(trips::isFinishing);
        sub.dispose();
        assertEquals(1, events.size());
        assertEquals(unpaid, events.get(0).orderId);
        assertTrue(shadowOf(trips).peekNextStartedActivity() == null);

        // Paying takes the order out of the unpaid state, so the next check deals with the
        // on-the-way order alone.
        NetworkClient.getInstance().create(PayStatusApi.class).payByBalance(unpaid, PAY_PASSWORD).blockingFirst();
        int onTheWay = trip(2, 0);
        TitleBarFragmentActivity details = details(tab(openTrips(), 0, 1), 0);
        assertEquals(onTheWay, orderOf(details).orderId);
        assertEquals("北京大学", orderOf(details).endPosition);
        assertEquals("进行中", details.getTitleBar().getTitle());
    }

    @Test
    public void detailsShowAmountCostsCancelAndRules() {
        int closed = trip(8, 5);
        int done = trip(7, 0);
        TitleBarFragmentActivity trips = openTrips();
        // The evaluated order is newer, so it is row 0 and the closed one row 1.
        PullToRefreshListFragment<TripBean> list = tab(trips, 2, 2);

        TitleBarFragmentActivity details = details(list, 0);
        assertEquals(done, orderOf(details).orderId);
        assertEquals("订单已完成", details.getTitleBar().getTitle());
        List<?> overlays = (List<?>) TestSupport.field(((MapView) details.findViewById(R.id.order_map)).getMap(), "overlays");
        // Three overlays: the start and end markers first, then the route, so the route is at
        // index 2.
        TestSupport.waitFor(() -> overlays.size() == 3);          // start and end markers, then the route
        List<?> route = (List<?>) TestSupport.field(overlays.get(2), "points");
        // The route runs from the start latitude 39.9087 to the end latitude 39.9990 given in
        // trip.
        assertEquals(39.9087, ((LatLng) route.get(0)).latitude, 1e-6);
        assertEquals(39.9990, ((LatLng) route.get(route.size() - 1)).latitude, 1e-6);
        // 37.4 passed to callCar is shown with two decimals.
        assertEquals("37.40", text(details, R.id.pay_money));
        LinearLayout costs = details.findViewById(R.id.detailed_recyclerview);
        // The row toggles the cost list: one click shows it, a second hides it.
        details.findViewById(R.id.pay_type_layout).performClick();
        TestSupport.waitFor(() -> costs.getVisibility() == View.VISIBLE);
        assertEquals(3, costs.getChildCount());      // the waiting fee of 0 gets no row
        assertEquals("里程费", ((TextView) costs.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // The mileage fee is 17.40 of the 37.40 total.
        assertEquals("17.40元", ((TextView) costs.getChildAt(1).findViewById(R.id.tv_money)).getText().toString());
        details.findViewById(R.id.pay_type_layout).performClick();
        assertEquals(View.GONE, costs.getVisibility());
        details.findViewById(R.id.tv_abrogate).performClick();
        TitleBarFragmentActivity rule = open(details);
        assertEquals("计价规则", rule.getTitleBar().getTitle());
        // closing the details lets go of the map
        details.getSupportFragmentManager().beginTransaction().remove(details.getFragment()).commitNow();
        assertTrue(overlays.isEmpty());

        details = details(list, 1);
        assertEquals(closed, orderOf(details).orderId);
        assertEquals("订单已关闭", details.getTitleBar().getTitle());
        // The fee of 5 given to driverCancel is shown as the cancel amount, with the notice that
        // it went to the balance.
        assertEquals("5.00元", text(details, R.id.cancel_money));
        assertEquals("司机有责取消订单,取消费已发至余额", text(details, R.id.tv_duty));
        details.findViewById(R.id.tv_abrogate).performClick();
        rule = open(details);
        assertEquals("取消规则", rule.getTitleBar().getTitle());
        // The closed order's rules link opens the cancel rules, not the pricing rules.
        assertTrue(rule.getIntent().getStringExtra("content").contains("取消规则"));
    }

    @Test
    public void evaluationNeedsStarsThenReachesTheServerReloadsDoneAndCloses() {
        trip(7, 0);
        int toEvaluate = trip(6, 0);
        TitleBarFragmentActivity trips = openTrips();
        // The done tab is opened first with the one evaluated order, to watch it reload after the
        // evaluation.
        PullToRefreshListFragment<TripBean> done = tab(trips, 2, 1);
        TitleBarFragmentActivity details = details(tab(trips, 1, 1), 0);
        assertEquals("评价司机", details.getTitleBar().getTitle());

        details.findViewById(R.id.btn_submint).performClick();
        // Submitting without stars is refused with a toast, and the screen stays open.
        assertEquals("请选择服务星级", ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());

        ((RatingBar) details.findViewById(R.id.rb_grade)).setRating(4);
        details.findViewById(R.id.btn_submint).performClick();
        // The evaluation closes the details and reloads the done tab, which then has 2 rows with
        // the newly evaluated order first and status 7 at the server.
        TestSupport.waitFor(() -> details.isFinishing() && done.getBaseAdapter().getCount() == 2);
        assertEquals(toEvaluate, row(done, 0).id);
        assertEquals(7, orders.getOrderInfo(toEvaluate).blockingFirst().data.status);
    }
}
