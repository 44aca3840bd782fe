/*
 * Base dialog fragment with toast and loading helpers that route through CustomToast using this
 * fragment's context. The loading dialog goes on the child fragment manager, so it belongs to this
 * dialog, and showLoading first hides any dialog it already holds.
 */
package cn.ixtatia.base.ui.base;

import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.ixtatia.base.ui.widget.loding.LoadingDialog;
import cn.ixtatia.base.ui.widget.toast.CustomToast;

public abstract class BaseDialog extends DialogFragment {
    public LoadingDialog loadingDialog;

    /**
     * 用于吐司
     */
    public void showToastById(final int toastResId) {
        if (toastResId == 0) return;
        CustomToast.INSTANCE.showToast(getContext(),toastResId);
    }

    /**
     * 用于吐司
     */
    public void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) return;
        CustomToast.INSTANCE.showToast(getContext(),msg);
    }

    /**
     * 显示加载对话框
     */
    public void showLoading() {
        if (loadingDialog != null) {
            hideLoading();
        }
        // No dialog is created once this fragment is detached or has no host, since the child
        // fragment manager is tied to that host.
        if (isDetached() || getHost() == null) return;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(ft, "textInput");

    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoading() {
        if (isDetached()) return;
        if (loadingDialog != null) {
            // A loading dialog that went away with its fragment manager (its screen or dialog closed) is only dropped.
            if (loadingDialog.getFragmentManager() != null) loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

}
