/*
 * Checks the values PreferenceLocalDataSource returns while SPUtils holds nothing, and that a
 * setter writes under its raw key. Storage is cleared first, so the defaults are read from empty
 * storage, and cleared again at the end.
 */
package com.example.recorder.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceLocalDataSourceTest {

    @Test
    public void unsetKeysGiveTheirDefaultsAndSetOnesAreKept() {
        SPUtils.getInstance().clear();
        PreferenceLocalDataSource prefs = PreferenceLocalDataSource.INSTANCE;
        assertEquals("wav", prefs.getKeyRecorderType());
        assertEquals("", prefs.getKeySharePlate());
        assertTrue(prefs.getKeyFirstOpen());
        assertEquals("csj_type", prefs.getKeyAdType());
        assertEquals("0", prefs.getKeyUserVip());

        prefs.setKeyRecorderType("mp3");
        // A raw SPUtils read of the plain key recorder_type sees the value the setter wrote.
        assertEquals("mp3", SPUtils.getInstance().getString("recorder_type"));
        SPUtils.getInstance().clear();
    }
}
