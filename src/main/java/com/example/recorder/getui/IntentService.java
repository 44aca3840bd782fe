package com.example.recorder.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that receives push messages (PushManager.registerPushIntentService).
 */
public class IntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
