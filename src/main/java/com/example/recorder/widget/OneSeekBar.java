/*
 * Draws a one-thumb seek bar by hand: a rectangle track, a thumb drawable along its bottom, a
 * vertical line from the top down to the thumb, and a time label below. progressRatio, from 0 to
 * 1, holds the position and maps to thumbCenterX across the width less one thumb width, so the
 * thumb stays inside the view. A drag that starts on the thumb updates progressRatio and
 * nowDuration and reports to seekListener, while setDurtion and setNowDurtions move the thumb from
 * code. duration and nowDuration are milliseconds, as formatTime reads them.
 */
package com.example.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.example.recorder.R;

import com.blankj.utilcode.util.SizeUtils;

import java.math.BigDecimal;

public class OneSeekBar extends View {
    /**
     * The 30 dp under the thumb hold the time label, drawn 25 dp below the thumb's center.
     */
    public int bottomPadding = SizeUtils.dp2px(30f);
    public int viewHeight, viewWidth;
    public double bottomY, thumbCenterX;
    public double progressRatio = 0;
    public long duration = 100l;
    public Drawable thumbDrawable;
    public int thumbWidth;
    public boolean dragging = false;
    public int nowDuration = 0;
    public boolean enableMove = true;
    public OnSeekListener seekListener;

    private int measureHeight(int spec) {
        int retValue = viewHeight;

        int size = MeasureSpec.getSize(spec);
        int mode = MeasureSpec.getMode(spec);
        switch (mode) {
            //精确数值
            case MeasureSpec.EXACTLY:
                retValue = size;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                retValue = 100;
                break;
        }
        return retValue;
    }


    private int measureWidth(int spec) {
        int retValue = 500;
        int size = MeasureSpec.getSize(spec);
        int mode = MeasureSpec.getMode(spec);
        switch (mode) {
            //精确数值
            case MeasureSpec.EXACTLY:
                retValue = size;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                retValue = size;
                break;
        }
        return retValue;
    }

    private void init() {
        // The drawable's intrinsic width also serves as its height, so the thumb is drawn as a
        // square of side thumbWidth.
        thumbDrawable = getResources().getDrawable(R.drawable.seekbarpressure_low);
        thumbWidth = thumbDrawable.getIntrinsicWidth();

    }

    public OneSeekBar(Context context) {
        super(context);
        init();
    }

