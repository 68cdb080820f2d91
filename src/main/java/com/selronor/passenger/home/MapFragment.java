/*
 * Runs the passenger's main ride screen on a Baidu map: choosing pickup and destination, showing a
 * fare estimate, calling a car with timed retries, following the assigned driver, cancelling,
 * settling fees and paying. Event-bus handlers registered in onCreate move the screen between
 * order stages, and most of them fetch data through OrderApi or PayStatusApi and then switch which
 * layouts are visible. State that spans several steps sits in fields such as expectBean,
 * orderInfo, pendingOrderInfo, lastOrderId and callCarCanceled, and in the static AppState fields
 * startLocation, endLocation, idle and orderRunning. Order matters: requestExpectPrice must fill
 * expectBean before callCar reads it, and showCallCarPanel must create haloButton before either
 * call-car timer touches it. Three RxJava interval timers, for calling a car, the cancel countdown
 * and the driver-arrived wait, are kept as Disposables and stopped explicitly.
 */
package com.selronor.passenger.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.lljjcoder.style.citylist.bean.CityInfoBean;
import com.selronor.baselib.location.LocationManager;
import com.selronor.baselib.location.SelronorLocation;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.database.util.UserFormatter;
import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.component.dialog.AlertDialog;
import com.selronor.component.citypicker.fragment.CitypickerListFragment;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.photoselector.loader.ImageLoader;
import com.selronor.component.views.AppTitleBar;
import com.selronor.component.views.CommonListItemView;
import com.selronor.component.views.HaloButton;
import com.selronor.passenger.R;
import com.selronor.passenger.api.MessageApi;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.api.PayStatusApi;
import com.selronor.passenger.dialog.AddressPickerDialog;
import com.selronor.passenger.dialog.CallCarDialog;
import com.selronor.passenger.dialog.DriverSelectDialog;
import com.selronor.passenger.dialog.WaitDriverDialog;
import com.selronor.passenger.event.DriverArrivedEvent;
import com.selronor.passenger.event.DriverChooseEvent;
import com.selronor.passenger.event.DriverLateEvent;
import com.selronor.passenger.event.DriverPositionEvent;
import com.selronor.passenger.event.DriverStatusEvent;
import com.selronor.passenger.event.IdleEvent;
import com.selronor.passenger.event.OrderCancelEvent;
import com.selronor.passenger.event.OrderEvent;
import com.selronor.passenger.event.OrderListEvent;
import com.selronor.passenger.event.OrderOverdueEvent;
import com.selronor.passenger.event.OrderPollEvent;
import com.selronor.passenger.event.PasswordChangedEvent;
import com.selronor.passenger.event.PayResult;
import com.selronor.passenger.pay.alipay.AlipayCallback;
import com.selronor.passenger.pay.alipay.AlipayHelper;
import com.selronor.passenger.pay.OrderCancelDialog;
import com.selronor.passenger.pay.PaymentRequest;
import com.selronor.passenger.pay.wechat.WechatPayRequest;
import com.selronor.passenger.util.AppState;
import com.selronor.passenger.util.AppUtils;
import com.selronor.passenger.home.adapter.PoiListAdapter;
import com.selronor.passenger.home.bean.CostsBean;
import com.selronor.passenger.home.bean.DriverPositionBean;
import com.selronor.passenger.home.bean.ExpectBean;
import com.selronor.passenger.home.bean.NoCompletedBean;
import com.selronor.passenger.home.bean.OrderInfoBean;
import com.selronor.passenger.login.LoginFragment;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.map.BaseMapFragment;
import com.selronor.passenger.map.LocationMarkerHelper;
import com.selronor.passenger.map.LocationProvider;
import com.selronor.passenger.map.RouteHelper;
import com.selronor.passenger.message.fragment.MessageTabFragment;
import com.selronor.passenger.order.bean.CancelLogBean;
import com.selronor.passenger.order.bean.CancelOrderBean;
import com.selronor.passenger.order.fragment.CleanReasonFragment;
import com.selronor.passenger.order.fragment.TripFragment;
import com.selronor.passenger.service.LongRunningService;
import com.selronor.passenger.share.ShareActivity;
import com.selronor.passenger.share.ShareManager;
import com.selronor.passenger.share.model.OriginalShareModel;
import com.selronor.passenger.share.model.ShareTextUtils;
import com.selronor.passenger.user.fragment.AmountFragment;
import com.selronor.passenger.user.fragment.MyEvaluateFragment;
import com.selronor.passenger.user.fragment.SettingFragment;
import com.selronor.passenger.user.fragment.UserInfoFragment;
import com.selronor.passenger.webkit.WebViewFragment;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map view, baiduMap, city, startView, endView, the geocoder and route helpers and the
 * subscribe helpers are not declared here, so they are inherited from BaseMapFragment. Every
 * clickable view on the screen, in the popups and in the call-car dialog uses this fragment as its
 * listener, so onClick is the single switch on view ids.
 */
public class MapFragment extends BaseMapFragment implements View.OnClickListener {

    private RelativeLayout callCarLayout;
    private HaloButton haloButton;
    private TextView totalPrice;
    private RelativeLayout startLayout;
    private AppTitleBar titleBar;
    private View rightTitleView;
    private View leftTitleView;
    private ImageView leftIcon;
    private ImageButton rightIcon;
    /**
     * Rebuilt each time the address picker opens and after each search; it is handed to
     * locationMarkerHelper so search results can fill the list.
     */
    private PoiListAdapter poiAdapter;
    /**
     * Assigned only in showCallCarPanel, so the cancel-calling branch of onClick depends on that
     * panel having been built first.
     */
    private LinearLayout cleanCallCarLayout;
    private LinearLayout cancelCarLayout;

    /**
     * Both popups are rebuilt on every show; calling the show method while the popup is visible
     * closes it instead.
     */
    private PopupWindow personalPopup;
    private PopupWindow costPopup;

    /**
     * Read later by the city-picker result, the search action and result selection, so it must
     * refer to the picker that is currently open.
     */
    private AddressPickerDialog addressDialog;

    /**
     * Dismissed by showOrder when a driver is assigned and by showDriverChoose; each call to
     * showCallCarPanel replaces it.
     */
    private CallCarDialog callCarDialog;

    private Button callCarButton;
    private LinearLayout driverLayout;
    private ImageView driverPic;
    private RatingBar driverRating;
    private TextView driverStar;
    private TextView driverName;
    private TextView carId;
    private TextView serviceNum;
    private TextView carInfo;
    private LinearLayout driverCleanLayout;
    private LinearLayout driverPhoneLayout;
    private LinearLayout carMoneyLayout;
    private ImageView locationIcon;
    private RelativeLayout locationLayout;
    private LinearLayout cleanLayout;
    private LinearLayout tripingLayout;
    private TextView orderTypeView;
    private TextView arrivedTip;

    private TextView valuationView;
    private TextView nickName;
    private TextView userPhone;
    private TextView userAge;
    private TextView userGender;

    private ImageView userPic;

    /**
     * 0 while picking the pickup point and 1 while picking the destination; set by the tv_start or
     * tv_end click and read by the picker header, the search action and result selection.
     */
    private int searchMode;
    /**
     * Copied from the loaded order in showOrder and used by onDriverPoll to ask for that driver's
     * position.
     */
    private int driverId;
    /**
     * Id of the last order shown by showOrder; the driver cancel button and the cancel-reason
     * result both act on it.
     */
    private int lastOrderId;
    /**
     * Set when an order reaches status 5 or an OrderCancelEvent arrives; the order-type label and
     * the cost popup's close button re-query this order.
     */
    private int currentOrderId;
    /**
     * Filled from the order in showOrder and dialled by the driver-phone button.
     */
    private String driverPhone = "";
    /**
     * Cancellation fee string from the server's cancel info; it is sent back with cancelOrder and
     * checked against "0" when the cancel-reason screen returns.
     */
    private String cancelMoney;
    /**
     * Pickup coordinates of the loaded order; showDriverPosition draws the driver's route to this
     * point.
     */
    private double startLatitude;
    private double startLongitude;

