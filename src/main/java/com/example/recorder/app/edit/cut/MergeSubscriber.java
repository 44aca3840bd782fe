package com.example.recorder.app.edit.cut;

import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

    /**
     * Last step of delete, after the two parts are joined into outputPath. It reloads the
     * waveform, passes the source and both parts to FileUtils.delete, and toggles tool 2 off.
     */
    public class MergeSubscriber extends RxFFmpegSubscriber {
    private final SegmentSubscriber segment;

    public MergeSubscriber(SegmentSubscriber segment) {
        this.segment = segment;
    }

    @Override
    public void onFinish() {
        segment.fragment.reloadWaveform();
        if (segment.sourcePath != segment.fragment.originalPath) {
            FileUtils.delete(segment.sourcePath);
        }
        FileUtils.delete(segment.startPath);
        FileUtils.delete(segment.endPath);
        if (segment.fragment.isGone()) return;
        segment.fragment.selectTool(2);
    }

    @Override
    public void onProgress(int progress, long progressTime) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(String message) {
        segment.fragment.filePath = segment.sourcePath;
        segment.fragment.hideLoading();
        if (segment.fragment.isGone()) return;
        segment.fragment.selectTool(2);
        segment.fragment.showMessage("操作失败");
        Log.i("charu", "失败" + message);
    }
}
