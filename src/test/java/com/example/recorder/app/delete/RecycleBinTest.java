/*
 * Fills the recycle bin directory through FolderTestFiles helpers and hosts DeleteFragment in a
 * plain AppCompatActivity. The bin holds a folder with two 524288-byte recordings and one
 * 1024-byte file. The file's TrashCache entry records the path it came from under folder "工作".
 * Tests click a row, then the bottom dialog's delete or restore button, or the empty button with
 * its FinishDialog confirm. They check the files on disk and the fragment's summary line. tearDown
 * destroys the host before clean() removes the files.
 */
package com.example.recorder.app.delete;

import static com.example.recorder.app.folder.FolderTestFiles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.example.recorder.R;
import com.example.recorder.bean.DeleteBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.data.TrashCache;
import app.dialog.FinishDialog;

/** The recycle bin tab: files and folders in it, delete for good, restore, empty. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {
    private ActivityController<AppCompatActivity> host;
    private DeleteFragment fragment;
    private File binned;
    private File binnedFolder;

    @Before
    public void setUp() throws Exception {
        binnedFolder = new File(deleteDir(), "旧文件夹");
        binnedFolder.mkdirs();
        // Two files of 524288 bytes make 1048576 bytes, which the folder row shows as "1.00Mb".
        recording(binnedFolder, "1.mp3", 524288, 1000, 1000L);
        recording(binnedFolder, "2.mp3", 524288, 1000, 1000L);
        // The folder is older than the file's 2_000_000 ms, and the rows below expect the file at
        // position 0 and the folder at 1.
        binnedFolder.setLastModified(1_000_000L);
        binned = recording(deleteDir(), "会议.mp3", 1024, 3000, 2_000_000L);
        DeleteBean bean = new DeleteBean();
        bean.setOldPath(new File(folderDir("工作"), "会议.mp3").getPath());
        bean.setNewPath(binned.getPath());
        // This entry maps the binned file back to its old path, and restore moves the file there.
        TrashCache.getInstance().addBean(bean);

        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        fragment = DeleteFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling lets the fragment finish loading the bin before the tests read it.
        idle();
    }

    @After
    public void tearDown() {
        host.destroy();
        clean();
    }

    @Test
    public void listsFilesAndFoldersAndDeletesOneForGood() {
        // Two items (the file and the folder) holding three recordings (1 + 2).
        assertEquals("共2个项目，3个录音", text(fragment.rootView, R.id.num));
        assertEquals("会议", text(row(fragment.recyclerView, 0), R.id.name));
        assertEquals("mp3", text(row(fragment.recyclerView, 0), R.id.type));
        assertEquals("2个录音，1.00Mb", text(row(fragment.recyclerView, 1), R.id.title));

        row(fragment.recyclerView, 1).performClick();
        // Row 1 is the folder, so the folder and both recordings in it are deleted.
        fragment.bottomDialog.deleteButton.performClick();
        idle();
        assertFalse(binnedFolder.exists());
        // Only the file remains: one item with one recording.
        assertEquals("共1个项目，1个录音", text(fragment.rootView, R.id.num));
    }

    @Test
    public void restoresAFileToWhereItCameFrom() {
        row(fragment.recyclerView, 0).performClick();
        fragment.bottomDialog.restoreButton.performClick();
        idle();
        // The file is back at the old path from its TrashCache entry and is gone from the bin.
        assertTrue(new File(folderDir("工作"), "会议.mp3").exists());
        assertFalse(binned.exists());
        // One item is left: the folder, with its two recordings.
        assertEquals("共1个项目，2个录音", text(fragment.rootView, R.id.num));
    }

    @Test
    public void emptiesTheBinOnlyAfterTheConfirm() {
        fragment.rootView.findViewById(R.id.delete).performClick();
        FinishDialog confirm = (FinishDialog) ShadowDialog.getLatestDialog();
        // Opening the confirm dialog deletes nothing yet.
        assertTrue(binned.exists());
        confirm.confirmButton.performClick();
        idle();
        // Confirming removes everything in the bin directory, files and folders alike.
        assertEquals(0, deleteDir().list().length);
        assertEquals("共0个项目，0个录音", text(fragment.rootView, R.id.num));
    }
}
