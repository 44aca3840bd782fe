package com.bytedance.sdk.openadsdk;

import java.util.List;

/** Stand-in for the Pangle ad SDK's TTAdNative, the ad loader (see TTAdSdk). */
public interface TTAdNative {

  void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

  interface NativeExpressAdListener {

    void onError(int code, String message);

    void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
  }
}
