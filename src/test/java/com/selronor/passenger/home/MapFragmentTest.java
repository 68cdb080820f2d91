/*
 * Robolectric tests of the home map in MainActivity, built on MapTestBase's launch, locate,
 * pickDestination and one-second test clock. They cover centring on the fix, the address picker
 * with its city change, the route and price for a destination, calling a car with its login check
 * and timers, drivers offered by the server, the cost popup and the personal menu. Screens hosted
 * as fragments are recognised by the fragment class in the started intent's "extra.fragcls" extra.
 */
package com.selronor.passenger.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lljjcoder.style.citylist.bean.CityInfoBean;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.component.citypicker.fragment.CitypickerListFragment;
import com.selronor.component.views.HaloButton;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.dialog.AddressPickerDialog;
import com.selronor.passenger.dialog.CallCarDialog;
import com.selronor.passenger.dialog.DriverSelectDialog;
import com.selronor.passenger.home.bean.CostsBean;
import com.selronor.passenger.home.bean.ExpectBean;
import com.selronor.passenger.login.LoginFragment;
import com.selronor.passenger.message.fragment.MessageTabFragment;
import com.selronor.passenger.order.fragment.TripFragment;
import com.selronor.passenger.share.ShareActivity;
import com.selronor.passenger.user.fragment.AmountFragment;
import com.selronor.passenger.user.fragment.MyEvaluateFragment;
import com.selronor.passenger.user.fragment.SettingFragment;
import com.selronor.passenger.user.fragment.UserInfoFragment;
import com.selronor.passenger.util.AppUtils;
import com.selronor.passenger.webkit.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: the home map up to a car being called.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest extends MapTestBase {
    /**
     * The account logged in through TestSupport.login; the menu test checks its nickname, masked
     * phone and age.
     */
    private static final String PHONE = "13800000001";

    /**
     * Peeks while polling so nothing is consumed early, then takes the started intent once one is
     * recorded.
     */
    private Intent nextScreen() {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Screens shown as fragments are started as an activity carrying the fragment class in
     * "extra.fragcls".
     */
    private void assertOpens(Class<?> fragment) {
        assertEquals(fragment, nextScreen().getSerializableExtra("extra.fragcls"));
    }

    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /**
     * Asks the server directly for the price from the simulated fix to the 北京西站 point, independent
     * of the screen, to compare with what it shows.
     */
    private static ExpectBean estimate() {
        return NetworkClient.getInstance().create(OrderApi.class)
                .getExpectPrice("39.9087,116.3975", "39.8949,116.3215").blockingFirst().data;
    }

    /**
     * The picker's list items are PoiInfo, and the first one's name is compared.
     */
    private static String firstPlace(ListView list) {
        return ((PoiInfo) list.getItemAtPosition(0)).name;
    }

    @Test
    public void mapCentresOnTheDeviceAndShowsThePickupAddress() {
        launch();
        // Before any fix, the pickup field shows a placeholder.
        assertEquals("正在获取上车地点....", text(R.id.tv_start));
        locate();
        // The centre stays null until the map first moves, so this waits for it to reach the fix.
        TestSupport.waitFor(() -> centre() != null && Math.abs(centre().latitude - 39.9087) < 1e-6);
        assertEquals(116.3975, centre().longitude, 1e-6);
    }

    @Test
    public void pickerListsNearbyPlacesKeywordMatchesAndTheChosenCity() {
        launch();
        click(R.id.tv_start);
        // Before a fix, tapping the pickup only toasts; the picker opens after locate.
        assertEquals("正在定位，请稍后！", ShadowToast.getTextOfLatestToast());
        locate();
        click(R.id.tv_start);
        AddressPickerDialog picker = (AddressPickerDialog) dialog();
        assertEquals("天安门", firstPlace(picker.getListView()));

        search(picker, "王府井");
        assertEquals("王府井", firstPlace(picker.getListView()));

        picker.getCityView().performClick();
        // The city label opens a city picker screen, whose result comes back as a CityInfoBean
        // under "cityinfo".
        Intent cityPicker = nextScreen();
        assertEquals(CitypickerListFragment.class, cityPicker.getSerializableExtra("extra.fragcls"));
        CityInfoBean city = new CityInfoBean();
        city.setName("上海");
        shadowOf(activity).receiveResult(cityPicker, Activity.RESULT_OK, new Intent().putExtra("cityinfo", city));
        // The new city reloads the list, whose first place then belongs to 上海.
        TestSupport.waitFor(() -> "人民广场".equals(firstPlace(picker.getListView())));
        assertEquals("上海", picker.getCityView().getText().toString());
    }

    @Test
    public void destinationDrawsTheRouteAndShowsThePriceUntilBack() {
        launch();
        locate();
        pickDestination("北京西站");
        ExpectBean expect = estimate();
        // The total shown is the server's estimate formatted with AppUtils.formatMoney.
        TestSupport.waitFor(() -> text(R.id.total).equals(AppUtils.formatMoney(expect.total)));
        TestSupport.waitFor(() -> drawn(39.9087, 116.3975) && drawn(39.8949, 116.3215));
        // While the call panel shows, the pickup layout is hidden.
        assertFalse(shown(R.id.rl_start_layout));
        assertLocationBoxAbove(R.id.rl_call_car);

        // The left title button works as back here: it restores the pickup layout, hides the call
        // panel and clears the destination.
        click(R.id.left_title_bar);
        assertTrue(shown(R.id.rl_start_layout));
        assertFalse(shown(R.id.rl_call_car));
        assertEquals("", text(R.id.tv_end));
    }

    @Test
    public void callingNeedsLoginAndPlacesThenFollowsItsTimers() {
        launch();
        locate();
        click(R.id.btn_call_car);
        // Not logged in, calling opens the login screen.
        assertOpens(LoginFragment.class);
        TestSupport.login(server, app, PHONE);
        click(R.id.btn_call_car);
        // Logged in but without a destination, it only toasts.
        assertEquals("请输入目的地", ShadowToast.getTextOfLatestToast());

        pickDestination("北京西站");
        click(R.id.btn_call_car);
        CallCarDialog calling = (CallCarDialog) dialog();
        // The call is placed once the server has an order for the phone.
        TestSupport.waitFor(() -> server.latestOrder(PHONE) > 0);
        HaloButton halo = calling.getHaloButton();
        assertEquals(HaloButton.STATUS_DISABLE, halo.getStatus());
        // enabled from the 22nd second; called again after the 31st, which starts the timer anew
        secondsUntil(() -> halo.getStatus() == HaloButton.STATUS_ENABLE);
        secondsUntil(() -> halo.getStatus() == HaloButton.STATUS_DISABLE);
        secondsUntil(() -> halo.getStatus() == HaloButton.STATUS_ENABLE);

        // Clicking the calling layout shows the cancelled layout and hides the halo button.
        calling.getCallingLayout().performClick();
        assertEquals(View.VISIBLE, calling.getCanceledLayout().getVisibility());
        assertEquals(View.GONE, halo.getVisibility());
        // After 15 test-clock seconds the halo button is enabled again.
        for (int i = 0; i < 15; i++) {
            second();
        }
        assertEquals(HaloButton.STATUS_ENABLE, halo.getStatus());
    }

    @Test
    public void offeredDriversAreShownAndConfirmingCallsAgain() throws Exception {
        int orderId = callCar(PHONE, "北京西站");
        CallCarDialog calling = (CallCarDialog) dialog();
        OrderApi api = NetworkClient.getInstance().create(OrderApi.class);
        // The first call's createTime, to detect the confirm calling again later.
        long firstCall = api.getOrderInfo(orderId).blockingFirst().data.createTime;

        // The server offers drivers 1 and 2, which replaces the calling dialog with a choice of
        // two rows.
        server.offerDrivers(orderId, 1, 2);
        TestSupport.waitFor(() -> dialog() instanceof DriverSelectDialog);
        DriverSelectDialog choice = (DriverSelectDialog) dialog();
        LinearLayout drivers = choice.findViewById(R.id.driver_list);
        assertEquals(2, drivers.getChildCount());
        assertEquals("王师傅", ((TextView) drivers.getChildAt(0).findViewById(R.id.driver_select_name)).getText().toString());

        // A short real pause, so a new call's createTime can exceed the first.
        Thread.sleep(5);
        choice.getConfirmButton().performClick();
        idle();
        assertFalse(choice.isShowing());
        // Confirming closes the choice and the old calling dialog and shows a new CallCarDialog;
        // the server then holds a later createTime.
        assertTrue(dialog() instanceof CallCarDialog);
        assertFalse(calling.isShowing());
        TestSupport.waitFor(() -> api.getOrderInfo(orderId).blockingFirst().data.createTime > firstCall);
    }

    @Test
    public void costPopupListsTheItemsAboveZeroAndLinksThePricingRule() {
        launch();
        locate();
        pickDestination("北京西站");
        click(R.id.car_money);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ExpectBean expect = estimate();
        int aboveZero = 0;
        for (CostsBean cost : expect.costsList) {
            aboveZero += cost.money > 0 ? 1 : 0;
        }
        // The estimate must hold at least one item at zero, so the popup's filter is really
        // exercised.
        assertNotEquals(expect.costsList.size(), aboveZero);
        // The popup has a row only for each cost above zero.
        assertEquals(aboveZero, ((LinearLayout) popup.getContentView().findViewById(R.id.cost_layout)).getChildCount());

        popup.getContentView().findViewById(R.id.valuation).performClick();
        Intent page = nextScreen();
        assertEquals(WebViewFragment.class, page.getSerializableExtra("extra.fragcls"));
        // The pricing rule link opens a web screen with non-empty content.
        assertFalse(page.getStringExtra("content").isEmpty());
    }

    @Test
    public void personalMenuShowsTheUserAndOpensEachScreen() {
        launch();
        click(R.id.left_title_bar);
        assertOpens(LoginFragment.class);
        TestSupport.login(server, app, PHONE);

        click(R.id.left_title_bar);
        View menu = popup();
        // The nickname loads asynchronously, hence the wait; the phone shows with its middle four
        // digits masked.
        TestSupport.waitFor(() -> "张三".equals(((TextView) menu.findViewById(R.id.nick_name)).getText().toString()));
        assertEquals("(138****0001)", ((TextView) menu.findViewById(R.id.user_phone)).getText().toString());
        assertEquals("30", ((TextView) menu.findViewById(R.id.tv_age)).getText().toString());

        // Parallel arrays: each menu entry and the screen it opens; the menu is opened again
        // before each entry.
        int[] entries = {R.id.my_trip, R.id.my_amount, R.id.my_evaluate, R.id.tv_setting, R.id.user_pic};
        Class<?>[] screens = {TripFragment.class, AmountFragment.class, MyEvaluateFragment.class,
                SettingFragment.class, UserInfoFragment.class};
        for (int i = 0; i < entries.length; i++) {
            click(R.id.left_title_bar);
            popup().findViewById(entries[i]).performClick();
            assertOpens(screens[i]);
        }
        click(R.id.left_title_bar);
        popup().findViewById(R.id.rl_my_share).performClick();
        // Share opens an activity of its own rather than a fragment screen, so its class name is
        // compared.
        assertEquals(ShareActivity.class.getName(), nextScreen().getComponent().getClassName());

        // The right title button opens the messages screen.
        click(R.id.right_title_bar);
        assertOpens(MessageTabFragment.class);
    }
}
