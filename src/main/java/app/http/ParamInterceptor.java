package app.http;

import d.b.a.c.v;

import j.c0;
import j.e0;
import j.u;
import j.x;
import j.z;

import java.io.IOException;
import java.util.List;

import l.b.a.d_2;

/**
 * 添加公共参数的拦截器
 */

public class ParamInterceptor implements x {
    /**
     * Keys for the five common fields sent with every request whose k() is not "GET".
     */
    public static final String KEY_UNION = "union";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_DEVICE = "device";

    @Override
    @d_2
    public e0 a(x.a chain) throws IOException {
        c0 oldRequest = chain.H();
        // A "GET" request is forwarded unchanged, without any common fields.
        if (oldRequest.k().equals("GET")) {
            return chain.a(chain.H());
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        String oldParams = oldRequest.n().v();

        //获取请求包体的参数
        if (oldRequest.f() instanceof z) {
            //表单格式(文件上传)
            z multipartBody = (z) oldRequest.f();
            z.a newFormRequestBody = new z.a().a(z.k);

            //添加公共参数
            newFormRequestBody.a(KEY_PLATFORM, "Android");
            // The common fields are added before the original parts, so they come first. Nothing
            // here drops an original part that repeats one of these keys.
            newFormRequestBody.a(KEY_UNION, "xiaomi");
            newFormRequestBody.a(KEY_APP_VERSION, "1.0.6");
            newFormRequestBody.a(KEY_APP_ID, "android-luyinji");
            newFormRequestBody.a(KEY_DEVICE, v.m());

            //添加原请求体
            if (multipartBody != null) {
                List<z.c_2> parts = multipartBody.j();
                for (z.c_2 part : parts) {
                    newFormRequestBody.a(part);
                }
            }

            //新的请求
            c0 newRequest = oldRequest.l()
                    .b(oldRequest.n())
                    .a(oldRequest.i())
                    .a(oldRequest.k(), newFormRequestBody.a())
                    .a();
            // The rebuilt request keeps the original n(), i() and k(). Only the body is replaced.
            return chain.a(newRequest);
        } else if (oldRequest.f() instanceof u) {
            //表单格式
            u oldFormRequestBody = (u) oldRequest.f();
            u.a newFormRequestBody = new u.a();
            //添加公共参数
            newFormRequestBody.a(KEY_UNION, "xiaomi");
            newFormRequestBody.a(KEY_PLATFORM, "Android");
            newFormRequestBody.a(KEY_APP_VERSION, "1.0.6");
            newFormRequestBody.a(KEY_APP_ID, "android-luyinji");
            newFormRequestBody.a(KEY_DEVICE, v.m());

            //添加原请求体
            if (oldFormRequestBody != null) {
                // Original fields are copied by index from 0 to f() - 1, keeping their order after
                // the common fields.
                int bodySize = oldFormRequestBody.f();
                for (int i = 0; i < bodySize; ++i) {
                    newFormRequestBody.a(oldFormRequestBody.c(i), oldFormRequestBody.d(i));
                }
            }

            //新的请求
            c0 newRequest = oldRequest.l()
                    .b(oldRequest.n())
                    .a(oldRequest.i())
                    .a(oldRequest.k(), newFormRequestBody.a())
                    .a();
            return chain.a(newRequest);
        } else {
            //包含公共参数的表单
            u.a newFormRequestBody = new u.a();
            //添加公共参数
            newFormRequestBody.a(KEY_UNION, "xiaomi");
            // In this branch the new body holds only the common fields. Whatever the original body
            // contained is not carried over.
            newFormRequestBody.a(KEY_PLATFORM, "Android");
            newFormRequestBody.a(KEY_APP_VERSION, "1.0.6");
            newFormRequestBody.a(KEY_APP_ID, "android-luyinji");
            newFormRequestBody.a(KEY_DEVICE, v.m());
            //新的请求
            c0 newRequest = oldRequest.l()
                    .b(oldRequest.n())
                    .a(oldRequest.i())
                    .a(oldRequest.k(), newFormRequestBody.a())
                    .a();
            return chain.a(newRequest);
        }
    }
}
