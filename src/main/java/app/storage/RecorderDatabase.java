package app.storage;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.example.recorder.bean.LocalAudio;

/**
 * The app's Room database. Built without room-compiler: Room.databaseBuilder finds the
 * hand-written RecorderDatabase_Impl by name.
 */
@Database(entities = {LocalAudio.class}, version = 1, exportSchema = false)
public abstract class RecorderDatabase extends RoomDatabase {
    public abstract LocalAudioDao localAudioDao();
}
