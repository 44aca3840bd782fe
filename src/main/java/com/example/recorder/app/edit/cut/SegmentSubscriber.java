/*
 * Finishes the split run started by cutAndDelete. It decides which of the two parts to keep,
 * probing a part by decoding it when its side of the selection is within a second of the file's
 * edge. With no usable part the edit is undone. With one part, that part becomes filePath. With
 * two, they are joined into outputPath and MergeSubscriber takes over.
 */
package com.example.recorder.app.edit.cut;

import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import app.audio2.AudioDecoder2;
import app.audio2.FfmpegCommands;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

    public  class SegmentSubscriber extends RxFFmpegSubscriber {
    final CutFragment fragment;
    final String startPath;
    final String endPath;
    /**
     * filePath from before the edit. It is restored when the edit fails, and deleted when the edit
     * succeeds unless it is the original.
     */
    final String sourcePath;
    final String outputPath;

    public SegmentSubscriber(CutFragment fragment, String startPath, String endPath, String sourcePath, String outputPath) {
        this.fragment = fragment;
        this.startPath = startPath;
        this.endPath = endPath;
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
    }

    @Override
    public void onFinish() {
        List<String> segment = new ArrayList<>();
        // 片段过短时先尝试解码，解码失败则不参与拼接
        if (fragment.startMs < 1000) {
            try {
                AudioDecoder2.open(startPath);
                segment.add(startPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            segment.add(startPath);
        }
        // The same probe is made for the trailing part when the selection ends in the last second.
        // For example, duration 60000 and endMs 59500 gives 59500 > 59000.
        if (fragment.endMs > fragment.durationMs - 1000L) {
            try {
                AudioDecoder2.open(endPath);
                segment.add(endPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            segment.add(endPath);
        }
        // Nothing usable is left: both parts are deleted, filePath is restored and a message is
        // shown.
        if (segment.size() == 0) {
            FileUtils.delete(startPath);
            FileUtils.delete(endPath);
            fragment.filePath = sourcePath;
            fragment.hideLoading();
            if (fragment.isGone()) return;
            fragment.selectTool(2);
            fragment.showMessage("剩余区域过小");
        } else if (segment.size() == 1) {
            // One part survives. The source is deleted unless it is the original, the other part
            // is deleted and the survivor becomes filePath without any join.
            if (sourcePath != fragment.originalPath) {
                FileUtils.delete(sourcePath);
            }
            if (segment.get(0) != (startPath)) {
                FileUtils.delete(startPath);
                fragment.filePath = endPath;
            } else {
                FileUtils.delete(endPath);
                fragment.filePath = startPath;
            }
            if (fragment.isGone()) return;
            fragment.loadWaveform();
            fragment.selectTool(2);
        } else {
            // Two parts: they are joined into outputPath, which cutAndDelete has already made
            // filePath.
            String[] command =
              FfmpegCommands.concatFilesCommand(segment, outputPath);
            RxFFmpegInvoke.getInstance()
              .runCommandRxJava(command).subscribe(new MergeSubscriber(this));
        }
    }

    @Override
    public void onProgress(int progress, long progressTime) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(String message) {
        fragment.filePath = sourcePath;
        fragment.hideLoading();
        if (fragment.isGone()) return;
        fragment.selectTool(2);
        fragment.showMessage("操作失败");
        Log.i("charu", "失败" + message);
    }
}
