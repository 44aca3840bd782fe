package app.util;

import android.content.res.Resources;

public class DensityUtils {
    /**
     * Pixels to dp, kept as a float (blankj SizeUtils.px2dp rounds to an int).
     */
    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
