package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent GDT ad SDK's UnifiedBannerView (com.qq.e, not served by any registry).
 * The service is not rebuilt: the view stays empty and every load answers onNoAD.
 */
public class UnifiedBannerView extends FrameLayout {

  static final int NO_AD = 5004;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final UnifiedBannerADListener listener;

  public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
    super(activity);
    this.listener = listener;
  }

  public void loadAD() {
    handler.post(() -> listener.onNoAD(new AdError(NO_AD, "no ad")));
  }

  public void destroy() {
    handler.removeCallbacksAndMessages(null);
  }
}
