/*
 * Drives an order on the home map through its whole course under Robolectric, using the server and
 * screen helpers inherited from MapTestBase. A car is called, then the server is told to accept,
 * move the driver, arrive, start, finish or cancel, and each test waits for the panels, dialogs,
 * toasts and services that follow. takenOrder, shownDialog and pay build the shared steps. status
 * reads the order back through OrderApi, so the assertions check the server's record as well as
 * the screen. Tests that pay log in and set a pay password before taking the order.
 */
package com.selronor.passenger.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.selronor.baselib.bus.RxBus;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.EncryptUtils;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.component.dialog.AlertDialog;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.dialog.CallCarDialog;
import com.selronor.passenger.dialog.WaitDriverDialog;
import com.selronor.passenger.event.DriverStatusEvent;
import com.selronor.passenger.event.OrderCancelEvent;
import com.selronor.passenger.event.OrderEvent;
import com.selronor.passenger.event.PayResult;
import com.selronor.passenger.order.fragment.CleanReasonFragment;
import com.selronor.passenger.pay.OrderCancelDialog;
import com.selronor.passenger.service.LongRunningService;
import com.selronor.passenger.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: the order on the home map from a driver taking it to payment or cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest extends MapTestBase {
    private static final String PHONE = "13800000001";

    private final OrderApi orders = NetworkClient.getInstance().create(OrderApi.class);

    /**
     * Returns only once the driver panel is visible, so callers can rely on the accepted-order
     * screen being in place; driver 1 is the driver the later moveDriver calls address.
     */
    private int takenOrder() {
        int orderId = callCar(PHONE, "北京西站");
        server.accept(orderId, 1);
        TestSupport.waitFor(() -> shown(R.id.driver_layout));
        return orderId;
    }

    /**
     * Blocking round trip to the server that returns the raw status code; the tests compare it
     * with literal numbers, for example 2 after acceptance and 5 after an unpaid finish.
     */
    private int status(int orderId) {
        return orders.getOrderInfo(orderId).blockingFirst().data.status;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shownDialog(Class<T> type) {
        // Only the newest dialog counts: an older dialog of the wanted type that is still open
        // does not satisfy the wait if another dialog was shown after it.
        TestSupport.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        // The cast is to the same type the wait has just checked.
        return (T) ShadowDialog.getLatestDialog();
    }

    /** Opens the fee dialog from the on-the-way panel and pays the way given. */
    private void pay(int payType, String password) {
        click(R.id.order_type);
        OrderCancelDialog fee = shownDialog(OrderCancelDialog.class);
        // payType counts from 1, so pay(1, …) picks WeChat, 2 Alipay and 3 balance; any other
        // value throws ArrayIndexOutOfBoundsException.
        int[] choices = {R.id.order_pay_wechat, R.id.order_pay_alipay, R.id.order_pay_balance};
        fee.findViewById(choices[payType - 1]).performClick();
        // A null password leaves the field untouched, which is how the non-balance payments are
        // made.
        if (password != null) {
            ((EditText) fee.findViewById(R.id.order_pay_password)).setText(password);
        }
        fee.findViewById(R.id.order_pay_submit).performClick();
        // Runs the queued main-thread work, so the toast or dialog caused by submitting exists
        // before the caller checks for it.
        idle();
    }

    @Test
    public void takenOrderShowsTheDriverAndDrawsHimOnEachTick() {
        int orderId = callCar(PHONE, "北京西站");
        CallCarDialog calling = (CallCarDialog) dialog();
        // Empties the recorded service starts, so the check after acceptance sees the service
        // started by the accept and not anything started while calling.
        shadowOf(app).clearStartedServices();
        server.accept(orderId, 1);
        TestSupport.waitFor(() -> shown(R.id.driver_layout));
        // Acceptance has to close the calling dialog, not only show the driver panel.
        assertFalse(calling.isShowing());
        assertEquals("王师傅", text(R.id.driver_name));
        assertEquals("京A12345", text(R.id.carid));
        assertEquals("白色帕萨特", text(R.id.car_info));
        assertEquals("4.8", text(R.id.driver_start));
        assertLocationBoxAbove(R.id.driver_layout);
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Each move is followed by a tick so the app polls the new position; a move without a tick
        // would not be drawn.
        server.moveDriver(1, 39.95, 116.40);
        tick();
        TestSupport.waitFor(() -> drawn(39.95, 116.40));
        server.moveDriver(1, 39.92, 116.39);
        tick();
        TestSupport.waitFor(() -> drawn(39.92, 116.39));
        // The old position disappears, which shows the driver marker moves rather than one marker
        // being added per tick.
        assertFalse(drawn(39.95, 116.40));
    }

    @Test
    public void arrivalLatenessAndOverdueShowTipsUntilTheTripStarts() {
        int orderId = takenOrder();
        server.arrive(orderId);
        // The same tip view carries the arrival notice, then the late text, then the overdue text.
        TestSupport.waitFor(() -> shown(R.id.tv_driver_arrived));
        server.late(orderId);
        TestSupport.waitFor(() -> text(R.id.tv_driver_arrived).equals("您已迟到,请尽快到达上车地点"));
        server.overdue(orderId);
        TestSupport.waitFor(() -> text(R.id.tv_driver_arrived).equals("您已迟到超过十分钟,订单开始计费"));
        server.startTrip(orderId);
        // Starting the trip swaps in the trip panel and hides both the cancel area and the tip.
        TestSupport.waitFor(() -> shown(R.id.triping_lyout));
        assertFalse(shown(R.id.clean_layout));
        assertFalse(shown(R.id.tv_driver_arrived));
    }

    @Test
    public void cancelCountsDownThenRecordsTheCancelAndItsReason() {
        int orderId = takenOrder();
        click(R.id.driver_clean);
        AlertDialog timed = shownDialog(AlertDialog.class);
        // Each poll fires the due timer actions on the test clock and flushes the main looper,
        // until the countdown's first label " (5" appears.
        TestSupport.waitFor(() -> {
            clock.triggerActions();
            idle();
            return timed.getNegativeButton().getText().toString().equals(" (5");
        });
        // Advancing one second has to step the label to " (4"; secondsUntil then keeps stepping
        // until the dialog closes on its own.
        second();
        assertEquals(" (4", timed.getNegativeButton().getText().toString());
        secondsUntil(() -> !timed.isShowing());

        click(R.id.driver_clean);
        AlertDialog keep = shownDialog(AlertDialog.class);
        // Choosing to keep waiting closes the dialog and leaves the order at status 2.
        clickText(keep, "等待司机");
        assertFalse(keep.isShowing());
        assertEquals(2, status(orderId));
        // Six seconds pass, longer than the countdown that starts at 5, before the dialog is
        // opened a third time.
        for (int i = 0; i < 6; i++) {
            second();
        }

        click(R.id.driver_clean);
        AlertDialog cancel = shownDialog(AlertDialog.class);
        // The negative button confirms the cancel; the reason screen is started for a result, and
        // the wait polls for it.
        cancel.getNegativeButton().performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(8, status(orderId));
        // The cancel stops the same service the acceptance started, and the home screen returns to
        // its start panel.
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shown(R.id.rl_start_layout));
        assertFalse(shown(R.id.driver_layout));

        Intent reasons = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CleanReasonFragment.class, reasons.getSerializableExtra("extra.fragcls"));
        // Robolectric only records the started intent, so the reason screen is built from that
        // intent to be driven for real.
        Activity screen = Robolectric.buildActivity(CommonFragmentActivity.class, reasons).setup().get();
        RecyclerView list = screen.findViewById(R.id.clean_recycler);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        screen.findViewById(R.id.commit_btn).performClick();
        TestSupport.waitFor(screen::isFinishing);
        // Handing RESULT_OK back to the home activity is what produces the success toast.
        shadowOf(activity).receiveResult(reasons, Activity.RESULT_OK, new Intent());
        assertEquals("取消成功啦！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driversCancelLeavesNothingToPayAndClosingGoesBackToTheStart() {
        int orderId = takenOrder();
        server.driverCancel(orderId, 3);
        OrderCancelDialog notice = shownDialog(OrderCancelDialog.class);
        // After the driver's cancel, the order owes 0 at the server.
        assertEquals(0, orders.getOrderInfo(orderId).blockingFirst().data.payMoney, 0.001);
        assertEquals("司机有责取消订单,取消费已发至余额", ((TextView) notice.findViewById(R.id.order_pay_title)).getText().toString());
        // The notice hides the amount and the payment choices, and keeps only the title and the
        // submit button.
        assertFalse(notice.findViewById(R.id.order_pay_money).isShown());
        assertFalse(notice.findViewById(R.id.order_pay_types).isShown());

        // With nothing to pay, submit just closes the notice and returns to the start panel.
        notice.findViewById(R.id.order_pay_submit).performClick();
        idle();
        assertFalse(notice.isShowing());
        assertTrue(shown(R.id.rl_start_layout));
        assertFalse(shown(R.id.driver_layout));
    }

    @Test
    public void endedTripIsPaidByBalanceAfterRefusals() {
        TestSupport.login(server, app, PHONE);
        // The pay password is stored encrypted on the server; the later balance payment with
        // "123456" is checked against it.
        NetworkClient.getInstance().create(ApiService.class).setPayPassword(EncryptUtils.encrypt("123456")).blockingFirst();
        int orderId = takenOrder();
        shadowOf(app).clearStartedServices();
        server.startTrip(orderId);
        server.finish(orderId);
        OrderCancelDialog fee = shownDialog(OrderCancelDialog.class);
        // Finishing the trip stops the service that acceptance started.
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        double due = orders.getOrderInfo(orderId).blockingFirst().data.payMoney;
        // The amount shown is the server's payMoney passed through the same AppUtils.formatMoney
        // call.
        assertEquals(AppUtils.formatMoney(due), ((TextView) fee.findViewById(R.id.order_pay_money)).getText().toString());
        // Dismissed so that each pay() call reopens the fee dialog from the on-the-way panel.
        fee.dismiss();

        // WeChat fails because it is not installed, Alipay because the user cancels, and a wrong
        // password is refused; after all three the status is still 5.
        pay(1, null);
        toast("未安装微信，无法使用微信支付");
        pay(2, null);
        toast("用户取消支付");
        pay(3, "000000");
        toast("支付密码错误");
        assertEquals(5, status(orderId));

        // The right password opens the waiting dialog, sets status 6 and clears the driver panel.
        pay(3, "123456");
        shownDialog(WaitDriverDialog.class);
        assertEquals(6, status(orderId));
        assertTrue(shown(R.id.rl_start_layout));
        assertFalse(shown(R.id.driver_layout));
    }

    @Test
    public void wechatAnswerAfterTwoTriesEndsThePaymentOnce() {
        TestSupport.login(server, app, PHONE);
        int orderId = takenOrder();
        server.startTrip(orderId);
        server.finish(orderId);
        shownDialog(OrderCancelDialog.class).dismiss();
        pay(1, null);
        pay(1, null);
        // WXPayEntryActivity's event for WeChat's answer
        RxBus.getInstance().post(new PayResult(true));
        idle();
        int waiting = 0;
        // Counts every shown dialog, not just the latest, so a second waiting dialog anywhere
        // would fail the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            waiting += dialog instanceof WaitDriverDialog ? 1 : 0;
        }
        assertEquals(1, waiting);
    }

    @Test
    public void balancePaymentWithoutBalanceIsRefused() {
        TestSupport.login(server, app, "13700000009");
        // The order is made through the API, with longitude before latitude, and not through the
        // home screen.
        int orderId = orders.callCar("天安门", 116.3975, 39.9087, "北京西站", 116.3215, 39.8949,
                21.5, 6.5, "13", 1).blockingFirst().data;
        // Subscribing before the server calls lets the test see the cancel event pushed when the
        // order ends.
        TestObserver<OrderCancelEvent> ended = RxBus.getInstance().toObservable(OrderCancelEvent.class).test();
        server.accept(orderId, 1);
        server.startTrip(orderId);
        server.finish(orderId);
        // the device got the order's pushes before the app is opened again
        TestSupport.waitFor(() -> ended.valueCount() == 1);
        launch();
        // On launch the app first shows an alert about the order; posting DriverStatusEvent for
        // the order then opens its fee dialog.
        shownDialog(AlertDialog.class);
        RxBus.getInstance().post(new DriverStatusEvent(orderId));
        OrderCancelDialog fee = shownDialog(OrderCancelDialog.class);
        fee.findViewById(R.id.order_pay_balance).performClick();
        // Choosing balance for this passenger keeps the password field hidden.
        assertEquals(android.view.View.GONE, fee.findViewById(R.id.order_pay_password).getVisibility());
        fee.findViewById(R.id.order_pay_submit).performClick();
        // The payment is refused and the order stays at status 5.
        toast("余额不足，请用其他方式支付");
        assertEquals(5, status(orderId));
    }

    @Test
    public void freshStartOffersTheRunningOrderAndShowsItsDriverAndRoute() {
        TestSupport.login(server, app, PHONE);
        int orderId = orders.callCar("天安门", 116.3975, 39.9087, "北京西站", 116.3215, 39.8949,
                21.5, 6.5, "13", 1).blockingFirst().data;
        // The OrderEvent from the accept push is observed, so the test knows the device had it
        // before launch.
        TestObserver<OrderEvent> taken = RxBus.getInstance().toObservable(OrderEvent.class).test();
        server.accept(orderId, 1);
        // the device got the push before the app is opened again
        TestSupport.waitFor(() -> taken.valueCount() == 1);
        launch();
        AlertDialog offer = shownDialog(AlertDialog.class);
        // Clicking the dialog's button with that label goes to the running order.
        clickText(offer, "前往");
        TestSupport.waitFor(() -> shown(R.id.driver_layout) && "王师傅".equals(text(R.id.driver_name)));
        // drawn takes latitude first, so these are the start (39.9087, 116.3975) and end (39.8949,
        // 116.3215) given to callCar above in longitude, latitude order.
        TestSupport.waitFor(() -> drawn(39.9087, 116.3975) && drawn(39.8949, 116.3215));
    }
}