    public OneSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public OneSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OneSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public int getNowDurtion(){
        return nowDuration;
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With viewWidth 500 and thumbWidth 40, ratio 0.5 puts the center at 0.5 * 460 + 20 = 250,
        // and ratios 0 and 1 give 20 and 480.
        thumbCenterX = progressRatio * (viewWidth - thumbWidth) + thumbWidth / 2;
        bottomY = viewHeight - thumbWidth / 2 - bottomPadding;
        Paint timePaint = new Paint();
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setColor(Color.BLACK);
        timePaint.setTextSize(30f);
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.BLACK);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(2f);
        Paint linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);
        // The track's bottom edge is the thumb's center line, so the thumb's upper half overlaps
        // the track.
        canvas.drawRect(thumbWidth / 2, 0, (viewWidth - thumbWidth / 2), (viewHeight - thumbWidth / 2 - bottomPadding), rectPaint);
        thumbDrawable.setBounds((int) (thumbCenterX - thumbWidth / 2), viewHeight - thumbWidth - bottomPadding, (int) (thumbCenterX + thumbWidth / 2), viewHeight - bottomPadding);
        thumbDrawable.draw(canvas);
        // The line is left out when the thumb sits at either end, where it would lie on the
        // track's border.
        if (thumbCenterX > thumbWidth / 2 && thumbCenterX < (viewWidth - thumbWidth / 2)) {
            float lineX = (int) thumbCenterX;
            canvas.drawLine(lineX, 0, lineX, (viewHeight - thumbWidth - bottomPadding), linePaint);
        }
        // Rounded to whole milliseconds: 100000 ms at ratio 0.12345 gives 12345 ms, shown as
        // "0:12.3".
        long time = Math.round(duration * progressRatio);
        String timeStr = "" + formatTime(time);
        float textX = (int) thumbCenterX;
        canvas.drawText(timeStr, textX, (int) (bottomY + SizeUtils.dp2px(25f)), timePaint);

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = measureWidth(widthMeasureSpec);
        viewHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onStartTracking fires for any down while enableMove is true, but dragging starts only if
        // the touch lies within the thumb's square, top edge included and bottom edge excluded.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (enableMove) {
                if (seekListener!=null){
                    seekListener.onStartTracking();
                }
                if ((event.getX() >= thumbCenterX - thumbWidth / 2) && (event.getX() <= thumbCenterX + thumbWidth / 2) && (event.getY() >= (viewHeight - thumbWidth - bottomPadding)) && (event.getY() < (viewHeight - bottomPadding))) {
                    dragging = true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                // Moves outside the inner range are clamped to its ends, so the thumb reaches them.
                double x = Math.min(Math.max(event.getX(), thumbWidth / 2), viewWidth - thumbWidth / 2);
                if ((x >= thumbWidth / 2) && (x <= (viewWidth - thumbWidth / 2))) {
                    thumbCenterX = x;
                    double thisX = thumbCenterX - thumbWidth / 2;
                    // thisX runs from 0 to viewWidth - thumbWidth, so with widths 500 and 40 a
                    // touch at 250 gives 230 / 460 = 0.5.
                    progressRatio = thisX / (viewWidth - thumbWidth);
                    // nowDuration is the same value the listener gets and the label shows.
                    nowDuration = (int) (progressRatio * duration);
                    Log.i("pecent",""+progressRatio+"--------"+nowDuration+"-------------"+duration);
                    // The listener is optional, as for ACTION_DOWN.
                    if (seekListener!=null){
                        seekListener.onProgressChanged(this,(int)(progressRatio * duration));
                    }
                }
            }
            invalidate();
        } else if(event.getAction() == MotionEvent.ACTION_UP){
            // onStopTracking fires on each up, even when no drag started or moving is disabled.
            dragging = false;
            if (seekListener!=null){
                seekListener.onStopTracking();
            }
        }
        // Returning true for every event keeps the moves and the up that follow a down coming to
        // this view.
        return true;
    }

    public void reset(){
        // Only the ratio and thumb return to the start; nowDuration keeps its value, and a later
        // setDurtion derives progressRatio from it.
        progressRatio = 0 / (double) duration;
        thumbCenterX = progressRatio * (viewWidth - thumbWidth) + thumbWidth / 2;
        invalidate();
    }

    /**
     * new BigDecimal(double) takes the exact binary value before rounding half up to two places,
     * so 0.125 gives 0.13.
     */
    public static double round2(double value) {
        BigDecimal b = new BigDecimal(value);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * nowDuration is kept, so the thumb moves to its share of the new duration: 5000 ms of 10000
     * ms sits at ratio 0.5, and thumbCenterX follows in onDraw.
     */
    public void setDurtion(long newDuration) {
        duration = newDuration;
        progressRatio = nowDuration / (double) newDuration;
        invalidate();
    }
    /**
     * 83456 ms gives 1 minute, 23 seconds and 4 tenths, "1:23.4"; seconds are not zero-padded, so
     * 61000 gives "1:1.0".
     */
    public String formatTime(long time) {
        int m = (int) time / 1000 / 60;
        time -= m * 60 * 1000;
        int s = (int) time / 1000;
        time -= s * 1000;
        int tenths = (int) time / 100;
        return "" + m + ":" + s + "." + tenths;
    }

    public void setEnableMove(boolean enableMove) {
        this.enableMove = enableMove;
    }

    /**
     * Moves the thumb from code without calling seekListener.
     */
    public void setNowDurtions(int progress){
        nowDuration = progress;
        progressRatio = nowDuration / (double) duration;
        thumbCenterX = progressRatio * (viewWidth - thumbWidth) + thumbWidth / 2;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekListener onSeekListener) {
        this.seekListener = onSeekListener;
    }

    /**
     * The progress given to onProgressChanged is progressRatio * duration truncated to int.
     */
    public interface OnSeekListener{
        void onProgressChanged(OneSeekBar view, int progress);
        void onStartTracking();
        void onStopTracking();
    }

}
