package com.example.recorder.app.base;

import android.content.Intent;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.app.web.AppWebActivity;
import com.example.recorder.bean.LocalAudio;
import com.example.recorder.bean.XunfeiMusicBean;
import com.example.recorder.data.ApiDataSource;

import java.io.File;

import app.rx.RxSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Base of the ringtone screens (CaiLingListActivity, AppWebActivity): the track actions their
 * list pages call (download, share, set page).
 */
public class RingBaseActivity extends LyBaseActivity {
    /**
     * Downloads the track into the recordings (ApiDataSource.downloadMusic), refreshes the
     * recordings list and, with setRingtone, makes the file the default ringtone. Every caller
     * passes false for restart.
     */
    public void restartDownload(XunfeiMusicBean bean, boolean restart, final boolean setRingtone) {
        ApiDataSource.INSTANCE.downloadMusic(bean).compose(RxSchedulers.<LocalAudio>ioToMain())
                .subscribe(new Consumer<LocalAudio>() {
                    @Override
                    public void accept(LocalAudio audio) {
                        showSuccessToast("下载成功");
                        BusUtils.post("allrecoder_fragment_refresh");
                        if (setRingtone) {
                            setAsRingtone(new File(audio.getPath()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        showErrorToast("下载失败");
                    }
                });
    }

    public void shareMusic(XunfeiMusicBean bean) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, bean.getTitle() + " " + bean.getAudiourl());
        startActivity(Intent.createChooser(send, "分享"));
    }

    /**
     * The track's ring-back-tone page.
     */
    public void openMusicPage(XunfeiMusicBean bean) {
        AppWebActivity.startWithTitle(this, bean.getSetH5(), bean.getTitle());
    }
}
