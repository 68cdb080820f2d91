package com.selronor.passenger;

import android.content.Context;
import android.os.Looper;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.account.AccountStore;
import com.selronor.commonlibrary.database.manager.DatabaseManager;
import com.selronor.commonlibrary.database.util.UserConverter;
import com.selronor.passenger.api.VerifyCodeApi;
import com.selronor.passenger.login.bean.LoginBean;
import com.selronor.server.PassengerServer;
import com.tencent.android.tpush.XGPushConfig;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the screen tests: waiting for requests that run on io threads, and a login made the
 * way LoginFragment makes it.
 */
public final class TestSupport {

    /**
     * Runs the main looper, its clock going on with the real time (so delayed posts run too),
     * until the condition holds, or fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A field of an object that the test reads although its class keeps it to itself (the
     * stand-ins' state, a helper inside a screen).
     */
    public static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs the phone in on the server stand-in and stores the token, the user and its row, as a
     * successful login screen does.
     */
    public static LoginBean login(PassengerServer server, Context context, String phone) {
        VerifyCodeApi api = NetworkClient.getInstance().create(VerifyCodeApi.class);
        api.sendVerifyCode(phone, 1).blockingFirst();
        LoginBean login = api.login(phone, server.smsCode(phone), XGPushConfig.getToken(context), 1)
                .blockingFirst().data;
        DatabaseManager.getInstance(context).getUserDao().insertOrReplace(UserConverter.toDBUser(login.mUser));
        AccountStore.saveToken(context, login.mToken);
        AccountStore.saveUser(context, login.mUser);
        return login;
    }
}
