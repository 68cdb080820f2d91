/*
 * Checks that pushes from the test server reach the passenger app as notifications and as RxBus
 * events. Each test starts the server, logs in and places one order through OrderApi, whose id the
 * server's push methods target; the server is stopped after each test. click finds a notification
 * by title, runs its saved intent through the launcher and returns the screen the launcher starts.
 * The first test follows a notice and a driver-accept push to their screens. The second records
 * the event types, in arrival order, from seven order pushes.
 */
package com.selronor.passenger.xgpush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.selronor.baselib.bus.RxBus;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.activitys.LauncherActivity;
import com.selronor.passenger.activitys.MainActivity;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.event.DriverArrivedEvent;
import com.selronor.passenger.event.DriverChooseEvent;
import com.selronor.passenger.event.DriverLateEvent;
import com.selronor.passenger.event.OrderCancelEvent;
import com.selronor.passenger.event.OrderEvent;
import com.selronor.passenger.event.OrderListEvent;
import com.selronor.passenger.event.OrderOverdueEvent;
import com.selronor.passenger.message.fragment.MessageTabFragment;
import com.selronor.server.PassengerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PassengerReceiverTest {
    private static final String PHONE = "13800000001";
    private PassengerServer server;
    private Application app;
    private int orderId;

    @Before
    public void setUp() throws Exception {
        server = PassengerServer.start();
        app = RuntimeEnvironment.getApplication();
        TestSupport.login(server, app, PHONE);
        // blockingFirst waits for the order call on the test thread, so every push below targets a
        // real order id.
        orderId = NetworkClient.getInstance().create(OrderApi.class).callCar("天安门", 116.3975, 39.9087,
                "北京大学", 116.3264, 39.9990, 20, 12, "30", 1).blockingFirst().data;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen a click on the notification with this title opens. */
    private Intent click(ShadowNotificationManager notifications, String title) {
        // Throws AssertionError when no posted notification has the title, which fails the test
        // with that title in its message.
        for (Notification n : notifications.getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                // The PendingIntent is not sent; Robolectric's saved intent is what sending it
                // would start.
                Intent launch = shadowOf(n.contentIntent).getSavedIntent();
                // it finishes in onCreate, after which the system runs none of its later steps
                LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).create().get();
                return shadowOf(launcher).getNextStartedActivity();
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void clickOnNoticeOpensMessagesAtNoticesOtherPushOpensHome() {
        server.notice(PHONE, "系统通知", "内容");
        server.accept(orderId, 1);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A notice and an accept push were sent, so two notifications mean both have arrived.
        TestSupport.waitFor(() -> notifications.size() == 2);

        Intent messages = click(notifications, "系统通知");
        // The extra names the fragment class that CommonFragmentActivity hosts.
        assertEquals(MessageTabFragment.class, messages.getSerializableExtra("extra.fragcls"));
        CommonFragmentActivity tab = Robolectric.buildActivity(CommonFragmentActivity.class, messages).setup().get();
        // Current item 1, the pager's second page, is where the notice tap lands.
        assertEquals(1, ((ViewPager) tab.findViewById(R.id.vp_repair_list)).getCurrentItem());

        // The other notification, from the accept push, leads the launcher to MainActivity
        // instead.
        Intent home = click(notifications, "司机已接单");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void orderPushesReachBusAsEvents() {
        List<Object> events = new ArrayList<>();
        CompositeDisposable subscriptions = new CompositeDisposable();
        // Every event type is subscribed into one list before any push, so the list's order is the
        // order of arrival; the CompositeDisposable disposes them together.
        for (Class<?> type : Arrays.asList(OrderEvent.class, DriverChooseEvent.class, DriverArrivedEvent.class,
                DriverLateEvent.class, OrderOverdueEvent.class, OrderListEvent.class, OrderCancelEvent.class)) {
            subscriptions.add(RxBus.getInstance().toObservable(type).subscribe(events::add));
        }
        // Seven pushes, one event each: offering drivers, accept, arrive, late, overdue, start
        // trip and finish give, in that order, the seven event types asserted below.
        server.offerDrivers(orderId, 2, 3);
        server.accept(orderId, 1);
        server.arrive(orderId);
        server.late(orderId);
        server.overdue(orderId);
        server.startTrip(orderId);
        server.finish(orderId);
        TestSupport.waitFor(() -> events.size() == 7);
        // Disposing before the checks stops any later event from shifting the indexes.
        subscriptions.dispose();

        assertEquals(2, ((DriverChooseEvent) events.get(0)).drivers.size());
        assertEquals("李秀英", ((DriverChooseEvent) events.get(0)).drivers.get(0).name);
        // The accept and finish events carry the order id; the three between are checked by type
        // only.
        assertEquals(orderId, ((OrderEvent) events.get(1)).orderId);
        assertEquals(DriverArrivedEvent.class, events.get(2).getClass());
        assertEquals(DriverLateEvent.class, events.get(3).getClass());
        assertEquals(OrderOverdueEvent.class, events.get(4).getClass());
        assertEquals(OrderListEvent.class, events.get(5).getClass());
        assertEquals(orderId, ((OrderCancelEvent) events.get(6)).orderId);
    }
}
