/*
 * Checks under Robolectric that the application class named in the manifest has finished its
 * startup before any test runs. The shared instance must be the running Application, and the
 * repository must hold the expected service address and a non-empty device id. The ad manager must
 * also be created.
 */
package com.example.recorder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.example.recorder.data.GlobalDataRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ad.AdSdkHelper;

@RunWith(RobolectricTestRunner.class)
public class LYApplicationStartTest {

    @Test
    public void manifestApplicationRunsOnCreateToTheEnd() {
        // The manifest names LYApplication; Robolectric ran its onCreate before the test.
        assertSame(RuntimeEnvironment.getApplication(), LYApplication.getInstance());
        // The expected address comes from the recorder.api system property and falls back to the
        // literal default only when that property is unset.
        assertEquals(System.getProperty("recorder.api", "http://api.example/"),
                GlobalDataRepository.INSTANCE.getServiceAddress());
        assertFalse(GlobalDataRepository.INSTANCE.getDeviceId().isEmpty());
        assertNotNull(AdSdkHelper.getAdManager());
    }
}
