package com.selronor.passenger.api;

import com.selronor.baselib.network.ApiRequest;
import com.selronor.baselib.network.BaseResponse;
import com.selronor.component.ptr.adapter.LoadResult;
import com.selronor.passenger.home.bean.CostsBean;
import com.selronor.passenger.home.bean.DriverPositionBean;
import com.selronor.passenger.home.bean.ExpectBean;
import com.selronor.passenger.home.bean.NoCompletedBean;
import com.selronor.passenger.home.bean.OrderInfoBean;
import com.selronor.passenger.order.bean.CancelLogBean;
import com.selronor.passenger.order.bean.CancelOrderBean;
import com.selronor.passenger.order.bean.CleanBean;
import com.selronor.passenger.user.bean.TripBean;

import java.util.ArrayList;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Price, calling a car, the order and its cancel, trips and recharge orders.
 */
public interface OrderApi {

    /**
     * Points as "latitude,longitude".
     */
    @GET("order/price")
    Observable<BaseResponse<ExpectBean>> getExpectPrice(@Query("start") String start, @Query("end") String end);

    /**
     * Answers the id of the order that waits for a driver.
     */
    @FormUrlEncoded
    @POST("order/call")
    Observable<BaseResponse<Integer>> callCar(@Field("startPosition") String startPosition,
                                              @Field("startLongitude") double startLongitude,
                                              @Field("startLatitude") double startLatitude,
                                              @Field("endPosition") String endPosition,
                                              @Field("endLongitude") double endLongitude,
                                              @Field("endLatitude") double endLatitude,
                                              @Field("orderMoney") double orderMoney,
                                              @Field("expectDistance") double expectDistance,
                                              @Field("expectTime") String expectTime,
                                              @Field("type") int type);

    @GET("order/info")
    Observable<BaseResponse<OrderInfoBean>> getOrderInfo(@Query("orderId") int orderId);

    /**
     * The order still running (type 1) or waiting for payment (type 2); a failed answer when none.
     */
    @GET("order/uncompleted")
    Observable<BaseResponse<NoCompletedBean>> getUncompletedOrder(@Query("id") int id);

    @GET("order/driver-position")
    Observable<BaseResponse<DriverPositionBean>> getDriverPosition(@Query("driverId") int driverId);

    /**
     * What cancelling now would cost, with the dialog's title and text.
     */
    @GET("order/cancel-info")
    Observable<BaseResponse<CancelOrderBean>> getCancelInfo(@Query("orderId") int orderId);

    /**
     * cancelMoney is the fee from getCancelInfo; the server refuses when it is no longer due.
     */
    @FormUrlEncoded
    @POST("order/cancel")
    Observable<BaseResponse<CancelLogBean>> cancelOrder(@Field("orderId") int orderId, @Field("cancelMoney") String cancelMoney);

    /**
     * Type 0 lists every reason.
     */
    @GET("order/cancel-reasons")
    Observable<BaseResponse<ArrayList<CleanBean>>> getCancelReasons(@Query("type") int type);

    @FormUrlEncoded
    @POST("order/cancel-reason")
    Observable<BaseResponse<Boolean>> commitCancelReason(@Field("cancelId") int cancelId, @Field("reasonId") int reasonId);

    @GET("order/costs")
    Observable<BaseResponse<ArrayList<CostsBean>>> getOrderCosts(@Query("orderId") int orderId);

    /**
     * Type 1 lists the orders on their way (status 2 to 4), 2 those to pay or evaluate (5, 6),
     * 3 the done and closed ones (7, 8); page 0 and 1 are the first page.
     */
    @GET("order/trips")
    Observable<BaseResponse<LoadResult<TripBean>>> getTripList(@Query("page") int page, @Query("size") int size,
                                                               @Query("type") int type);

    /**
     * Answers the driver's new star.
     */
    @FormUrlEncoded
    @POST("order/evaluate")
    Observable<BaseResponse<Float>> evaluateDriver(@Field("orderId") int orderId, @Field("driverId") int driverId,
                                                   @Field("score") float score, @Field("content") String content);

    /**
     * The passenger still waits for the driver who arrived; orderId 0 means the current order.
     */
    @FormUrlEncoded
    @POST("order/wait-timeout")
    Observable<BaseResponse<Boolean>> notifyWaitTimeout(@Field("orderId") int orderId);

    /**
     * A recharge order of amount cents; its number comes beside the envelope.
     */
    @FormUrlEncoded
    @POST("recharge/create")
    Observable<ApiRequest> createOrder(@Field("amount") int amount, @Field("payType") int payType);
}
