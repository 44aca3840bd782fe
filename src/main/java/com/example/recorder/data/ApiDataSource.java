/*
 * Exposes the backend API as RxJava Flowables through one enum instance, which builds a single
 * ApiService from the shared Retrofit holder. Most methods forward straight to that service,
 * fixing a few arguments such as the payment channel and page size. downloadMusic does more: it
 * fetches a remote track into a new file and reads its duration with AudioDecoder2. It then saves
 * a LocalAudio record through DbDataSource and emits that record.
 */
package com.example.recorder.data;

import android.text.TextUtils;

import com.example.recorder.app.LYApplication;
import com.example.recorder.bean.AppConfigBean;
import com.example.recorder.bean.BaseListResponse;
import com.example.recorder.bean.BaseResponse;
import com.example.recorder.bean.CheckUserBean;
import com.example.recorder.bean.IndexBean;
import com.example.recorder.bean.LocalAudio;
import com.example.recorder.bean.OrderBean;
import com.example.recorder.bean.XunfeiMusicBean;
import com.example.recorder.data.source.DbDataSource;
import com.example.recorder.http.RetrofitHolder;

import app.http.Constants;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.TimeUtils;
import app.network.ApiService;
import app.audio2.AudioDecoder2;
import app.audio2.FileSizeFormatter;
import app.audio2.FileUtils;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import io.reactivex.BackpressureStrategy;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit2.Response;

public enum ApiDataSource{
    INSTANCE;
    /**
     * Created once when INSTANCE is initialised, so RetrofitHolder must be usable before this enum
     * is first touched.
     */
    public final ApiService mAppService = RetrofitHolder.INSTANCE.getRetrofit().create(ApiService.class);

    ApiDataSource() {
    }

    public Flowable<BaseResponse<AppConfigBean>> getSysConfig(){ return mAppService.getAppConfig();}

    public Flowable<BaseResponse> getAdvice(String content, String phone){return mAppService.submitFeedback(content, phone);}

    public  Flowable<BaseListResponse<IndexBean>> getAppIndex() { return mAppService.getIndex();}

    public  Flowable<BaseResponse> getAdMath(String adData) { return mAppService.sendAdReport(adData);}

    /**
     * The payment channel is fixed to "alipay"; callers cannot pick another.
     */
    public Flowable<BaseResponse<OrderBean>> getOrder(){ return mAppService.createOrder("alipay");}

    public Flowable<BaseResponse<CheckUserBean>> getUserVip(){ return mAppService.checkUser();}


    public Flowable<BaseListResponse<XunfeiMusicBean>> getMusicList(String classId, int page) {
        // Page size comes from Constants.DEFAULT_PAGE_SIZE; only the class id and page number vary
        // per call.
        return mAppService.getMusicList(classId, page, Constants.DEFAULT_PAGE_SIZE);
    }


    // Downloads the track into the recorder directory and stores it as a local audio entry.
    public Flowable<LocalAudio> downloadMusic(final XunfeiMusicBean bean){
        // All work runs inside subscribe on whichever thread subscribes, the blocking download
        // included, so the caller chooses the scheduler. DROP backpressure governs the single item
        // emitted.
        return Flowable.create(new FlowableOnSubscribe<LocalAudio>() {
            @Override
            public void subscribe(FlowableEmitter<LocalAudio> emitter) throws Exception {
                // Without an audio URL nothing is written to disk; the stream fails with a bare
                // Throwable.
                if (TextUtils.isEmpty(bean.getAudiourl())) {
                    emitter.onError(new Throwable());
                    return;
                }

                String path = FileUtils.getRecorderDir(LYApplication.getInstance());
                // The name is the prefix plus the current time to the second, so two downloads
                // started in the same second get the same file name.
                String name = "导入_" + TimeUtils.getNowString(
                        new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE)) + ".mp3";
                File file = new File(path, name);
                try {
                    // createNewFile returns false instead of throwing when the file already
                    // exists, so a file of that name is reused; only an IOException stops the flow
                    // here.
                    file.createNewFile();
                } catch (IOException e) {
                    emitter.onError(e);
                    return;
                }


                try {
                    // execute() performs the request synchronously on the subscribing thread.
                    Response<ResponseBody> response = mAppService.downloadFile(bean.getAudiourl()).execute();
                    if (response.body() == null) {
                        emitter.onError(new Throwable());
                        return;
                    }

                    FileIOUtils.writeFileFromIS(file, response.body().byteStream());
                } catch (Exception e) {

                    // The failure is reported only while the subscriber has not cancelled.
                    if (emitter != null && !emitter.isCancelled()){
                        emitter.onError(e);
                        return;
                    }

                }
                // Opening the written file with the decoder checks that it decodes as audio and
                // supplies the duration in milliseconds. A null decoder ends the stream with
                // FileNotFoundException.
                AudioDecoder2 decoder = AudioDecoder2.open(file.getAbsolutePath());
                if (decoder != null) {
                    LocalAudio audio = new LocalAudio();
                    audio.setName(bean.getTitle());
                    audio.setPath(file.getAbsolutePath());
                    audio.setDuration(decoder.getDurationMillis());
                    audio.setType("mp3");
                    audio.setSize(FileSizeFormatter.getFormattedSize(file));
                    audio.iniData();
                    // The record is saved before the cancellation check, so it is stored even when
                    // no subscriber receives it.
                    DbDataSource.INSTANCE.save(audio);
                    if (emitter != null && !emitter.isCancelled()){
                        emitter.onNext(audio);
                        emitter.onComplete();
                    }
                } else {
                    if (emitter != null && !emitter.isCancelled()){
                        emitter.onError(new FileNotFoundException());
                    }
                }
            }
        },BackpressureStrategy.DROP);
    }
}
