/*
 * Finishes an insert once the ffmpeg join started by InsertAudioSubscriber ends, and reads the
 * fragment and paths through that subscriber. On success it deletes the pre-insert file unless it
 * is originalPath, deletes both cut parts and reloads the waveform. On error it points filePath
 * back at the pre-insert file.
 */
package com.example.recorder.app.edit.medit;

import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class InsertAudioFinishSubscriber extends RxFFmpegSubscriber {
    public final InsertAudioSubscriber subscriber;

    public InsertAudioFinishSubscriber(InsertAudioSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onFinish() {
        if (!this.subscriber.oldPath.equals(this.subscriber.fragment.originalPath)) {
            FileUtils.delete(this.subscriber.oldPath);
        }
        FileUtils.delete(this.subscriber.cutOnePath);
        FileUtils.delete(this.subscriber.cutTwoPath);
        this.subscriber.fragment.hideLoading();
        // filePath already names the joined edit_ file, which insertAudioFile set before the
        // split, so the waveform and duration are read from the result.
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
        this.subscriber.fragment.filePath = this.subscriber.oldPath;
        FileUtils.delete(this.subscriber.cutOnePath);
        FileUtils.delete(this.subscriber.cutTwoPath);
    }
}
