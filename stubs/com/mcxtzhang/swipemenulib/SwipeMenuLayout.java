package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.example.recorder.R;

/**
 * Stand-in for SwipeDelMenuLayout's SwipeMenuLayout (com.mcxtzhang.swipemenulib, served by no
 * registry): a row whose first child is the content and whose other children are menu buttons
 * laid out to its right; swiping left opens the menu, quickClose() shuts it. Attribute
 * swipeEnable (default true): see res/values/stubs.xml.
 */
public class SwipeMenuLayout extends ViewGroup {

  private final int touchSlop;
  private final boolean swipeEnable;
  private int menuWidth;
  private float downX;
  private float lastX;
  private boolean dragging;

  public SwipeMenuLayout(Context context) {
    this(context, null);
  }

  public SwipeMenuLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout);
    swipeEnable = a.getBoolean(R.styleable.SwipeMenuLayout_swipeEnable, true);
    a.recycle();
  }

  /** Closes the menu at once. */
  public void quickClose() {
    scrollTo(0, 0);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (getChildCount() == 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    View content = getChildAt(0);
    measureChild(content, widthMeasureSpec, heightMeasureSpec);
    int height = content.getMeasuredHeight();
    menuWidth = 0;
    for (int i = 1; i < getChildCount(); i++) {
      View menu = getChildAt(i);
      if (menu.getVisibility() != GONE) {
        menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
            menu.getLayoutParams().width), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        menuWidth += menu.getMeasuredWidth();
      }
    }
    setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int left = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
        child.layout(left, 0, left + width, child.getMeasuredHeight());
        left += width;
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!swipeEnable) {
      return false;
    }
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = lastX = ev.getX();
        dragging = false;
        // A touch on the content of an open row only closes it.
        if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
          quickClose();
          return true;
        }
        return false;
      case MotionEvent.ACTION_MOVE:
        if (Math.abs(ev.getX() - downX) > touchSlop) {
          dragging = true;
          getParent().requestDisallowInterceptTouchEvent(true);
          lastX = ev.getX();
        }
        return dragging;
      default:
        return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!swipeEnable) {
      return super.onTouchEvent(ev);
    }
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        int x = (int) (getScrollX() + lastX - ev.getX());
        scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
        lastX = ev.getX();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // The row snaps fully open or shut here, where SwipeDelMenuLayout animates the expand and
        // the close.
        scrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
        dragging = false;
        break;
      default:
        break;
    }
    return true;
  }
}
