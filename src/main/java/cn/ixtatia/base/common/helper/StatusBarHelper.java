/*
 * Makes the status bar transparent, lets the content draw under it and turns its icons dark, for
 * one activity.
 */
package cn.ixtatia.base.common.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status-bar setup for one activity: a transparent bar the content draws under, with dark icons.
 */
public class StatusBarHelper {
    public Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        // The light-status-bar flag exists from API 23 on; older systems are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent mode is cleared and bar-background drawing is enabled, since
        // setStatusBarColor takes effect only with these.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN puts content under the bar; LIGHT_STATUS_BAR darkens the icons.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
