package com.example.recorder.app.edit.medit;

import android.util.Log;

import d.b.a.c.z;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * Last stage of an insert. It drops the file that was split (unless it is originalPath) and both
 * pieces. It then reloads the waveform, so durationMs and the bars match the joined file.
 */
public class InsertAudioFinishSubscriber extends RxFFmpegSubscriber {
    public final InsertAudioSubscriber subscriber;

    public InsertAudioFinishSubscriber(InsertAudioSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onFinish() {
        if (this.subscriber.oldPath != this.subscriber.fragment.originalPath) {
            z.d(this.subscriber.oldPath);
        }
        z.d(this.subscriber.cutOnePath);
        z.d(this.subscriber.cutTwoPath);
        this.subscriber.fragment.hideLoading();
        this.subscriber.fragment.loadWaveform();
        Log.i("charu", "插入成功");
    }

    @Override
    public void onProgress(int progress, long progressTime) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(String message) {
        this.subscriber.fragment.hideLoading();
    }
}
