package app.network;

import com.example.recorder.bean.GgMathBean;

import java.util.Map;

import retrofit2.Call;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Posts to the same ad-report path as ApiService.sendAdReport, but takes its form fields from an
 * arbitrary map.
 */
public interface ReportApi {
    @FormUrlEncoded
    @POST("/api/v1/adreport")
    Call<GgMathBean> reportAd(@FieldMap Map<String, Object> body);
}
