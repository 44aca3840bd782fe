package com.example.recorder.app.base;

import cn.ixtatia.base.ui.base.BaseFragment;

/**
 * Base of the app's list and player fragments: the short names they use for toasts and for
 * opening a screen.
 */
public abstract class LyShowAdFragment extends BaseFragment {

    public void showSuccess(String msg) {
        showSuccessToast(msg);
    }

    public void showError(String msg) {
        showErrorToast(msg);
    }

    public void startActivityOf(Class<?> target) {
        openActivity(target);
    }
}
