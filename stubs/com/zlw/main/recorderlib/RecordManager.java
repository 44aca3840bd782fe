package com.zlw.main.recorderlib;

import android.app.Application;

/**
 * Stand-in for the zlw recorder library's RecordManager (not served by any registry).
 */
public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();
    private Application application;
    private boolean showLog;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, boolean showLog) {
        this.application = application;
        this.showLog = showLog;
    }
}
