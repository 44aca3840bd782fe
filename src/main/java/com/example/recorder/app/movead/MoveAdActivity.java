/*
 * Offers ad removal for payment: tapping pay requests order info from the backend, hands it to the
 * Alipay SDK on a worker thread, and the result returns to the main thread through mHandler. On
 * success the VIP flag is stored in preferences, the screen finishes and "delete_ad" is posted on
 * the bus; any other status only shows a failure toast. The request's Disposable is kept so
 * onDestroy can cancel a request still in flight.
 */
package com.example.recorder.app.movead;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import app.rx.RxSchedulers;

import com.alipay.sdk.app.AuthTask;
import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.bean.BaseResponse;
import com.example.recorder.bean.OrderBean;
import com.example.recorder.data.ApiDataSource;
import com.example.recorder.data.PreferenceLocalDataSource;

import app.http.BaseObserver;
import app.audio2.PayResult;

import java.util.Map;

public class MoveAdActivity extends LyBaseActivity implements View.OnClickListener
{
    /**
     * The what value that marks a payment result for mHandler; messages with any other value fall
     * to the default case and are ignored.
     */
    public static final int SDK_PAY_FLAG = 2;
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj, true);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showSuccessToast("支付成功");
                        // The VIP flag is written before finish and before the bus post, so
                        // "delete_ad" listeners reading the preference already see "1".
                        PreferenceLocalDataSource.INSTANCE.setKeyUserVip("1");
                        finish();
                        BusUtils.post("delete_ad");
                    } else {
                        showErrorToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Null until the first pay tap; each tap overwrites it, so only the latest request is disposed
     * in onDestroy.
     */
    public io.reactivex.disposables.Disposable orderDisposable = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_ad_activity);
        initViews();
    }

    private void requestOrder()
    {
        //请求后台接口获取支付宝支付信息
        orderDisposable = ApiDataSource.INSTANCE.getOrder()
                .compose(RxSchedulers.<BaseResponse<OrderBean>>ioToMain())
                .subscribeWith(new BaseObserver<BaseResponse<OrderBean>>()
                {
                    @Override
                    public void onBusinessError(String code, String message)
                    {
                        // A business error is only logged; the user gets no toast and no payment
                        // starts.
                        Log.i("checkUser", message);
                    }

                    @Override
                    public void onSuccess(BaseResponse<OrderBean> response)
                    {
                        String info = response.getData().getOrderInfo();
                        // An empty order string stops here, so the SDK is never opened without
                        // order data.
                        if(!TextUtils.isEmpty(info))
                            startAlipay(info);
                    }
                });
    }


    private void initViews()
    {
        findViewById(R.id.pay).setOnClickListener(this);
        findViewById(R.id.iv_back_bg).setOnClickListener(this);
    }

    public void startAlipay(String info)
    {
        final String orderInfo = info;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                AuthTask alipay = new AuthTask(MoveAdActivity.this);
                // This SDK call blocks until the user leaves the payment flow, which is why it
                // runs on its own thread and reports back by message.
                Map<String, String> result = alipay.authV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_back_bg:
                finish();
                break;
            case R.id.pay:
                requestOrder();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Disposing stops the observer from calling startAlipay after the activity is gone.
        if (orderDisposable != null && !orderDisposable.isDisposed())
        {
            orderDisposable.dispose();
        }
    }
}
