package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle (ByteDance/CSJ) ad SDK entry point, which no registry serves.
 * init keeps the config and hands out one manager; no ad is ever loaded.
 */
public class TTAdSdk {
    private static TTAdManager adManager;

    public static TTAdManager init(Context context, TTAdConfig config) {
        adManager = new TTAdManager() {
        };
        return adManager;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
