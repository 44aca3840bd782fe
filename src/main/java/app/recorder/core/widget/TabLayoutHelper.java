package app.recorder.core.widget;

import com.google.android.material.tabs.TabLayout;

/**
 * Helpers for material TabLayout.
 */
public class TabLayoutHelper {

    /**
     * Sets the start and end padding of every tab view, keeping its top and bottom padding.
     */
    public static void setTabPadding(TabLayout tabLayout, int start, int end) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.view.setPaddingRelative(start, tab.view.getPaddingTop(), end, tab.view.getPaddingBottom());
            }
        }
    }
}
