/*
 * Checks the app's custom widgets: the two-thumb, one-thumb and linked seek bars, the ViewPager
 * with scrolling switched on, the waveform view, the grid spacing decoration and the
 * pull-to-refresh frame. Each view is built in code, given an exact size through layout(), then
 * driven by synthesized MotionEvents or direct draw calls. MaskCanvas intercepts drawRect, so
 * tests can read where the translucent masks were painted. Package-private fields of the widgets
 * (thumb sizes and positions, padding, margins) supply the coordinates the touches aim at.
 */
package com.example.recorder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the seek bars, the waveform view and the list decoration compute.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A canvas that keeps the rectangles drawn with a translucent (mask) paint. */
    static class MaskCanvas extends Canvas {
        /**
         * Stored as copies, so later changes to the RectF passed in do not alter the recorded
         * masks.
         */
        final List<RectF> masks = new ArrayList<>();

        MaskCanvas() {
            // A real 1000x300 bitmap backs the canvas, so the view's other draw calls work
            // normally.
            super(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(@NonNull RectF rect, @NonNull Paint paint) {
            // Only rectangles drawn at alpha 204 are kept. The override never calls super, so no
            // rectangle reaches the bitmap.
            if (paint.getAlpha() == 204) masks.add(new RectF(rect));
        }
    }

    private static void layout(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view asks for; layout then places the
        // view at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, double x, double y) {
        // Down time, event time and meta state are all 0. onTouchEvent is called directly, which
        // skips dispatch and any intercept.
        MotionEvent event = MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0);
        view.onTouchEvent(event);
        // Obtained events come from a pool and are recycled right after use.
        event.recycle();
    }

    private static void tap(View view, double x, double y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void twoSeekBarTimesFollowTheThumbs() {
        TwoSeekBar bar = new TwoSeekBar(context);
        // Slots hold the last left progress, the last right progress and the count of stop
        // callbacks.
        int[] progress = new int[3];
        bar.setOnSeekBarChangeListener(new TwoSeekBar.SeekBarListener() {
            public void onSeekStart() { }
            public void onSeekStop() { progress[2]++; }
            public void onLeftProgressChanged(TwoSeekBar b, int p) { progress[0] = p; }
            public void onRightProgressChanged(TwoSeekBar b, int p) { progress[1] = p; }
        });
        layout(bar, 1000, 200);
        bar.setDurtion(60000);
        int thumb = bar.leftThumbWidth;
        // A quarter of the track from the left end, and three quarters for the right thumb.
        touch(bar, MotionEvent.ACTION_DOWN, thumb / 2, 200 - thumb / 2);
        // The track spans 1000 minus one thumb width and starts half a thumb in. With 60000 ms, a
        // quarter of the track is 15000.
        touch(bar, MotionEvent.ACTION_MOVE, thumb / 2 + 0.25 * (1000 - thumb), 190);
        touch(bar, MotionEvent.ACTION_UP, 0, 0);
        // The right thumb is picked up at the right end, half a thumb in from 1000.
        touch(bar, MotionEvent.ACTION_DOWN, 1000 - thumb / 2, 200 - thumb / 2);
        touch(bar, MotionEvent.ACTION_MOVE, thumb / 2 + 0.75 * (1000 - thumb), 190);
        assertEquals(15000, progress[0]);
        assertEquals(45000, progress[1]);
        // formatTime renders minutes:seconds.tenths, so 15000 ms shows as 0:15.0.
        assertEquals("0:15.0", bar.formatTime(progress[0]));
        // A drag past either end stops the thumb at that end.
        touch(bar, MotionEvent.ACTION_MOVE, 1100, 190);
        touch(bar, MotionEvent.ACTION_UP, 0, 0);
        // The left thumb is picked up where it currently sits, at leftX.
        touch(bar, MotionEvent.ACTION_DOWN, bar.leftX, 200 - thumb / 2);
        touch(bar, MotionEvent.ACTION_MOVE, -30, 190);
        touch(bar, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(0, progress[0]);
        assertEquals(60000, progress[1]);
        // Three ACTION_UP events gave three stop callbacks.
        assertEquals(3, progress[2]);
    }

    @Test
    public void oneSeekBarEditPositionIsTheShownTime() {
        OneSeekBar bar = new OneSeekBar(context);
        int[] progress = new int[1];
        bar.setOnSeekBarChangeListener(new OneSeekBar.OnSeekListener() {
            public void onProgressChanged(OneSeekBar view, int p) { progress[0] = p; }
            public void onStartTracking() { }
            public void onStopTracking() { }
        });
        layout(bar, 500, 200);
        bar.setDurtion(10000);
        // The bar is drawn before the first touch, and the touch aims at thumbCenterX as it stands
        // after that draw.
        bar.draw(new Canvas(Bitmap.createBitmap(500, 200, Bitmap.Config.ARGB_8888)));
        int thumb = bar.thumbWidth;
        // Aims at the thumb: its centre x, and a y half a thumb above the bottom padding.
        touch(bar, MotionEvent.ACTION_DOWN, bar.thumbCenterX, 200 - bar.bottomPadding - thumb / 2);
        touch(bar, MotionEvent.ACTION_MOVE, thumb / 2 + 0.4567 * (500 - thumb), 100);
        // 0.4567 of 10000 ms is 4567; the delta of 1 allows for rounding between float positions
        // and whole milliseconds.
        assertEquals(4567, progress[0], 1);
        // The value reported to the listener equals getNowDurtion, the time the bar shows.
        assertEquals(progress[0], bar.getNowDurtion());
        touch(bar, MotionEvent.ACTION_UP, 0, 0);
        // A bar with no listener takes a drag and a tap.
        bar.setOnSeekBarChangeListener(null);
        touch(bar, MotionEvent.ACTION_DOWN, bar.thumbCenterX, 200 - bar.bottomPadding - thumb / 2);
        touch(bar, MotionEvent.ACTION_MOVE, 600, 100);             // past the end: stops at it
        touch(bar, MotionEvent.ACTION_UP, 600, 100);
        // x 600 lies past the 500-wide bar, so the position clamps to the full 10000.
        assertEquals(10000, bar.getNowDurtion());
    }

    @Test
    public void togetherSeekBarStepsOnceAndMasksFromTheFrame() {
        TogetherTwoSeekBar bar = new TogetherTwoSeekBar(context);
        List<String> calls = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new TogetherTwoSeekBar.OnSeekBarChangeListener() {
            public void onLeftProgressChanged(TogetherTwoSeekBar b, int p) { calls.add("left " + p); }
            public void onRightProgressChanged(TogetherTwoSeekBar b, int p) { calls.add("right " + p); }
            public void onStartTrackingTouch() { }
            public void onStopTrackingTouch() { }
        });
        layout(bar, 1000, 300);
        bar.setMaxDurtion(10000);
        bar.setLeftDurtion(2000);
        // The thumbs start at 2000 and 8000 of 10000 ms.
        bar.setRightDurtion(8000);
        MaskCanvas canvas = new MaskCanvas();
        bar.draw(canvas);
        // The left mask runs from the frame's left edge to the left thumb.
        assertEquals(bar.leftThumbWidth / 2 + bar.paddingLeft, canvas.masks.get(0).left, 0);
        assertEquals((int) bar.leftThumbX, canvas.masks.get(0).right, 0);
        // y of the thumb row: up from the bottom past the button margin, the track margin and half
        // a thumb.
        double thumbY = 300 - bar.bottomMargin - bar.trackBottomMargin - bar.leftThumbWidth / 2;
        // The -/+ buttons sit in the middle of the bottom margin.
        double buttonsY = 300 - bar.bottomMargin / 2;
        tap(bar, bar.leftThumbX, thumbY);                  // shows -/+ under the left thumb
        tap(bar, bar.leftThumbX + bar.buttonSize / 4, buttonsY);   // +
        tap(bar, bar.leftThumbX - bar.buttonSize / 4, buttonsY);   // -
        tap(bar, bar.leftThumbX - bar.buttonSize / 4, buttonsY);   // -
        tap(bar, 500, 10);                                 // a tap on the track repeats nothing
        // A press on + that is cancelled before release adds no call.
        touch(bar, MotionEvent.ACTION_DOWN, bar.leftThumbX + bar.buttonSize / 4, buttonsY);
        touch(bar, MotionEvent.ACTION_CANCEL, 500, 10);    // the list took the gesture
        tap(bar, 500, 10);
        touch(bar, MotionEvent.ACTION_DOWN, bar.leftThumbX, thumbY);
        touch(bar, MotionEvent.ACTION_MOVE, 0, thumbY);   // past the start: stops at it
        touch(bar, MotionEvent.ACTION_UP, 0, thumbY);
        // The taps +, - and - give 2100, 2000 and 1900, so each step is 100 ms. The cancelled
        // press and the track taps add nothing, and the drag to x 0 ends at 0.
        assertEquals(List.of("left 2100", "left 2000", "left 1900", "left 0"), calls);
        // leftValue agrees with the last reported progress.
        assertEquals(0, bar.leftValue);
    }

    @Test
    public void scrollablePagerPassesTouchesToItsPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> got = new ArrayList<>();
        View page = new View(activity) {
            // Records each action the page receives and consumes the event.
            public boolean onTouchEvent(MotionEvent e) { got.add(e.getAction()); return true; }
        };
        CustomScrollViewPager pager = new CustomScrollViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 1; }
            public boolean isViewFromObject(@NonNull View v, @NonNull Object o) { return v == o; }
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup c, int p) { c.addView(page); return page; }
        });
        pager.setScrollable(true);
        activity.setContentView(pager);
        // Runs the layout work queued by setContentView, so the page is attached before the
        // touches arrive.
        shadowOf(Looper.getMainLooper()).idle();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, 100, 100, 0);
            // dispatchTouchEvent goes through the pager's intercept logic, unlike touch(), which
            // calls onTouchEvent directly.
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        // Both events reached the page; the pager intercepted neither.
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), got);
    }

    @Test
    public void waveformKeepsItsShapeOnRelayoutAndMasksTheEnds() {
        NewSimpleWaveformView wave = new NewSimpleWaveformView(context);
        int[] data = new int[200];
        // Fixed samples from 0 to 299, spread by a multiply-and-modulo pattern.
        for (int i = 0; i < data.length; i++) data[i] = (i * 37) % 300;
        layout(wave, 1000, 200);
        wave.setWaveform(data);
        wave.setIsJuxin(true);
        wave.setMinBili(0.2f);
        wave.setMaxBili(0.8f);
        MaskCanvas canvas = new MaskCanvas();
        wave.draw(canvas);
        // On the 1000-wide view, 0.2 and 0.8 give full-height masks over x 0–200 and x 800–1000.
        assertEquals(new RectF(0, 0, 200, 200), canvas.masks.get(0));
        assertEquals(new RectF(800, 0, 1000, 200), canvas.masks.get(1));
        // A relayout at a new size is expected to keep the waveform's shape.
        layout(wave, 800, 150);
        assertEquals(data.length, wave.samples.length);
        int peak = 0;
        for (int sample : wave.samples) peak = Math.max(peak, sample);
        // After the relayout the highest sample is positive and at most 100, though the input
        // peaked at 299.
        assertTrue(peak > 0 && peak <= 100);
    }

    @Test
    public void gridDecorationKnowsTheLastRow() {
        RecyclerView list = new RecyclerView(context);
        // Three columns and six items make two rows: children 0–2 and children 3–5.
        list.setLayoutManager(new GridLayoutManager(context, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(item) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 6; }
        });
        LayoutDecoration decoration = new LayoutDecoration(10, context);
        // A height of 1000 leaves room for all six 50-high items, so every child is laid out and
        // getChildAt finds it.
        layout(list, 300, 1000);
        Rect offsets = new Rect();
        decoration.getItemOffsets(offsets, list.getChildAt(1), list, new RecyclerView.State());
        // A first-row item gets the spacing below it.
        assertEquals(decoration.spacing, offsets.bottom);
        for (int i = 3; i < 6; i++) {
            decoration.getItemOffsets(offsets, list.getChildAt(i), list, new RecyclerView.State());
            // Last-row items get no bottom offset. offsets is reused, so each call must set bottom
            // itself for this to hold.
            assertEquals(0, offsets.bottom);
        }
    }

    @Test
    public void pullToRefreshRunsToTheRefreshAndBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LyPtrFrameLayout ptr = new LyPtrFrameLayout(activity) {
            {
                addView(new TextView(activity));
                // The frame gets a content child, then onFinishInflate is called by hand because
                // nothing inflates the frame from XML.
                onFinishInflate();
            }
        };
        activity.setContentView(ptr);
        boolean[] began = new boolean[1];
        ptr.setPtrHandler(new PtrDefaultHandler() {
            public void onRefreshBegin(PtrFrameLayout frame) { began[0] = true; }
        });
        ptr.autoRefresh();
        // autoRefresh animates; advancing the main looper one second lets it reach the refreshing
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(began[0] && ptr.isRefreshing());
        assertEquals("正在刷新…", ptr.getHeader().getText().toString());
        ptr.refreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After refreshComplete and another second on the looper, the frame is no longer
        // refreshing.
        assertFalse(ptr.isRefreshing());
    }
}
