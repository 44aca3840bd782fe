/*
 * Checks that TrashCache.getTrash drops entries whose bin file no longer exists, keeps the rest in
 * the order they were added, and writes the pruned list back to its preferences under the lyjCache
 * key. The cache is a singleton, so it is cleared before the beans are added.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.recorder.bean.DeleteBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrashCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * newPath is the real temp file, and its existence decides whether an entry survives; oldPath
     * is only a label built from the file name.
     */
    private static DeleteBean bean(File file) {
        DeleteBean bean = new DeleteBean();
        bean.setOldPath("/old/" + file.getName());
        bean.setNewPath(file.getPath());
        return bean;
    }

    @Test
    public void getTrashDropsEntriesWhoseFileIsGoneAndStoresThePrunedList() throws Exception {
        File kept = tmp.newFile("a.mp3");
        File gone = tmp.newFile("b.mp3");
        File keptToo = tmp.newFile("c.wav");
        TrashCache cache = TrashCache.getInstance();
        cache.clearAll();
        cache.addBean(bean(kept));
        cache.addBean(bean(gone));
        cache.addBean(bean(keptToo));
        // Deleting the file after its bean was added makes b.mp3 the one entry that must be
        // dropped.
        gone.delete();

        List<DeleteBean> trash = cache.getTrash();
        assertEquals(2, trash.size());
        assertEquals(kept.getPath(), trash.get(0).getNewPath());
        assertEquals("/old/c.wav", trash.get(1).getOldPath());
        String stored = cache.preferences.getString("lyjCache", "");
        assertTrue(stored.contains("c.wav"));
        assertFalse(stored.contains("b.mp3"));
    }
}
