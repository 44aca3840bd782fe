package app.audio2;

import android.text.TextUtils;

public class UrlUtils {
    /**
     * 将一个字符串转换为http地址（加上http协议地址与图片路径）
     */
    public static String toFullUrl(String url) {
        String imgUrl = url;
        if (TextUtils.isEmpty(imgUrl)) return "";
        // Strings that contain no http, https or file scheme anywhere get the media host prefixed.
        // One leading slash is removed first, so "/a.mp3" and "a.mp3" give the same URL.
        if (!imgUrl.contains("http://") && !imgUrl.contains("https://") && !imgUrl.contains("file://")) {
            if (imgUrl.indexOf("/") == 0) {
                imgUrl = imgUrl.replaceFirst("/", "");
            }
            return System.getProperty("recorder.media", "http://media.example/") + imgUrl;
        } else {
            return imgUrl;
        }
    }

    /**
     * Same rules as toFullUrl.
     */
    public static String toRingUrl(String url) {
        String imgUrl = url;
        if (TextUtils.isEmpty(imgUrl)) return "";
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
