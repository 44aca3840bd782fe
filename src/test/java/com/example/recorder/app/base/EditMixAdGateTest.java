/*
 * Checks the ad gate in front of the cut and mix editors with a server time set in the global app
 * config. screen() stores that config before building a resumed LyBaseActivity. The test then
 * calls openCutWithHelp or openMixWithHelp and expects nothing to start until a button in the
 * "help" dialog is clicked. click() finds that dialog, checks its class, presses one button and
 * returns the intent that was started. tearDown clears the config, because
 * GlobalDataRepository.INSTANCE is shared by every test in the process.
 */
package com.example.recorder.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.example.recorder.R;
import com.example.recorder.app.movead.MoveAdActivity;
import com.example.recorder.bean.AppConfigBean;
import com.example.recorder.data.GlobalDataRepository;
import com.example.recorder.widget.dialog.CutHelpDialog;
import com.example.recorder.widget.dialog.MixHelpDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The ad gate in front of the cut and mix editors (LyBaseActivity.openCutWithHelp/openMixWithHelp)
 * with ads on: the help dialog first, watch → the editor, remove ads → the purchase screen. The
 * ads-off and VIP paths are LyBaseActivityTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMixAdGateTest {
    /**
     * The file need not exist: only its path string is compared, against the editor intent's
     * "path" extra.
     */
    private final File file = new File("/sdcard/Recorder/录音_1.mp3");

    @After
    public void tearDown() {
        // Without this reset, the config set by screen() would carry into later tests that expect
        // no config.
        GlobalDataRepository.INSTANCE.setAppConfigBean(null);
    }

    private static LyBaseActivity screen(String serverTime) {
        AppConfigBean config = new AppConfigBean();
        config.setServerTime(serverTime);
        GlobalDataRepository.INSTANCE.setAppConfigBean(config);
        // setup() runs create, start and resume, so the activity is resumed and able to show the
        // help dialog.
        return Robolectric.buildActivity(LyBaseActivity.class).setup().get();
    }

    /** Clicks a button of the help dialog on screen and returns the screen started. */
    private static Intent click(LyBaseActivity activity, Class<? extends DialogFragment> dialog, int button) {
        // The dialog fragment is committed through a pending transaction, so the main looper must
        // be idled before findFragmentByTag can see "help".
        ShadowLooper.idleMainLooper();
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("help");
        assertEquals(dialog, help.getClass());
        help.getDialog().findViewById(button).performClick();
        // getNextStartedActivity consumes the intent, so each call returns only what was started
        // since the previous one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withAdsOnTheHelpDialogComesFirstAndItsButtonsOpenTheEditorOrRemoveAds() {
        LyBaseActivity activity = screen("2024-05-01");
        activity.openCutWithHelp(file);
        // Nothing has started yet: the editor waits behind the dialog.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        Intent cut = click(activity, CutHelpDialog.class, R.id.tv_show);
        assertEquals("com.example.recorder.app.edit.EditActivity", cut.getComponent().getClassName());
        assertEquals(file.getPath(), cut.getStringExtra("path"));

        // The mix dialog is looked up under the same "help" tag, after the cut dialog has already
        // been used.
        activity.openMixWithHelp(file);
        Intent removeAds = click(activity, MixHelpDialog.class, R.id.tv_del_ad);
        assertEquals(MoveAdActivity.class.getName(), removeAds.getComponent().getClassName());
    }
}
