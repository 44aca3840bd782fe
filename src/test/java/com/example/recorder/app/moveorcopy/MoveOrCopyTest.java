/*
 * Drives MoveOrCopyActivity end to end under Robolectric. A recording is placed in one folder, and
 * the screen is launched through its own start method. A row tap plus a dialog button then
 * performs the copy or move. A FolderDetailActivity for the source folder stays alive across the
 * move, so its title can be read after the file leaves it. Folders and files come from the shared
 * FolderTestFiles helpers and are cleaned up after each test.
 */
package com.example.recorder.app.moveorcopy;

import static com.example.recorder.app.folder.FolderTestFiles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.example.recorder.R;
import com.example.recorder.app.folder.detail.FolderDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Move/copy: choose the main list or another folder, copy or move there; the open folder refreshes. */
@RunWith(RobolectricTestRunner.class)
public class MoveOrCopyTest {
    /**
     * Plain activity whose started intents are captured by its shadow, so each start method can be
     * replayed into a real activity build.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        // Shared cleanup from FolderTestFiles; JUnit runs it after each test whether the test
        // passed or failed.
        clean();
    }

    private MoveOrCopyActivity open(File file) {
        MoveOrCopyActivity.start(caller, file.getPath());
        // start only fires an intent on the caller; the shadow hands that intent back, so the
        // activity is built with the same extras the app would send.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(MoveOrCopyActivity.class, intent).setup().get();
    }

    private void choose(MoveOrCopyActivity activity, int row, int action) {
        row(activity.recyclerView, row).performClick();
        idle();
        // The row click shows the move/copy dialog under the fragment tag "tag". If no dialog was
        // added, the lookup gives null and the next line fails with a NullPointerException.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        dialog.getDialog().findViewById(action).performClick();
        idle();
    }

    @Test
    public void copiesIntoTheMainListAndMovesIntoAnotherFolder() throws Exception {
        File work = folderDir("工作");
        folderDir("生活");
        File file = recording(work, "a.mp3", 1024, 1000, 1000L);
        FolderDetailActivity.start(caller, work.getPath());
        ActivityController<FolderDetailActivity> detail = Robolectric.buildActivity(FolderDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();

        MoveOrCopyActivity copy = open(file);
        // Two targets are offered: the main-list row and the other folder. The folder that already
        // holds the file is not among them.
        assertEquals(2, copy.folderAdapter.getItemCount());
        assertEquals("主目录", text(row(copy.recyclerView, 0), R.id.name));
        assertEquals("生活", text(row(copy.recyclerView, 1), R.id.name));
        choose(copy, 0, R.id.v_copy);
        assertTrue(new File(recorderDir(), "a.mp3").exists());
        // A copy leaves the source file in place.
        assertTrue(file.exists());
        assertTrue(copy.isFinishing());

        MoveOrCopyActivity move = open(file);
        choose(move, 1, R.id.v_move);
        assertTrue(new File(folderDir("生活"), "a.mp3").exists());
        assertFalse(file.exists());
        // The folder detail screen that was kept open has refreshed after the move and now counts
        // no recordings.
        assertEquals("共0个录音，0.00Mb", text(detail.get().getWindow().getDecorView(), R.id.title));
        detail.destroy();

        // A file that already sits in the main list is still offered two targets.
        MoveOrCopyActivity fromMainList = open(new File(recorderDir(), "a.mp3"));
        assertEquals(2, fromMainList.folderAdapter.getItemCount());
    }
}
