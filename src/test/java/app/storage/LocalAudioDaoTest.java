/*
 * Checks LocalAudioDao through DbDataSource. queryAll is subscribed first, two rows are then saved
 * on a worker thread, and the test waits for an emission that holds both new rows. It expects the
 * newest row first, its duration intact and the two ids consecutive.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import com.example.recorder.bean.LocalAudio;
import com.example.recorder.data.source.DbDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.subscribers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class LocalAudioDaoTest {

    /**
     * Every row gets the same 61000 ms duration, size and type; only the name and path differ.
     */
    private static LocalAudio audio(String name) {
        LocalAudio audio = new LocalAudio();
        audio.setName(name);
        audio.setDuration(61000);
        audio.setSize("3MB");
        audio.setType("mp3");
        audio.setPath("/x/" + name + ".mp3");
        audio.iniData();
        return audio;
    }

    @Test
    public void savedRowsComeBackNewestFirstAndQueryAllReEmitsAfterInsert() throws Exception {
        LocalAudioDao dao = DbDataSource.INSTANCE.database.localAudioDao();
        TestSubscriber<List<LocalAudio>> rows = dao.queryAll().test();
        // The first emission is the table as earlier tests left it, so its size serves as the
        // baseline.
        rows.awaitCount(1);
        int before = rows.values().get(0).size();

        // Writes are refused on the main thread, as in the app (downloadMusic saves on io).
        Executors.newSingleThreadExecutor().submit(() -> {
            // Both saves run in order on one worker thread, so "second" is always inserted after
            // "first".
            DbDataSource.INSTANCE.save(audio("first"));
            DbDataSource.INSTANCE.save(audio("second"));
        }).get(10, TimeUnit.SECONDS);

        List<LocalAudio> last = null;
        // Each pass waits up to 100 ms for one more emission; the loop stops once the latest list
        // holds both new rows, or after 100 passes.
        for (int i = 0; i < 100 && (last == null || last.size() < before + 2); i++) {
            rows.awaitCount(rows.valueCount() + 1, () -> { }, 100);
            last = rows.values().get(rows.valueCount() - 1);
        }
        assertEquals(before + 2, last.size());
        assertEquals("second", last.get(0).getName());
        assertEquals(61000, last.get(0).getDuration());
        // The second save got the next id, one above the first.
        assertEquals(last.get(1).getId() + 1, last.get(0).getId());
        rows.dispose();
    }
}
