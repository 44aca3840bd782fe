package app.audio2;

import android.app.Activity;

import app.ad.AdSdkHelper;

/**
 * Readies the ad SDK before a banner load, at most once per AdSdkHelper.CACHE_TIMEOUT_MS.
 */
public class AdPreloader {
    public static void preload(Activity activity) {
        if (AdSdkHelper.isExpired()) {
            AdSdkHelper.initAdOnce(activity);
            AdSdkHelper.refreshTimestamp();
        }
    }
}
