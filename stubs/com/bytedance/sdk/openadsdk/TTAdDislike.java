package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's TTAdDislike (see TTAdSdk). */
public interface TTAdDislike {

  interface DislikeInteractionCallback {

    void onSelected(int position, String value);

    void onCancel();
  }
}
