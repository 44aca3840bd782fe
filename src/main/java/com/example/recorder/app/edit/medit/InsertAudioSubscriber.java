/*
 * Second stage of inserting audio at the cursor. It runs when ffmpeg has split the working file
 * into cutOnePath and cutTwoPath. It checks that the picked file decodes, builds the join list and
 * starts an ffmpeg concat into the fragment's filePath. It then hands itself to
 * InsertAudioFinishSubscriber, which uses the same fields for cleanup or rollback.
 */
package com.example.recorder.app.edit.medit;

import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import app.audio2.FfmpegCommands;
import app.audio2.AudioDecoder2;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InsertAudioSubscriber extends RxFFmpegSubscriber {
    public final MusicEditFragment fragment;
    public final String insertPath;
    public final String cutOnePath;
    public final String cutTwoPath;
    public final String oldPath;

    public InsertAudioSubscriber(MusicEditFragment fragment, String insertPath, String cutOnePath, String cutTwoPath, String oldPath) {
        this.fragment = fragment;
        this.insertPath = insertPath;
        this.cutOnePath = cutOnePath;
        this.cutTwoPath = cutTwoPath;
        this.oldPath = oldPath;
    }

    @Override
    public void onFinish() {
        Log.i("charu", "插入拆分成功");
        List<String> list = new ArrayList<>();
        // The inserted file must open. If it does not, nothing is joined: a toast is shown and
        // the split is undone.
        try {
            AudioDecoder2.open(insertPath);
        } catch (IOException e) {
            fragment.showToast("插入音频文件不存在或已损坏");
            fragment.hideLoading();
            fragment.filePath = oldPath;
            FileUtils.delete(cutOnePath);
            FileUtils.delete(cutTwoPath);
            return;
        }
        // A cut part that fails to open is left out instead of ending the insert. When both open,
        // the order is cutOnePath, insertPath, cutTwoPath, so the picked audio lands at the
        // cursor.
        try {
            AudioDecoder2.open(cutOnePath);
            list.add(cutOnePath);
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        list.add(insertPath);
        try {
            AudioDecoder2.open(cutTwoPath);
            list.add(cutTwoPath);
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        // fragment.filePath is the new edit_ name chosen in insertAudioFile, so the join writes
        // there and oldPath is left as it was until the finish step.
        String[] command = FfmpegCommands.concatFilesCommand(list, fragment.filePath);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribe(new InsertAudioFinishSubscriber(this));
    }

    @Override
    public void onProgress(int progress, long progressTime) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(String message) {
        // The split itself failed, so the join never ran; filePath goes back to the pre-insert
        // file instead of the unwritten edit_ name.
        this.fragment.hideLoading();
        this.fragment.filePath = this.oldPath;
    }
}
