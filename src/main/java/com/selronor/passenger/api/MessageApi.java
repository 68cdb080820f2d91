package com.selronor.passenger.api;

import com.selronor.baselib.network.BaseResponse;
import com.selronor.component.ptr.adapter.LoadResult;
import com.selronor.passenger.message.bean.AfficheBean;
import com.selronor.passenger.message.bean.NoticeBean;
import com.selronor.passenger.user.bean.ContactUsBean;
import com.selronor.passenger.user.bean.DriverBean;

import java.util.List;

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
 * Messages, pages, contact details and feedback.
 */
public interface MessageApi {

    @GET("message/affiches")
    Observable<BaseResponse<LoadResult<AfficheBean>>> getAffiches(@Query("page") int page, @Query("size") int size);

    @GET("message/notices")
    Observable<BaseResponse<LoadResult<NoticeBean>>> getNotices(@Query("page") int page, @Query("size") int size);

    /**
     * The drivers of the passenger's trips, newest first.
     */
    @GET("message/drivers")
    Observable<BaseResponse<LoadResult<DriverBean>>> getDriverList(@Query("page") int page, @Query("size") int size);

    /**
     * A page or rule by key (count_price_rule, passenger_reg, passenger_guide,
     * passenger_cancel_rule): HTML text or a URL.
     */
    @GET("config")
    Observable<BaseResponse<String>> getConfig(@Query("key") String key);

    @GET("config/contact")
    Observable<BaseResponse<ContactUsBean>> getContactUs(@Query("id") int id);

    /**
     * Answers the URLs of the uploaded files in their order.
     */
    @Multipart
    @POST("upload/images")
    Observable<BaseResponse<List<String>>> uploadImages(@Part List<MultipartBody.Part> files);

    /**
     * Type 1 to 3 as the feedback screen sets it; urls is the JSON array of uploaded pictures.
     */
    @FormUrlEncoded
    @POST("feedback")
    Observable<BaseResponse<Integer>> postFeedback(@Field("type") String type, @Field("content") String content,
                                                   @Field("driverId") String driverId, @Field("urls") String urls);
}
