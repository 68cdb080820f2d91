/*
 * Shows one trip's details from the order passed in the fragment arguments. It draws the route
 * between the order's start and end points on the map, fills the driver and time rows, and uses
 * the order status to choose which section to show. Tapping the cost row toggles a breakdown that
 * is fetched from the server each time it opens. The rule link loads a configured page address and
 * opens it in a web view. For orders awaiting evaluation, the star rating and feedback text are
 * sent to the server; on success an event is posted on the bus and the host activity closes.
 */
package com.selronor.passenger.order.trip;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.selronor.baselib.bus.RxBus;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.baselib.util.DateUtils;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.photoselector.loader.ImageLoader;
import com.selronor.component.util.ToastUtils;
import com.selronor.passenger.R;
import com.selronor.passenger.api.MessageApi;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.event.EvaluatedEvent;
import com.selronor.passenger.home.bean.CostsBean;
import com.selronor.passenger.home.bean.OrderInfoBean;
import com.selronor.passenger.map.RouteHelper;
import com.selronor.passenger.util.AppUtils;
import com.selronor.passenger.webkit.WebViewFragment;

import java.util.ArrayList;

// 行程 - 行程详情
public class OrderDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These are the driver photo, the arrow on the cost row that rotates on expand and collapse,
     * and the closed-order icon that a positive cancel fee replaces.
     */
    private ImageView driverPic, expandIcon, cancelIcon;
    private Button submitButton;
    private MapView mapView;
    private TextView userNameText, payMoneyText, orderTimeText, cancelMoneyText, dutyText, ruleText;
    private RatingBar ratingBar;
    private EditText feedbackEdit;
    private RelativeLayout payTypeLayout, evaluateLayout;
    private LinearLayout costsLayout, completedLayout;
    /**
     * The order is read from the arguments in onViewCreated, and every later step reads it, so
     * initViews must run after it is set.
     */
    private OrderInfoBean orderInfo;
    private RoutePlanSearch routeSearch;
    private RouteHelper routeHelper;
    /**
     * Holds the last star value from the rating bar. The initial 0 means no star was chosen, and
     * submission is blocked until it is above zero.
     */
    private float rating = 0;
    private String feedbackText;
    /**
     * Stays true while the cost breakdown is hidden. The cost-row click uses it to choose between
     * fetching and collapsing, and showCosts sets it false once data arrives.
     */
    boolean costsCollapsed = true;

    /**
     * Opens this fragment in a title-bar host activity with an empty title, because the real title
     * is set later from the order status. The bean goes in under the same key that onViewCreated
     * reads back.
     */
    public static void start(Context context, OrderInfoBean orderInfoBean) {
        Bundle args = new Bundle();
        args.putParcelable("OrderInfoBean", orderInfoBean);
        context.startActivity(TitleBarFragmentActivity.createIntentWithTitle(context, "", args, OrderDetailsFragment.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the soft-input mode is applied to the host window before
        // the layout is first shown.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_orderdetails;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = this.getArguments();
        if (args != null) {
            orderInfo = args.getParcelable("OrderInfoBean");
            // The status picks the title. For example, status 6 gives the evaluation title, and
            // any value outside 5 to 8 falls to the in-progress title.
            switch (orderInfo.status) {
                case 5:
                    getTitleBar().setTitle("乘客未付款");
                    break;
                case 6:
                    getTitleBar().setTitle("评价司机");//等待评价
                    break;
                case 7:
                    getTitleBar().setTitle("订单已完成");
                    break;
                case 8:
                    getTitleBar().setTitle("订单已关闭");
                    break;
                default:
                    getTitleBar().setTitle("进行中");
                    break;
            }
        }

        mapView = view.findViewById(R.id.order_map);
        //去掉百度标志
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        //地图比例尺
        mapView.showScaleControl(false);
        //地图缩放按钮
        mapView.showZoomControls(false);


        // The route helper draws on this map with this search instance, and onDestroyView destroys
        // that same search instance.
        BaiduMap baiduMap = mapView.getMap();
        routeSearch = RoutePlanSearch.newInstance();
        routeHelper = new RouteHelper(baiduMap, routeSearch);
        routeHelper.init(getContext());

        initViews(view);
    }

    @Override
    public void onDestroyView() {
        // Releases the route search and the map view before the base class tears down the view.
        routeSearch.destroy();
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Binds the views and registers this fragment as the click handler for the phone, cost row,
     * submit button and rule link. showOrderInfo runs last because it writes into the views bound
     * here.
     */
    private void initViews(View view) {
        payTypeLayout = view.findViewById(R.id.pay_type_layout);
        expandIcon = view.findViewById(R.id.iv_detailed);
        payMoneyText = view.findViewById(R.id.pay_money);
        costsLayout = view.findViewById(R.id.detailed_recyclerview);

        evaluateLayout = view.findViewById(R.id.evaluate_layout);
        ratingBar = view.findViewById(R.id.rb_grade);
        feedbackEdit = view.findViewById(R.id.feedback_issueedit);
        submitButton = view.findViewById(R.id.btn_submint);

        completedLayout = view.findViewById(R.id.completed_layout);
        ruleText = view.findViewById(R.id.tv_abrogate);
        cancelIcon = view.findViewById(R.id.iv_icon);
        cancelMoneyText = view.findViewById(R.id.cancel_money);
        dutyText = view.findViewById(R.id.tv_duty);

        driverPic = view.findViewById(R.id.driver_pic);
        userNameText = view.findViewById(R.id.user_name);
        orderTimeText = view.findViewById(R.id.order_time);

        view.findViewById(R.id.passenger_phone).setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        ruleText.setOnClickListener(this);

        showOrderInfo();
    }

    private void showOrderInfo() {
        //起点
        LatLng startPosition = new LatLng(orderInfo.startLatitude, orderInfo.startLongitude);
        LatLng endPosition = new LatLng(orderInfo.endLatitude, orderInfo.endLongitude);
        //设置起点和终点
        routeHelper.searchRoute(startPosition, endPosition, orderInfo.startPosition, orderInfo.endPosition);

        userNameText.setText(AppUtils.formatName(orderInfo.dName));
        //司机头像
        ImageLoader.loadImage(getContext(), "https://files.example/driver/imgs/" + orderInfo.dPic, driverPic);
        // Shows the creation date and time from the same timestamp, separated by three spaces.
        orderTimeText.setText(DateUtils.formatDate(orderInfo.createTime) + "   " + DateUtils.formatTime(orderInfo.createTime));


        // Each status makes one section visible. Any status other than 5 to 8 leaves every section
        // in its layout default and keeps the rule link's layout text.
        switch (orderInfo.status) {
            case 5://待支付
                payTypeLayout.setVisibility(View.VISIBLE);
                payMoneyText.setText("" + AppUtils.formatMoney(orderInfo.payMoney));
                ruleText.setText(Html.fromHtml("<u><font color=\"#007FEA\">查看计价规则</font></u>"));
                break;
            case 6://待评价
                ruleText.setVisibility(View.GONE);
                evaluateLayout.setVisibility(View.VISIBLE);
                // The listener is attached only for status 6, so the rating stays 0 for every
                // other status.
                ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);
                AppUtils.hideSoftInput(this);
                break;
            case 7://已完成
                payTypeLayout.setVisibility(View.VISIBLE);
                payMoneyText.setText("" + AppUtils.formatMoney(orderInfo.payMoney));
                ruleText.setText(Html.fromHtml("<u><font color=\"#007FEA\">查看计价规则</font></u>"));
                break;
            case 8://已关闭
                completedLayout.setVisibility(View.VISIBLE);
                // Both cancel types follow the same shape. A fee above zero hides the icon and
                // shows the amount with a small grey currency unit, while a zero or negative fee
                // keeps the icon and sets only the duty text. Any other cancel type sets no duty
                // text.
                if (orderInfo.cancelType == 1) {//乘客取消
                    if (orderInfo.cancelMoney > 0) {
                        cancelIcon.setVisibility(View.GONE);
                        cancelMoneyText.setVisibility(View.VISIBLE);
                        CharSequence text = AppUtils.formatMoney(orderInfo.cancelMoney) + "<font color='#737373'><small><small>元</small></small></font>";
                        cancelMoneyText.setText(Html.fromHtml(text.toString()));
                        dutyText.setText("您有责取消订单,已支付取消费");

                    } else
                        dutyText.setText("您已免费取消订单");

                } else if (orderInfo.cancelType == 2) {//司机取消
                    if (orderInfo.cancelMoney > 0) {
                        cancelIcon.setVisibility(View.GONE);
                        cancelMoneyText.setVisibility(View.VISIBLE);
                        CharSequence text = AppUtils.formatMoney(orderInfo.cancelMoney) + "<font color='#737373'><small><small>元</small></small></font>";
                        cancelMoneyText.setText(Html.fromHtml(text.toString()));
                        dutyText.setText("司机有责取消订单,取消费已发至余额");

                    } else
                        dutyText.setText("司机已免费取消订单");
                }
                // Status 8 links to the cancellation rules, which matches the click handler
                // opening the cancel-rule key when the status is 8.
                ruleText.setText(Html.fromHtml("<u><font color=\"#007FEA\">查看取消规则</font></u>"));
                break;
        }
    }

    private void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
        // Stores the bar's current rating, which the submit click checks before sending.
        rating = this.ratingBar.getRating();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_abrogate://计价规则
                if (orderInfo.status == 8)
                    openRule("passenger_cancel_rule", "取消规则");//取消规则
                else
                    openRule("count_price_rule", "计价规则");//计价规则
                break;
            case R.id.pay_type_layout://费用
                // When the breakdown is collapsed, the arrow and list change only after the cost
                // request returns, in showCosts. When it is expanded, it collapses locally without
                // a request.
                if (costsCollapsed) {
                    showLoading();
                    this.subscribeResult(NetworkClient.getInstance().create(OrderApi.class).getOrderCosts(orderInfo.orderId), this::showCosts);
                } else {
                    costsCollapsed = true;
                    costsLayout.setVisibility(View.GONE);
                    Animation rotateAnimation = AnimationUtils.loadAnimation(this.getActivity(),
                            R.anim.rotate_right);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setFillAfter(!rotateAnimation.getFillAfter());//解决动画消失再出现，图标恢复原来位置
                    expandIcon.startAnimation(rotateAnimation);
                }
                break;
            case R.id.btn_submint://提交评价
                feedbackText = feedbackEdit.getText().toString();
                // A rating of 0 means no star was chosen, so a toast asks for one instead of
                // sending.
                if (rating > 0) {
                    submitEvaluation(orderInfo.orderId, orderInfo.driverId, rating, feedbackText);
                } else
                    ToastUtils.show("请选择服务星级", getContext());
                break;
            case R.id.passenger_phone://拨打电话
                AppUtils.callPhone(getContext(), orderInfo.dPhone);
                break;
        }
    }

    private void showCosts(ArrayList<CostsBean> costsList) {
        // Expands the breakdown by clearing old rows, so repeated expansions do not stack
        // duplicates, then adds one row per cost item whose money is above zero. For example,
        // items of 12.5 and 0 produce a single row.
        dismissProgress();
        costsCollapsed = false;
        Animation rotateAnimation = AnimationUtils.loadAnimation(this.getActivity(),
                R.anim.rotate_down);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(!rotateAnimation.getFillAfter());//解决动画消失再出现，图标恢复原来位置
        expandIcon.startAnimation(rotateAnimation);
        costsLayout.setVisibility(View.VISIBLE);
        costsLayout.removeAllViews();
        if (costsList.size() > 0) {
            for (int i = 0; i < costsList.size(); i++) {
                if (costsList.get(i).money > 0) {
                    costsLayout.addView(createCostView(costsList.get(i)));
                }
            }
        }
    }


    /**
     * Fetches the page address stored under the config key, then opens it with the given title
     * through openWebPage.
     */
    private void openRule(String key, String title) {
        showLoading();
        this.subscribeResult(NetworkClient.getInstance().create(MessageApi.class).getConfig(key), o -> openWebPage(title, o));
    }

    private void openWebPage(String title, Object web) {
        dismissProgress();
        // The string form of the config response is used as the page address.
        WebViewFragment.start(getContext(), title, web.toString());
    }


    private View createCostView(CostsBean costInfo) {
        // Because the item is inflated with a null parent, layout attributes on the item's root
        // are not applied when it is added to costsLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_trip_cost, null);
        TextView nameText = view.findViewById(R.id.tv_name);
        TextView moneyText = view.findViewById(R.id.tv_money);
        nameText.setText(costInfo.name);
        moneyText.setText(AppUtils.formatMoney(costInfo.money) + "元");

        return view;
    }

    /**
     * Sends the order id, driver id, star score and feedback text. Success closes the screen, and
     * failure keeps it open so the form can be sent again.
     */
    private void submitEvaluation(int id, int driverId, float scores, String desc) {
        showLoading();
        this.subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).evaluateDriver(id, driverId, scores, desc),
                this::onEvaluateSucceeded, this::onEvaluateFailed);
    }

    /**
     * Notifies bus subscribers with an EvaluatedEvent, then finishes the host activity.
     */
    private void onEvaluateSucceeded(Object result) {
        dismissProgress();
        ToastUtils.show("评价成功", getContext());
        RxBus.getInstance().post(new EvaluatedEvent());
        getActivity().finish();
    }

    /**
     * Leaves error display to onError and hides the soft keyboard again.
     */
    private void onEvaluateFailed(Throwable error) {
        onError(error);
        AppUtils.hideSoftInput(this);
    }

}