    /**
     * Holds the fare estimate from showExpectPrice, which callCar sends with the order;
     * onCancelFeeLoaded replaces it with the final itemised costs so the same cost popup can show
     * either.
     */
    private ExpectBean expectBean;
    /**
     * Last order loaded by showOrder, passed to the driver selection dialog.
     */
    private OrderInfoBean orderInfo;
    /**
     * Order shown in the most recent OrderCancelDialog; onPayDone passes it on to WaitDriverDialog
     * after a payment.
     */
    private OrderInfoBean pendingOrderInfo;

    private io.reactivex.disposables.Disposable callCarTimer;
    private io.reactivex.disposables.Disposable cancelTimer;
    private io.reactivex.disposables.Disposable waitTimer;
    private io.reactivex.disposables.Disposable payResultWatch;
    /**
     * The one driver marker on the map; showDriverPosition removes it before adding a new one, so
     * at most one car icon is drawn by this field.
     */
    private Overlay carMarker;

    /**
     * Records which tap started a login, with -1 for none, 0 for the personal menu, 1 for messages
     * and 2 for calling a car; only 1 is resumed when login request 18 returns.
     */
    private int pendingAction = -1;
    /**
     * True while the fare estimate or driver choice is on screen; it turns the left title icon
     * into a back button that returns to the idle pickup screen.
     */
    private boolean inOrder = false;
    /**
     * False when the cost popup shows the fare estimate, true when it shows settlement costs; in
     * the true case closing the popup re-queries the order status.
     */
    private boolean costPopupMode = false;
    /**
     * Set by DriverArrivedEvent and used only to choose the positive button label in the cancel
     * countdown dialog.
     */
    private boolean driverArrived = false;
    /**
     * Passed to OrderCancelDialog; loadPayPasswordState sets it from the logged-in user's stored
     * pay password.
     */
    private boolean noPayPassword = false;
    /**
     * Lets the first OrderPollEvent check the server for an unfinished order while later polls
     * skip that check.
     */
    private boolean firstLoad = true;
    /**
     * Set by the cancel-calling button and cleared before each new call; both call-car timers read
     * it before sending another request, so a tap stops further automatic retries.
     */
    boolean callCarCanceled = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map;
    }

    /**
     * Handlers are registered once per fragment creation; several of them touch views found in
     * initViews, so the events are expected only after the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The second call replaces the mode set by the first, so the window ends up with
        // SOFT_INPUT_ADJUST_UNSPECIFIED.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

        subscribeEvent(IdleEvent.class, this::onIdle);
        subscribeEvent(OrderEvent.class, this::onOrderRefresh);
        subscribeEvent(OrderPollEvent.class, this::onOrderPoll);
        subscribeEvent(OrderListEvent.class, this::onOrderStarted);
        subscribeEvent(DriverPositionEvent.class, this::onDriverPoll);
        subscribeEvent(OrderCancelEvent.class, this::onOrderFinished);
        subscribeEvent(PaymentRequest.class, this::onPaymentRequest);
        subscribeEvent(DriverChooseEvent.class, this::showDriverChoose);
        subscribeEvent(DriverStatusEvent.class, this::onDriverStatus);
        subscribeEvent(PasswordChangedEvent.class, this::onUserRefresh);
        subscribeEvent(DriverArrivedEvent.class, this::onDriverArrived);
        subscribeEvent(DriverLateEvent.class, this::onDriverLate);
        subscribeEvent(OrderOverdueEvent.class, this::onOverdue);
        // The service is stopped again in showStartFields and onOrderFinished and restarted in
        // showOrder when a driver is assigned.
        mainActivity.startService(new Intent(mainActivity, LongRunningService.class));

        // Wires the device orientation sensor to updateCompass so the location dot shows the
        // heading.
        initMapHelpers();
    }

    /**
     * 司机状态变化
     */
    private void onDriverStatus(DriverStatusEvent event) {
        queryOrderStatus(event.orderId);
    }

    /**
     * 用户信息刷新
     */
    private void onUserRefresh(PasswordChangedEvent ignored) {
        loadPayPasswordState();
    }

    /**
     * 业务功能初始化
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the child at index 1 is checked, and it is hidden only when it is an ImageView or
        // ZoomControls, so other map children stay visible.
        View childAt = mapView.getChildAt(1);
        if (childAt != null && (childAt instanceof ImageView || childAt instanceof ZoomControls)) {
            childAt.setVisibility(View.INVISIBLE);
        }

        mapView.showScaleControl(false);
        mapView.showZoomControls(false);

        titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitle("");
        titleBar.setTitleColor(getResources().getColor(R.color.common_dark));

        // left
        leftTitleView = View.inflate(getActivity(), R.layout.title_bar_image_tip, null);
        leftIcon = (ImageView) leftTitleView.findViewById(R.id.left_title_bar);
        leftIcon.setImageResource(R.drawable.indicator_sesame_normal);
        // The inflated icons carry the ids left_title_bar and right_title_bar, which onClick
        // switches on.
        titleBar.setLeftView(leftTitleView, this);

        // right
        rightTitleView = View.inflate(getActivity(), R.layout.title_bar_right_img_tip, null);
        rightIcon = (ImageButton) rightTitleView.findViewById(R.id.right_title_bar);
        rightIcon.setImageResource(R.drawable.title_message);
        titleBar.setRightView(rightTitleView, this);

        dismissLoading();
    }

    /**
     * 刷新订单
     */
    private void onOrderRefresh(OrderEvent event) {
        // Passing false takes the assigned-driver path in showOrder, which closes the call-car
        // dialog and restarts the polling service.
        loadOrder(event.orderId, false);
    }

    /**
     * Poll events keep coming, so firstLoad limits the unfinished-order check to the first one.
     */
    private void onOrderPoll(OrderPollEvent event) {
        if (firstLoad) {
            firstLoad = false;
            fetchCurrentOrder();
        }
    }

    @Override
    protected void initViews() {
        locationLayout = (RelativeLayout) findView(R.id.location_layout);
        mapView = (MapView) findView(R.id.map_view);
        startView = (TextView) findView(R.id.tv_start);
        endView = (TextView) findView(R.id.tv_end);
        callCarLayout = (RelativeLayout) findView(R.id.rl_call_car);
        totalPrice = (TextView) findView(R.id.total);
        startLayout = (RelativeLayout) findView(R.id.rl_start_layout);
        callCarButton = (Button) findView(R.id.btn_call_car);
        driverLayout = (LinearLayout) findView(R.id.driver_layout);
        driverPic = (ImageView) findView(R.id.driver_pic);
        driverRating = (RatingBar) findView(R.id.rb_grade);
        driverStar = (TextView) findView(R.id.driver_start);
        driverName = (TextView) findView(R.id.driver_name);
        carId = (TextView) findView(R.id.carid);
        serviceNum = (TextView) findView(R.id.service_num);
        carInfo = (TextView) findView(R.id.car_info);
        driverCleanLayout = (LinearLayout) findView(R.id.driver_clean);
        driverPhoneLayout = (LinearLayout) findView(R.id.driver_phone);
        carMoneyLayout = (LinearLayout) findView(R.id.car_money);
        locationIcon = (ImageView) findView(R.id.iv_location);
        cleanLayout = (LinearLayout) findView(R.id.clean_layout);
        tripingLayout = (LinearLayout) findView(R.id.triping_lyout);
        orderTypeView = (TextView) findView(R.id.order_type);
        arrivedTip = (TextView) findView(R.id.tv_driver_arrived);

        // map setup
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true); // 定位到当前位置

        geoCoder = GeoCoder.newInstance();
        locationMarkerHelper = new LocationMarkerHelper(baiduMap, geoCoder);
        // The locate flag is static and so shared by every LocationMarkerHelper; choosing a
        // destination turns it off and a returned cancel-reason screen turns it back on.
        LocationMarkerHelper.setLocateEnabled(true);
        locationMarkerHelper.init();
        locationMarkerHelper.bindStartView(this, startView);

        routeSearch = RoutePlanSearch.newInstance();
        routePlanHelper = new RouteHelper(baiduMap, routeSearch);
        routePlanHelper.init(getContext());

        // 点击事件
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        callCarButton.setOnClickListener(this);
        driverCleanLayout.setOnClickListener(this);
        driverPhoneLayout.setOnClickListener(this);
        carMoneyLayout.setOnClickListener(this);
        orderTypeView.setOnClickListener(this);

        // The order-type label stays disabled until showOrder sees status 5 or an order-finished
        // event arrives.
        orderTypeView.setEnabled(false);
        loadPayPasswordState();
    }

    /**
     * Does nothing when logged out, leaving noPayPassword at its previous value; otherwise the
     * user is read through getCurrentUser and passed to checkPayPassword.
     */
    private void loadPayPasswordState() {
        if (LoginManager.isLoggedIn(getContext())) {
            subscribeWithHandler(this::getCurrentUser, this::checkPayPassword, null);
        }
    }

    private DBUser getCurrentUser() {
        return LoginManager.getUser(getContext());
    }

    private void checkPayPassword(DBUser user) {
        // TextUtils.isEmpty is true for null or zero-length input, so a user with no stored pay
        // password gets true.
        noPayPassword = TextUtils.isEmpty(user.getPayPassword());
    }

    /**
     * Shows the arrived tip and starts the 30-second wait cycle that notifies the server for as
     * long as the passenger keeps the driver waiting.
     */
    private void onDriverArrived(DriverArrivedEvent ignored) {
        arrivedTip.setVisibility(View.VISIBLE);
        driverArrived = true;
        startWaitTimer();
    }

    private void startWaitTimer() {
        // Observable.interval with an initial delay of 0 emits 0 at once and then 1, 2, 3 and so
        // on every second.
        waitTimer = subscribeWithHandler(Observable.interval(0L, 1L, TimeUnit.SECONDS), this::onWaitTick, this::onError);
    }

    /**
     * At tick 30 the timer is disposed and started again, so the count begins again at 0 and the
     * timeout notice repeats about every 30 seconds; for example, ticks 0 to 29 do nothing, tick
     * 30 sends one notice, and the new timer's tick 30 sends the next.
     */
    private void onWaitTick(Long seconds) {
        if (seconds == 30) {
            stopWaitTimer();
            startWaitTimer();

            subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).notifyWaitTimeout(0),
                    this::onWaitSucceeded, this::onWaitFailed);
        }
    }

    /**
     * The server's reply is not used; only the loading indicator is cleared.
     */
    private void onWaitSucceeded(Object arrived) {
        AppUtils.hideLoading(this);
    }

    private void onWaitFailed(Throwable error) {
        AppUtils.hideLoading(this);
        onError(error);
    }

    /**
     * Late and overdue events both reuse the arrived tip and replace its text with a stronger
     * warning.
     */
    private void onDriverLate(DriverLateEvent ignored) {
        arrivedTip.setVisibility(View.VISIBLE);
        arrivedTip.setText("您已迟到,请尽快到达上车地点");
    }

    private void onOverdue(OrderOverdueEvent ignored) {
        arrivedTip.setVisibility(View.VISIBLE);
        arrivedTip.setText("您已迟到超过十分钟,订单开始计费");
    }

    /**
     * The ride has started, so the cancel and phone row gives way to the trip row and waiting
     * notices stop.
     */
    private void onOrderStarted(OrderListEvent ignored) {
        cleanLayout.setVisibility(View.GONE);
        arrivedTip.setVisibility(View.GONE);
        tripingLayout.setVisibility(View.VISIBLE);
        stopWaitTimer();

        orderTypeView.setText("");
    }

    /**
     * The null and disposed checks let this be called when no wait timer was ever started, and it
     * then does nothing.
     */
    private void stopWaitTimer() {
        if (null != waitTimer && !waitTimer.isDisposed()) {
            waitTimer.dispose();
        }
    }

    @Override
    protected void showCurrentLocation() {
        // 默认显示当前位置
        SelronorLocation location = LocationManager.getInstance().getLocation();
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            LatLng currentCoordinate = new LatLng(latitude, longitude);
            MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().target(currentCoordinate).zoom(18f).build());
            baiduMap.animateMapStatus(update);
        }
        // Clearing removes every overlay, including drawn routes and the driver marker, before a
        // fresh location is requested.
        baiduMap.clear();

        requestLocation();
    }

    /**
     * 获取正在进行中的订单
     */
    private void fetchCurrentOrder() {
        // Runs once from the first poll; if an order is still open, showUnfinishedOrder forces the
        // user back into it.
        subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).getUncompletedOrder(0),
                this::showUnfinishedOrder, MapFragment::onFetchFailed);
    }

    /**
     * Failures are dropped without any message, so the screen simply stays on the pickup view.
     */
    private static void onFetchFailed(Throwable ignored) {

    }

    /**
     * 显示未完成订单
     */
    private void showUnfinishedOrder(NoCompletedBean completed) {
        // The dialog cannot be dismissed by touch or back and has no negative button, so the
        // user's only way forward is to open the order.
        AlertDialog alertDialog = new AlertDialog(getContext());
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.alert);
        // Type 1 is an order in progress and type 2 an order awaiting payment; any other type
        // shows the dialog with no message.
        if (completed.type == 1) {
            alertDialog.setMessage("您有一个正在进行中的订单");
        } else if (completed.type == 2) {
            alertDialog.setMessage("您有一个待支付的订单");
        }
        alertDialog.setPositiveButton(R.string.go_to, v -> onUnfinishedConfirmed(alertDialog, completed, v));
        alertDialog.setNegativeVisible(false);
        alertDialog.show();
    }

    /**
     * 处理用户点击继续操作
     */
    private void onUnfinishedConfirmed(AlertDialog alertDialog, NoCompletedBean completed, View ignored) {
        alertDialog.dismiss();
        if (completed != null) {
            // Passing true takes the resume path in showOrder, which redraws the route and picks
            // layouts by order status.
            loadOrder(completed.orderId, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                // The pickup and destination pickers both need the located city for searching, so
                // they are blocked until location has filled it.
                if (TextUtils.isEmpty(city)) {
                    ToastUtils.show("正在定位，请稍后！", getActivity());
                    return;
                }

                searchMode = 0;
                showAddressPicker(this);
                break;
            case R.id.tv_end:
                if (TextUtils.isEmpty(city)) {
                    ToastUtils.show("正在定位，请稍后！", getActivity());
                    return;
                }

                searchMode = 1;
                showAddressPicker(this);
                break;
            case R.id.left_title_bar:
                // In order mode the left icon works as back: it resets the screen to the idle
                // pickup state and restores the sesame icon; otherwise it opens the personal menu
                // or, when logged out, login.
                if (inOrder) {
                    showCurrentLocation();

                    inOrder = false;
                    endView.setText("");// 清除目的地
                    titleBar.setTitle("");
                    AppState.idle = true;

                    leftIcon.setImageResource(R.drawable.indicator_sesame_normal);
                    locationIcon.setVisibility(View.VISIBLE);
                    startLayout.setVisibility(View.VISIBLE);
                    callCarLayout.setVisibility(View.GONE);
                } else {
                    if (LoginManager.isLoggedIn(getContext())) {
                        showPersonalMenu();
                    } else {
                        pendingAction = 0;
                        // Request code 18 brings the login result back to onActivityResult, where
                        // only pendingAction 1 is resumed.
                        LoginFragment.startForResult(this, 18);
                    }
                }
                break;
            case R.id.right_title_bar:
                if (LoginManager.isLoggedIn(getContext())) {
                    // 进入消息列表
                    MessageTabFragment.start(getContext(), 0);
                } else {
                    pendingAction = 1;
                    LoginFragment.startForResult(this, 18);
                }
                break;
            case R.id.location_layout:
                showCurrentLocation();
                break;
            case R.id.btn_call_car:
                if (LoginManager.isLoggedIn(getContext())) {
                    // 显示CallCarDialog
                    callCarCanceled = false;
                    // The pickup text still holding the locating placeholder counts as no pickup;
                    // getStartText is trimmed while getEndText is not.
                    if (getStartText().equals("正在获取上车地点....") || TextUtils.isEmpty(getStartText())) {
                        ToastUtils.show("请输入出发地", getContext());
                        return;
                    }

                    if (getEndText().equals("") || TextUtils.isEmpty(getEndText())) {
                        ToastUtils.show("请输入目的地", getContext());
                        return;
                    }

                    // The panel must exist before callCar, because the timers started from its
                    // result enable and disable the panel's halo button.
                    showCallCarPanel();
                    callCar();
                } else {
                    pendingAction = 2;
                    LoginFragment.startForResult(this, 18);
                }
                break;
            case R.id.btn_clean_call_car:
                cleanCallCarLayout.setVisibility(View.GONE);
                cancelCarLayout.setVisibility(View.VISIBLE);
                haloButton.setVisibility(View.GONE);
                // 取消定时器
                stopCallCarTimer();
                callCarCanceled = true;
                break;
            case R.id.driver_clean:
                // Cancelling a driver-assigned order first fetches its fee and message for the
                // countdown dialog.
                queryCancelInfo(lastOrderId);
                break;
            case R.id.driver_phone:
                AppUtils.callPhone(getContext(), driverPhone);
                break;
            case R.id.car_money:
                // False means the popup shows the current fare estimate and closing it does not
                // re-query the order.
                costPopupMode = false;
                showCostPopup();
                break;
            case R.id.user_pic:
                personalPopup.dismiss();
                UserInfoFragment.start(getContext());
                break;
            case R.id.order_type:
                if (orderTypeView.getText().toString().equals("")) {
                    queryOrderStatus(currentOrderId);
                }
                break;
            case R.id.pop_finish:
                personalPopup.dismiss();
                break;
            case R.id.pop_cost_finish:
                if (costPopupMode) {
                    // In settlement mode closing the popup re-reads the order, which reopens the
                    // order dialog through showCancelDialog.
                    queryOrderStatus(currentOrderId);
                }
                costPopup.dismiss();
                break;
            case R.id.valuation:
                showLoading();
                // The config entry named count_price_rule is fetched and its value is opened by
                // showValuation.
                subscribeResult(NetworkClient.getInstance().create(MessageApi.class).getConfig("count_price_rule"),
                        this::showValuation);
                break;
            case R.id.my_amount:
                personalPopup.dismiss();
                AmountFragment.open(getActivity());
                break;
            case R.id.my_evaluate:
                personalPopup.dismiss();
                MyEvaluateFragment.start(getContext());
                break;
            case R.id.my_trip:
                personalPopup.dismiss();
                TripFragment.start(getActivity());
                break;
            case R.id.tv_setting:
                personalPopup.dismiss();
                SettingFragment.start(getContext());
                break;
            case R.id.rl_my_share:
                // share
                String title = getString(R.string.recommend_a_particularly_useful_APP);
                String content = getString(R.string.sb_advantage);
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                OriginalShareModel shareModel = ShareTextUtils.createModel(ShareManager.Type.WEB_PAGE, title, content, "",
                        icon, getContext());
                ShareActivity.start(getActivity(), shareModel);
                break;
            default:
                break;
        }
    }

    /**
     * The config value is passed as is to WebViewFragment, using its toString.
     */
    private void showValuation(Object value) {
        dismissProgress();
        WebViewFragment.start(getContext(), "", value.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for all three request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // City picker result: the chosen city replaces the current one, is shown in the open
            // address dialog and is searched with its own name as the keyword in the current
            // search mode.
            case 16:
                CityInfoBean cityInfoBean = data.getExtras().getParcelable("cityinfo");
                if (cityInfoBean == null) {
                    return;
                }

                city = cityInfoBean.getName();
                addressDialog.getCityView().setText(cityInfoBean.getName());
                locationMarkerHelper.search(city, city, searchMode);
                break;
            // Cancel-reason screen result: the screen goes back to the pickup layout, and when
            // cancelMoney is anything other than "0" the order is queried again so the fee dialog
            // appears.
            case 17:
                ToastUtils.show("取消成功啦！", getContext());
                LocationMarkerHelper.setLocateEnabled(true);
                startLayout.setVisibility(View.VISIBLE);
                callCarLayout.setVisibility(View.GONE);
                driverLayout.setVisibility(View.GONE);

                if (!cancelMoney.equals("0")) {
                    queryOrderStatus(lastOrderId);
                }
                break;
            case 18:
                // Only the message list is reopened after login; taps that opened the menu or
                // called a car must be repeated by the user.
                if (pendingAction != 1) {
                    break;
                }

                MessageTabFragment.start(getContext(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * 个人中心菜单
     */
    private void showPersonalMenu() {
        // A second tap while the menu is open closes it instead of building a new one.
        if (personalPopup != null && personalPopup.isShowing()) {
            personalPopup.dismiss();
            return;
        }

        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.ppw_personal_center, null);
        popupView.findViewById(R.id.my_amount).setOnClickListener(this);
        popupView.findViewById(R.id.my_trip).setOnClickListener(this);
        popupView.findViewById(R.id.pop_finish).setOnClickListener(this);
        popupView.findViewById(R.id.rl_my_share).setOnClickListener(this);
        popupView.findViewById(R.id.tv_setting).setOnClickListener(this);
        popupView.findViewById(R.id.my_evaluate).setOnClickListener(this);

        userPic = (ImageView) popupView.findViewById(R.id.user_pic);
        userPic.setOnClickListener(this);

        nickName = (TextView) popupView.findViewById(R.id.nick_name);
        userPhone = (TextView) popupView.findViewById(R.id.user_phone);
        userAge = (TextView) popupView.findViewById(R.id.tv_age);
        userGender = (TextView) popupView.findViewById(R.id.tv_gender);

        // User details are loaded through getProfileUser and written into the popup views by
        // showUserInfo after the popup is built.
        subscribeWithHandler(this::getProfileUser, this::showUserInfo, null);

        personalPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        personalPopup.setTouchable(true);
        personalPopup.setFocusable(true);
        // The interceptor returns false, so touches are never consumed there and reach the popup's
        // own views as usual.
        personalPopup.setTouchInterceptor(MapFragment::onPersonalPopupTouch);

        personalPopup.showAtLocation(titleBar, Gravity.NO_GRAVITY, 0, 0);
    }

    private static boolean onPersonalPopupTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    private DBUser getProfileUser() {
        return LoginManager.getUser(getContext());
    }

    private void showUserInfo(DBUser user) {
        // The avatar is loaded by appending the user's picture name to a fixed image base path.
        ImageLoader.loadImage(getContext(), "https://images.example/passenger/imgs/" + user.getPic(), userPic);
        nickName.setText(user.getNickName());
        userPhone.setText("(" + UserFormatter.formatPhone(user) + ")");
        userAge.setText(user.getAge() + "");
        // Gender codes "1" and "2" each set the gender text; any other code leaves the view as
        // inflated.
        switch (user.getGender()) {
            case "1":
                userGender.setText("");
                break;
            case "2":
                userGender.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 地址选择
     */
    private void showAddressPicker(Fragment fragment) {
        addressDialog = new AddressPickerDialog(getContext());
        addressDialog.setCanceledOnTouchOutside(false);
        addressDialog.setCancelable(false);

        // When earlier searches left results, the city of the first result overrides the located
        // city for this picker.
        if (locationMarkerHelper.getPoiList().size() > 0) {
            city = locationMarkerHelper.getPoiList().get(0).city;
        }

        addressDialog.getCityView().setText(city);

        poiAdapter = new PoiListAdapter(getActivity(), locationMarkerHelper.getPoiList());
        addressDialog.getListView().setAdapter(poiAdapter);

        // 设置title
        if (searchMode == 0) {
            addressDialog.setHeader("您在哪儿上车");
        } else if (searchMode == 1) {
            addressDialog.setHeader("您在哪儿下车");
        }
        // Sharing the adapter lets locationMarkerHelper push new search results into the visible
        // list.
        locationMarkerHelper.setAdapter(poiAdapter);

        addressDialog.getCityView().setOnClickListener(v -> openCityPicker(fragment, v));

        // 输入地址
        addressDialog.getSearchEdit().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addressDialog.getSearchEdit().setOnEditorActionListener(this::onSearchAction);

        // 列表项点击
        poiAdapter.setOnPoiClickListener(this::selectSearchResult);
        // 取消搜索
        addressDialog.setOnCloseClickListener(this::closeAddressPicker);
        addressDialog.show();
    }

    private void openCityPicker(Fragment fragment, View ignored) {
        CitypickerListFragment.start(fragment, city, 16);
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Only the search key is handled and consumed; any other editor action returns false for
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchMode == 0) {
                // With an empty search box the keyword becomes the city name without its last
                // character, for example a three-character city name searches its first two
                // characters.
                if (addressDialog.getSearchEdit().getText().toString().equals("")) {
                    locationMarkerHelper.search(city,
                            city.substring(0, city.length() - 1) + addressDialog.getSearchEdit().getText().toString(),
                            searchMode);
                } else {
                    locationMarkerHelper.search(city,
                            addressDialog.getSearchEdit().getText().toString(),
                            searchMode);
                }
                // Only pickup searches rebind the start view, so a found pickup point can update
                // the pickup text.
                locationMarkerHelper.bindStartView(this, startView);
                locationMarkerHelper.bindResultViews(addressDialog.getResultView(), addressDialog.getListView());
                poiAdapter = new PoiListAdapter(getActivity(), locationMarkerHelper.getPoiList());
                poiAdapter.refresh();
            } else {
                if (searchMode == 1) {
                    if (addressDialog.getSearchEdit().getText().toString().equals("")) {
                        locationMarkerHelper.search(city,
                                city.substring(0, city.length() - 1) + addressDialog.getSearchEdit().getText().toString(),
                                searchMode);
                    } else {
                        locationMarkerHelper.search(city,
                                addressDialog.getSearchEdit().getText().toString(),
                                searchMode);
                    }
                    locationMarkerHelper.bindResultViews(addressDialog.getResultView(), addressDialog.getListView());
                    poiAdapter = new PoiListAdapter(getActivity(), locationMarkerHelper.getPoiList());
                    poiAdapter.refresh();
                }
            }
            return true;
        }
        return false;
    }

    private void selectSearchResult(int position) {
        // Pickup choice: the point goes to AppState.startLocation, is searched by name and
        // selected on the map, and the pickup text is rebound.
        if (searchMode == 0) {
            AppState.startLocation = locationMarkerHelper.getPoiList().get(position).location;
            locationMarkerHelper.search(city, locationMarkerHelper.getPoiList().get(position).name, searchMode);
            locationMarkerHelper.selectPoi(locationMarkerHelper.getPoiList().get(position));
            locationMarkerHelper.bindStartView(this, startView);
            addressDialog.dismiss();
        } else if (searchMode == 1) {
            endView.setText(locationMarkerHelper.getPoiList().get(position).name);
            AppState.endLocation = locationMarkerHelper.getPoiList().get(position).location;

            routePlanHelper.searchRoute(AppState.startLocation, AppState.endLocation, startView.getText().toString(),
                    endView.getText().toString());
            // Clears the shared locate flag once both ends are chosen; a returned cancel-reason
            // screen sets it again.
            LocationMarkerHelper.setLocateEnabled(false);
            requestExpectPrice();

            addressDialog.dismiss();
        }
    }

    private void closeAddressPicker(View v) {
        addressDialog.dismiss();
    }

    /**
     * 叫车
     */
    private void showCallCarPanel() {
        // A new dialog is built on each call; touch and back cannot close it, so it leaves only
        // through the halo button, the cancel layout or code that dismisses it.
        callCarDialog = new CallCarDialog(getContext());
        callCarDialog.setCanceledOnTouchOutside(false);
        callCarDialog.setCancelable(false);

        haloButton = callCarDialog.getHaloButton();
        haloButton.setOnClickListener(this);
        // The halo button starts disabled; onCallCarTick and onCallCarRetryTick enable it during
        // parts of each waiting cycle.
        haloButton.setEnabled(false);

        cleanCallCarLayout = callCarDialog.getCallingLayout();
        cleanCallCarLayout.setOnClickListener(this);

        cancelCarLayout = callCarDialog.getCanceledLayout();
        cancelCarLayout.setOnClickListener(this);

        callCarDialog.show();
    }

    /**
     * 费用弹框
     */
    private void showCostPopup() {
        // Reads expectBean, so either showExpectPrice or onCancelFeeLoaded must have set it before
        // this runs.
        if (costPopup != null && costPopup.isShowing()) {
            costPopup.dismiss();
            return;
        }

        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.ppw_cost, null);
        popupView.findViewById(R.id.pop_cost_finish).setOnClickListener(this);
        valuationView = (TextView) popupView.findViewById(R.id.valuation);

        TextView costTotal = (TextView) popupView.findViewById(R.id.cost_total);
        LinearLayout costLayout = (LinearLayout) popupView.findViewById(R.id.cost_layout);
        costTotal.setText(AppUtils.formatMoney(expectBean.total));

        // The placeholder rows are removed only when costs exist, and only items with money above
        // zero get a row, so a zero fee never shows.
        if (expectBean.costsList.size() > 0) {
            costLayout.removeAllViews();
            for (int i = 0; i < expectBean.costsList.size(); i++) {
                if (expectBean.costsList.get(i).money > 0) {
                    costLayout.addView(createCostView(expectBean.costsList.get(i)));
                }
            }
        }

        // Underlining marks the pricing-rule text as a link; its click fetches the rule through
        // onClick.
        valuationView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        valuationView.setOnClickListener(this);

        costPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        costPopup.setTouchable(true);
        costPopup.setFocusable(true);
        costPopup.setTouchInterceptor(MapFragment::onCostPopupTouch);
        costPopup.showAtLocation(titleBar, Gravity.NO_GRAVITY, 0, 0);
    }

    private static boolean onCostPopupTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Each cost becomes one inflated row; the name check picks between the plain name and amount
     * layout and the list item style, hiding the other.
     */
    private View createCostView(CostsBean bean) {
        View costChild = LayoutInflater.from(getContext()).inflate(R.layout.item_cost, null);

        RelativeLayout layout = (RelativeLayout) costChild.findViewById(R.id.cost_big_layout);
        TextView name = (TextView) costChild.findViewById(R.id.cost_name);
        TextView money = (TextView) costChild.findViewById(R.id.cost_money);

        CommonListItemView item = (CommonListItemView) costChild.findViewById(R.id.cost_item);
        if (bean.name.contains("") || bean.name.contains("") || bean.name.contains("")) {
            layout.setVisibility(View.VISIBLE);
            item.setVisibility(View.GONE);

            name.setText(bean.name);
            money.setText(AppUtils.formatMoney(bean.money) + "");
        } else {
            layout.setVisibility(View.GONE);
            item.setVisibility(View.VISIBLE);

            item.setText(bean.name);
            item.setRightText(AppUtils.formatMoney(bean.money) + "");
        }
        return costChild;
    }

    private void queryCancelInfo(int orderId) {
        // Waiting notices to the server stop while the user decides whether to cancel.
        stopWaitTimer();
        subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).getCancelInfo(orderId),
                bean -> showCancelCountdown(orderId, bean),
                this::onCancelInfoFailed);
    }

    /**
     * 取消订单
     */
    private void showCancelCountdown(int orderId, CancelOrderBean cancelOrder) {
        // The fee is kept in a field because the continue button and the cancel-reason result both
        // read it later.
        cancelMoney = cancelOrder.cancelMoney;

        AlertDialog alertDialog = new AlertDialog(getActivity());
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(cancelOrder.title);
        alertDialog.setMessage(cancelOrder.content);

        // The countdown closes the dialog by itself after five seconds, so doing nothing keeps the
        // order.
        cancelTimer = subscribeWithHandler(Observable.interval(0L, 1L, TimeUnit.SECONDS),
                time -> onCancelCountdownTick(alertDialog, time), this::onError);

        // Both positive labels only close the dialog; the label depends on whether the driver has
        // already arrived.
        if (driverArrived) {
            alertDialog.setPositiveButton(R.string.keep_on, v -> onKeepOnClick(alertDialog, v));
        } else {
            alertDialog.setPositiveButton(R.string.wait_driver, v -> onWaitDriverClick(alertDialog, v));
        }

        alertDialog.setNegativeButton(R.string.continue_cancel, v -> onContinueCancelClick(alertDialog, orderId, v));
        alertDialog.show();
    }

    private void onCancelCountdownTick(AlertDialog alertDialog, Long seconds) {
        // Ticks 0 to 4 label the negative button with 5 down to 1; tick 5 stops the timer and
        // closes the dialog, for example tick 3 shows 2.
        if (seconds == 5) {
            if (cancelTimer != null && !cancelTimer.isDisposed()) {
                cancelTimer.dispose();
            }
            alertDialog.dismiss();
        } else {
            alertDialog.getNegativeButton().setText(" (" + (5 - seconds) + "");
        }
    }

    private static void onKeepOnClick(AlertDialog alertDialog, View ignored) {
        alertDialog.dismiss();
    }

    private static void onWaitDriverClick(AlertDialog alertDialog, View ignored) {
        alertDialog.dismiss();
    }

    private void onContinueCancelClick(AlertDialog alertDialog, int orderId, View ignored) {
        // The cancel request sends the fee from the cancel info, and its result id is used to
        // fetch the reason list.
        alertDialog.dismiss();
        subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).cancelOrder(orderId, cancelMoney),
                this::onCancelLogLoaded,
                this::onCancelLogFailed);
    }

    private void onCancelLogLoaded(CancelLogBean cancelLog) {
        loadCancelReasons(cancelLog.cancelId);
    }

    private void onCancelLogFailed(Throwable error) {
        dismissLoading();
        onError(error);
    }

    private void onCancelInfoFailed(Throwable error) {
        dismissLoading();
        onError(error);
    }

    /**
     * The screen is reset to the pickup view right away, while the reason list is still loading.
     */
    private void loadCancelReasons(int cancelId) {
        dismissLoading();
        subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).getCancelReasons(0),
                bean -> showCancelReasons(cancelId, bean),
                this::onCancelReasonsFailed);

        showStartFields();
    }

    /**
     * 回到上车地点
     */
    private void showStartFields() {
        // Stopping the service ends the order polling, and the rest of the method restores the
        // idle pickup layout with no destination.
        mainActivity.stopService(new Intent(mainActivity, LongRunningService.class));
        showCurrentLocation();
        locationMarkerHelper.bindStartView(this, startView);
        AppState.idle = false;
        locationIcon.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.VISIBLE);
        callCarLayout.setVisibility(View.GONE);
        driverLayout.setVisibility(View.GONE);
        endView.setText("");
    }

    private void showCancelReasons(int cancelId, ArrayList reasonList) {
        // Request code 17 brings the chosen reason back to onActivityResult.
        CleanReasonFragment.start(this, 17, cancelId, reasonList);
        dismissLoading();
    }

    private void onCancelReasonsFailed(Throwable error) {
        dismissLoading();
        onError(error);
    }

    /**
     * 请求预估价格
     */
    private void requestExpectPrice() {
        showLoading();

        // Coordinates go to the server as latitude,longitude strings, for example 30.5 and 114.3
        // become "30.5,114.3".
        String start = AppState.startLocation.latitude + "," + AppState.startLocation.longitude;
        String end = AppState.endLocation.latitude + "," + AppState.endLocation.longitude;
        subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).getExpectPrice(start, end),
                this::showExpectPrice, this::onError);
    }

    private void showExpectPrice(ExpectBean expect) {
        dismissProgress();

        // The back icon and inOrder make the next left-title tap return to pickup selection.
        leftIcon.setImageResource(R.drawable.title_bar_back);
        titleBar.setTitle("");
        inOrder = true;
        locationIcon.setVisibility(View.GONE);
        startLayout.setVisibility(View.GONE);

        // 显示叫车布局
        callCarLayout.setVisibility(View.VISIBLE);
        // Stored for callCar, which sends this total, distance and time with the order, and for
        // the cost popup.
        expectBean = expect;
        totalPrice.setText(AppUtils.formatMoney(expect.total));
    }

    /**
     * 请求订单
     */
    private void callCar() {
        // These locals share the names of the order pickup fields but are read from AppState, so
        // the fields are left untouched.
        double startLongitude = AppState.startLocation.longitude;
        double startLatitude = AppState.startLocation.latitude;
        double endLongitude = AppState.endLocation.longitude;
        double endLatitude = AppState.endLocation.latitude;
        double orderMoney = expectBean.total;
        double expectDistance = expectBean.expectDistance;
        String expectTime = expectBean.expectTime;

        subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).callCar(
                getStartText(),
                startLongitude,
                startLatitude,
                getEndText(),
                endLongitude,
                endLatitude,
                orderMoney,
                expectDistance,
                expectTime,
                1),
                this::onRequestSucceeded,
                this::onCallFailed);
    }

    /**
     * A sent call starts the 32-second waiting cycle; a failed one waits five seconds and tries
     * again.
     */
    private void onRequestSucceeded(Object tag) {
        dismissLoading();
        startCallCarTimer();
    }

    private void onCallFailed(Throwable error) {
        dismissLoading();
        startCallCarRetryTimer();
    }

    private void startCallCarTimer() {
        callCarTimer = subscribeWithHandler(Observable.interval(0L, 1L, TimeUnit.SECONDS),
                this::onCallCarTick, this::onError);
    }

    private void onCallCarTick(Long seconds) {
        // Ticks 0 to 20 keep the halo button disabled and ticks 22 to 30 enable it; ticks 21 and
        // 31 change nothing, and from tick 32 the timer stops and the call is sent again unless
        // the user cancelled.
        if (seconds < 21) {
            haloButton.setEnabled(false);
        }
        if (seconds > 21 && seconds < 31) {
            haloButton.setEnabled(true);
        }
        if (seconds > 31) { // 超时后重新叫车
            stopCallCarTimer();
            if (!callCarCanceled) {
                callCar();
            }
        }
    }

    private void startCallCarRetryTimer() {
        // Uses the same callCarTimer field as the normal cycle, so stopCallCarTimer stops
        // whichever one is running.
        callCarTimer = subscribeWithHandler(Observable.interval(0L, 1L, TimeUnit.SECONDS),
                this::onCallCarRetryTick, this::onError);
    }

    private void onCallCarRetryTick(Long seconds) {
        // Ticks 0 to 4 keep the halo button enabled; tick 5 disables it, stops the timer and
        // resends the call unless it was cancelled.
        if (seconds == 5) {
            haloButton.setEnabled(false);

            stopCallCarTimer();
            if (!callCarCanceled) {
                callCar();
            }
        } else {
            haloButton.setEnabled(true);
        }
    }

    private void stopCallCarTimer() {
        if (null != callCarTimer && !callCarTimer.isDisposed()) {
            callCarTimer.dispose();
        }
    }

    /**
     * 请求详细订单
     */
    private void loadOrder(int orderId, boolean showDriver) {
        // The order id and showDriver flag are carried through to showOrder; this call passes no
        // error handler.
        showLoading();
        subscribeResult(NetworkClient.getInstance().create(OrderApi.class).getOrderInfo(orderId),
                order -> showOrder(showDriver, order));
    }

    private void showOrder(boolean showDriver, OrderInfoBean order) {
        // Every loaded order ends any call-car waiting cycle and becomes the target of later
        // cancel and driver-position requests.
        orderInfo = order;
        lastOrderId = order.orderId;

        dismissProgress();
        stopCallCarTimer();

        startLatitude = order.startLatitude;
        startLongitude = order.startLongitude;

        // False is the driver-just-assigned path: close the call panel, show the cancel and phone
        // row, and restart the polling service.
        if (!showDriver) {
            callCarDialog.dismiss();

            cleanLayout.setVisibility(View.VISIBLE);
            tripingLayout.setVisibility(View.GONE);

            mainActivity.startService(new Intent(mainActivity, LongRunningService.class));
        } else {
            // draw route
            LatLng startLatLng = new LatLng(
                    startLatitude,
                    startLongitude
            );
            LatLng endLatLng = new LatLng(
                    order.endLatitude,
                    order.endLongitude
            );
            // True is the resume path, taken for an unfinished order: draw the trip route and
            // choose rows by order status.
            routePlanHelper.searchRoute(startLatLng, endLatLng, order.startPosition, order.endPosition);
            locationIcon.setVisibility(View.GONE);

            // Statuses 2 and 3 keep the cancel row, 4 shows the trip row, and 5 also enables the
            // order-type label for currentOrderId; other statuses leave both rows as they were.
            switch (order.status) {
                case 2:
                case 3:
                    cleanLayout.setVisibility(View.VISIBLE);
                    tripingLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    cleanLayout.setVisibility(View.GONE);
                    tripingLayout.setVisibility(View.VISIBLE);

                    orderTypeView.setText("");
                    break;
                case 5:
                    currentOrderId = order.orderId;

                    cleanLayout.setVisibility(View.GONE);
                    tripingLayout.setVisibility(View.VISIBLE);

                    orderTypeView.setText("");
                    orderTypeView.setEnabled(true);
                    break;
                default:
                    break;
            }
        }

        // Both paths end in the same state: order running, back mode off, pickup and call layouts
        // hidden and the driver card shown.
        AppState.orderRunning = true;
        inOrder = false;
        leftIcon.setImageResource(R.drawable.indicator_sesame_normal);
        titleBar.setTitle("");
        startLayout.setVisibility(View.GONE);
        callCarLayout.setVisibility(View.GONE);
        driverLayout.setVisibility(View.VISIBLE);

        ImageLoader.loadImage(getContext(), "https://images.example/driver/imgs/" + order.dPic, driverPic);
        driverRating.setRating(order.dStar);
        driverStar.setText("" + order.dStar);
        driverName.setText(AppUtils.formatName(order.dName));
        carId.setText(order.carCode);
        serviceNum.setText(order.service + "" + "");
        carInfo.setText(order.carColor + "" + order.carName);

        // The phone number serves the call button and the driver id serves the position polling.
        driverPhone = order.dPhone;
        driverId = order.driverId;
    }

    /**
     * 更新司机位置
     */
    private void onDriverPoll(DriverPositionEvent event) {
        // Uses the driverId of the last loaded order, so positions asked for before any order is
        // loaded use its default value.
        subscribeResult(NetworkClient.getInstance().create(OrderApi.class).getDriverPosition(driverId),
                this::showDriverPosition);
    }

    private void showDriverPosition(DriverPositionBean driverPosition) {
        LatLng driverLatLng = new LatLng(driverPosition.latitude, driverPosition.longitude);
        markerOptions = new MarkerOptions()
                .position(driverLatLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.car_location));
        // Removing the old marker first keeps one car icon on the map as positions arrive.
        if (carMarker != null) {
            carMarker.remove();
        }
        carMarker = baiduMap.addOverlay(markerOptions);

        LatLng startLatLng = new LatLng(startLatitude, startLongitude);
        // The driver's route is drawn to the order's pickup point saved in showOrder.
        routePlanHelper.drawDriverRoute(driverLatLng, startLatLng, true);
    }

    /**
     * 结束订单
     */
    private void onOrderFinished(OrderCancelEvent event) {
        // The order is no longer running, so polling stops, and the final order state is fetched
        // to show the settlement dialog.
        AppState.orderRunning = false;
        mainActivity.stopService(new Intent(mainActivity, LongRunningService.class));

        currentOrderId = event.orderId;
        queryOrderStatus(currentOrderId);

        orderTypeView.setText("");
        orderTypeView.setEnabled(true);
    }

    /**
     * 请求订单状态
     */
    private void queryOrderStatus(int orderId) {
        // Every success path ends in showCancelDialog, so each caller of this method opens an
        // OrderCancelDialog for the order.
        showLoading();
        subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).getOrderInfo(orderId),
                bean -> showCancelDialog(orderId, bean),
                this::onOrderFailed);
    }

    private void showCancelDialog(int orderId, OrderInfoBean orderCancel) {
        dismissProgress();
        // Kept so onPayDone can pass this order to WaitDriverDialog once payment is done.
        pendingOrderInfo = orderCancel;

        dismissLoading();
        OrderCancelDialog cancelDialog = new OrderCancelDialog(getContext(), orderCancel, noPayPassword);
        cancelDialog.setOnConfirmListener(v -> onCancelConfirmed(orderCancel, orderId, v));
        // For cancel type 2 any dismissal of the dialog resets the screen to the pickup view.
        if (orderCancel.cancelType == 2) {
            cancelDialog.setOnDismissListener(d -> showStartFields());
        }
        cancelDialog.show();
    }

    private void onCancelConfirmed(OrderInfoBean orderCancel, int orderId, View v) {
        // Itemised costs are loaded only when the cancel fee is zero or less; with a positive fee
        // the confirm listener does nothing here.
        if (orderCancel.cancelMoney <= 0) {
            subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).getOrderCosts(orderId),
                    costs -> onCancelFeeLoaded(orderCancel, costs),
                    this::onCancelFailed);
        }
    }

    private void onCancelFeeLoaded(OrderInfoBean orderCancel, ArrayList<CostsBean> costs) {
        dismissLoading();
        // The estimate is replaced by a bean holding the amount to pay and the itemised costs, so
        // showCostPopup can render the settlement.
        expectBean = new ExpectBean();
        expectBean.total = orderCancel.payMoney;
        expectBean.costsList = costs;
        // show as cost
        costPopupMode = true;
        showCostPopup();
    }

    private void onCancelFailed(Throwable error) {
        dismissLoading();
        onError(error);
    }

    private void onOrderFailed(Throwable error) {
        dismissLoading();
        onError(error);
    }

    /**
     * 支付方法选择
     */
    private void onPaymentRequest(PaymentRequest request) {
        showLoading();

        // Type 1 goes through WechatPayRequest, type 2 through AlipayHelper and type 3 through the
        // account balance; other values do nothing further.
        switch (request.payType) {
            case 1:
                subscribeResultWithHandler(NetworkClient.getInstance().create(PayStatusApi.class)
                                .requestPay(request.orderId, 2, request.payType),
                        result -> onWechatPayInfo(request, result),
                        this::onQueryFailed);
                break;
            case 2:
                subscribeResultWithHandler(NetworkClient.getInstance().create(PayStatusApi.class)
                                .requestPay(request.orderId, 2, request.payType),
                        result -> onAlipayInfo(request, result),
                        this::onPayFailed);
                break;
            case 3:
                subscribeWithHandler(this::getPayUser, user -> onBalancePay(request, user), null);
                break;
            default:
                break;
        }
    }

    private void onWechatPayInfo(PaymentRequest request, String response) {
        dismissProgress();
        dismissLoading();

        String appId = null, partnerId = null, prepayId = null,
                nonceStr = null, paySign = null, packageValue = null, timeStamp = null;
        // A parse failure reports the error and returns before any payment starts; the package
        // value is fixed rather than read from the response.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                appId = json.getString("appId");
                partnerId = json.getString("partnerid");
                prepayId = json.getString("prepayid");
                packageValue = "Sign=WXPay";
                nonceStr = json.getString("nonceStr");
                timeStamp = json.getString("timeStamp");
                paySign = json.getString("paySign");
            } catch (JSONException e) {
                e.printStackTrace();
                onError(e);
                return;
            }
        }
        new WechatPayRequest()
                .appId(appId)
                .partnerId(partnerId)
                .prepayId(prepayId)
                .packageValue(packageValue)
                .nonceStr(nonceStr)
                .timeStamp(timeStamp)
                .sign(paySign)
                .build()
                .pay(getContext());

        // watch for result of this request only
        if (payResultWatch != null) {
            payResultWatch.dispose();
        }
        payResultWatch = subscribeEvent(PayResult.class, result -> onPayResultEvent(request, result));
    }

    private void onPayResultEvent(final PaymentRequest request, PayResult result) {
        if (result.success) {
            onPayDone(request);
        }
    }

    private void onQueryFailed(Throwable throwable) {
        dismissProgress();
        onError(throwable);
        dismissLoading();
    }

    private void onAlipayInfo(final PaymentRequest request, String data) {
        dismissProgress();
        dismissLoading();
        String alipayData = null;
        // alipayData stays null when the response is empty, lacks the key or fails to parse, and
        // is still passed to AlipayHelper.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                if (!json.isNull("alipayData")) {
                    alipayData = json.getString("alipayData");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AlipayHelper.pay(alipayData, new AlipayCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show("", getContext());
                onPayDone(request);
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.show(message, getContext());
            }
        }, getContext());
    }

    private void onPayFailed(Throwable throwable) {
        dismissProgress();
        onError(throwable);
        dismissLoading();
    }

    private DBUser getPayUser() {
        return LoginManager.getUser(getContext());
    }

    /**
     * 余额支付
     */
    private void onBalancePay(PaymentRequest request, DBUser dbUser) {
        // Only a positive local balance is checked here, not whether it covers the order; the
        // password comes with the request.
        if (dbUser.getBalance() > 0) {
            subscribeResultWithHandler(NetworkClient.getInstance().create(PayStatusApi.class)
                            .payByBalance(request.orderId, request.password),
                    result -> onBalancePaySuccess(request, result),
                    this::handlePayError);
        } else {
            dismissProgress();
            ToastUtils.show("余额不足，请用其他方式支付", getContext());
        }
    }

    /**
     * A successful balance payment also clears the destination before onPayDone resets the screen.
     */
    private void onBalancePaySuccess(PaymentRequest request, Object ignore) {
        dismissProgress();
        dismissLoading();
        ToastUtils.show("", getContext());
        endView.setText("");
        onPayDone(request);
    }

    private void handlePayError(Throwable throwable) {
        dismissProgress();
        onError(throwable);
        dismissLoading();
    }

    /**
     * 显示司机选择
     */
    private void showDriverChoose(DriverChooseEvent event) {
        // Any running call cycle is stopped and the call panel closed before the user picks one of
        // the offered drivers.
        stopCallCarTimer();
        if (callCarDialog != null) {
            callCarDialog.dismiss();
        }
        leftIcon.setImageResource(R.drawable.title_bar_back);
        titleBar.setTitle("");
        inOrder = true;
        locationIcon.setVisibility(View.GONE);
        startLayout.setVisibility(View.GONE);
        driverLayout.setVisibility(View.GONE);

        callCarLayout.setVisibility(View.VISIBLE);

        DriverSelectDialog driverSelectDialog =
                new DriverSelectDialog(getContext(), orderInfo, event.drivers, this);
        driverSelectDialog.getConfirmButton().setOnClickListener(v -> onDriverSelected(driverSelectDialog, v));
        driverSelectDialog.show();
    }

    /**
     * 司机选择后重新叫车
     */
    private void onDriverSelected(DriverSelectDialog driverSelectDialog, View v) {
        // Re-calling reuses expectBean and the AppState points, so they must still hold the
        // earlier estimate and route.
        callCarCanceled = false;
        showCallCarPanel();
        callCar();
        driverSelectDialog.dismiss();
    }

    /**
     * 付款完成
     */
    private void onPayDone(final PaymentRequest request) {
        // Silent requests skip both the dialog and the screen reset; otherwise the paid order is
        // shown in WaitDriverDialog and the screen returns to idle pickup.
        if (!request.silent) {
            WaitDriverDialog dialog = new WaitDriverDialog(getContext(), pendingOrderInfo, this);
            dialog.show();

            showCurrentLocation();
            locationMarkerHelper.bindStartView(this, startView);
            AppState.idle = true;
            locationIcon.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);
            callCarLayout.setVisibility(View.GONE);
            driverLayout.setVisibility(View.GONE);
            endView.setText("");
        }
    }

    private void onIdle(IdleEvent event) {
    }

    /**
     * dismiss
     */
    private void dismissLoading() {
        AppUtils.hideLoading(this);
    }

    /* *****************************
     *          Map helpers         *
     ***************************** */
    private void initMapHelpers() {
        // The provider reports a compass heading in degrees to updateCompass on each orientation
        // change.
        orientationProvider = new LocationProvider(getContext());
        orientationProvider.setOnOrientationListener(this::updateCompass);
    }

    private void updateCompass(float compass) {
        // The heading is truncated to an int, for example 123.9 becomes 123, and combined with the
        // inherited accuracy and position fields.
        direction = (int) compass;
        MyLocationData myLocationData = new MyLocationData.Builder()
                .accuracy(accuracy)
                .direction(direction)
                .latitude(latitude)
                .longitude(longitude)
                .build();
        baiduMap.setMyLocationData(myLocationData);

        BitmapDescriptor dot = BitmapDescriptorFactory
                .fromResource(R.drawable.me_location);
        // The configuration is rebuilt on each heading change; true turns on the direction display
        // and the custom me_location icon replaces the default dot.
        MyLocationConfiguration config = new MyLocationConfiguration(null, true, dot);
        baiduMap.setMyLocationConfigeration(config);
    }

    private String getStartText() {
        // Trimmed so a pickup of only spaces counts as empty in the call-car check.
        return startView.getText().toString().trim();
    }

    private String getEndText() {
        return endView.getText().toString();
    }
}
