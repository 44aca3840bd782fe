/*
 * Prepares process-wide state once, when the app process starts. It first stores itself in the
 * static `instance` field, then loads `GlobalDataRepository`. Next it initializes the ad, FFmpeg,
 * recorder, analytics and push SDKs, registering the push service and intent-service classes. Bus
 * registration comes last.
 */
package com.example.recorder.app;

import androidx.multidex.MultiDexApplication;

import com.example.recorder.data.GlobalDataRepository;
import com.example.recorder.getui.HYPushService;
import com.example.recorder.getui.IntentService;
import com.igexin.sdk.PushManager;

import app.ad.AdSdkHelper;
import com.umeng.commonsdk.UMConfigure;
import com.zlw.main.recorderlib.RecordManager;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class LYApplication extends MultiDexApplication {

  public static LYApplication instance;

  public static LYApplication getInstance() {
    return instance;
  }

  @Override public void onCreate() {
    super.onCreate();
    // Set before every SDK call below, so `getInstance()` returns this object during them; before
    // `onCreate` runs it returns null.
    instance = this;
    GlobalDataRepository.INSTANCE.initData();
    AdSdkHelper.initAdOnce(this);
    RxFFmpegInvoke.getInstance().setDebug(true);
    RecordManager.getInstance()
      .init(this, true);
    UMConfigure.init(this, "UMENG_APP_KEY_PLACEHOLDER", "xiaomi", 1, "");
    com.igexin.sdk.PushManager.getInstance()
      .initialize(this.getApplicationContext(), HYPushService.class);
    com.igexin.sdk.PushManager.getInstance()
      .registerPushIntentService(this.getApplicationContext(), IntentService.class);
    cn.ixtatia.base.util.BusRegister.registerAll(this);
  }

}
