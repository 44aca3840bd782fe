package app.network;

import com.example.recorder.bean.GgMathBean;

import java.util.Map;

import m.x.d_2;
import m.x.e_2;
import m.x.o;

/**
 * The same path is also declared in ApiService.sendAdReport, which sends a single report_sign
 * field.
 */
public interface ReportApi {
    @e_2
    @o("/api/v1/adreport")
    m.b<GgMathBean> reportAd(@d_2 Map<String, Object> body);
}
