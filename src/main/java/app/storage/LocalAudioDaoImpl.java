/*
 * Implements LocalAudioDao by hand against a RoomDatabase. The constructor builds one
 * prepared-statement adapter per kind of write, each binding a LocalAudio's fields to positional
 * parameters, and each write method runs its adapter inside its own transaction. queryAll instead
 * wraps a SELECT in a Flowable that Room re-runs when the localaudio table changes, mapping every
 * cursor row back into a new LocalAudio.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.recorder.bean.LocalAudio;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 存储数据库：本地录音文件
 */
public final class LocalAudioDaoImpl implements LocalAudioDao {
    /**
     * Shared by every adapter and by the query, so all reads and writes go through this one
     * database.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<LocalAudio> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<LocalAudio> deletionAdapter;

    public final EntityDeletionOrUpdateAdapter<LocalAudio> updateAdapter;

    public LocalAudioDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<LocalAudio>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LocalAudio value) {
                // The insert and update adapters bind columns in the order id, name, duration,
                // size, type, path, data, matching parameters 1 to 7 of their SQL.
                statement.bindLong(1, value.getId());
                // Nullable text and blob fields take the explicit bindNull branch. The same
                // pattern repeats for size, type, path and data.
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                statement.bindLong(3, value.getDuration());
                if (value.getSize() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getSize());
                }

                if (value.getType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getType());
                }

                if (value.getPath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getPath());
                }

                if (value.getData() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindBlob(7, value.getData());
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a new LocalAudio left at id 0 gets a
                // key chosen by the database if id is its integer primary key; any other id is
                // used as given. OR ABORT makes a clash with an existing id fail the statement.
                return "INSERT OR ABORT INTO `LocalAudio` (`id`,`name`,`duration`,`size`,`type`,`path`,`data`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<LocalAudio>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LocalAudio value) {
                // Only the key is bound, so the object's other fields play no part in which row is
                // removed.
                statement.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `LocalAudio` WHERE `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<LocalAudio>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LocalAudio value) {
                statement.bindLong(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                statement.bindLong(3, value.getDuration());
                if (value.getSize() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getSize());
                }

                if (value.getType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getType());
                }

                if (value.getPath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getPath());
                }
                if (value.getData() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindBlob(7, value.getData());
                }

                // Parameter 8 is the WHERE key, and parameter 1 sets id to the same value, so the
                // row keeps its id. For example, id 5 gives SET id = 5, ... WHERE id = 5.
                statement.bindLong(8, value.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `LocalAudio` SET `id` = ?,`name` = ?,`duration` = ?,`size` = ?,`type` = ?,`path` = ?,`data` = ? WHERE `id` = ?";
            }
        };
    }

    @Override
    public void insertAudio(final LocalAudio localAudio) {
        // Room's check against running inside a suspending transaction comes first. The write then
        // runs in its own transaction, and endTransaction in finally commits only when
        // setTransactionSuccessful was reached, so an exception from the adapter rolls the write
        // back.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(localAudio);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAudio(LocalAudio localAudio) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle returns the number of affected rows, which is ignored here. Deleting an id
            // that has no row therefore completes without error, and updateAudio behaves the same
            // way.
            deletionAdapter.handle(localAudio);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateAudio(LocalAudio localAudio) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handle(localAudio);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Flowable<List<LocalAudio>> queryAll() {
        final String _sql = "SELECT * FROM localaudio ORDER BY id DESC";
        // The query has no bind arguments, so it is acquired with 0. The same statement is reused
        // on every re-run of the callable below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // false means no transaction wraps each read. The table array names localaudio as the
        // table whose changes trigger a fresh emission of the whole list.
        return RxRoom.createFlowable(database, false, new String[]{"localaudio"}, new Callable<List<LocalAudio>>() {
            @Override
            public List<LocalAudio> call() throws Exception {
                final Cursor cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column indexes are looked up once per run rather than once per row, and a
                    // missing column throws before any row is read.
                    final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    final int cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
                    final int cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(cursor, "size");
                    final int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    final int cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(cursor, "path");
                    final int cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "data");
                    // The list is sized from the cursor's row count, so an empty table yields an
                    // empty list, not null.
                    final List<LocalAudio> _result = new ArrayList<LocalAudio>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final LocalAudio _item = new LocalAudio();
                        _item.setId(cursor.getLong(cursorIndexOfId));
                        _item.setName(cursor.getString(cursorIndexOfName));
                        _item.setDuration(cursor.getLong(cursorIndexOfDuration));
                        _item.setSize(cursor.getString(cursorIndexOfSize));
                        _item.setType(cursor.getString(cursorIndexOfType));
                        _item.setPath(cursor.getString(cursorIndexOfPath));
                        _item.setData(cursor.getBlob(cursorIndexOfData));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even if mapping a row throws.
                    cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The pooled statement goes back to Room only when this callable is finalized,
                // because it must outlive every single query run.
                _statement.release();
            }
        });
    }
}
