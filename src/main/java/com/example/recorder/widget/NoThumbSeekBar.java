/*
 * Draws a horizontal range bar, white outside and blue between leftPos and rightPos. The positions
 * are leftDuration and rightDuration taken as fractions of maxDuration and multiplied by the
 * width, recomputed in onMeasure and in the two duration setters. The view handles no touches.
 */
package com.example.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class NoThumbSeekBar extends View {

    public int height, width;
    public int leftPos, rightPos;
    public int leftDuration = 0, rightDuration = 100;
    public long maxDuration = 100l;
    public int placeholder = 0;
    public int leftRadius, rightRadius;

    /**
     * EXACTLY uses the given size, while AT_MOST and UNSPECIFIED fall back to 100 px, so a
     * wrap_content height comes out 100 px.
     */
    private int measureHeight(int spec) {
        int retValue = width;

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


    /**
     * Each of the three modes returns the spec size.
     */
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

    }

    public NoThumbSeekBar(Context context) {
        super(context);
        init();
    }

    public NoThumbSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public NoThumbSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NoThumbSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint whiteColor = new Paint();
        whiteColor.setColor(Color.WHITE);
        Paint blueColor = new Paint();
        blueColor.setColor(Color.parseColor("#0888ff"));
        // The three rectangles tile the full width, split at leftPos and rightPos.
        canvas.drawRect(new RectF(0, 0, leftPos, height), whiteColor);
        canvas.drawRect(new RectF(leftPos, 0, rightPos, height), blueColor);
        canvas.drawRect(new RectF(rightPos, 0, width, height), whiteColor);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        // The double cast avoids integer division: leftDuration 25, maxDuration 100 and width 400
        // give 0.25 * 400 = 100.
        leftPos = (int) (((double) leftDuration / maxDuration) * width);
        leftRadius = height / 2;
        rightPos = (int) (((double) rightDuration / maxDuration) * width);
        rightRadius = height / 2;
        setMeasuredDimension(width, height);
    }

    /**
     * Resets rightDuration to the new maximum so the blue range reaches the right end, but
     * positions change only in onMeasure or the setters below, so one of those has to run before
     * the change shows.
     */
    public void setMaxDurtion(long max) {
        maxDuration = max;
        rightDuration = (int) max;
    }

    public void setLeftDurtion(int left) {
        leftDuration = left;
        // Before the first measure width is 0, so positions stay 0 until onMeasure recomputes them
        // from the durations.
        leftPos = (int) (((double) leftDuration / maxDuration) * width);
        invalidate();
    }

    public void setRightDurtion(int right) {
        rightDuration = right;
        rightPos = (int) (((double) rightDuration / maxDuration) * width);
        invalidate();
    }

}
