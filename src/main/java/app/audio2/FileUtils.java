/*
 * Helpers for the app's storage folders, file names, media properties and file sizes. Each
 * directory getter picks a base, either a fixed subfolder of PathUtils.getExternalStoragePath() or
 * the canonical external cache dir. It then appends a folder name, makes the directory and returns
 * its path. getSampleRate reads track 0 through MediaExtractor, getMediaDuration asks MediaPlayer,
 * and setSampleRate rewrites a file with an ffmpeg command. The size helpers add up file lengths,
 * recursing through directories, and return them either as text with a 1024-based unit or as a
 * number in a chosen unit. getFileLength creates a missing file, and the size helpers inherit that
 * side effect.
 */
package app.audio2;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.PathUtils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Each directory getter returns null when there is no external cache dir. Returned paths end with
 * '/'. The result of createOrExistsDir only decides whether a log line is written.
 */
public class FileUtils {
    /**
     * Delete目录：存储路径可用时放在应用目录下，否则放在外部缓存目录下
     */
    public static String getDeleteDir(Context context) {
        String path = null;
        if (context.getExternalCacheDir() != null) {
            // A non-empty PathUtils.getExternalStoragePath() puts the directory in a fixed subfolder under it. Otherwise the
            // canonical external cache path is used. If getCanonicalPath throws, path stays null.
            if (!TextUtils.isEmpty(PathUtils.getExternalStoragePath())) {
                path = PathUtils.getExternalStoragePath() + "/com.example.soundnotes/Delete/";
            } else {
                try {
                    path = context.getExternalCacheDir().getCanonicalPath() + "/Delete/";
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (com.blankj.utilcode.util.FileUtils.createOrExistsDir(path)) {
                Log.i("allDelete", "创建成功");
            }
        }
        return path;
    }
    /**
     * Folder目录：存储路径可用时放在应用目录下，否则放在外部缓存目录下
     */
    public static String getFolderDir(Context context) {
        // Uses the same base choice as getDeleteDir. getDelFolderDir always builds on the
        // cache-dir Folder, so when the storage path is non-empty its folders sit under a
        // different Folder than the one returned here.
        String path = null;
        if (context.getExternalCacheDir() != null) {
            if (!TextUtils.isEmpty(PathUtils.getExternalStoragePath())) {
                path = PathUtils.getExternalStoragePath() + "/com.example.soundnotes/Folder/";
            } else {
                try {
                    path = context.getExternalCacheDir().getCanonicalPath() + "/Folder/";
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (com.blankj.utilcode.util.FileUtils.createOrExistsDir(path)) {
                Log.i("allFolder", "创建成功");
            }
        }
        return path;
    }
    /**
     * 录音文件位置
     */
    public static String getRecorderDir(Context context) {
        // AudioDecoder appends its PCM file name straight onto this result, relying on the
        // trailing '/'.
        String path = null;
        if (context.getExternalCacheDir() != null) {
            if (!TextUtils.isEmpty(PathUtils.getExternalStoragePath())) {
                path = PathUtils.getExternalStoragePath() + "/com.example.soundnotes/Recorder/";
            } else {
                try {
                    path = context.getExternalCacheDir().getCanonicalPath() + "/Recorder/";
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (com.blankj.utilcode.util.FileUtils.createOrExistsDir(path)) {
                Log.i("allRecorder", "创建成功");
            }
        }
        return path;
    }


    /**
     * 外部缓存目录下的ShearPlate目录
     */
    public static String getShearPlateDir(Context context) {
        // Here the try covers the whole body, so a getCanonicalPath failure leaves path null and
        // skips createOrExistsDir.
        String path = null;
        try {
            if (context.getExternalCacheDir() != null) {
                // Always under the external cache dir; PathUtils.getExternalStoragePath() is not consulted here.
                path = context.getExternalCacheDir().getCanonicalPath() + "/ShearPlate/";
                if (com.blankj.utilcode.util.FileUtils.createOrExistsDir(path)) {
                    Log.i("allFolder", "创建成功");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 外部缓存目录下的TogetherMusicDelete目录
     */
    public static String getTogetherMusicDeleteDir(Context context) {
        // Built the same way as getShearPlateDir; only the folder name differs.
        String path = null;
        try {
            if (context.getExternalCacheDir() != null) {
                path = context.getExternalCacheDir().getCanonicalPath() + "/TogetherMusicDelete/";
                if (com.blankj.utilcode.util.FileUtils.createOrExistsDir(path)) {
                    Log.i("allFolder", "创建成功");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 返回扩展名
     */
    public static String getExtension(String fileName) {
        // Returns the text after the last '.', so "a.b.mp3" gives "mp3", and a dot in a directory
        // name counts too, so "dir.v2/file" gives "v2/file". With no dot, or a dot as the last
        // character ("name."), the whole name comes back instead of an empty string. Null or ""
        // are returned as given.
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i > -1 && i < fileName.length() - 1) {
                return fileName.substring(i + 1);
            }
        }
        return fileName;
    }

    /**
     * 返回文件名除去扩展名
     */
    public static String removeExtension(String fileName) {
        // Any dot counts, because i is always below the length. "a.b.mp3" gives "a.b", "name."
        // gives "name" and ".nomedia" gives "". A name with no dot comes back unchanged.
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i > -1 && i < fileName.length()) {
                return fileName.substring(0, i);
            }
        }
        return fileName;
    }


    /**
     * Folder下的Del_文件夹，已存在时先删除再创建
     */
    public static String getDelFolderDir(Context context, String path) {
        String dirpath = null;
        try {
            if (context.getExternalCacheDir() != null) {
                // Always under the external cache dir, ignoring PathUtils.getExternalStoragePath(). The folder name is "Del_"
                // followed by path.
                dirpath = context.getExternalCacheDir().getCanonicalPath() + "/Folder/" + "Del_" + path + "/";
                //删除已有目录
                com.blankj.utilcode.util.FileUtils.delete(dirpath);
                // Because the delete runs first, any files left in this folder by an earlier call
                // are gone, and the directory is made anew and empty.
                if (com.blankj.utilcode.util.FileUtils.createOrExistsDir(dirpath)) {
                    Log.i("allFolder", "创建成功");

                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return dirpath;
    }

    /**
     * 拆分文件夹
     */
    public static String getSplitFolderDir(Context context, String path) {
        // Follows the same base choice as getFolderDir, unlike getDelFolderDir. The folder is
        // named "拆分_" followed by path, and an existing folder keeps its contents.
        String dirpath = null;
        if (context.getExternalCacheDir() != null) {
            if (!TextUtils.isEmpty(PathUtils.getExternalStoragePath())) {
                dirpath = PathUtils.getExternalStoragePath() + "/com.example.soundnotes/Folder/" + "拆分_" + path + "/";
            } else {
                try {
                    dirpath = context.getExternalCacheDir().getCanonicalPath() + "/Folder/" + "拆分_" + path + "/";
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (com.blankj.utilcode.util.FileUtils.createOrExistsDir(dirpath)) {
                Log.i("allFolder", "创建成功");

            }
        }

        return dirpath;
    }


    /**
     * 根据文件路径获取文件采样率
     */

    public static int getSampleRate(String filePathStr) {
        // Reads track 0 only. If setDataSource throws IOException, 0 is returned and the extractor
        // is still released.
        MediaExtractor extractor = new MediaExtractor();
        int rate = 0;
        try {
            extractor.setDataSource(filePathStr);
            MediaFormat format = extractor.getTrackFormat(0);
            rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        } catch (IOException e) {
            e.printStackTrace();
        }
        extractor.release();
        return rate;
    }


    /**
     * 获得媒体文件播放时长
     *
     * @param file 媒体文件路径
     * @return 返回媒体文件播放时长
     */
    public static long getMediaDuration(String file) {
        // Returns milliseconds from MediaPlayer.getDuration. It returns 0 for a null or empty
        // path, or when setDataSource or prepare throws IOException.
        if (file == null || file.isEmpty())
            return 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        long duration = 0;
        try {
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (IOException e) {
            Log.e("FileTool", String.valueOf(e.getMessage()));
        }
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        return duration;
    }


    /**
     * 设置采样率
     */

    public static void setSampleRate(String filePathStr, int sampleRate) {
        // A MediaFormat only describes the track, so ffmpeg writes the file again at the new rate
        // into a copy that then replaces it; success is logged only after that.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePathStr);
            MediaFormat format = extractor.getTrackFormat(0);
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
            // The copy keeps the original name plus ".rate." and the extension, e.g. song.mp3
            // gives song.mp3.rate.mp3, so the ffmpeg output carries the same extension as the
            // input.
            File resampled = new File(filePathStr + ".rate." + getExtension(filePathStr));
            // A non-zero ffmpeg return or a failed rename deletes the copy and throws into the
            // catch below. Such failures reach the caller only as log lines.
            if (RxFFmpegInvoke.getInstance().runFFmpegCmd(FfmpegCommands.sampleRateCommand(filePathStr, resampled.getPath(), sampleRate)) != 0
                    || !resampled.renameTo(new File(filePathStr))) {
                resampled.delete();
                throw new IOException("resample failed: " + filePathStr);
            }
            Log.i("caiyanglv", "成功");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("caiyanglv", "错误" + e.toString());

        }
        extractor.release();

    }


    /**
     * 返回给定filePath的占用大小，GB、MB、KB、B
     *
     * @param filePath 文件路径
     * @param unit     所需单位
     */
    public static double getFileSizeInUnit(String filePath, int unit) {
        // unit is one of the UNIT_ constants. Any exception while measuring leaves the size at 0,
        // and a path that does not exist is created as an empty file by getFileLength.
        File file = new File(filePath);
        long originalSize = 0;
        try {
            if (file.isDirectory())
                originalSize = getDirSize(file);
            else
                originalSize = getFileLength(file);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return convertSize(originalSize, unit);
    }

    /**
     * 返回给定filePath的占用大小，智能切换用哪个单位。如超过1024MB会自动换算为GB
     *
     * @param filePath 文件路径
     */
    public static String getFormattedFileSize(String filePath) {
        // Measures like getFileSizeInUnit but returns formatFileSize text, so a failed measurement
        // gives "0B".
        File file = new File(filePath);
        long length = 0;
        try {
            if (file.isDirectory())
                length = getDirSize(file);
            else
                length = getFileLength(file);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatFileSize(length);
    }

    /**
     * 获取单个文件的大小，文件不存在时创建空文件并返回0
     */
    public static long getFileLength(File file) throws Exception {
        // The size comes from available() on a freshly opened stream rather than from
        // File.length(). Any exception from opening or reading is left to the caller.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        } else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 获取文件夹大小
     *
     * @param file File实例
     * @return long 单位为Byte
     */
    public static long getDirSize(File file) throws Exception {
        // file must be a directory that listFiles can read; otherwise flist is null and the length
        // check throws, which the callers here catch. Each regular file adds its getFileLength in
        // bytes, and each subdirectory adds its own recursive total.
        long size = 0;
        File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirSize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }

    /**
     * 转换文件大小，返回带单位的字符串
     */
    public static String formatFileSize(long size) {
        // "#.00" always prints two decimals and no leading zero, so 1536 gives "1.50KB" and 512
        // gives "512.00B". 0 is handled first because the pattern alone would give ".00". The
        // device locale decides the decimal separator here, unlike in convertSize.
        DecimalFormat df = new DecimalFormat("#.00");
        String rightSize = "";
        if (size == 0) {
            rightSize = "0B";
        } else if (size < 1024) {
            rightSize = df.format((double) size) + "B";
        } else if (size < 1048576) {
            rightSize = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            rightSize = df.format((double) size / 1048576) + "MB";
        } else {
            rightSize = df.format((double) size / 1073741824) + "GB";
        }
        return rightSize;
    }

    /**
     * 转换文件大小,指定转换的类型，返回不带单位
     */
    public static double convertSize(long fileSize, int sizeType) {
        // Rounded through format-then-parse: 1536 with UNIT_KB gives 1.5. An unknown sizeType
        // returns 0.
        // Formatted with '.' whatever the device's locale, so that Double.valueOf can read it back.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double convertedSize = 0;
        switch (sizeType) {
            case UNIT_B:
                convertedSize = Double.valueOf(df.format((double) fileSize));
                break;
            case UNIT_KB:
                convertedSize = Double.valueOf(df.format((double) fileSize / 1024));
                break;
            case UNIT_MB:
                convertedSize = Double.valueOf(df.format((double) fileSize / 1048576));
                break;
            case UNIT_GB:
                convertedSize = Double.valueOf(df.format((double) fileSize / 1073741824));
                break;
        }
        return convertedSize;
    }

    /**
     * These are the values convertSize accepts as sizeType, and getFileSizeInUnit passes its unit
     * straight through to it.
     */
    public static final int UNIT_B = 1;
    public static final int UNIT_KB = 2;
    public static final int UNIT_MB = 3;
    public static final int UNIT_GB = 4;


}
