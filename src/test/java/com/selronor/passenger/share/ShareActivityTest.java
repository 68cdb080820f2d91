/*
 * Drives the home screen in Robolectric against a freshly started PassengerServer. After logging
 * in, it opens the personal menu popup, skips started intents until the one for ShareActivity, and
 * builds that activity from it. The test then checks the three share channels in order, with their
 * outcomes: a toast while no WeChat package exists, a refusal toast once one is installed, and an
 * SMS view intent that closes the page. setUp starts the server, and tearDown winds down the home
 * screen and stops the server, so tearDown relies on the test having built screen.
 */
package com.selronor.passenger.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.activitys.MainActivity;
import com.selronor.server.PassengerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing the app from the personal menu of the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Controller of the home screen, kept as a field so tearDown can take it through pause, stop
     * and destroy.
     */
    private ActivityController<MainActivity> screen;

    private PassengerServer server;

    @Before
    public void setUp() throws Exception {
        server = PassengerServer.start();
    }

    @After
    public void tearDown() {
        // ends the home screen's bus subscriptions, which would outlive this test
        screen.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void personalMenuSharesTheAppBySmsButNotWithoutWechatOrWhenItRefuses() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.login(server, app, "13800000001");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // The title bar may not be found right after setup, so the test waits until findViewById
        // returns it before clicking.
        TestSupport.waitFor(() -> main.findViewById(R.id.left_title_bar) != null);
        main.findViewById(R.id.left_title_bar).performClick();
        // The click shows a popup window; its content view holds the share entry, and clicking
        // that entry starts ShareActivity.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_my_share).performClick();
        Intent intent;
        // Intents started earlier are consumed and dropped until one names ShareActivity, and the
        // page is built from that exact intent so it gets whatever extras were sent.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!ShareActivity.class.getName().equals(intent.getComponent().getClassName()));
        Activity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        ViewGroup channels = share.findViewById(R.id.share_channels);
        String[] names = {"微信好友", "朋友圈", "短信"};
        // The channel row must hold exactly these three labels in this order, so child 0 below is
        // the WeChat friends channel and child 2 is SMS.
        assertEquals(names.length, channels.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) channels.getChildAt(i)).getText().toString());
        }

        // With no WeChat package installed, the first channel only shows a toast and leaves the
        // page open.
        channels.getChildAt(0).performClick();
        assertEquals("未安装该应用，无法分享", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        // WeChat is there but refuses the message (the link is not one it takes)
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        channels.getChildAt(0).performClick();
        // The refusal toast can come after the click returns, so the test waits for that text
        // instead of asserting at once.
        TestSupport.waitFor(() -> "分享被拒绝".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isFinishing());

        // The third channel starts an ACTION_VIEW intent on "sms:" from the share activity itself,
        // carries the app's sb_advantage string as sms_body, and finishes the page.
        channels.getChildAt(2).performClick();
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertEquals(app.getString(R.string.sb_advantage), sms.getStringExtra("sms_body"));
        assertTrue(share.isFinishing());
    }
}
