/*
 * Plays the files of a playlist one index at a time through a single Android MediaPlayer, as whole
 * tracks, as a millisecond range, or at a set speed and pitch. Each play method loads
 * playlist[currentIndex] and prepares it asynchronously. Playback starts in the prepared callback.
 * Each play method also swaps in a fresh progress Timer that reports the position to the listener
 * every 10 ms. When a whole track completes, playMode chooses between stopping, replaying,
 * advancing or jumping to a random index. stop() releases the player and nulls it, so the next
 * play call builds a new one. A bad index or an empty playlist throws inside the play methods' try
 * block, which reports onError.
 */
package app.media.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state is held in public fields and shared by the caller, the MediaPlayer callbacks and the
 * progress Timer's background thread. Listener calls from the progress ticks therefore arrive off
 * the thread that started playback.
 */
public class AudioPlayer {
    /**
     * setPlaylist refills this same list, so the list object stays the same for the player's
     * lifetime. currentIndex points into it.
     */
    public List<File> playlist = new ArrayList<>();
    /**
     * These modes are compared with == in playFile's completion handler. playAt maps MODE_LOOP to
     * native looping.
     */
    public static int MODE_STOP = 1; //停止
    public static int MODE_LOOP = 2;//单曲循环
    public static int MODE_NEXT = 3;//列表循环
    public static int MODE_RANDOM = 4;//随机
    /**
     * The completion handler reads this when a track ends, and playFile's progress tick reads it
     * every 10 ms. A change therefore takes effect on the current track.
     */
    public int playMode = MODE_STOP;
    public PlayerListener listener;
    /**
     * At most one timer is live: every play method and resume cancels the previous one before
     * scheduling a new one, and pause and stop cancel it.
     */
    public Timer progressTimer;
    /**
     * Null after stop(). The play methods recreate it, and resume falls back to playAt when it is
     * null.
     */
    public MediaPlayer player;
    /**
     * Not range-checked here. next wraps it to 0, previous clamps it at 0, and setCurrentIndex
     * takes any value.
     */
    public int currentIndex = 0;
    public int pausedAt = -1;
    // The end of the range playRange plays, so that a resumed range still stops there.
    public int rangeEnd = Integer.MAX_VALUE;

