/*
 * Runs after the trim that splits the working file into two temporary parts around a deleted
 * selection, and decides what becomes the new working file. It tries to open both parts. With none
 * usable it restores the source and shows a toast. With one it adopts that part as the working
 * file. With two it starts ffmpeg to join them into outputPath and hands that run to
 * ConcatResultSubscriber. The parts and the replaced source are deleted along the way, except the
 * path the fragment was opened with.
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

class ConcatSubscriber extends RxFFmpegSubscriber {

    final NewCutFragment fragment;
    /**
     * originalPath here is the file the delete read from, not the fragment's originalPath field.
     * The two are compared before this one is handed to FileUtils.delete.
     */
    final String startPath, endPath, originalPath, outputPath;

    ConcatSubscriber(NewCutFragment fragment, String startPath, String endPath,
                     String originalPath, String outputPath) {
        this.fragment = fragment;
        this.startPath = startPath;
        this.endPath = endPath;
        this.originalPath = originalPath;
        this.outputPath = outputPath;
    }

    @Override
    public void onFinish() {
        List<String> validPaths = new ArrayList<>();

        // A part that cannot be opened is treated as empty
        try {
            AudioDecoder2.open(startPath);
            validPaths.add(startPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            AudioDecoder2.open(endPath);
            validPaths.add(endPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Nothing usable is left, so both parts are removed and filePath returns to the source.
        // Selecting tool index 2 again clears the delete highlight that onClick set.
        if (validPaths.size() == 0) {
            FileUtils.delete(startPath);
            FileUtils.delete(endPath);
            NewCutFragment.setFilePath(fragment, originalPath);
            fragment.hideLoading();
            NewCutFragment.selectTool(fragment, 2);
            fragment.showToast("剩余区域过小");
        } else if (validPaths.size() == 1) {
            // One usable part becomes the working file directly, so outputPath is not written. The
            // loading indicator is hidden by reloadWaveform when it finishes.
            if (originalPath != NewCutFragment.getOriginalPath(fragment)) {
                FileUtils.delete(originalPath);
            }
            // validPaths holds the same String objects as the fields, so this check tells which
            // part was kept.
            if (validPaths.get(0) == startPath) {
                FileUtils.delete(endPath);
                NewCutFragment.setFilePath(fragment, startPath);
            } else {
                FileUtils.delete(startPath);
                NewCutFragment.setFilePath(fragment, endPath);
            }
            fragment.reloadWaveform();
            NewCutFragment.selectTool(fragment, 2);
        } else {
            // The parts are joined in the order they were added, start part first.
            String[] command = FfmpegCommands.concatFilesCommand(validPaths, outputPath);
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(command)
                    .subscribe(new ConcatResultSubscriber(this));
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
        NewCutFragment.setFilePath(fragment, originalPath);
        fragment.hideLoading();
        NewCutFragment.selectTool(fragment, 2);
        fragment.showToast("操作失败");
        Log.i("charu", "失败" + message);
    }
}
