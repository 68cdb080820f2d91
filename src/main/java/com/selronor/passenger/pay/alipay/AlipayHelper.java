package com.selronor.passenger.pay.alipay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Pays an order string that the server signed through the Alipay SDK.
 */
public class AlipayHelper {

    /**
     * Runs the pay task off the main thread (it blocks until Alipay answers) and reports on the
     * main thread: result status 9000 is paid, 6001 cancelled by the user, anything else failed.
     */
    public static void pay(final String orderString, final AlipayCallback callback, final Context context) {
        Observable.fromCallable(() -> new PayTask((Activity) context).payV2(orderString, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onResult(result, callback));
    }

    private static void onResult(Map<String, String> result, AlipayCallback callback) {
        String status = result.get("resultStatus");
        if ("9000".equals(status)) {
            callback.onSuccess();
        } else if ("6001".equals(status)) {
            callback.onFailure("用户取消支付");
        } else {
            callback.onFailure("支付失败");
        }
    }
}
