/*
 * Supplies the pieces RoomDatabase asks a subclass for. These are the SQLite open helper that
 * creates the LocalAudio table, the invalidation tracker for that table, table clearing and the
 * DAO. Room calls createOpenHelper and createInvalidationTracker while it is set up. onOpen then
 * records the open database and starts the tracker. The DAO is built lazily and once.
 */
package app.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * What room-compiler would generate for RecorderDatabase: the LocalAudio table, its
 * invalidation tracker and the hand copy LocalAudioDaoImpl.
 */
public final class RecorderDatabase_Impl extends RecorderDatabase {
    /**
     * Volatile so the double-checked creation below publishes a fully built DAO to other threads.
     */
    private volatile LocalAudioDao localAudioDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1, matching the @Database version on RecorderDatabase.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Columns must match the LocalAudio entity; id is assigned by AUTOINCREMENT.
                db.execSQL("CREATE TABLE IF NOT EXISTS `LocalAudio` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `duration` INTEGER NOT NULL, `size` TEXT, `type` TEXT, `path` TEXT, `data` BLOB)");
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Records the open database and starts change tracking before queries run.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        };
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks the one table, LocalAudio, with no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "LocalAudio");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction; if setTransactionSuccessful is not reached,
            // endTransaction in finally rolls it back.
            beginTransaction();
            db.execSQL("DELETE FROM `LocalAudio`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public LocalAudioDao localAudioDao() {
        // First check skips the lock once the DAO exists; the second, under the lock, stops two
        // threads from each building one.
        if (localAudioDao == null) {
            synchronized (this) {
                if (localAudioDao == null) {
                    localAudioDao = new LocalAudioDaoImpl(this);
                }
            }
        }
        return localAudioDao;
    }
}
