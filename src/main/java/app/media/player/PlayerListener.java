/*
 * Callbacks AudioPlayer fires for preparation, start, track and index changes, progress in
 * milliseconds, pause, stop and errors.
 */
package app.media.player;

public interface PlayerListener {

    void onTrackChanged(int index);

    void onStarted(int index);

    void onPrevious(int currentIndex);

    void onProgress(long progress);

    void onIndexChanged(int index);

    void onError();

    void onPause();

    void onStopped();

    void onPrepared();

}
