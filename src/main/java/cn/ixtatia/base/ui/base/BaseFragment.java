/*
 * Base fragment that inflates the layout from getLayoutId, calls initView, and drives data loading
 * from the lifecycle. The first onResume after the view is created calls loadData, later resumes
 * call refreshData, and every pause calls onPageHidden. The initialized and firstResume flags
 * carry this state between calls, which makes lazyLoad a two-step gate. Toasts go to CustomToast,
 * and one loading dialog at a time is shown on the host activity's fragment manager.
 */
package cn.ixtatia.base.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.ixtatia.base.common.view.MessageView;

import cn.ixtatia.base.ui.widget.loding.LoadingDialog;
import cn.ixtatia.base.ui.widget.toast.CustomToast;

import com.blankj.utilcode.util.ThreadUtils;

public abstract class BaseFragment extends Fragment implements MessageView {

    public View rootView;

    /**
     * 页面初始化标识 为false时lazyLoad不触发loadData，为true时触发
     */
    public boolean initialized = false;
    /**
     * 首次onResume标识
     */
    public boolean firstResume = true;

    /**
     * 当前页面名称
     */
    public String pageName;

    public LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a layout id of 0 the default view is used, and neither initView nor this lazyLoad
        // runs. The first resume then only opens the gate, so loadData is never reached by these
        // paths.
        if (getLayoutId() != 0) {
            rootView = inflater.inflate(getLayoutId(), null);
            initView();
            // The first call only sets initialized, and the call from the first onResume reaches
            // loadData. If the view is created again later, initialized is already true, so this
            // call loads at once.
            lazyLoad();
            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void openActivity(Class<?> target) {
        openActivity(target, null);
    }

    /**
     * Starts the target activity from this fragment's context, copying extras into the intent only
     * when they are given.
     */
    public void openActivity(Class<?> target, Bundle extras) {
        Intent intent = new Intent(getContext(), target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * 用于吐司
     */
    @Override
    public void showToastById(final int toastResId) {
        if (toastResId == 0) return;
        CustomToast.INSTANCE.showToast(getContext(), toastResId);
    }

    /**
     * 用于吐司
     */
    @Override
    public void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) return;
        CustomToast.INSTANCE.showToast(getContext(), msg);
    }

    @Override
    public void showSuccessToast(final int toastResId) {
        if (toastResId == 0) return;
        CustomToast.INSTANCE.showSuccessToast(getContext(), toastResId);
    }

    @Override
    public void showSuccessToast(final String msg) {
        if (TextUtils.isEmpty(msg)) return;
        // The string variants pass a Runnable to ThreadUtils.runOnUiThread. getContext() is read when the Runnable
        // runs, not when this method is called.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.INSTANCE.showSuccessToast(getContext(), msg);
            }
        });
    }

    @Override
    public void showErrorToast(final int toastResId) {
        if (toastResId == 0) return;
        CustomToast.INSTANCE.showErrorToast(getContext(), toastResId);
    }

    /**
     * 用于吐司
     */
    @Override
    public void showErrorToast(final String msg) {
        if (TextUtils.isEmpty(msg)) return;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.INSTANCE.showErrorToast(getContext(), msg);
            }
        });
    }

    /**
     * 显示加载对话框
     */
    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            hideLoading();
        }
        if (isDetached() || getActivity() == null) return;
        // The activity's fragment manager is used, so the dialog outlives this fragment's child
        // fragments. isDetached and the activity are checked first because getActivity() is needed here.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(ft, "textInput");

    }

    /**
     * 隐藏加载对话框
     */
    @Override
    public void hideLoading() {
        if (isDetached()) return;
        if (loadingDialog != null) {
            // A loading dialog that went away with its fragment manager (its screen or dialog closed) is only dropped.
            if (loadingDialog.getFragmentManager() != null) loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /**
     * onResume 默认触发刷新数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // firstResume is cleared before lazyLoad runs, so a single resume never triggers both
        // loadData and refreshData.
        if (firstResume) {
            firstResume = false;
            lazyLoad();
        }else{
            refreshData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onPageHidden();
    }

    /**
     * 加载数据默认调用loadData()
     */
    public synchronized void lazyLoad() {
        if (initialized) {
            loadData();
        } else {
            initialized = true;
        }
    }


    public abstract void refreshData();

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void loadData();

    /**
     * Empty hook that runs after every onPause; subclasses override it to react when the page is
     * left.
     */
    public void onPageHidden() {
    }

    public void onPageVisible() {
    }
}
