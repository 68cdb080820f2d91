/*
 * Checks how the WeChat pay and share entry activities react to each answer. answer builds a
 * response with a given error code, sends it through MMessageActV2 to an entry activity of this
 * app, and starts that activity from the intent Robolectric captured. The pay test listens on
 * RxBus for PayResult posts and checks the toast, the result and that the activity finishes. The
 * share test listens through the share handler's listener.
 */
package com.selronor.passenger.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.selronor.baselib.bus.RxBus;
import com.selronor.passenger.event.PayResult;
import com.selronor.passenger.share.ShareListener;
import com.selronor.passenger.share.ShareManager;
import com.selronor.passenger.share.ShareResult;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat's answers, delivered as WeChat delivers them: the response's bundle sent through the
 * OpenSDK's message channel to the entry activity, whose handleIntent reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class WxCallbacksTest {

    /**
     * Returns the activity after set-up, by which point it has handled the response, so callers
     * can check whether it finished.
     */
    private static Activity answer(Class<? extends Activity> entry, BaseResp resp, int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Package and class name address the entry activity inside this app.
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // send only builds and starts the intent; Robolectric records it instead of launching
        // anything, so the next started activity is taken and set up by hand.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    @Test
    public void payAnswersPostTheirResultWithAToastAndClose() {
        List<PayResult> results = new ArrayList<>();
        // Subscribing before any answer means every PayResult posted during set-up is collected.
        Disposable subscription = RxBus.getInstance().toObservable(PayResult.class).subscribe(results::add);
        // Codes pair by index with the toasts; only code 0 counts as success, as the last
        // assertion in the loop checks.
        int[] codes = {0, -2, -1};
        String[] toasts = {"支付成功", "用户取消支付", "支付失败"};
        for (int i = 0; i < codes.length; i++) {
            assertTrue(answer(WXPayEntryActivity.class, new PayResp(), codes[i]).isFinishing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(i + 1, results.size());
            assertEquals(i == 0, results.get(i).success);
        }
        // A share answer is no payment.
        assertFalse(answer(WXPayEntryActivity.class, new SendMessageToWX.Resp(), 0).isFinishing());
        assertEquals(3, results.size());
        // Disposing keeps this subscriber from collecting results in later tests.
        subscription.dispose();
    }

    @Test
    public void shareAnswersReachTheShareHandlerAndEveryAnswerCloses() {
        List<String> heard = new ArrayList<>();
        ShareManager.getShareHandler(RuntimeEnvironment.getApplication()).setListener(new ShareListener() {
            @Override
            public void onSuccess(Bundle data) {
                heard.add("success");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onError(ShareResult result) {
                heard.add("error " + result.code);
            }
        });
        // Four answers bring three listener calls, so one of the error codes reaches no listener
        // method, yet each answer still finishes the activity.
        for (int code : new int[]{0, -2, -4, -3}) {
            assertTrue(answer(WXEntryActivity.class, new SendMessageToWX.Resp(), code).isFinishing());
        }
        assertEquals(Arrays.asList("success", "cancel", "error 3"), heard);
        // An auth response to the share entry also closes it but reaches no listener.
        assertTrue(answer(WXEntryActivity.class, new SendAuth.Resp(), 0).isFinishing());
        assertEquals(3, heard.size());
        // Clears the listener so it does not outlive this test.
        ShareManager.getShareHandler(null).setListener(null);
    }
}
