/*
 * Fills the main recorder directory and a folder with files, types queries into SearchActivity,
 * and checks the result list and what a tap hands on. HitListener is registered on BusUtils under
 * the same tag the app listens on. That lets the test see the File the search screen posts before
 * it finishes.
 */
package com.example.recorder.app.search;

import static com.example.recorder.app.folder.FolderTestFiles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.blankj.utilcode.util.BusUtils;
import com.example.recorder.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Search: part of a name finds recordings of the main list and every folder; a tap hands the hit on. */
@RunWith(RobolectricTestRunner.class)
public class RecordingSearchTest {
    /** Stands where MainFragment listens for the hit. */
    public static class HitListener {
        /**
         * Last File delivered on the bus; it stays null until a tap posts one.
         */
        public File hit;

        @BusUtils.Bus(tag = "fragment_change", threadMode = BusUtils.ThreadMode.MAIN)
        public void joinChange(File file) {
            hit = file;
        }
    }

    @After
    public void tearDown() {
        clean();
    }

    @Test
    public void findsMatchingRecordingsEverywhereAndHandsOnTheTappedOne() throws Exception {
        recording(recorderDir(), "会议记录.mp3", 1024, 1000, 1000L);
        File inFolder = recording(folderDir("工作"), "周会记录.wav", 1024, 2000, 1000L);
        recording(folderDir("工作"), "灵感.m4a", 1024, 1000, 1000L);
        // Its name contains the query but it is not audio; the count of 2 below shows it is left
        // out.
        recording(folderDir("工作"), "记录.txt", 10, 1000, 1000L);
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = search.get();
        EditText input = activity.findViewById(R.id.et_search);

        input.setText(" 记录 ");
        // The spaces around the term are trimmed. The two audio files whose names contain it
        // match, and the .txt does not, giving 2.
        assertEquals(2, activity.adapter.getItemCount());
        // Row 1 is the folder's hit, shown without its extension.
        assertEquals("周会记录", text(row(activity.resultList, 1), R.id.name));
        input.setText("  ");
        // A query of only spaces clears the list rather than matching everything.
        assertEquals(0, activity.adapter.getItemCount());

        HitListener listener = new HitListener();
        BusUtils.register(listener);
        input.setText("周会");
        row(activity.resultList, 0).performClick();
        idle();
        // Unregistered before the asserts, so a failed assert cannot leave this listener on the
        // bus.
        BusUtils.unregister(listener);
        assertTrue(activity.isFinishing());
        assertEquals(inFolder, listener.hit);
        search.destroy();
    }
}
