/*
 * Covers both branches of the editor gate in one activity, plus the ringtone setter. With no app
 * config, openCutWithHelp starts the editor at once. Once a config with a server time is stored,
 * openMixWithHelp starts nothing until the help dialog's show button is clicked. A VIP key other
 * than "0" then lets openCutWithHelp through directly, even though the config is still set. The
 * ringtone test writes a small text file and calls setAsRingtone. It then reads the content behind
 * the default ringtone URI back through the content resolver. reset() restores both singletons,
 * because they outlive each test.
 */
package com.example.recorder.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.example.recorder.R;
import com.example.recorder.bean.AppConfigBean;
import com.example.recorder.data.GlobalDataRepository;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.widget.dialog.MixHelpDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;

/**
 * The editors open behind the help dialog only for a user without VIP while ads are on; the
 * ringtone setting takes the file.
 */
@RunWith(RobolectricTestRunner.class)
public class LyBaseActivityTest {

    @After
    public void reset() {
        // "0" is the value that the gate treats as no VIP, as the first part of the gate test
        // relies on.
        PreferenceLocalDataSource.INSTANCE.setKeyUserVip("0");
        GlobalDataRepository.INSTANCE.setAppConfigBean(null);
    }

    /**
     * Consumes the next started intent. If nothing started, getNextStartedActivity returns null
     * and the chained call throws, which fails the test.
     */
    private static String started(LyBaseActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void editorsOpenBehindTheHelpDialogWithoutVip() {
        LyBaseActivity activity = Robolectric.buildActivity(LyBaseActivity.class).setup().get();
        // The file is never created: the gate only passes its path on.
        File file = new File(activity.getCacheDir(), "a.wav");
        activity.openCutWithHelp(file);
        assertEquals("com.example.recorder.app.edit.EditActivity", started(activity));
        AppConfigBean config = new AppConfigBean();
        config.setServerTime("2024-01-01");
        GlobalDataRepository.INSTANCE.setAppConfigBean(config);
        activity.openMixWithHelp(file);
        // Idling runs the dialog's fragment transaction, so the lookup below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        MixHelpDialog help = (MixHelpDialog) activity.getSupportFragmentManager().findFragmentByTag("help");
        help.getDialog().findViewById(R.id.tv_show).performClick();
        assertEquals("com.example.recorder.app.edit.MixActivity", started(activity));
        // Any VIP value other than "0" skips the dialog, here with the config still in place.
        PreferenceLocalDataSource.INSTANCE.setKeyUserVip("2030-01-01");
        activity.openCutWithHelp(file);
        assertEquals("com.example.recorder.app.edit.EditActivity", started(activity));
    }

    @Test
    public void setAsRingtoneCopiesTheFileIntoTheDefaultRingtone() throws Exception {
        LyBaseActivity activity = Robolectric.buildActivity(LyBaseActivity.class).setup().get();
        File song = new File(activity.getCacheDir(), "a.mp3");
        // A few readable bytes are enough, since the check compares content and does not parse any
        // audio.
        FileIOUtils.writeFileFromString(song, "ID3 song");
        activity.setAsRingtone(song);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        try (InputStream in = activity.getContentResolver().openInputStream(ringtone)) {
            // The bytes behind the ringtone URI must equal the file's bytes, so setAsRingtone
            // copied the file's content rather than just pointing to it.
            assertEquals("ID3 song", new String(ConvertUtils.inputStream2Bytes(in), "UTF-8"));
        }
    }
}
