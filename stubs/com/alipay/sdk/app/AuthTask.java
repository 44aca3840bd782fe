package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk, not served by any registry). The payment
 * service is not rebuilt: every call answers unpaid (resultStatus "4000"). Only tests may switch
 * it to paid ("9000"), through the package-private {@link #paid}.
 */
public class AuthTask {

  static volatile boolean paid = false;

  public AuthTask(Activity activity) {
  }

  public Map<String, String> authV2(String orderInfo, boolean showLoading) {
    Map<String, String> result = new HashMap<>();
    result.put("resultStatus", paid ? "9000" : "4000");
    result.put("result", "");
    result.put("memo", paid ? "" : "Alipay is not available");
    return result;
  }
}
