/*
 * Calls the login and order endpoints through NetworkClient against PassengerServer and unwraps
 * each response as a screen does. `call` hands the request to
 * BaseFragment.subscribeResultWithHandler, polls the main looper until the data or the error
 * arrives, and returns or rethrows it; `refused` expects a TaskException instead. The order tests
 * interleave client calls with server-side steps (accept, startTrip, finish, payNotify) to move an
 * order through its statuses.
 */
package com.selronor.passenger.api;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.selronor.baselib.BaseLibrary;
import com.selronor.baselib.network.BaseResponse;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.EncryptUtils;
import com.selronor.commonlibrary.account.AccountStore;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.bean.TaskException;
import com.selronor.component.ptr.adapter.LoadResult;
import com.selronor.passenger.home.bean.ExpectBean;
import com.selronor.passenger.home.bean.OrderInfoBean;
import com.selronor.passenger.login.bean.LoginBean;
import com.selronor.passenger.user.bean.TripBean;
import com.selronor.server.PassengerServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server calls of the login and of an order, made as the screens make them (NetworkClient, the
 * api interfaces and BaseFragment's envelope handling) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerCallsTest {

    private PassengerServer server;
    private Context context;
    /**
     * A bare, unattached BaseFragment, used only for its subscribeResultWithHandler.
     */
    private final BaseFragment caller = new BaseFragment();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // BaseLibrary is initialised before the server and before any NetworkClient call.
        BaseLibrary.init(context, false);
        server = PassengerServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginWithSmsCode() throws Throwable {
        String phone = "13912345678";
        VerifyCodeApi api = NetworkClient.getInstance().get(VerifyCodeApi.class);
        ApiService account = NetworkClient.getInstance().create(ApiService.class);

        call(api.sendVerifyCode(phone, 1));
        String code = server.smsCode(phone);
        // Picks a code that can never equal the sent one: 111111 if the sent code is 000000,
        // otherwise 000000, so the server answers 400.
        assertEquals(400, refused(api.login(phone, code.equals("000000") ? "111111" : "000000", "device-1", 1)).status);
        // Before any token is saved, the user call is refused with 401.
        assertEquals(401, refused(account.getUserInfo(phone)).status);

        LoginBean login = call(api.login(phone, code, "device-1", 1));
        assertEquals(phone, login.mUser.phone);
        AccountStore.saveToken(context, login.mToken);
        // The same user call succeeds once the token from the login is saved.
        assertEquals(login.mUser.id, call(account.getUserInfo(phone)).id);
    }

    @Test
    public void orderFromPriceToBalancePayment() throws Throwable {
        login("13800000001");
        OrderApi orders = NetworkClient.getInstance().create(OrderApi.class);
        PayStatusApi pay = NetworkClient.getInstance().create(PayStatusApi.class);
        // Sets the pay password that payByBalance checks later, encrypted the same way it is sent
        // there.
        call(NetworkClient.getInstance().create(ApiService.class).setPayPassword(EncryptUtils.encrypt("123456")));

        // Points go as "latitude,longitude" strings; the estimated distance must come to 11.7
        // within 0.05.
        ExpectBean price = call(orders.getExpectPrice("39.9087,116.3975", "39.9990,116.3264"));
        assertEquals(11.7, price.expectDistance, 0.05);
        // callCar takes each place's longitude before its latitude, and the estimate's total,
        // distance and time; it returns the new order id.
        int orderId = call(orders.callCar("天安门", 116.3975, 39.9087, "北京大学", 116.3264, 39.9990,
                price.total, price.expectDistance, price.expectTime, 1));
        // Driver 1 accepts on the server, which moves the order to status 2 with driverId 1 and
        // lists it under trip list type 1.
        server.accept(orderId, 1);
        OrderInfoBean order = call(orders.getOrderInfo(orderId));
        assertEquals(2, order.status);
        assertEquals(1, order.driverId);
        assertEquals(orderId, call(orders.getTripList(0, 20, 1)).items.get(0).id);

        server.startTrip(orderId);
        // Starting and finishing the trip gives status 5, with payMoney equal to the estimated
        // total.
        server.finish(orderId);
        order = call(orders.getOrderInfo(orderId));
        assertEquals(5, order.status);
        assertEquals(price.total, order.payMoney, 0.001);

        TaskException wrong = refused(pay.payByBalance(orderId, EncryptUtils.encrypt("654321")));
        assertEquals("支付密码错误", wrong.desc);
        // The balance left is 200 minus the trip total; the order then reaches status 6 and moves
        // from trip list type 1 to type 2.
        assertEquals(200 - price.total, call(pay.payByBalance(orderId, EncryptUtils.encrypt("123456"))), 0.001);
        LoadResult<TripBean> toEvaluate = call(orders.getTripList(0, 20, 2));
        assertEquals(6, toEvaluate.items.get(0).status);
        assertEquals(0, call(orders.getTripList(0, 20, 1)).items.size());
    }

    @Test
    public void providersNoticePaysARechargeAndATrip() throws Throwable {
        login("13800000002");
        PayStatusApi pay = NetworkClient.getInstance().create(PayStatusApi.class);
        ApiService account = NetworkClient.getInstance().create(ApiService.class);
        OrderApi orders = NetworkClient.getInstance().create(OrderApi.class);

        // Read with blockingFirst rather than `call`, so this response's envelope goes unchecked.
        String recharge = orders.createOrder(3000, 2).blockingFirst().orderNo;
        // The pay info is a JSON string, and its outTradeNo is what payNotify and queryPayStatus
        // work with.
        String trade = new JSONObject(call(pay.requestPayInfo(recharge, 1, 2))).getString("outTradeNo");
        // Unpaid until the server gets the notice; afterwards the balance reads 80.
        assertFalse(call(pay.queryPayStatus(trade)));
        server.payNotify(trade);
        assertTrue(call(pay.queryPayStatus(trade)));
        assertEquals(80, call(account.getUserInfo("13800000002")).balance, 0.001);

        int orderId = call(orders.callCar("天安门", 116.3975, 39.9087, "北京西站", 116.3215, 39.8949, 21.5, 6.5, "13", 1));
        server.accept(orderId, 1);
        server.startTrip(orderId);
        server.finish(orderId);
        // The finished trip is paid through the same notice path, after which the order reaches
        // status 6.
        trade = new JSONObject(call(pay.requestPay(orderId, 2, 1))).getString("outTradeNo");
        server.payNotify(trade);
        assertTrue(call(pay.queryPayStatus(trade)));
        assertEquals(6, call(orders.getOrderInfo(orderId)).status);
    }

    /**
     * Stores only the token, unlike TestSupport.login, which also stores the user and its row.
     */
    private void login(String phone) throws Throwable {
        VerifyCodeApi api = NetworkClient.getInstance().get(VerifyCodeApi.class);
        call(api.sendVerifyCode(phone, 1));
        AccountStore.saveToken(context, call(api.login(phone, server.smsCode(phone), "device-1", 1)).mToken);
    }

    /** The data of the call, or its error thrown, as BaseFragment hands them on. */
    @SuppressWarnings("unchecked")
    private <T> T call(Observable<BaseResponse<T>> request) throws Throwable {
        // An array of data and error, so a call that succeeds with null data still counts as
        // answered.
        AtomicReference<Object[]> answer = new AtomicReference<>();
        caller.subscribeResultWithHandler(request, data -> answer.set(new Object[]{data, null}),
                e -> answer.set(new Object[]{null, e}));
        // Polls for up to ten seconds, idling the main looper so callbacks posted to it run, and
        // sleeping so the io thread can progress.
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", answer.get());
        if (answer.get()[1] != null) {
            throw (Throwable) answer.get()[1];
        }
        return (T) answer.get()[0];
    }

    /**
     * Returns the TaskException of a refused call; any other error propagates, and a success fails
     * the test.
     */
    private <T> TaskException refused(Observable<BaseResponse<T>> request) throws Throwable {
        try {
            call(request);
        } catch (TaskException e) {
            return e;
        }
        throw new AssertionError("not refused");
    }
}
