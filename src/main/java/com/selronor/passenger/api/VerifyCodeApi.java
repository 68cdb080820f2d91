package com.selronor.passenger.api;

import com.selronor.baselib.network.BaseResponse;
import com.selronor.passenger.login.bean.LoginBean;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * SMS codes, login and logout.
 */
public interface VerifyCodeApi {

    /**
     * Sends a code to the phone; type 1 is login, 2 and 3 set or reset the pay password.
     */
    @FormUrlEncoded
    @POST("sms/send")
    Observable<BaseResponse<Boolean>> sendVerifyCode(@Field("phone") String phone, @Field("type") int type);

    /**
     * Checks the code sent for type and logs in, creating the passenger on the first login.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<BaseResponse<LoginBean>> login(@Field("phone") String phone, @Field("code") String code,
                                              @Field("pushToken") String pushToken, @Field("type") int type);

    @FormUrlEncoded
    @POST("user/logout")
    Observable<BaseResponse<Boolean>> logout(@Field("id") int id);
}
