/*
 * Base activity for screens that implement MessageView. It forwards toast requests to CustomToast,
 * keeps at most one LoadingDialog on the support fragment manager, and reports resume and pause to
 * MobclickAgent. Subclasses call the window helpers to pick a status bar and navigation bar style.
 * Each helper branches on the SDK level and writes the decor view flags as a whole, so a later
 * call replaces the flags set by an earlier one. The single Disposable field is disposed in
 * onDestroy.
 */
package cn.ixtatia.base.ui.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.ixtatia.base.common.view.MessageView;
import cn.ixtatia.base.common.helper.StatusBarHelper;
import cn.ixtatia.base.util.WindowHelper;

import cn.ixtatia.base.ui.widget.loding.LoadingDialog;
import cn.ixtatia.base.ui.widget.toast.CustomToast;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements MessageView {

    public View contentView;

    public StatusBarHelper statusBarHelper;
    public LoadingDialog loadingDialog;
    /**
     * Only the Disposable held here when onDestroy runs is disposed; assigning another one just
     * replaces the reference.
     */
    public io.reactivex.disposables.Disposable disposable;

    public View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 初始化状态栏
     */
    public void initStatusBar() {
        // Each call replaces statusBarHelper with a new helper bound to this activity before init runs.
        statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.init();
    }

    /**
     * 设置沉浸式UI
     */
    public void setImmersiveUi() {
        // Sticky immersive mode only exists from KitKat, so older devices get a plain flag value.
        // From KitKat on, the status and navigation bars are hidden and come back only for a
        // moment after a swipe.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Below KitKat every flag is cleared. From KitKat on, the flag set is replaced by fullscreen
     * alone, which drops the immersive and hide-navigation flags that setImmersiveUi set.
     */
    public void restoreSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void setLowProfileUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * 设置透明导航栏
     */
    public void setTransparentNavBar() {
        // setNavigationBarColor exists only from Lollipop, so older devices keep their bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置白底黑字的顶部状态栏
     */
    public void setLightStatusBar() {
        // FLAG_TRANSLUCENT_STATUS starts at KitKat, so nothing can be changed on earlier devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        // The light status bar flag only exists from M. Lollipop up to M therefore falls back to a
        // translucent bar with all UI flags cleared, while M and later draw a transparent bar
        // behind content laid out as fullscreen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Window window = getWindow();
                // Translucent status bar
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(0);
            } else {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            // KitKat only: the bar is made translucent and the WindowHelper calls are asked for
            // dark icons.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The Flyme call is tried only when the MIUI one reports false.
            if (!WindowHelper.setMiuiStatusBarLightMode(getWindow(), true)) {
                WindowHelper.setFlymeStatusBarLightMode(getWindow(), true);
            }
        }

        // On M and later this replaces the flags set in the branch above with the same two layout
        // flags plus the light status bar flag, which gives dark icons on the transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 设置透明头部状态栏
     */
    public void setTransparentStatusBar() {

        // From Lollipop the app draws the status bar itself in a transparent color. KitKat can
        // only make it translucent, and earlier versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The held subscription is disposed before teardown so its callbacks no longer reach this
        // instance; a null or already disposed one is skipped.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void showToastById(int id) {
        // Resource id 0 means no resource, so nothing is shown. The other toast methods skip 0
        // ids, and null or empty strings, in the same way.
        if (id == 0) return;
        CustomToast.INSTANCE.showToast(this, id);
    }

    @Override
    public void showErrorToast(String message) {
        if (TextUtils.isEmpty(message)) return;
        CustomToast.INSTANCE.showErrorToast(this, message);
    }

    @Override
    public void showLoading() {
        // Any dialog still referenced is dismissed first, so only one is held. No new dialog is
        // created once the activity is finishing.
        if (loadingDialog != null) {
            hideLoading();
        }
        if (isFinishing()) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        loadingDialog = LoadingDialog.newInstance();
        // show commits a fragment transaction and can throw once the state has been saved. The
        // error is only logged, and loadingDialog keeps referencing the dialog that never
        // appeared.
        try {
            loadingDialog.show(ft, "textInput");
        } catch (Exception e) {
            Log.i("loading", e.getMessage());
        }

    }


    @Override
    public void hideLoading() {
        // While finishing, hiding is skipped and the reference is kept. dismissAllowingStateLoss
        // lets the dialog close even after the state has been saved.
        if (isFinishing()) return;
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    @Override
    public void showSuccessToast(int resId) {
        if (resId == 0) return;
        CustomToast.INSTANCE.showSuccessToast(this, resId);
    }

    @Override
    public void showToast(String message) {
        if (TextUtils.isEmpty(message)) return;
        CustomToast.INSTANCE.showToast(this, message);
    }

    @Override
    public void showErrorToast(int resId) {
        if (resId == 0) return;
        CustomToast.INSTANCE.showErrorToast(this, resId);
    }

    @Override
    public void showSuccessToast(String message) {
        if (TextUtils.isEmpty(message)) return;
        CustomToast.INSTANCE.showSuccessToast(this, message);
    }
}
