package com.selronor.passenger.api;

import com.selronor.baselib.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Payments. Kind 1 is a recharge order, 2 a trip order; pay type 1 is WeChat, 2 Alipay.
 */
public interface PayStatusApi {

    /**
     * The JSON text that the WeChat or Alipay SDK is started with, with its outTradeNo.
     */
    @FormUrlEncoded
    @POST("pay/request")
    Observable<BaseResponse<String>> requestPay(@Field("id") int orderId, @Field("kind") int kind, @Field("payType") int payType);

    @FormUrlEncoded
    @POST("pay/request")
    Observable<BaseResponse<String>> requestPayInfo(@Field("id") String orderNo, @Field("kind") int kind,
                                                    @Field("payType") int payType);

    /**
     * Pays what the order owes from the balance; answers the new balance.
     */
    @FormUrlEncoded
    @POST("pay/balance")
    Observable<BaseResponse<Double>> payByBalance(@Field("orderId") int orderId, @Field("password") String password);

    /**
     * Whether the payment of that trade number arrived.
     */
    @GET("pay/status")
    Observable<BaseResponse<Boolean>> queryPayStatus(@Query("outTradeNo") String outTradeNo);
}
