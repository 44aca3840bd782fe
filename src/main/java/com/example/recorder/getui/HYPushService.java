package com.example.recorder.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service handed to the push SDK at start (PushManager.initialize).
 */
public class HYPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
