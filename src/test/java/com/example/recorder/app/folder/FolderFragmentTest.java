/*
 * Drives the folders tab inside a bare AppCompatActivity under Robolectric, using real directories
 * made through FolderTestFiles. Each test first builds folders and recordings on disk, then calls
 * show() to attach the fragment. It then reads row text, clicks row and dialog buttons, and idles
 * the main looper so the results land. pull() sends a drag to the pull-to-refresh view so the list
 * reads the disk again. tearDown destroys the host and wipes the app directories and the trash
 * cache, so files from one test never reach the next.
 */
package com.example.recorder.app.folder;

import static com.example.recorder.app.folder.FolderTestFiles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.recorder.R;
import com.example.recorder.app.folder.detail.FolderDetailActivity;
import com.example.recorder.bean.DeleteBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.TrashCache;
import app.dialog.FinishDialog;
import app.dialog.RenameDialog;

/** The folders tab: list with counts and sizes, pull to refresh, open/play, rename, to the recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {
    private ActivityController<AppCompatActivity> host;
    private FolderFragment fragment;

    @After
    public void tearDown() {
        // host is set only by show(), so a test that never calls it fails here on null.
        host.destroy();
        clean();
    }

    private void show() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        fragment = FolderFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its views exist when this returns; the
        // idle that follows lets the first folder load reach the list.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    /**
     * The touch goes down at y 100, moves in 50 px steps from 150 to 900 with rising event times,
     * and lifts at 900, a downward drag of 800 px. The looper is idled for a second before and
     * after, so posted work and the refresh the drag starts run to the end.
     */
    private void pull() {
        View ptr = fragment.rootView.findViewById(R.id.ptr_view);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int y = 150; y <= 900; y += 50) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 500, 900, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void listsFoldersWithCountAndSizeRefreshesOnPullAndOpensOrPlaysOne() throws Exception {
        // 工作 holds 1048576 + 524288 = 1572864 bytes, which its row shows as 1.50Mb.
        File work = folderDir("工作");
        recording(work, "a.mp3", 1048576, 1000, 1000L);
        recording(work, "b.wav", 524288, 1000, 1000L);
        // The later modification time of 工作 puts it above 生活, at row 0.
        work.setLastModified(9_000_000L);
        folderDir("生活").setLastModified(1_000_000L);
        show();

        assertEquals("共2个文件夹，2个录音", text(fragment.rootView, R.id.num));
        View row = row(fragment.recyclerView, 0);
        assertEquals("工作", text(row, R.id.name));
        assertEquals("2个录音，1.50Mb", text(row, R.id.title));

        // A folder made now is newer than both others, so after the pull it takes row 0. 工作 moves
        // to row 1, which the clicks below rely on.
        folderDir("新建");
        pull();
        assertEquals("共3个文件夹，2个录音", text(fragment.rootView, R.id.num));

        row = row(fragment.recyclerView, 1);
        // The row body opens the folder with the play flag false.
        row.findViewById(R.id.parent).performClick();
        Intent open = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(FolderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(work.getPath(), open.getStringExtra("filepath"));
        assertFalse(open.getBooleanExtra("play", false));
        // The play button on the same row opens it with the play flag true.
        row.findViewById(R.id.play).performClick();
        assertTrue(shadowOf(host.get()).getNextStartedActivity().getBooleanExtra("play", false));
    }

    @Test
    public void renamesAFolderAndPutsOneInTheRecycleBin() throws Exception {
        File work = folderDir("工作");
        recording(work, "a.mp3", 1024, 1000, 1000L);
        show();

        // Renaming moves the whole directory, so a.mp3 is expected under the new name.
        row(fragment.recyclerView, 0).findViewById(R.id.newName).performClick();
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        rename.nameInput.setText("会议");
        rename.confirmButton.performClick();
        idle();
        File renamed = new File(work.getParentFile(), "会议");
        assertTrue(new File(renamed, "a.mp3").exists());
        assertEquals("会议", text(row(fragment.recyclerView, 0), R.id.name));

        // Trashing moves the folder into the delete directory under its own name and records the
        // old and new paths in TrashCache.
        row(fragment.recyclerView, 0).findViewById(R.id.delete).performClick();
        ((FinishDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        idle();
        File trashed = new File(deleteDir(), "会议");
        assertTrue(new File(trashed, "a.mp3").exists());
        assertFalse(renamed.exists());
        assertEquals("共0个文件夹，0个录音", text(fragment.rootView, R.id.num));
        List<DeleteBean> trash = TrashCache.getInstance().getTrash();
        assertEquals(renamed.getPath(), trash.get(0).getOldPath());
        assertEquals(trashed.getPath(), trash.get(0).getNewPath());

        // A name already taken is refused: the dialog stays open.
        folderDir("周报");
        folderDir("月报");
        pull();
        // Row 0 is renamed to the name shown on row 1. That name belongs to another existing
        // folder whichever order the two new folders take.
        row(fragment.recyclerView, 0).findViewById(R.id.newName).performClick();
        rename = (RenameDialog) ShadowDialog.getLatestDialog();
        rename.nameInput.setText(text(row(fragment.recyclerView, 1), R.id.name));
        rename.confirmButton.performClick();
        idle();
        assertEquals("✗ 修改失败", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        rename.dismiss();

        // A folder trashed under a name already in the bin goes in beside the earlier one.
        File again = folderDir("会议");
        pull();
        // The rows are searched for 会议; if no such row existed, row() would fail on a null holder.
        int i = 0;
        while (!text(row(fragment.recyclerView, i), R.id.name).equals("会议")) i++;
        row(fragment.recyclerView, i).findViewById(R.id.delete).performClick();
        ((FinishDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        idle();
        assertFalse(again.exists());
        // The folder trashed first still holds its file, and the second entry's new path is a
        // separate directory, so the bin has two entries.
        assertTrue(new File(trashed, "a.mp3").exists());
        assertTrue(new File(TrashCache.getInstance().getTrash().get(1).getNewPath()).isDirectory());
        assertEquals(2, deleteDir().list().length);
    }
}
