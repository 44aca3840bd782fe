/*
 * Callbacks MusicPlayer sends to each registered listener for player events.
 */
package app.player;

import com.example.recorder.audio.AppException;

public interface PlayerListener {
    void onError(AppException appException);

    void onPause();

    void onPositionUpdate(long position);

    void onPrepared();

    void onSeek(long position);

    void onStart();

    void onStop();
}
