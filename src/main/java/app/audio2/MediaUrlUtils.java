package app.audio2;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUrlUtils {
    public static String findMediaFileName(String text) {
        // Returns the first run of word characters followed by a dot and a listed extension, e.g.
        // "play song_1.mp3 now" gives "song_1.mp3". Returns "" if none; matching is
        // case-sensitive.
        String regex = "[\\w]+[\\.](" + "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc" + ")";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * Same rules as UrlUtils.toRingUrl.
     */
    public static String toRingUrl(String url) {
        String imgUrl = url;
        if (TextUtils.isEmpty(imgUrl))
            return "";
        if (!imgUrl.contains("http://") && !imgUrl.contains("https://") && !imgUrl.contains("file://")) {
            if (imgUrl.indexOf("/") == 0) {
                imgUrl = imgUrl.replaceFirst("/", "");
            }
            return System.getProperty("recorder.media", "http://media.example/") + imgUrl;
        } else {
            return imgUrl;
        }
    }
}
