/*
 * Steps through the settings page of a logged-in user: the version label, the ride guide, the
 * contact page with its dial intent, an update check that finds nothing newer, and logging out.
 * The guide page must carry the server's passenger_guide config as its content. After logging out,
 * the old token is saved back, and a request with it must get code 401, so the server has ended
 * that session as well.
 */
package com.selronor.passenger.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.account.AccountStore;
import com.selronor.component.views.CommonListItemView;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.api.MessageApi;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.user.ScreenTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: version, ride guide, contact us, update check and log out.
 */
public class SettingFragmentTest extends ScreenTestBase {

    /**
     * Text of a CommonListItemView row, used for the contact page rows.
     */
    private static String row(Activity page, int id) {
        return ((CommonListItemView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowVersionOpenGuideAndContactCheckUpdateAndLogOut() throws Exception {
        login("13800000001");
        SettingFragment.start(home);
        Activity settings = open(home);
        ViewGroup version = settings.findViewById(R.id.version_update);
        // The version row's second child holds the version text.
        assertEquals("v1.0.0", ((TextView) version.getChildAt(1)).getText().toString());

        settings.findViewById(R.id.ride_guide).performClick();
        Intent guide = open(settings).getIntent();
        assertEquals("乘车指南", guide.getStringExtra("extra.title"));
        // The guide page receives its text in the intent, so that text must equal the config
        // fetched straight from the server.
        assertEquals(NetworkClient.getInstance().create(MessageApi.class).getConfig("passenger_guide").blockingFirst().data,
                guide.getStringExtra("content"));

        settings.findViewById(R.id.item_contact_us).performClick();
        Activity contact = open(settings);
        assertEquals("出行客服 01234567890 北京市海淀区示例路1号", row(contact, R.id.wx_public) + " "
                + row(contact, R.id.contactus_phone) + " " + row(contact, R.id.contactus_address));
        contact.findViewById(R.id.contactus_phone).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        // Action and data are joined so one check covers both; the phone row opens the dialer
        // rather than placing a call.
        assertEquals(Intent.ACTION_DIAL + " tel:01234567890", dial.getAction() + " " + dial.getData());

        version.performClick();
        TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Read before logging out, since logging out removes the login from the app.
        String token = AccountStore.getToken(settings);
        settings.findViewById(R.id.btn_login_out).performClick();
        click(ShadowDialog.getLatestDialog(), settings.getString(R.string.ok));
        TestSupport.waitFor(settings::isFinishing);
        assertFalse(LoginManager.isLoggedIn(settings));
        // Putting the old token back makes the next request carry it, so the 401 shows the server
        // rejects it rather than the app simply having no token.
        AccountStore.saveToken(settings, token);
        assertEquals(401, NetworkClient.getInstance().create(ApiService.class).getEvaluateScore(0).blockingFirst().code);
    }
}
