package com.umeng.analytics;

import android.content.Context;

/** Stand-in for Umeng analytics' MobclickAgent (not served by any registry): calls are accepted and do nothing. */
public class MobclickAgent {

  public static void onResume(Context context) {
  }

  public static void onPause(Context context) {
  }
}
