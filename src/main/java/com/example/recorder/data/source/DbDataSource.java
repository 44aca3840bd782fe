package com.example.recorder.data.source;

import androidx.room.Room;

import com.example.recorder.app.LYApplication;
import com.example.recorder.bean.LocalAudio;

import app.storage.RecorderDatabase;

/**
 * Enum singleton holding the app's database, opened on first use.
 */
public enum DbDataSource {
    INSTANCE;
    public final RecorderDatabase database = Room.databaseBuilder(LYApplication.getInstance(), RecorderDatabase.class, "recorder.db").build();

    /**
     * Writes on the calling thread, which must not be the main thread.
     */
    public void save(LocalAudio audio) {
        database.localAudioDao().insertAudio(audio);
    }
}
