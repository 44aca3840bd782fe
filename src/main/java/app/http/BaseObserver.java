/*
 * Base subscriber for response streams that sorts each item by its code. onNext sends "0000" or
 * "1" to onSuccess and any other code, with its message, to onBusinessError. A stream error is
 * logged and also reported through onBusinessError, as code "0003" with the network error string,
 * so subclasses handle both failure paths in one place.
 */
package app.http;

import com.example.recorder.R;
import com.example.recorder.app.LYApplication;
import com.example.recorder.bean.BaseResponse;

import com.blankj.utilcode.util.LogUtils;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * OkHttp 订阅者抽象类
 */
public abstract class BaseObserver<T extends BaseResponse> extends DisposableSubscriber<T> {
    /**
     * 请求成功
     *
     * @param t onNext数据
     */
    public abstract void onSuccess(T t);

    /**
     * code 不为 0000 的错误
     *
     * @param code 状态码
     * @param msg  错误信息
     */
    public abstract void onBusinessError(String code, String msg);

    @Override
    public void onNext(T t) {
        final String code = t.getCode();
        if ("0000".equals(code) || "1".equals(code)) {
            onSuccess(t);
        } else {
            onBusinessError(t.getCode(), t.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        //请求失败
        LogUtils.e("BaseSubscriber error : " + e.toString());
        //显示接口未请求到情况
        onBusinessError("0003", LYApplication.getInstance().getString(R.string.network_error));
    }

    @Override
    public void onComplete() {

    }
}
