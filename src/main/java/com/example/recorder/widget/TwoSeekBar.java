/*
 * Draws a two-handle range selector over a span of `duration` time units, and reports the chosen
 * range through SeekBarListener. Each handle's position is kept both as a fraction of the track
 * (leftFraction, rightFraction) and as a pixel centre (leftX, rightX). Every conversion uses pixel
 * = fraction * (viewWidth - thumbWidth) + thumbWidth / 2, so the track runs from half a thumb
 * width in from each edge. onMeasure turns the fractions into pixels once the size is known, and
 * the setters turn time values into fractions. Touch drags go the other way, from pixels to
 * fractions: ACTION_DOWN picks a handle into touchState, ACTION_MOVE moves it, and ACTION_UP
 * releases it. onDraw then paints masks, a play line, the handles and time labels from the current
 * state.
 */
package com.example.recorder.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.example.recorder.R;

import com.blankj.utilcode.util.SizeUtils;

import java.math.BigDecimal;

public class TwoSeekBar extends View {

    /**
     * Both thumbs are loaded from the same drawable in init. Their intrinsic widths also serve as
     * the height of the square thumb drawn at the bottom edge and of its touch box.
     */
    public Drawable leftThumb;
    public Drawable rightThumb;
    //距离上方16dp
    public int topMargin = SizeUtils.dp2px(16.0F);

    public int viewWidth, viewHeight;
    /**
     * These are fractions of the track from 0 to 1. The defaults select the whole span until a
     * setter or a drag changes them.
     */
    public double leftFraction = 0, rightFraction = 1;
    public int leftThumbWidth;
    public int rightThumbWidth;
    // 音频总时长
    public long duration = 100;
    /**
     * These are the pixel centres of the handles. onDraw and the touch hit test read them, and
     * onMeasure, the setters and ACTION_MOVE recompute them.
     */
    public double leftX;
    public double rightX;

    public double leftThumbY;

    public double rightThumbY;

    public SeekBarListener listener;

    public int LEFT_HANDLE = 1;
    public int RIGHT_HANDLE = 2;
    /**
     * This holds LEFT_HANDLE or RIGHT_HANDLE while a handle is being dragged, and 0 when none is.
     */
    public int touchState = 0;

    public boolean playing = false;
    /**
     * This is in the same units as duration, and onDraw only uses it while playing is true.
     */
    public int playPosition = 0;
    /**
     * When false, ACTION_DOWN returns before onSeekStart and before picking a handle. touchState
     * then stays 0 after a finished gesture, so later moves shift nothing.
     */
    public boolean moveEnabled = true;

    public TwoSeekBar(Context context) {
        super(context);
        init();
    }

