package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

/** Stand-in for the Getui push SDK's PushManager (not served by any registry): calls are accepted and do nothing. */
public class PushManager {

  private static final PushManager INSTANCE = new PushManager();

  public static PushManager getInstance() {
    return INSTANCE;
  }

  public void initialize(Context context, Class<? extends Service> serviceClass) {
  }

  public void registerPushIntentService(Context context, Class<? extends Service> serviceClass) {
  }
}
