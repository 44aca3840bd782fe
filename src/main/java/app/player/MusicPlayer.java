/*
 * Wraps one MediaPlayer, shared through a holder singleton, and forwards its events to registered
 * PlayerListeners. setSource or playMusic stores a source and has initPlayer build a fresh player.
 * play() then calls prepareAsync on the first call, and onPrepared starts playback; later calls
 * toggle between pause and resume. While playing, a Timer thread reports the position every 40 ms,
 * and pause and stop cancel it. The fields position and prepared carry the resume point and the
 * prepare state between these calls.
 */
package app.player;

import android.media.MediaPlayer;

import com.example.recorder.audio.AppException;
import com.example.recorder.audio.PermissionDeniedException;
import com.example.recorder.audio.PlayerDataSourceException;
import com.example.recorder.bean.MusicBean;
import com.example.recorder.bean.XunfeiMusicBean;

import app.http.BaseObserver;

import com.blankj.utilcode.util.LogUtils;

import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayer implements MediaPlayer.OnPreparedListener {
    public MediaPlayer mediaPlayer;
    public List<PlayerListener> listeners = new ArrayList<>();
    /**
     * Set to true only in onPrepared and reset by initPlayer, stop and release; play() uses it to
     * choose between preparing and starting.
     */
    public boolean prepared = false;
    /**
     * A cancelled Timer cannot be scheduled again, so each start creates a new one.
     */
    public Timer progressTimer;
    /**
     * The resume point in milliseconds: saved by pause and seekTo, applied after each start, and
     * reset to 0 by stop.
     */
    public long position = 0;
    /**
     * Null means no source. stop() sets it to the empty string and release() sets it to null.
     */
    public String dataSource = null;
    /**
     * Set only by playMusic; setSource and stop clear it, so afterwards isCurrent returns false.
     */
    public XunfeiMusicBean currentMusic = null;
    public BaseObserver playbackSubscription = null;

    public static class PlayerHolder {
        public static MusicPlayer instance = new MusicPlayer();

        public static MusicPlayer getInstance() {
            return instance;
        }
    }

    public MusicPlayer() {
    }

    public static MusicPlayer getInstance() {
        return PlayerHolder.getInstance();
    }
    /**
     * Removes the first equal entry and reports whether one was found; a null listener gives
     * false.
     */
    public boolean removeListener(PlayerListener playerListener) {
        if (playerListener != null) {
            return this.listeners.remove(playerListener);
        }
        return false;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per event.
     */
    public void addListener(PlayerListener playerListener) {
        if (playerListener != null) {
            this.listeners.add(playerListener);
        }
    }

    private void notifyPrepared() {
        if (!this.listeners.isEmpty()) {
            for (int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onPrepared();
            }
        }
    }
    private void notifyPause() {
        if (!this.listeners.isEmpty()) {
            for (int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onPause();
            }
        }
    }

    private void notifyStart() {
        if (!this.listeners.isEmpty()) {
            for (int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onStart();
            }
        }
    }


    /**
     * Runs in reverse order, so a listener that removes itself in onStop does not shift the ones
     * still to be called.
     */
    private void notifyStop() {
        if (!this.listeners.isEmpty()) {
            for (int i = this.listeners.size() - 1; i >= 0; i--) {
                this.listeners.get(i).onStop();
            }
        }
    }

    /**
     * Builds and sets the source but does not prepare; play() does that. When dataSource is null,
     * nothing happens.
     */
    private void initPlayer() {
        if (this.dataSource != null) {
            try {
                this.prepared = false;
                // The player being replaced is freed; a release also drops its pending onPrepared.
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.release();
                }
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setDataSource(this.dataSource);
            } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
                LogUtils.e(new Object[]{e});
                // The exception message picks the error type: text containing "Permission denied"
                // gives PermissionDeniedException, and anything else gives
                // PlayerDataSourceException.
                if (e.getMessage().contains("Permission denied")) {
                    notifyError(new PermissionDeniedException());
                } else {
                    notifyError(new PlayerDataSourceException());
                }
            }
        }
    }

    /**
     * The timer is cancelled even when nothing is playing. The position is read after pausing so
     * the next start can seek back to it.
     */
    public void pause() {
        Timer timer = this.progressTimer;
        if (timer != null) {
            timer.cancel();
            this.progressTimer.purge();
        }
        MediaPlayer player = this.mediaPlayer;
        if (player != null && player.isPlaying()) {
            this.mediaPlayer.pause();
            notifyPause();
            this.position = this.mediaPlayer.getCurrentPosition();
        }
    }
    /**
     * Does nothing without a player. A playing player is paused, and an unprepared one is prepared
     * with playback left to onPrepared. A prepared player is started, sought to the saved
     * position, and given a new progress timer.
     */
    public void play() {
        try {
            if (this.mediaPlayer != null) {
                if (this.mediaPlayer.isPlaying()) {
                    pause();
                } else if (!this.prepared) {
                    try {
                        this.mediaPlayer.setOnPreparedListener(this);
                        this.mediaPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                        LogUtils.e(new Object[]{e});
                        // prepareAsync throws IllegalStateException when the player is in the
                        // wrong state, so the player is rebuilt and preparing is tried once more.
                        // If that also fails, it is rebuilt without preparing.
                        initPlayer();
                        this.mediaPlayer.setOnPreparedListener(this);
                        try {
                            this.mediaPlayer.prepareAsync();
                        } catch (IllegalStateException e2) {
                            LogUtils.e(new Object[]{e2});
                            initPlayer();
                        }
                    }
                } else {
                    this.mediaPlayer.start();
                    // Seeking right after start resumes at the saved point; for example, a pause
                    // at 12500 ms leads to start followed by seekTo(12500).
                    this.mediaPlayer.seekTo((int) this.position);
                    notifyStart();
                    this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            MusicPlayer.this.stop();
                            MusicPlayer.this.notifyStop();
                        }
                    });
                    // Report the playback position every 40 ms
                    this.progressTimer = new Timer();
                    // java.util.Timer runs the task on its own background thread, so
                    // onPositionUpdate arrives off the main thread. The IllegalStateException
                    // catch covers a player stopped or released between the check and the read.
                    this.progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (MusicPlayer.this.mediaPlayer != null && MusicPlayer.this.mediaPlayer.isPlaying()) {
                                    MusicPlayer.this.notifyPosition(MusicPlayer.this.mediaPlayer.getCurrentPosition());
                                }
                            } catch (IllegalStateException e) {
                                LogUtils.e(new Object[]{e, "Player is not initialized!"});
                            }
                        }
                    }, 0, 40);
                }
            }
        } catch (IllegalStateException e3) {
            LogUtils.e(new Object[]{e3, "Player is not initialized!"});
        }
    }

    @Override
    public void onPrepared(MediaPlayer preparedPlayer) {
        // If initPlayer replaced the field while this player was preparing, this stale one is
        // released and the newer one, still preparing, is kept.
        if (this.mediaPlayer != preparedPlayer) {
            preparedPlayer.release();
            return;
        }
        // Listeners get onPrepared while prepared is still false; the flag is set just after.
        notifyPrepared();
        this.prepared = true;
        // From here on, this repeats the prepared branch of play(): start, seek, completion
        // listener and timer.
        this.mediaPlayer.start();
        this.mediaPlayer.seekTo((int) this.position);
        notifyStart();
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                MusicPlayer.this.stop();
                MusicPlayer.this.notifyStop();
            }
        });
        // Report the playback position every 40 ms
        this.progressTimer = new Timer();
        this.progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (MusicPlayer.this.mediaPlayer != null && MusicPlayer.this.mediaPlayer.isPlaying()) {
                        MusicPlayer.this.notifyPosition(MusicPlayer.this.mediaPlayer.getCurrentPosition());
                    }
                } catch (IllegalStateException e) {
                    LogUtils.e(new Object[]{e, "Player is not initialized!"});
                }
            }
        }, 0, 40);
    }

    /**
     * Stops but keeps the MediaPlayer; release() or a new source frees it. Position returns to 0 and prepared
     * to false, so the next play() prepares again.
     */
    public void stop() {
        // Setting the empty string instead of null means a later setSource with the old path no
        // longer matches and rebuilds the player.
        this.dataSource = "";
        this.currentMusic = null;
        DisposableSubscriber subscription = this.playbackSubscription;
        if (subscription != null && !subscription.isDisposed()) {
            this.playbackSubscription.dispose();
        }
        Timer timer = this.progressTimer;
        if (timer != null) {
            timer.cancel();
            this.progressTimer.purge();
        }
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            // A stopped MediaPlayer must be prepared again before it can start, which is why
            // prepared is cleared.
            player.stop();
            this.mediaPlayer.setOnCompletionListener(null);
            this.prepared = false;
            notifyStop();
            this.mediaPlayer.getCurrentPosition();
            this.position = 0;
        }
    }

    /**
     * After stop() has cancelled the timer and notified listeners, the player is released and the
     * field nulled. Until a new source is set, play() does nothing, and initPlayer does nothing
     * because dataSource is null.
     */
    public void release() {
        stop();
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            player.release();
            this.mediaPlayer = null;
        }
        this.prepared = false;
        this.dataSource = null;
    }

    /**
     * Returns false when there is no player and also when the player's state makes isPlaying
     * throw.
     */
    public boolean isPlaying() {
        try {
            if (this.mediaPlayer == null || !this.mediaPlayer.isPlaying()) {
                return false;
            }
            return true;
        } catch (IllegalStateException e) {
            LogUtils.e(new Object[]{e, "Player is not initialized!"});
            return false;
        }
    }

    private void notifyError(AppException appException) {
        if (!this.listeners.isEmpty()) {
            for (int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onError(appException);
            }
        }
    }

    private void notifyPosition(long currentPosition) {
        if (!this.listeners.isEmpty()) {
            for (int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onPositionUpdate(currentPosition);
            }
        }
    }

    private void notifySeek(long seekPosition) {
        if (!this.listeners.isEmpty()) {
            for (int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onSeek(seekPosition);
            }
        }
    }

    /**
     * The position is always stored but only applied now if playing. For example, seekTo(30000)
     * while paused takes effect when play() next starts and seeks.
     */
    public void seekTo(long newPosition) {
        this.position = newPosition;
        try {
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.seekTo((int) this.position);
                notifySeek((int) this.position);
            }
        } catch (IllegalStateException e) {
            LogUtils.e(new Object[]{e, "Player is not initialized!"});
        }
    }

    /**
     * currentMusic is a XunfeiMusicBean, so the result depends on its equals accepting a
     * MusicBean; a null on either side gives false.
     */
    public boolean isCurrent(MusicBean musicBean) {
        if (this.currentMusic == null || musicBean == null) {
            return false;
        }
        return this.currentMusic.equals(musicBean);
    }

    /**
     * The same path with a live player leaves playback untouched. Otherwise the player is stopped
     * and rebuilt without preparing, so the caller must call play().
     */
    public void setSource(String path) {
        if (this.mediaPlayer != null && this.dataSource != null && this.dataSource.equals(path)) {
            return;
        }
        stop();
        this.dataSource = path;
        this.currentMusic = null;
        initPlayer();
    }

    public void playMusic(XunfeiMusicBean xunfeiMusicBean) {
        // The same bean with a live player and source returns at once. After stop(), currentMusic
        // is null, so the same bean loads again.
        if (this.mediaPlayer == null || this.dataSource == null || this.currentMusic == null || !this.currentMusic.equals(xunfeiMusicBean)) {
            stop();
            DisposableSubscriber subscription = this.playbackSubscription;
            if (subscription != null && !subscription.isDisposed()) {
                this.playbackSubscription.dispose();
            }
            this.currentMusic = xunfeiMusicBean;
            this.dataSource = xunfeiMusicBean.getAudiourl();
            initPlayer();
            // initPlayer left prepared false, so this call runs prepareAsync and sound begins in
            // onPrepared.
            play();
        }
    }
}
