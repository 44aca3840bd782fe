package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg's invoker (native ffmpeg for Android, not served by any registry).
 */
public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
