/*
 * Turns a file's byte length into a whole-number size string in B, KB, MB or GB, stepping by
 * powers of 1024 and formatting with the device locale.
 */
package app.audio2;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.util.Locale;

public class FileSizeFormatter {

    /**
     * 获取格式化的文件大小
     */
    public static String getFormattedSize(File file){
        // A length of -1 from getFileLength is shown as "".
        long fileLength = FileUtils.getFileLength(file.getPath());
        if(fileLength == -1){
            return "";
        }

        return formatByteSize(fileLength);
    }

    /**
     * %.0f rounds half up, so 1536 gives "2KB" and 1048575 gives "1024KB". Negative sizes return
     * the message string rather than a size.
     */
    public static String formatByteSize(long size){
        if(size < 0){
            return "shouldn't be less than zero!";
        } else if(size < 1024){
            return String.format(Locale.getDefault(), "%.0fB", (double)size);
        } else if(size < 1048576){ // 1024*1024
            return String.format(Locale.getDefault(), "%.0fKB", size / 1024D);
        } else if(size < 1073741824){ // 1024*1024*1024
            return String.format(Locale.getDefault(), "%.0fMB", size / 1048576D);
        } else {
            return String.format(Locale.getDefault(), "%.0fGB", size / 1073741824D);
        }
    }
}
