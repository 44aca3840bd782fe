/*
 * Only declares an express ad's calls and render, show and click callbacks.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

/** Stand-in for the Pangle ad SDK's TTNativeExpressAd; the stand-in never delivers one (see TTAdSdk). */
public interface TTNativeExpressAd {

  void render();

  void destroy();

  int getInteractionType();

  void setExpressInteractionListener(ExpressAdInteractionListener listener);

  void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

  void setDownloadListener(TTAppDownloadListener listener);

  interface ExpressAdInteractionListener {

    void onAdClicked(View view, int type);

    void onAdShow(View view, int type);

    void onRenderSuccess(View view, float width, float height);

    void onRenderFail(View view, String msg, int code);
  }
}
