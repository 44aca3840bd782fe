package app.http;

import com.blankj.utilcode.util.DeviceUtils;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 添加公共参数的拦截器
 */

public class ParamInterceptor implements Interceptor {
    /**
     * Keys for the five common fields sent with every request whose method() is not "GET" and
     * whose body is a form, multipart or empty.
     */
    public static final String KEY_UNION = "union";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_DEVICE = "device";

    @Override
    @NotNull
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        // A "GET" request is forwarded unchanged, without any common fields.
        if (oldRequest.method().equals("GET")) {
            return chain.proceed(chain.request());
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        String oldParams = oldRequest.url().query();

        //获取请求包体的参数
        if (oldRequest.body() instanceof MultipartBody) {
            //表单格式(文件上传)
            MultipartBody multipartBody = (MultipartBody) oldRequest.body();
            MultipartBody.Builder newFormRequestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

            //添加公共参数
            newFormRequestBody.addFormDataPart(KEY_PLATFORM, "Android");
            // The common fields are added before the original parts, so they come first. Nothing
            // here drops an original part that repeats one of these keys.
            newFormRequestBody.addFormDataPart(KEY_UNION, "xiaomi");
            newFormRequestBody.addFormDataPart(KEY_APP_VERSION, "1.0.6");
            newFormRequestBody.addFormDataPart(KEY_APP_ID, "android-luyinji");
            newFormRequestBody.addFormDataPart(KEY_DEVICE, DeviceUtils.getUniqueDeviceId());

            //添加原请求体
            if (multipartBody != null) {
                List<MultipartBody.Part> parts = multipartBody.parts();
                for (MultipartBody.Part part : parts) {
                    newFormRequestBody.addPart(part);
                }
            }

            //新的请求
            Request newRequest = oldRequest.newBuilder()
                    .url(oldRequest.url())
                    .headers(oldRequest.headers())
                    .method(oldRequest.method(), newFormRequestBody.build())
                    .build();
            // The rebuilt request keeps the original url(), headers() and method(). Only the body is replaced.
            return chain.proceed(newRequest);
        } else if (oldRequest.body() instanceof FormBody) {
            //表单格式
            FormBody oldFormRequestBody = (FormBody) oldRequest.body();
            FormBody.Builder newFormRequestBody = new FormBody.Builder();
            //添加公共参数
            newFormRequestBody.add(KEY_UNION, "xiaomi");
            newFormRequestBody.add(KEY_PLATFORM, "Android");
            newFormRequestBody.add(KEY_APP_VERSION, "1.0.6");
            newFormRequestBody.add(KEY_APP_ID, "android-luyinji");
            newFormRequestBody.add(KEY_DEVICE, DeviceUtils.getUniqueDeviceId());

            //添加原请求体
            if (oldFormRequestBody != null) {
                // Original fields are copied by index from 0 to size() - 1, keeping their order after
                // the common fields.
                int bodySize = oldFormRequestBody.size();
                for (int i = 0; i < bodySize; ++i) {
                    newFormRequestBody.add(oldFormRequestBody.name(i), oldFormRequestBody.value(i));
                }
            }

            //新的请求
            Request newRequest = oldRequest.newBuilder()
                    .url(oldRequest.url())
                    .headers(oldRequest.headers())
                    .method(oldRequest.method(), newFormRequestBody.build())
                    .build();
            return chain.proceed(newRequest);
        } else {
            // A body of another kind with content of its own (e.g. JSON) is forwarded unchanged;
            // only an empty body is replaced by the common fields.
            if (oldRequest.body() != null && oldRequest.body().contentLength() != 0) {
                return chain.proceed(oldRequest);
            }
            //包含公共参数的表单
            FormBody.Builder newFormRequestBody = new FormBody.Builder();
            //添加公共参数
            newFormRequestBody.add(KEY_UNION, "xiaomi");
            // In this branch the new body holds only the common fields; the original body was empty.
            newFormRequestBody.add(KEY_PLATFORM, "Android");
            newFormRequestBody.add(KEY_APP_VERSION, "1.0.6");
            newFormRequestBody.add(KEY_APP_ID, "android-luyinji");
            newFormRequestBody.add(KEY_DEVICE, DeviceUtils.getUniqueDeviceId());
            //新的请求
            Request newRequest = oldRequest.newBuilder()
                    .url(oldRequest.url())
                    .headers(oldRequest.headers())
                    .method(oldRequest.method(), newFormRequestBody.build())
                    .build();
            return chain.proceed(newRequest);
        }
    }
}
