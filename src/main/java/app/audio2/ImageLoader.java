package app.audio2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.DecodeFormat;
import com.example.recorder.R;

import d.b.a.c.t;
import d.c.a.p.m.d.d0;

import java.io.File;
import java.security.MessageDigest;

public class ImageLoader {
    /**
     * 显示圆角图片
     */
    public static void loadRoundedImage(ImageView imageView, String url) {
        // The radius of 8 passes through t.a before reaching RoundedTransform. RGB_565 decoding is
        // used here.
        c.a.a.d.d_2.a(imageView).a(url)
                .e(R.drawable.recorder_errorimg)
                .a(DecodeFormat.PREFER_RGB_565)
                .a(d.c.a.t.g_2.c(new RoundedTransform(t.a(8.0F))))
                .a(imageView);
    }

    public static void loadSmallRoundedImage(ImageView imageView, String url) {
        // Same chain with radius 4 and ARGB_8888. recorder_errorimg is passed to both e and b.
        c.a.a.d.d_2.a(imageView).a(url)
                .e(R.drawable.recorder_errorimg)
                .b(R.drawable.recorder_errorimg)
                .a(DecodeFormat.PREFER_ARGB_8888)
                .a(d.c.a.t.g_2.c(new RoundedTransform(t.a(4.0F))))
                .a(imageView);
    }

    /**
     * 获取图片磁盘缓存的大小，失败时返回空字符串
     */
    public static String getImageCacheSize(Context context) {
        try {
            // Measures the image_manager_disk_cache folder under getCacheDir. Any exception yields
            // "".
            return c.a.a.d.c_2.a(c.a.a.d.c_2.b(new File(context.getCacheDir() + "/image_manager_disk_cache")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static class RoundedTransform extends d.c.a.p.m.d.h_2 {
        public int radius = 0;

        public RoundedTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap a(@NonNull d.c.a.p.k.x.e_2 pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
            // d0.a runs first on the source bitmap, then d0.b rounds the result with radius.
            return d0.b(pool, d0.a(pool, bitmap, outWidth, outHeight), radius);
        }

        @Override
        public void a(@NonNull MessageDigest digest) {
        }
    }
}
