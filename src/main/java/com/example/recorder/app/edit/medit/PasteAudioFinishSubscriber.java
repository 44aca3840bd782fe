/*
 * Finishes a paste once the ffmpeg join run by PasteAudioSubscriber ends. On success it deletes
 * the pre-paste file unless it is originalPath, deletes both cut parts and reloads the waveform
 * from the joined filePath. On error it restores filePath and deletes the parts. Both outcomes end
 * with selectTool 5.
 */
package com.example.recorder.app.edit.medit;

import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class PasteAudioFinishSubscriber extends RxFFmpegSubscriber {
    public final PasteAudioSubscriber subscriber;

    public PasteAudioFinishSubscriber(PasteAudioSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onFinish() {
        if (!this.subscriber.previousPath.equals(this.subscriber.fragment.originalPath)) {
            FileUtils.delete(this.subscriber.previousPath);
        }
        FileUtils.delete(this.subscriber.cutOnePath);
        FileUtils.delete(this.subscriber.cutTwoPath);
        this.subscriber.fragment.loadWaveform();
        this.subscriber.fragment.hideLoading();
        // The zhantie click already selected tool 5, so selecting it again clears the highlight
        // once the paste is done.
        MusicEditFragment.selectTool(this.subscriber.fragment, 5);
        Log.i("charu", "粘贴成功" + this.subscriber.fragment.filePath);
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
        this.subscriber.fragment.filePath = this.subscriber.previousPath;
        FileUtils.delete(this.subscriber.cutOnePath);
        FileUtils.delete(this.subscriber.cutTwoPath);
        MusicEditFragment.selectTool(this.subscriber.fragment, 5);
    }
}
