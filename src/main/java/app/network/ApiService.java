/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Most calls return a Flowable of a
 * BaseResponse or BaseListResponse, which suits subscribers such as BaseObserver, while
 * downloadFile returns a Call that the caller must execute or enqueue.
 */
package app.network;

import com.example.recorder.bean.AppConfigBean;
import com.example.recorder.bean.BaseListResponse;
import com.example.recorder.bean.BaseResponse;
import com.example.recorder.bean.CheckUserBean;
import com.example.recorder.bean.IndexBean;
import com.example.recorder.bean.OrderBean;
import com.example.recorder.bean.XunfeiMusicBean;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * API 接口定义
 */
public interface ApiService {

    /**
     * These calls take no arguments. ParamInterceptor rebuilds every request whose method() is not
     * "GET" with its common fields.
     */
    @POST("/api/v1/x/index")
    Flowable<BaseListResponse<IndexBean>> getIndex();

    @POST("/api/v1/luyin/checkUser")
    Flowable<BaseResponse<CheckUserBean>> checkUser();

    @FormUrlEncoded
    @POST("/api/v1/luyin/order")
    Flowable<BaseResponse<OrderBean>> createOrder(@Field("pay_type") String payType);

    @POST("/api/v1/luyin/config")
    Flowable<BaseResponse<AppConfigBean>> getAppConfig();

    @FormUrlEncoded
    @POST("/api/v1/x/ringlist")
    Flowable<BaseListResponse<XunfeiMusicBean>> getMusicList(
            @Field("classId") String classId,
            @Field("page") int page,
            @Field("pageSize") int pageSize
    );

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    @FormUrlEncoded
    @POST("/api/v1/adreport")
    Flowable<BaseResponse> sendAdReport(@Field("report_sign") String sign);

    @FormUrlEncoded
    @POST("/api/v1/luyin/feedback")
    Flowable<BaseResponse> submitFeedback(@Field("content") String content, @Field("mobile") String phone);
}
