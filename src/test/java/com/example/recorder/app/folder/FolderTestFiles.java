/*
 * Builds the on-disk fixture for the folder screens under the app's own directories from
 * FileUtils: folders, sized recordings and the bin. Each recording is registered with
 * ShadowMediaPlayer so that playback reports a duration. The view helpers lay a RecyclerView out
 * at a fixed size so its rows can be read. clean() empties the directories and the trash cache
 * between tests.
 */
package com.example.recorder.app.folder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;

import app.audio2.FileUtils;
import app.data.TrashCache;

/** Recordings for the folder screens' tests, in the app's own directories. */
public class FolderTestFiles {

    public static File recorderDir() {
        return new File(FileUtils.getRecorderDir(RuntimeEnvironment.getApplication()));
    }

    public static File folderDir(String name) {
        File dir = new File(FileUtils.getFolderDir(RuntimeEnvironment.getApplication()), name);
        // mkdirs returns false when the folder already exists; the result is ignored, so the call
        // also serves for existing folders.
        dir.mkdirs();
        return dir;
    }

    public static File deleteDir() {
        return new File(FileUtils.getDeleteDir(RuntimeEnvironment.getApplication()));
    }

    /** A file of the given size that the MediaPlayer shadow plays for ms milliseconds. */
    public static File recording(File dir, String name, int bytes, int ms, long modified) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its exact byte size without writing content, so on-screen
            // sizes can be checked exactly.
            raf.setLength(bytes);
        }
        file.setLastModified(modified);
        known(file, ms);
        return file;
    }

    /** What the device would report for this path once a file lies there. */
    public static void known(File file, int ms) {
        // The second MediaInfo argument is the preparation delay; 0 lets prepare complete at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Lays the list out and returns row i. */
    public static View row(RecyclerView list, int i) {
        // Without a measure and layout the list creates no view holders. Only rows that fit in the
        // 1080 by 1920 area exist; any other position gives a null holder and a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clean() {
        // folderDir("") resolves to the folders root itself and creates it if absent.
        // deleteAllInDir removes the contents but keeps all three directories.
        for (File dir : new File[]{recorderDir(), folderDir(""), deleteDir()}) {
            com.blankj.utilcode.util.FileUtils.deleteAllInDir(dir);
        }
        TrashCache.getInstance().clearAll();
    }
}
