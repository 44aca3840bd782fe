package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK's native express ad type (not served by any registry);
 * the beans only hold it in a field.
 */
public interface TTNativeExpressAd {
}