    public AudioPlayer() {
        player = new MediaPlayer();
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentPosition() {
        if (player != null) {

            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public void setPlaylist(List<File> files) {
        // Clearing first drops the old tracks. The entries are then copied, so later edits to the
        // caller's list do not reach the player.
        this.playlist.clear();
        for (int i = 0; i < files.size(); i++) {
            this.playlist.add(files.get(i));
        }
    }

    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Native looping is on only for MODE_LOOP. For example, playMode 2 leads to playFile(true),
     * and 3 leads to playFile(false).
     */
    public void playAt(int index) {
        this.currentIndex = index;
        if (playMode == MODE_LOOP) {
            playFile(true);
        } else {
            playFile(false);
        }
    }

    /**
     * With a player present, start() continues from the paused position. A new timer then polls
     * progress and stops at rangeEnd, which is Integer.MAX_VALUE after playFile or playWithSpeed,
     * so only a resumed playRange is cut off. With no player (after stop), the current track
     * restarts from 0 via playAt.
     */
    public void resume() {
        if (player != null) {
            player.start();
            if (progressTimer != null) progressTimer.cancel(); // the previous timer ends here
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        MediaPlayer player = AudioPlayer.this.player; // read once: stop() may null the field meanwhile
                        // Ticks before preparation finishes, or while paused, do nothing.
                        if (player == null || !player.isPlaying()) return;
                        int currentPosition = player.getCurrentPosition();
                        if (listener != null)
                            listener.onProgress(currentPosition);
                        // For example, with rangeEnd 5000 a tick that reads 5003 calls stop(),
                        // which releases the player.
                        if (currentPosition >= rangeEnd) {
                            stop();
                        }
                    } catch (IllegalStateException e) {
                        // If stop() releases the player between the read above and these calls,
                        // MediaPlayer throws this. The tick only logs it.
                        LogUtils.e(new Object[]{e, "Player is not initialized!"});
                    }
                }
            }, 0, 10);

        } else {
            playAt(currentIndex);
        }
    }


    public void playCurrent() {
        // reset returns the player to idle so playFile can set a new data source even after
        // completion, when isPlaying is false and playFile would not reset. If stop() already
        // nulled the player, this is skipped and playFile builds a new one.
        reset();
        playAt(currentIndex);
        // This fires as soon as prepareAsync is queued, before the track has actually started.
        if (listener != null)
            listener.onTrackChanged(currentIndex);
    }

    public void previous() {
        // Unlike next, this does not wrap: at index 0 it stays at 0 and restarts the first track.
        if (--currentIndex < 0) {
            currentIndex = 0;
        }
        reset();
        playAt(currentIndex);
        if (listener != null)
            listener.onPrevious(currentIndex);
    }

    public void seekTo(final int pos) {
        if (player != null) {
            // Each call replaces the seek-complete listener, so only the branch taken by the
            // latest seek applies. When the player is not playing, pause() runs after the seek
            // lands, which also cancels the progress timer.
            if (player.isPlaying()) {
                player.seekTo(pos);
                player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                    }
                });
            } else {
                player.seekTo(pos);
                player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        pause();
                    }
                });
            }
            Log.i("AllRecorderFragment", pos + "----------seekto");
        }
    }

    public void reset() {
        // Unlike stop, this keeps the MediaPlayer object and only returns it to idle.
        if (player != null) {
            player.reset();
        }
    }

    public void playRange(final int start, final int end) {
        // Stored so that a later resume of this range still ends at the same point.
        rangeEnd = end;
        if (player == null) {
            player = new MediaPlayer();
        }
        // A playing player must go back to idle before it can take a new data source.
        if (player.isPlaying()) {
            player.reset();
        }
        try {
            // playlist.get throws for an index outside the list. The catch below turns that into
            // onError.
            player.setDataSource(playlist.get(currentIndex).getPath());
            Log.i("AllRecorderFragment", playlist.get(currentIndex).getPath());
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onPrepared();
                    }
                    // start() runs before seekTo(start), so the first moments may play from
                    // position 0 until the seek lands.
                    player.start();
                    player.seekTo(start);
                    if (listener != null) {
                        listener.onIndexChanged(currentIndex);
                    }
                    player.setLooping(false);
                }
            });
            if (progressTimer != null) progressTimer.cancel(); // the previous timer ends here
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        MediaPlayer player = AudioPlayer.this.player; // read once: stop() may null the field meanwhile
                        if (player == null || !player.isPlaying()) return;
                        int currentPosition = player.getCurrentPosition();
                        if (listener != null)
                            listener.onProgress(currentPosition);
                        // For example, with end 8000 a tick at 8004 cancels this timer from inside
                        // its own task, which ends it after this run. stop() then cancels again,
                        // which Timer allows.
                        if (currentPosition >= end) {
                            Log.i("audioplay", currentPosition + "==================" + end);
                            if (progressTimer != null) {
                                progressTimer.cancel();
                                progressTimer.purge();
                            }
                            stop();
                        }
                    } catch (IllegalStateException e) {
                        LogUtils.e(new Object[]{e, "Player is not initialized!"});
                    }
                }
            }, 0, 10);
            // If the file is shorter than end, playback ends here instead of at the range limit.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AllRecorderFragment", e.toString());
            if (listener != null) {
                listener.onError();
            }
        }
    }

    //基本播放
    public void playFile(final boolean loop) {
        // This clears any range left by playRange, so resuming this whole track is not cut short.
        rangeEnd = Integer.MAX_VALUE;
        if (player == null) {
            player = new MediaPlayer();
        }
        if (player.isPlaying()) {
            player.reset();
        }
        try {
            Log.i("AllRecorderFragment", playlist.get(currentIndex).getPath());
            player.setDataSource(playlist.get(currentIndex).getPath());
            Log.i("AllRecorderFragment", playlist.get(currentIndex).getPath());
            player.prepareAsync();
            // Returning true marks the error handled, so MediaPlayer does not follow it with a
            // call to the completion listener.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.i("AllRecorderFragment11", what + "--------" + extra);
                    return true;
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onPrepared();
                    }
                    player.start();
                    if (listener != null) {
                        listener.onIndexChanged(currentIndex);
                        // The listeners show the track's length and the playing state here.
                        listener.onStarted(currentIndex);
                    }
                    // While looping is on, MediaPlayer restarts the track itself and the
                    // completion listener below does not fire at the track's end.
                    player.setLooping(loop);
                }
            });
            if (progressTimer != null) progressTimer.cancel(); // the previous timer ends here
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        MediaPlayer player = AudioPlayer.this.player; // read once: stop() may null the field meanwhile
                        if (player == null || !player.isPlaying()) return;
                        int currentPosition = player.getCurrentPosition();
                        if (listener != null)
                            listener.onProgress(currentPosition);
                        Log.i("dddd", currentPosition + "");
                        // Keeps native looping in step with playMode, so switching into or out of
                        // MODE_LOOP applies to the current track within about 10 ms.
                        if (playMode == MODE_LOOP) {
                            player.setLooping(true);
                        } else {
                            player.setLooping(false);
                        }
                    } catch (IllegalStateException e) {
                        LogUtils.e(new Object[]{e, "Player is not initialized!"});
                    }
                }
            }, 0, 10);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The MODE_LOOP branch is reached only when looping was off as the track
                    // ended. MODE_NEXT wraps, so with 3 files at index 2 the next track is index
                    // 0.
                    if (playMode == MODE_STOP) {
                        stop();
                    } else if (playMode == MODE_LOOP) {
                        playCurrent();
                    } else if (playMode == MODE_NEXT) {
                        next();
                    } else if (playMode == MODE_RANDOM) {
                        // The random pick may repeat the track just finished. stop() releases the
                        // player, so playAt builds a new one. The listener gets the new index
                        // here.
                        Random random = new Random();
                        // The result lies from 0 to size-1. For example, 4 files give 0 to 3.
                        int randomIndex = random.nextInt(playlist.size());
                        stop();
                        setCurrentIndex(randomIndex);
                        playAt(getCurrentIndex());
                        if (listener != null) {
                            listener.onStarted(getCurrentIndex());
                        }

                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AllRecorderFragment", e.toString());
            if (listener != null) {
                listener.onError();
            }
        }
    }

    //设置速度的播放
    public void playWithSpeed(final boolean loop, final float speed, final float pitch) {
        // Works like playFile, but sets speed and pitch before preparing. On API levels below 23
        // those settings are skipped. Completion always stops here, without play-mode handling,
        // and the tick does not adjust looping.
        rangeEnd = Integer.MAX_VALUE;
        if (player == null) {
            player = new MediaPlayer();
        }
        if (player.isPlaying()) {
            player.reset();
        }
        try {
            Log.i("AllRecorderFragment", playlist.get(currentIndex).getPath());
            player.setDataSource(playlist.get(currentIndex).getPath());

            if (Build.VERSION.SDK_INT >= 23) {
                PlaybackParams playbackParams = new PlaybackParams();
                // With the FAIL fallback mode, a speed or pitch the device cannot render makes
                // playback fail instead of falling back.
                playbackParams.setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_FAIL);
                playbackParams.setSpeed(speed);
                playbackParams.setPitch(pitch);
                player.setPlaybackParams(playbackParams);
            }
            Log.i("AllRecorderFragment", playlist.get(currentIndex).getPath());
            player.prepareAsync();
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.i("AllRecorderFragment11", what + "--------" + extra);
                    return true;
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onPrepared();
                    }
                    player.start();
                    if (listener != null) {
                        listener.onIndexChanged(currentIndex);
                    }
                    player.setLooping(loop);
                }
            });
            if (progressTimer != null) progressTimer.cancel(); // the previous timer ends here
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        MediaPlayer player = AudioPlayer.this.player; // read once: stop() may null the field meanwhile
                        if (player == null || !player.isPlaying()) return;
                        int currentPosition = player.getCurrentPosition();
                        if (listener != null)
                            listener.onProgress(currentPosition);
                        Log.i("dddd", currentPosition + "");
                    } catch (IllegalStateException e) {
                        LogUtils.e(new Object[]{e, "Player is not initialized!"});
                    }
                }
            }, 0, 10);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AllRecorderFragment", e.toString());
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void pause() {
        // The timer is cancelled even when nothing is playing. onPause fires only if the player
        // was actually playing. resume schedules a new timer.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
        }
        if (player != null && player.isPlaying()) {
            player.pause();
            if (listener != null) {
                listener.onPause();
            }
            Log.i("AllRecorderFragment", pausedAt + "---------------pause");
        }
    }

    /**
     * Stops only the progress reports. Playback continues, and purge drops the cancelled tasks
     * from the timer's queue.
     */
    public void stopTimer() {
        progressTimer.cancel();
        progressTimer.purge();

    }

    public void stop() {
        // Calling stop twice is harmless: the second call finds the player null, skips the release
        // and does not fire onStopped again.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
        }
        // The player is released and set to null. Any later play call creates a new MediaPlayer,
        // and getDuration and getCurrentPosition return 0 until then.
        if (player != null) {
            player.stop();
            player.release();
            if (listener != null) {
                listener.onStopped();
            }
            player = null;
        }
    }


    public void next() {
        // Wraps past the last track. For example, with 3 files at index 2 it goes to 0. reset lets
        // playFile set a new data source even when the player is paused.
        if (++currentIndex >= playlist.size()) {
            currentIndex = 0;
        }
        reset();
        playAt(currentIndex);
        if (listener != null) {
            listener.onTrackChanged(currentIndex);
        }
    }
}
