/*
 * Loads images into ImageView objects with Glide, center-cropping them and rounding their corners
 * through RoundedTransform. It also reports the size of the image_manager_disk_cache folder in the
 * app cache dir. That size is measured and formatted by FileUtils, so the result reads like
 * "1.50MB".
 */
package app.audio2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;
import com.example.recorder.R;

import java.io.File;
import java.security.MessageDigest;

public class ImageLoader {
    /**
     * 显示圆角图片
     */
    public static void loadRoundedImage(ImageView imageView, String url) {
        // The radius of 8 passes through dp2px before reaching RoundedTransform. RGB_565 decoding is
        // used here.
        Glide.with(imageView).load(url)
                .placeholder(R.drawable.recorder_errorimg)
                .format(DecodeFormat.PREFER_RGB_565)
                .apply(RequestOptions.bitmapTransform(new RoundedTransform(SizeUtils.dp2px(8.0F))))
                .into(imageView);
    }

    public static void loadSmallRoundedImage(ImageView imageView, String url) {
        // Same chain with radius 4 and ARGB_8888. recorder_errorimg is both placeholder and error.
        Glide.with(imageView).load(url)
                .placeholder(R.drawable.recorder_errorimg)
                .error(R.drawable.recorder_errorimg)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .apply(RequestOptions.bitmapTransform(new RoundedTransform(SizeUtils.dp2px(4.0F))))
                .into(imageView);
    }

    /**
     * 获取图片磁盘缓存的大小，失败时返回空字符串
     */
    public static String getImageCacheSize(Context context) {
        try {
            // getDirSize throws when the folder is missing or cannot be listed; that lands in the
            // catch below and gives "".
            return FileUtils.formatFileSize(FileUtils.getDirSize(new File(context.getCacheDir() + "/image_manager_disk_cache")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both steps take and return bitmaps through Glide's BitmapPool, and outWidth and outHeight
     * are the target size Glide asks for.
     */
    public static class RoundedTransform extends BitmapTransformation {
        /**
         * Corner radius in pixels, already converted from dp by the loaders above.
         */
        public int radius = 0;

        public RoundedTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
            // centerCrop runs first on the source bitmap, then roundedCorners rounds the result with radius.
            return TransformationUtils.roundedCorners(pool, TransformationUtils.centerCrop(pool, bitmap, outWidth, outHeight), radius);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest digest) {
        }
    }
}
