/*
 * Shared screen actions for the app's activities. Cut and mix requests first pass needsHelp, which
 * reads the stored VIP flag and the global ad switch. When it holds, a help dialog stands between
 * the user and the editor, and the dialog's other button leads to the remove-ads screen.
 * setAsRingtone copies a file's bytes into a new MediaStore audio row and points the system
 * default ringtone at that row.
 */
package com.example.recorder.app.base;

import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.FileIOUtils;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.example.recorder.app.edit.EditActivity;
import com.example.recorder.app.edit.MixActivity;
import com.example.recorder.app.movead.MoveAdActivity;
import com.example.recorder.data.GlobalDataRepository;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.widget.dialog.CutHelpDialog;
import com.example.recorder.widget.dialog.MixHelpDialog;

import java.io.File;
import java.io.OutputStream;

import app.ad.AdSdkHelper;
import app.audio2.FileUtils;
import cn.ixtatia.base.ui.base.BaseActivity;

/**
 * Base of the app's activities: opening screens, the ad loader, the ringtone setting, and the
 * cut and mix editors, which a user without VIP sees behind a help dialog while ads are on.
 */
public class LyBaseActivity extends BaseActivity {
    /**
     * Stays null until initAdNative is called, so code that uses it has to call that first.
     */
    public TTAdNative adNative;

    public void openActivity(Class<?> target) {
        startActivity(new Intent(this, target));
    }

    /**
     * One ad loader per screen; later calls keep the first.
     */
    public void initAdNative() {
        if (adNative == null) {
            adNative = AdSdkHelper.getAdManager().createAdNative(this);
        }
    }

    /**
     * True only when the stored VIP key is exactly "0" and ads are switched on. A missing (null)
     * key, like any other value, means no help dialog.
     */
    public boolean needsHelp() {
        return "0".equals(PreferenceLocalDataSource.INSTANCE.getKeyUserVip()) && GlobalDataRepository.INSTANCE.showAd();
    }

    public void openCutWithHelp(File file) {
        if (!needsHelp()) {
            EditActivity.start(this, file.getPath());
            return;
        }
        // On this path the editor opens from the dialog's show callback, not here, and the other
        // callback goes to the remove-ads screen.
        CutHelpDialog help = CutHelpDialog.newInstance();
        help.setListener(new CutHelpDialog.CutHelpListener() {
            @Override
            public void show() {
                EditActivity.start(LyBaseActivity.this, file.getPath());
            }

            @Override
            public void onDeleteAdClick() {
                openMoveAd();
            }
        });
        help.show(getSupportFragmentManager(), "help");
    }

    public void openMixWithHelp(File file) {
        if (!needsHelp()) {
            MixActivity.start(this, file.getPath());
            return;
        }
        MixHelpDialog help = MixHelpDialog.newInstance();
        help.setListener(new MixHelpDialog.MixHelpListener() {
            @Override
            public void show() {
                MixActivity.start(LyBaseActivity.this, file.getPath());
            }

            @Override
            public void onDeleteAdClick() {
                openMoveAd();
            }
        });
        help.show(getSupportFragmentManager(), "help");
    }

    /**
     * The remove-ads purchase screen.
     */
    public void openMoveAd() {
        openActivity(MoveAdActivity.class);
    }

    /**
     * Makes the file the default ringtone: a copy in the MediaStore audio collection marked as
     * ringtone, then the system setting. Changing system settings needs the user's grant, asked
     * for first.
     */
    public void setAsRingtone(File file) {
        // canWrite exists only from Android 6.0, so older versions skip the check. Without the
        // grant the method opens this package's settings page and stops, so the user has to start
        // the action again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            showToast("请先允许修改系统设置");
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(file.getName())));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        try {
            // Each call inserts a new row, so setting the same file twice leaves two copies in the
            // audio collection.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                // The whole file is read into memory and written in one go into the new row.
                out.write(FileIOUtils.readFile2BytesByStream(file));
            }
            // The ringtone setting points at the content URI of the MediaStore row, not at the
            // original file path.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
            showSuccessToast("已设为铃声");
        } catch (Exception e) {
            showErrorToast("设置铃声失败");
        }
    }
}
