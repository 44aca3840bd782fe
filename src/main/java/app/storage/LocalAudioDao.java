/*
 * Room DAO for LocalAudio rows: single-row insert, delete and update, plus queryAll, a Flowable of
 * every row with the highest id first.
 */
package app.storage;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.example.recorder.bean.LocalAudio;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface LocalAudioDao {
    @Insert
    void insertAudio(LocalAudio localAudio);

    @Delete()
    void deleteAudio(LocalAudio localAudio);

    @Update()
    void updateAudio(LocalAudio localAudio);

    @Query("SELECT * FROM localaudio ORDER BY id DESC")
    Flowable<List<LocalAudio>> queryAll();

}
