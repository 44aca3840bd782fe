package com.flyco.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.recorder.R;

/**
 * Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout, served by no registry):
 * one clickable tab per page of a ViewPager, titled by the adapter's getPageTitle, with the
 * current page's tab coloured and underlined. Attributes: see res/values/stubs.xml.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

  private final LinearLayout tabsContainer;
  private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final int textSelectColor;
  private final int textUnselectColor;
  private final float textSize;
  private final float indicatorHeight;
  private final boolean tabSpaceEqual;
  private ViewPager viewPager;
  private int currentTab;

  public SlidingTabLayout(Context context) {
    this(context, null);
  }

  public SlidingTabLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setFillViewport(true);
    setWillNotDraw(false);
    setHorizontalScrollBarEnabled(false);
    tabsContainer = new LinearLayout(context);
    addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout);
    textSelectColor = a.getColor(R.styleable.SlidingTabLayout_tl_textSelectColor, 0xffffffff);
    textUnselectColor = a.getColor(R.styleable.SlidingTabLayout_tl_textUnselectColor, 0xaaffffff);
    textSize = a.getDimension(R.styleable.SlidingTabLayout_tl_textsize, sp(14));
    indicatorPaint.setColor(a.getColor(R.styleable.SlidingTabLayout_tl_indicator_color, 0xffffffff));
    indicatorHeight = a.getDimension(R.styleable.SlidingTabLayout_tl_indicator_height, dp(2));
    tabSpaceEqual = a.getBoolean(R.styleable.SlidingTabLayout_tl_tab_space_equal, false);
    a.recycle();
  }

  public void setViewPager(ViewPager viewPager) {
    if (viewPager == null || viewPager.getAdapter() == null) {
      throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
    }
    this.viewPager = viewPager;
    viewPager.removeOnPageChangeListener(this);
    viewPager.addOnPageChangeListener(this);
    notifyDataSetChanged();
  }

  /** Rebuilds the tabs from the pager's adapter. */
  public void notifyDataSetChanged() {
    tabsContainer.removeAllViews();
    PagerAdapter adapter = viewPager.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      TextView tab = new TextView(getContext());
      CharSequence title = adapter.getPageTitle(i);
      tab.setText(title == null ? "" : title);
      tab.setGravity(Gravity.CENTER);
      tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      tab.setPadding((int) dp(20), 0, (int) dp(20), 0);
      final int position = i;
      tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
      tabsContainer.addView(tab, tabSpaceEqual
          ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
          : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }
    currentTab = viewPager.getCurrentItem();
    updateTabSelection();
  }

  public void setCurrentTab(int currentTab, boolean smoothScroll) {
    this.currentTab = currentTab;
    viewPager.setCurrentItem(currentTab, smoothScroll);
    updateTabSelection();
  }

  @Override
  public void onPageSelected(int position) {
    currentTab = position;
    updateTabSelection();
  }

  /**
   * Empty here, so the underline jumps to the new tab only once a page is selected;
   * FlycoTabLayout's SlidingTabLayout uses this callback to slide its indicator along with the
   * scroll offset.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  private void updateTabSelection() {
    for (int i = 0; i < tabsContainer.getChildCount(); i++) {
      TextView tab = (TextView) tabsContainer.getChildAt(i);
      tab.setSelected(i == currentTab);
      tab.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
    }
    View selected = tabsContainer.getChildAt(currentTab);
    if (selected != null) {
      smoothScrollTo(Math.max(0, selected.getLeft() - (getWidth() - selected.getWidth()) / 2), 0);
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    View selected = tabsContainer.getChildAt(currentTab);
    if (selected != null && indicatorHeight > 0) {
      canvas.drawRect(selected.getLeft(), getHeight() - indicatorHeight, selected.getRight(), getHeight(), indicatorPaint);
    }
  }

  private float dp(float value) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
  }

  private float sp(float value) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
  }
}
