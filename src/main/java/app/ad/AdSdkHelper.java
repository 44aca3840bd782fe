/*
 * Keeps process-wide static state for the ad SDK. initAd runs TTAdSdk.init with the settings from
 * buildConfig on its first call and sets isInit; after that getAdManager returns the SDK's
 * manager, and before that it throws. A separate timestamp, lastInitTime, is set only by
 * refreshTimestamp and is read by isExpired against a five-minute window.
 */
package app.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.example.recorder.app.LYApplication;
import com.example.recorder.R;

public class AdSdkHelper {
    public static boolean isInit = false;
    public static long lastInitTime = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    public static final long CACHE_TIMEOUT_MS = 5 * 60 * 1000;


    public static TTAdManager getAdManager() {
        if (!isInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void initAd(Context context) {
        if (!isInit) {
            TTAdSdk.init(context, buildConfig(context));
            isInit = true;
        }
    }

    public static void initAdOnce(Context context) {
        initAd(context);
    }

    /**
     * This returns true while lastInitTime is still 0, so it stays expired until refreshTimestamp
     * runs. After a refresh at time t, it turns true again at t + 300000 ms.
     */
    public static boolean isExpired() {
        return System.currentTimeMillis() - lastInitTime >= CACHE_TIMEOUT_MS;
    }

    public static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .useTextureView(true)
                .appName(LYApplication.getInstance().getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(true)
                .directDownloadNetworkType(
                        4,
                        3
                )
                .supportMultiProcess(true)
                .needClearTaskReset()
                .build();
    }

    /**
     * 刷新时间戳
     */
    public static void refreshTimestamp() {
        lastInitTime = System.currentTimeMillis();
    }
}
