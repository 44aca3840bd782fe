/*
 * ViewPager whose swipe paging is switched by canScroll, which starts off false. While it is
 * false, touches are neither intercepted nor handled, so child views still receive them and pages
 * change only through code.
 */
package cn.ixtatia.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义viewpage是否可以左右拖动
 *
 */
public class ControlScrollViewPager extends ViewPager {
    public boolean canScroll = false;

    public ControlScrollViewPager(Context context) {
       super(context);
    }
    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            // An IllegalArgumentException thrown by the pager's interception is printed and
            // treated as not intercepted.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
