/*
 * Gives every API call one shared OkHttp client and a Retrofit set up for RxJava2 return types and
 * fastjson bodies.
 */
package com.example.recorder.http;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.example.recorder.data.GlobalDataRepository;

import app.http.Constants;
import app.http.ParamInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Enum singleton: one OkHttp client (common fields by ParamInterceptor, 30 s timeouts); each
 * Retrofit it builds points at the current GlobalDataRepository.serviceAddress.
 */
public enum RetrofitHolder {
    INSTANCE;
    /**
     * Built once with the enum constant, so all Retrofit instances share its interceptor, timeouts
     * and connection pool.
     */
    public final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new ParamInterceptor())
            .connectTimeout(Constants.DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(Constants.DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(Constants.DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    /**
     * A new Retrofit is built on each call and is not cached. Callers that keep one keep the
     * address it was built with.
     */
    public Retrofit getRetrofit() {
        // Retrofit's build rejects a base URL whose path does not end in "/", so serviceAddress
        // has to keep that form.
        return new Retrofit.Builder()
                .baseUrl(GlobalDataRepository.serviceAddress)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new Retrofit2ConverterFactory())
                .build();
    }
}
