/*
 * Tests the recharge page, hosted in a TitleBarFragmentActivity built from the intent that
 * RechargeFragment.start sends from a plain activity. Before each test a PassengerServer runs and
 * a user is logged in. recharge types an amount and presses the button; pick opens the payment
 * dialog, chooses a channel and checks the label and icon the page then shows. The Alipay result
 * comes from PayTask.answerPaidForTest, and tearDown sets it back to false, so a test that turns
 * it on leaves later tests with the unpaid answer.
 */
package com.selronor.passenger.user.amount;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.dialog.PaymentDialog;
import com.selronor.server.PassengerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recharge page, opened by its own start, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest {

    private PassengerServer server;
    /**
     * The recharge page under test, built anew in each setUp.
     */
    private Activity page;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = PassengerServer.start();
        TestSupport.login(server, context, "13800000001");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RechargeFragment.start(home);
        // The started intent is taken without waiting, which relies on start having launched the
        // page before it returns.
        page = Robolectric.buildActivity(TitleBarFragmentActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
    }

    @After
    public void tearDown() {
        PayTask.answerPaidForTest(false);
        server.stop();
    }

    private void recharge(String money) {
        ((EditText) page.findViewById(R.id.edit_money)).setText(money);
        page.findViewById(R.id.btn_recharge_ok).performClick();
    }

    private void pick(boolean wechat, String label, int icon) {
        page.findViewById(R.id.payment_layout).performClick();
        PaymentDialog dialog = (PaymentDialog) ShadowDialog.getLatestDialog();
        (wechat ? dialog.getWechatButton() : dialog.getAlipayButton()).performClick();
        // Choosing a channel must close the dialog; the page then shows that channel's label and
        // its checked icon, matched by the drawable's resource id.
        assertFalse(dialog.isShowing());
        assertEquals(label, ((TextView) page.findViewById(R.id.select_pay)).getText().toString());
        ImageView channel = page.findViewById(R.id.pay_channel);
        assertEquals(icon, shadowOf(channel.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rechargeRefusesNoAmountAndClosesAfterAnUnpaidAlipayPayment() {
        recharge("");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // Cleared so that the next assertion can't pass on the identical toast left by the
        // previous attempt.
        ShadowToast.reset();
        recharge("0");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A very large amount is refused with the same toast as an empty amount or zero.
        recharge("99999999999");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // Picking WeChat and then Alipay checks both and leaves Alipay selected for the payment
        // below.
        pick(true, "微信", R.drawable.pay_wechatpay_cb_checked);
        pick(false, "支付宝", R.drawable.pay_alipay_cb_checked);

        // With the default unpaid answer the page still closes, and it shows the user-cancelled
        // toast.
        recharge("50");
        TestSupport.waitFor(page::isFinishing);
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidAlipayPaymentCloses() {
        // Set before recharge, so the payment in this test gets the paid answer.
        PayTask.answerPaidForTest(true);
        recharge("50");
        TestSupport.waitFor(page::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatPaymentTellsThatWechatIsMissing() {
        // No WeChat package is installed in this test, so the payment stops with a toast and the
        // page stays open.
        pick(true, "微信", R.drawable.pay_wechatpay_cb_checked);
        recharge("50");
        TestSupport.waitFor(() -> "未安装微信，无法使用微信支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
    }
}
