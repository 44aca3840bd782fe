package app.network;

import com.example.recorder.bean.AppConfigBean;
import com.example.recorder.bean.BaseListResponse;
import com.example.recorder.bean.BaseResponse;
import com.example.recorder.bean.CheckUserBean;
import com.example.recorder.bean.IndexBean;
import com.example.recorder.bean.OrderBean;
import com.example.recorder.bean.XunfeiMusicBean;

import g.a.j_2;

import j.f0;

import m.x.c_2;
import m.x.e_2;
import m.x.f_2;
import m.x.o;
import m.x.w;
import m.x.y;

/**
 * API 接口定义
 */
public interface ApiService {

    /**
     * These calls take no arguments. ParamInterceptor rebuilds every request whose k() is not
     * "GET" with its common fields.
     */
    @o("/api/v1/x/index")
    j_2<BaseListResponse<IndexBean>> getIndex();

    @o("/api/v1/luyin/checkUser")
    j_2<BaseResponse<CheckUserBean>> checkUser();

    @e_2
    @o("/api/v1/luyin/order")
    j_2<BaseResponse<OrderBean>> createOrder(@c_2("pay_type") String payType);

    @o("/api/v1/luyin/config")
    j_2<BaseResponse<AppConfigBean>> getAppConfig();

    /**
     * The page and pageSize integers go out as the keys "page" and "pageSize".
     */
    @e_2
    @o("/api/v1/x/ringlist")
    j_2<BaseListResponse<XunfeiMusicBean>> getMusicList(
            @c_2("classId") String classId,
            @c_2("page") int page,
            @c_2("pageSize") int pageSize
    );

    /**
     * There is no fixed path here. The whole address is passed in as url.
     */
    @f_2
    @w
    m.b<f0> downloadFile(@y String url);

    @e_2
    @o("/api/v1/adreport")
    j_2<BaseResponse> sendAdReport(@c_2("report_sign") String sign);

    /**
     * The phone argument goes out under the key "mobile".
     */
    @e_2
    @o("/api/v1/luyin/feedback")
    j_2<BaseResponse> submitFeedback(@c_2("content") String content, @c_2("mobile") String phone);
}