    public TwoSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwoSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TwoSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        // 初始化滑块图片
        Resources res = getResources();
        leftThumb = res.getDrawable(R.drawable.seekbarpressure_blue);
        leftThumbWidth = leftThumb.getIntrinsicWidth();
        rightThumb = res.getDrawable(R.drawable.seekbarpressure_blue);
        rightThumbWidth = rightThumb.getIntrinsicWidth();
    }

    /**
     * The measure mode is ignored, so the width is always the size offered by the parent.
     */
    private int getSpecSize(int measureSpec)
    {
        return MeasureSpec.getSize(measureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint timePaint = new Paint();
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setColor(Color.parseColor("#FF067AFE"));
        // The text size of 30 is in raw pixels, not dp.
        timePaint.setTextSize(30);
        // 画背景
        {
            Paint framePaint = new Paint();
            framePaint.setColor(Color.BLACK);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2);
            // The frame runs from the track start to the track end. Its bottom sits half a thumb
            // width above the view's bottom edge.
            canvas.drawRect(leftThumbWidth/2, topMargin, viewWidth - rightThumbWidth/2, viewHeight - rightThumbWidth/2, framePaint);
        }
        // 画两个恒定的蒙版区域
        {
            Paint maskPaint = new Paint();
            maskPaint.setColor(Color.parseColor("#ffffff"));
            maskPaint.setAlpha(204);
            // White at alpha 204 of 255 dims the parts of the track outside the selected range,
            // from the track start to leftX and from rightX to the track end.
            canvas.drawRect(new RectF(leftThumbWidth/2,topMargin, (int) leftX, viewHeight-leftThumbWidth/2), maskPaint);
            canvas.drawRect(new RectF((int) rightX, topMargin, viewWidth-rightThumbWidth/2, viewHeight - leftThumbWidth/2), maskPaint);
        }
        // 画播放进度线
        if (playing == true) {
            Paint progressPaint = new Paint();
            progressPaint.setColor(Color.parseColor("#FFFF6363"));
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(4);
            // This uses the same fraction-to-pixel mapping as the handles. With duration 10000,
            // playPosition 2500, viewWidth 540 and thumb width 40, playX = 0.25 * 500 + 20 = 145.
            double playX = playPosition / (double)duration * (viewWidth - leftThumbWidth) + (leftThumbWidth / 2);
            canvas.drawLine((int) playX, topMargin, (int) playX, viewHeight - leftThumbWidth/2, progressPaint);
        }

        // 左边的图标 + 直线
        {
            // The thumb is a square centred on leftX at the bottom edge. The line above it runs
            // from topMargin down to the thumb's top.
            leftThumb.setBounds((int) (leftX - leftThumbWidth / 2), viewHeight - leftThumbWidth, (int) (leftX + leftThumbWidth / 2), viewHeight);
            leftThumb.draw(canvas);
            Paint mPaint = new Paint();
            mPaint.setColor(Color.parseColor("#FF067AFE"));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
            canvas.drawLine((int) leftX, topMargin, (int) leftX, viewHeight - leftThumbWidth, mPaint);
        }

        // 右边的图标 + 直线
        {
            rightThumb.setBounds((int) (rightX - rightThumbWidth / 2), viewHeight - rightThumbWidth, (int) (rightX + rightThumbWidth / 2), viewHeight);
            rightThumb.draw(canvas);
            Paint mPaint = new Paint();
            mPaint.setColor(Color.parseColor("#FF067AFE"));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
            canvas.drawLine((int) rightX, topMargin, (int) rightX, viewHeight - rightThumbWidth, mPaint);
        }

        {
            // The labels show the rounded time at each fraction, with their baseline 8dp from the
            // top. Each is shifted 4dp toward the inside of the range. For example, duration 10000
            // and leftFraction 0.25 give 2500, shown as "0:2.5".
            long start = Math.round(duration * leftFraction);
            // 画滑块上方的时间
            canvas.drawText("" + formatTime(start), (int) leftX + SizeUtils.dp2px(4.0F), SizeUtils.dp2px(8.0F), timePaint);
            long end = Math.round(duration * rightFraction);
            canvas.drawText("" + formatTime(end), (int) rightX - SizeUtils.dp2px(4.0F), SizeUtils.dp2px(8.0F), timePaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getSpecSize(widthMeasureSpec);
        viewHeight =  measureDimension(heightMeasureSpec);

        // Fractions are rounded to two decimals before mapping, so after a measure the positions
        // snap to 1% steps. For example, 0.256 becomes 0.26, giving 0.26 * 500 + 20 = 150 for
        // width 540 and thumb 40.
        leftX = round(leftFraction) * (viewWidth - leftThumbWidth) + leftThumbWidth/2;
        leftThumbY = viewHeight - leftThumbWidth/2;

        rightX = round(rightFraction) * (viewWidth - rightThumbWidth) + rightThumbWidth/2;
        rightThumbY = viewHeight - rightThumbWidth/2;

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 判断是否允许移动的指令
            if(moveEnabled == false)
            {
                return true;
            }
            // onSeekStart fires on every allowed ACTION_DOWN, even when the touch misses both
            // handles.
            if (listener != null)
            {
                listener.onSeekStart();
            }
            // 判断是否是第一个位置的手柄
            if (event.getX() >= leftX - leftThumbWidth/2 &&
                    event.getX() <= leftX + leftThumbWidth/2) {
                if (event.getY() >= viewHeight-leftThumbWidth && event.getY() < viewHeight) {
                    touchState = LEFT_HANDLE;
                }
            }
            // 判断是否是第二个位置的手柄
            if (event.getX() >= rightX - rightThumbWidth/2 &&
                    event.getX() <= rightX + rightThumbWidth/2) {
                if (event.getY() >= viewHeight-leftThumbWidth && event.getY() < viewHeight) {
                    touchState = RIGHT_HANDLE;
                }
            }
        }
        // 判断是否是移动操作
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchState == LEFT_HANDLE) {
                // 判断是否是第一个位置的手柄
                // A move past either limit is clamped to it, so the handle reaches the ends.
                double x = Math.min(Math.max(event.getX(), leftThumbWidth/2), rightX - leftThumbWidth);
                if (x >= leftThumbWidth/2 &&
                        x <= rightX - leftThumbWidth) {
                    // 限制滑动边界，防止滑块滑出进度条
                    leftX = x;
                    // This is the inverse of the pixel mapping. The listener gets fraction *
                    // duration truncated to an int.
                    leftFraction = (leftX - leftThumbWidth/2) / (viewWidth - leftThumbWidth);
                    if (listener != null)
                    {
                        listener.onLeftProgressChanged(this, (int)(leftFraction * duration));
                    }
                }
            } else if (touchState == RIGHT_HANDLE) {
                // 判断是否是第二个位置的手柄
                double x = Math.max(Math.min(event.getX(), viewWidth - rightThumbWidth/2), leftX+leftThumbWidth);
                if (x >= leftX+leftThumbWidth &&
                        x <= viewWidth - rightThumbWidth/2) {
                    // 限制滑动边界，防止滑块滑出进度条
                    rightX = x;
                    // 计算滑块的百分比值
                    rightFraction = (rightX - leftThumbWidth/2) / (viewWidth - leftThumbWidth);

                    if (listener != null)
                    {
                        listener.onRightProgressChanged(this, (int)(rightFraction*duration));
                    }
                }
            }

            // A redraw is requested on every move, even when no handle is held.
            invalidate();
        }
        // 判断当前事件是否是是抬起操作
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchState = 0;
            if (listener != null)
            {
                // onSeekStop fires on every ACTION_UP. That includes a gesture whose ACTION_DOWN
                // returned early while moving was disabled, so it can arrive without a matching
                // onSeekStart.
                listener.onSeekStop();
            }
        }
        return true;
    }

    /**
     * 设置总时长
     * @param duration 总时长
     */
    public void setDurtion(long duration)
    {
        this.duration = duration;
        // The range resets to the full span, with leftFraction 0 and rightFraction duration /
        // duration. A duration of 0 makes both fractions NaN, because 0.0 / 0.0 is NaN.
        this.leftFraction = 0 / (double)duration;
        // Before the first measure viewWidth is 0, so these pixel values are provisional.
        // onMeasure recomputes them from the fractions.
        leftX = leftFraction * (viewWidth - leftThumbWidth)  + (leftThumbWidth / 2);
        if (listener != null) {
            listener.onLeftProgressChanged(this, 0);
        }

        this.rightFraction = duration / (double)duration;
        this.rightX = rightFraction * (viewWidth - rightThumbWidth)  + (leftThumbWidth / 2);
        if (listener != null) {
            listener.onRightProgressChanged(this, (int)this.duration);
        }
        invalidate();
    }

    /** 左滑动进度 */
    public void setLeftDurtion(int left)
    {
        // This converts a time value into a fraction, for example 2500 of 10000 giving 0.25. No
        // clamping is done and the listener is not notified.
        this.leftFraction = left / (double)duration;
        leftX = leftFraction * (viewWidth - leftThumbWidth)  + (leftThumbWidth / 2);
        invalidate();
    }

    /** 右边滑动进度条 */
    public void setRightDurtion(int right)
    {
        // Like setLeftDurtion, this neither clamps the value nor notifies the listener.
        this.rightFraction = right / (double)duration;
        rightX = rightFraction * (viewWidth - rightThumbWidth)  + (leftThumbWidth / 2);
        invalidate();
    }

    /** 设置滑块进度变化的监听 */
    public void setOnSeekBarChangeListener(SeekBarListener listener)
    {
        this.listener = listener;
    }

    public void setIsPlay(boolean isPlay)
    {
        playing = isPlay;
        invalidate();
    }

    public void setPlayState(int position, boolean isPlay)
    {
        // The position and the flag are set together, so a single redraw shows the new line.
        playPosition = position;
        playing = isPlay;
        invalidate();
    }

    /** 进度条控件，百分比变化事件的监听 */
    public interface SeekBarListener
    {
        void onSeekStart();
        void onSeekStop();
        void onLeftProgressChanged(TwoSeekBar twoSeekBar, int progress);
        void onRightProgressChanged(TwoSeekBar twoSeekBar, int progress);
    }

    /** 是否允许移动 */
    public void setEnableMove(boolean enable)
    {
        moveEnabled = enable;
    }

    /**
     * EXACTLY uses the spec size. AT_MOST and UNSPECIFIED both fall back to 100 pixels.
     */
    private int measureDimension(int measureSpec) {
        int result = 100;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            result = 100;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * This rounds half-up to two decimals using the exact binary value of the double. For example,
     * 0.125 is exactly representable and becomes 0.13.
     */
    public static double round(double value) {
        BigDecimal bd = new BigDecimal(value);
        BigDecimal rounded = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return rounded.doubleValue();
    }

    /**
     * The value is read as milliseconds and shown as minutes:seconds.tenths, with seconds not
     * zero-padded and tenths truncated. For example, 125300 gives minutes 2, a remainder of 5300,
     * seconds 5 and tenths 3, producing "2:5.3".
     */
    public String formatTime(long time)
    {
        //毫秒
        int minutes = (int)time / 1000/60;
        long temp = time - (minutes * 60 * 1000);

        int seconds = (int)temp / 1000;
        int tenths = (int)(temp - (seconds*1000)) / 100;
        return minutes + ":" + seconds + "." + tenths ;
    }
}
