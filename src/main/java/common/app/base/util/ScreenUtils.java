package common.app.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for sizing dialog windows.
 */
public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
