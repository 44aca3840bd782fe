package com.umeng.commonsdk;

import android.content.Context;

/** Stand-in for Umeng's UMConfigure (not served by any registry): init is accepted and does nothing. */
public class UMConfigure {

  public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
  }
}
