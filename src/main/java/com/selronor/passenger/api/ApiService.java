package com.selronor.passenger.api;

import com.selronor.baselib.network.BaseResponse;
import com.selronor.commonlibrary.database.entity.UserInfoBean;
import com.selronor.component.ptr.adapter.LoadResult;
import com.selronor.passenger.user.bean.AmountBean;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The passenger's account: profile, wallet and pay password.
 */
public interface ApiService {

    /**
     * One page of balance records (page 0 and 1 are the first); the balance comes in amount.
     */
    @GET("wallet/records")
    Observable<BaseResponse<LoadResult<AmountBean>>> getAmountList(@Query("page") int page, @Query("size") int size);

    /**
     * The passenger's score, e.g. "4.5".
     */
    @GET("user/score")
    Observable<BaseResponse<String>> getEvaluateScore(@Query("id") int id);

    /**
     * Null values leave the stored ones as they are.
     */
    @FormUrlEncoded
    @POST("user/update")
    Observable<BaseResponse<UserInfoBean>> updateUserInfo(@Field("nickName") String nickname, @Field("age") String age,
                                                          @Field("gender") String gender);

    /**
     * Uploads the avatar; answers its name under the image base, which becomes the passenger's pic.
     */
    @Multipart
    @POST("upload/image")
    Observable<BaseResponse<String>> uploadImage(@Part MultipartBody.Part file);

    @GET("user/info")
    Observable<BaseResponse<UserInfoBean>> getUserInfo(@Query("phone") String phone);

    /**
     * Moves money to the account of another phone; answers the new balance.
     */
    @FormUrlEncoded
    @POST("wallet/transfer")
    Observable<BaseResponse<Double>> transfer(@Field("to") String to, @Field("amount") double amount,
                                              @Field("payPassword") String payPassword, @Field("remark") String remark);

    @FormUrlEncoded
    @POST("wallet/password/set")
    Observable<BaseResponse<Boolean>> setPayPassword(@Field("password") String password);

    @FormUrlEncoded
    @POST("wallet/password/verify")
    Observable<BaseResponse<Boolean>> verifyPayPassword(@Field("password") String password);

    /**
     * Sets the pay password of the phone with the code sent to it for type.
     */
    @FormUrlEncoded
    @POST("wallet/password/reset")
    Observable<BaseResponse<Boolean>> resetPayPassword(@Field("phone") String phone, @Field("code") String code,
                                                       @Field("type") int type, @Field("password") String password);
}
