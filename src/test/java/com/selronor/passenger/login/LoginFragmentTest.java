/*
 * Exercises the login screen, LoginFragment hosted in CommonFragmentActivity, against a
 * PassengerServer started for each test and stopped after it. It checks the input toasts, the
 * countdown on the code button, a wrong and then a right SMS code, the result handed back to the
 * caller, push registration and the agreement page. Views are driven by id through small click and
 * type helpers, and replies from the network are awaited by polling with TestSupport.waitFor.
 */
package com.selronor.passenger.login;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.selronor.commonlibrary.database.entity.UserInfoBean;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.server.PassengerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private static final String PHONE = "13912340000";
    private PassengerServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so codes and users do not carry over; tearDown stops it.
        server = PassengerServer.start();
        activity = Robolectric.buildActivity(CommonFragmentActivity.class, CommonFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), null, LoginFragment.class)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Only the newest toast is compared, so an earlier toast with the same text still counts if
     * nothing was shown after it.
     */
    private void waitForToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusesEmptyOrWrongInputThenLogsIn() {
        // The empty-field checks answer at once without the network, so the toast is read with no
        // wait.
        click(R.id.btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.edit_phone, PHONE);
        click(R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        Button getCode = activity.findViewById(R.id.btn_get_code);
        click(R.id.btn_get_code);
        waitForToast("验证码已发送，注意查收！");
        // While the countdown runs, the button is disabled and shows seconds such as "59s", which
        // matches \d+s.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+s"));

        String code = server.smsCode(PHONE);
        // Picks a code that differs from the one the server sent: 111111 if the real code is
        // 000000, otherwise 000000.
        type(R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        click(R.id.btn_login);
        waitForToast("验证码错误");
        // A wrong code keeps the screen open.
        assertFalse(activity.isFinishing());

        type(R.id.edit_code, code);
        click(R.id.btn_login);
        TestSupport.waitFor(activity::isFinishing);
        // On success the screen finishes with RESULT_OK and puts the user under "login_bean";
        // LoginManager then reports the same phone.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserInfoBean user = shadowOf(activity).getResultIntent().getParcelableExtra("login_bean");
        assertEquals(PHONE, user.phone);
        assertTrue(LoginManager.isLoggedIn(activity));
        assertEquals(PHONE, LoginManager.getUser(activity).getPhone());

        // push is registered for this device: a notice reaches it as a notification
        server.notice(PHONE, "通知", "内容");
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE));
        TestSupport.waitFor(() -> notifications.size() == 1);
    }

    @Test
    public void codeThatCouldNotBeSentLeavesTheButtonForAnotherTry() {
        // With the server stopped, the send fails, so the button must stay enabled and keep its
        // original label.
        server.stop();
        type(R.id.edit_phone, PHONE);
        click(R.id.btn_get_code);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        Button getCode = activity.findViewById(R.id.btn_get_code);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void agreementOpensAsWebPage() {
        click(R.id.passenger_reg);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("注册协议", page.getStringExtra("extra.title"));
        // The started intent is built into a real TitleBarFragmentActivity to check the title it
        // carries and the HTML it loads.
        TitleBarFragmentActivity web = Robolectric.buildActivity(TitleBarFragmentActivity.class, page).setup().get();
        assertEquals("注册协议", web.getTitleBar().getTitle());
        WebView webView = web.findViewById(R.id.webview);
        // The page is loaded as data with a base URL, not from a URL, so its text is read from the
        // last loadDataWithBaseURL call.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("乘客注册协议"));
    }
}
