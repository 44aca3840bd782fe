/*
 * Every variant ends in the String showToast, which shows a short Toast. The id forms first
 * resolve their text through the given context, and the success and error forms put a mark before
 * the message.
 */
package cn.ixtatia.base.ui.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts: plain, success (marked ✓) and error (marked ✗), from a string or a string id.
 */
public enum CustomToast {
    /**
     * A single-element enum, so INSTANCE is the only instance.
     */
    INSTANCE;

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public void showSuccessToast(Context context, String message) {
        showToast(context, "✓ " + message);
    }

    /**
     * Resolves the id and then goes through the String form, so the ✓ is added exactly once.
     */
    public void showSuccessToast(Context context, int resId) {
        showSuccessToast(context, context.getString(resId));
    }

    public void showErrorToast(Context context, String message) {
        showToast(context, "✗ " + message);
    }

    public void showErrorToast(Context context, int resId) {
        showErrorToast(context, context.getString(resId));
    }
}
