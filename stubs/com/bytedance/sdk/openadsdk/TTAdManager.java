package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK's manager interface (not served by any registry).
 */
public interface TTAdManager {
}
