/*
 * Receives the result of joining the two parts left after a delete. On success the fragment's
 * filePath already names the joined output, so it is reloaded, and the parts and the replaced file
 * are removed. The delete highlight is then cleared. On failure filePath goes back to the file the
 * delete read from.
 */
package com.example.recorder.app.edit.cut;

import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

class ConcatResultSubscriber extends RxFFmpegSubscriber {

    final ConcatSubscriber subscriber;

    ConcatResultSubscriber(ConcatSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onFinish() {
        // reloadWaveform also hides the loading indicator when decoding ends, so onFinish does not
        // hide it itself.
        subscriber.fragment.reloadWaveform();
        // The file the delete read from goes to FileUtils.delete only when it is not the file
        // passed in; both temporary parts always do.
        if (subscriber.originalPath != NewCutFragment.getOriginalPath(subscriber.fragment)) {
            FileUtils.delete(subscriber.originalPath);
        }
        FileUtils.delete(subscriber.startPath);
        FileUtils.delete(subscriber.endPath);
        NewCutFragment.selectTool(subscriber.fragment, 2);
        subscriber.fragment.showTip("操作成功");
    }

    @Override
    public void onProgress(int progress, long progressTime) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(String message) {
        NewCutFragment.setFilePath(subscriber.fragment, subscriber.originalPath);
        subscriber.fragment.hideLoading();
        NewCutFragment.selectTool(subscriber.fragment, 2);
        subscriber.fragment.showToast("操作失败");
        Log.i("charu", "失败" + message);
    }
}
