/*
 * Runs on the UI thread after PitchSaveTask has written the pitched file. It deletes the task's
 * input, posts two refresh events and finishes the activity, and returns at once if the fragment
 * has no activity.
 */
package com.example.recorder.app.edit.medit;

import com.blankj.utilcode.util.LogUtils;

import com.blankj.utilcode.util.BusUtils;

import com.blankj.utilcode.util.FileUtils;

public class PitchSaveFinishTask implements Runnable {
    public final PitchSaveTask task;

    public PitchSaveFinishTask(PitchSaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.fragment.getActivity() == null) return;
        this.task.fragment.hideLoading();
        // With forceDelete false the input is the wav working file and is kept if it is
        // originalPath; with true it is the converted intermediate and is always deleted.
        if (!this.task.forceDelete) {
            if (!this.task.sourcePath.equals(this.task.fragment.originalPath)) {
                FileUtils.delete(this.task.sourcePath);
            }
        } else {
            FileUtils.delete(this.task.sourcePath);
        }
        LogUtils.d("成功");
        this.task.fragment.showSuccessToast("音高设置成功");
        BusUtils.post("allrecoder_fragment_refresh");
        BusUtils.post("folder_fragment_refresh");
        this.task.fragment.getActivity().finish();
    }
}
