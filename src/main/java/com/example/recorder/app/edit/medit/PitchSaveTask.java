package com.example.recorder.app.edit.medit;

import android.util.Log;

import com.example.recorder.tool.SoundTouch;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;

/**
 * Runs the pitch change on a worker thread. pitchScale is read when the task runs, not when it is
 * created. A nonzero result from processFile counts as failure, and the output file is then
 * deleted.
 */
public class PitchSaveTask implements Runnable {
    public final MusicEditFragment fragment;
    public final String outputPath;
    public final String sourcePath;
    public final boolean forceDelete;

    public PitchSaveTask(MusicEditFragment fragment, String outputPath, String sourcePath, boolean forceDelete) {
        this.fragment = fragment;
        this.outputPath = outputPath;
        this.sourcePath = sourcePath;
        this.forceDelete = forceDelete;
    }

    @Override
    public void run() {
        SoundTouch soundTouch = new SoundTouch();
        // Reads the fragment's current value, so a pitch change made after saving starts but
        // before this line runs is also applied.
        soundTouch.setPitch(fragment.pitchScale);
        Log.i("SoundTouch", "process file " + outputPath);
        int result = soundTouch.processFile(sourcePath, outputPath);
        if (result != 0) {
            Log.i("MusicPitchSave", SoundTouch.getErrorString());
            FileUtils.delete(outputPath);
            this.fragment.filePath = this.sourcePath;
            this.fragment.hideLoading();
            this.fragment.showErrorToast("失败");
            return;
        }
        ThreadUtils.runOnUiThread(new PitchSaveFinishTask(this));
    }
}
