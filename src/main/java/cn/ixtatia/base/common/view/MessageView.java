package cn.ixtatia.base.common.view;

/**
 * What a screen shows the user: toasts by kind and the loading dialog. BaseActivity and
 * BaseFragment implement it; showMessage and showTip are the short names subclasses use.
 */
public interface MessageView {
    void showToastById(int resId);

    void showToast(String message);

    void showSuccessToast(int resId);

    void showSuccessToast(String message);

    void showErrorToast(int resId);

    void showErrorToast(String message);

    void showLoading();

    void hideLoading();

    default void showMessage(String message) {
        showToast(message);
    }

    default void showTip(String message) {
        showToast(message);
    }
}
