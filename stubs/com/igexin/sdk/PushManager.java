package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

/**
 * Stand-in for the Getui push SDK's PushManager (not served by any registry); no push
 * connection is made.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends Service> pushService;
    private Class<? extends Service> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        pushService = serviceClass;
    }

    public void registerPushIntentService(Context context, Class<? extends Service> serviceClass) {
        intentService = serviceClass;
    }
}
