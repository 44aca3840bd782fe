package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/** Part of the Pangle stand-in: answers every load with the SDK's "no ad" error on the main thread. */
class NoAdNative implements TTAdNative {

  static final int NO_AD = 20001;

  @Override
  public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_AD, "no ad"));
  }
}
