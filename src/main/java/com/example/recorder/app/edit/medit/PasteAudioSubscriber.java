/*
 * Second stage of pasting, run when ffmpeg has split the working file at the cursor into
 * cutOnePath and cutTwoPath. It requires the clipboard file to decode, then joins the parts around
 * it into the fragment's new filePath. It hands itself to PasteAudioFinishSubscriber, which uses
 * previousPath and the cut paths for cleanup.
 */
package com.example.recorder.app.edit.medit;

import com.blankj.utilcode.util.FileUtils;

import app.audio2.FfmpegCommands;
import app.audio2.AudioDecoder2;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PasteAudioSubscriber extends RxFFmpegSubscriber {
    public final MusicEditFragment fragment;
    public final String clipboardPath;
    public final String cutOnePath;
    public final String cutTwoPath;
    public final String previousPath;

    public PasteAudioSubscriber(MusicEditFragment fragment, String clipboardPath, String cutOnePath, String cutTwoPath, String previousPath) {
        this.fragment = fragment;
        this.clipboardPath = clipboardPath;
        this.cutOnePath = cutOnePath;
        this.cutTwoPath = cutTwoPath;
        this.previousPath = previousPath;
    }

    @Override
    public void onFinish() {
        List<String> list = new ArrayList<>();
        // If the clipboard file cannot be opened, the paste is abandoned: filePath goes back to
        // previousPath, the cut parts are deleted and the tool 5 highlight is cleared.
        try {
            AudioDecoder2.open(clipboardPath);
        } catch (IOException e) {
            fragment.showToast("粘贴音频文件不存在或已损坏");
            MusicEditFragment.selectTool(fragment, 5);
            fragment.hideLoading();
            fragment.filePath = previousPath;
            FileUtils.delete(cutOnePath);
            FileUtils.delete(cutTwoPath);
            return;
        }
        // Each cut part is added only if it opens, so a part that fails to decode is skipped and
        // the clipboard audio is joined with whatever remains.
        try {
            AudioDecoder2.open(cutOnePath);
            list.add(cutOnePath);
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        list.add(clipboardPath);
        try {
            AudioDecoder2.open(cutTwoPath);
            list.add(cutTwoPath);
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        // fragment.filePath already holds the new edit_ name from pasteClipboardAudio, so
        // previousPath is not overwritten.
        String[] command = FfmpegCommands.concatFilesCommand(list, fragment.filePath);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribe(new PasteAudioFinishSubscriber(this));
    }

    @Override
    public void onProgress(int progress, long progressTime) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(String message) {
        // The split failed, so filePath returns to previousPath and the tool 5 highlight set by
        // the click is cleared.
        MusicEditFragment.selectTool(this.fragment, 5);
        this.fragment.hideLoading();
        this.fragment.filePath = this.previousPath;
    }
}
