package com.example.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.example.recorder.R;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Slides a drawable horizontally inside a track twice its width, driven by java.util.Timer tasks
 * that change offset and request redraws.
 */
public class SetMusicViewBtn extends View {
    public Timer backwardTimer;
    public boolean backwardRunning;
    public int drawableHeight;
    public Drawable drawable;
    public Timer forwardTimer;
    public boolean forwardRunning;
    /**
     * Pixels the drawable is shifted left; the timers keep it between drawableWidth / 3 (rest) and
     * drawableWidth (fully forward).
     */
    public int offset;
    public int drawableWidth;
    public int trackWidth;
    public long lastScrollTime;
    public int idleDelay;
    public Timer idleTimer;
    public int trackHeight;
    public int animDuration;
    public int period;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Since trackWidth is 2 * drawableWidth, left equals drawableWidth - offset; with width
        // 90, offset 30 gives left 60, and offset 90 gives left 0.
        int left = (trackWidth / 2) - offset;
        drawable.setBounds(left, 0, left + drawableWidth, trackHeight);
        drawable.draw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The incoming measure specs are overridden, so the view is always twice the drawable's
        // intrinsic width and exactly its height.
        trackWidth = 2 * drawableWidth;
        trackHeight = drawableHeight;
        setMeasuredDimension(trackWidth, trackHeight);
    }

    private void startBackwardTimer() {
        backwardTimer = new Timer();
        backwardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // While this is true, startForwardTimer returns early, so a forward slide cannot
                // start until the drawable is back at rest.
                backwardRunning = true;
                // Steps one pixel per period back toward drawableWidth / 3, then cancels its own
                // timer.
                if (offset > drawableWidth / 3) {
                    offset--;
                    invalidateOnUiThread();
                } else if (backwardTimer != null) {
                    backwardTimer.cancel();
                    backwardTimer.purge();
                    backwardRunning = false;
                }
            }
        }, 0L, period);
    }

    private void startForwardTimer() {
        if (offset >= drawableWidth) {
            return;
        }
        // Each guard stops a second forward slide: already at the end, already sliding forward, or
        // still sliding back.
        if (forwardRunning) {
            return;
        }
        if (backwardRunning) {
            return;
        }
        // Set here, not only in the task, so a second call before the first tick starts no timer.
        forwardRunning = true;
        forwardTimer = new Timer();
        forwardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                forwardRunning = true;
                // Each tick moves one pixel; only the tick that finds offset at drawableWidth
                // stops the timer and arms the idle check.
                if (offset < drawableWidth) {
                    offset++;
                    invalidateOnUiThread();
                    return;
                }
                if (forwardTimer != null) {
                    forwardTimer.cancel();
                    forwardTimer.purge();
                    forwardRunning = false;
                }
                // Records when the forward slide finished, so the idle timer measures idleDelay
                // from this moment.
                lastScrollTime = System.currentTimeMillis();
                startIdleTimer();
            }
        }, 0L, period);
    }

    // Slides back once idleDelay ms have passed since the forward slide ended.
    private void startIdleTimer() {
        idleTimer = new Timer();
        idleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The check runs once a second, so the slide back starts up to a second after
                // idleDelay has passed.
                if (System.currentTimeMillis() - lastScrollTime >= idleDelay) {
                    startBackwardTimer();
                    lastScrollTime = 0L;
                    idleTimer.cancel();
                    idleTimer.purge();
                }
            }
        }, 0L, 1000L);
    }

    public void resetOffset() {
        offset = drawableWidth / 3;
        invalidate();
    }

    public void startForward() {
        startForwardTimer();
    }

    /**
     * Timer tasks run on the timer's background thread, so the redraw is posted to the UI thread.
     */
    public void invalidateOnUiThread() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public void initDimensions() {
        drawable = getResources().getDrawable(R.drawable.linyinimg);
        drawableWidth = drawable.getIntrinsicWidth();
        drawableHeight = drawable.getIntrinsicHeight();
        offset = drawableWidth / 3;
        // Milliseconds per one-pixel step, so the two-thirds-width travel takes about
        // animDuration; with width 90, 700 / 60.0 truncates to 11 ms.
        period = (int) (animDuration / (drawableWidth * 2.0f / 3.0f));
    }

    public SetMusicViewBtn(Context context) {
        super(context);
        // idleDelay and animDuration are set before initDimensions because period is derived from
        // animDuration there.
        this.idleDelay = 5000;
        this.animDuration = 700;
        this.forwardRunning = false;
        this.backwardRunning = false;
        initDimensions();
    }

    public SetMusicViewBtn(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        this.idleDelay = 5000;
        this.animDuration = 700;
        this.forwardRunning = false;
        this.backwardRunning = false;
        initDimensions();
    }

    public SetMusicViewBtn(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.idleDelay = 5000;
        this.animDuration = 700;
        this.forwardRunning = false;
        this.backwardRunning = false;
        initDimensions();
    }
}
