package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle (ByteDance/CSJ) ad SDK's TTAdSdk (com.bytedance.sdk.openadsdk, not
 * served by any registry). The service is not rebuilt: every ad load answers "no ad".
 */
public class TTAdSdk {

  private static final TTAdManager MANAGER = new TTAdManager() {
    @Override
    public TTAdNative createAdNative(Context context) {
      return new NoAdNative();
    }

    @Override
    public void requestPermissionIfNecessary(Context context) {
    }
  };

  public static TTAdManager init(Context context, TTAdConfig config) {
    return MANAGER;
  }

  public static TTAdManager getAdManager() {
    return MANAGER;
  }
}
