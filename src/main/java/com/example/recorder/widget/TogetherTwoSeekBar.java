/*
 * Draws a horizontal range selector with two thumbs and handles touches that move them, for values
 * from 0 to maxValue. onMeasure must run first, since every position is derived from viewWidth and
 * viewHeight. onDraw turns leftValue, rightValue and nowValue into pixel positions on each pass.
 * It shades the parts outside the range, draws a red marker at nowValue, and shows -/+ step
 * buttons under whichever thumb is active. onTouchEvent picks a button or thumb on ACTION_DOWN,
 * converts finger x back into values on ACTION_MOVE, and applies ±100 steps on ACTION_UP, telling
 * the listener as it goes.
 */
package com.example.recorder.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.example.recorder.R;

import com.blankj.utilcode.util.SizeUtils;

import java.math.BigDecimal;

public class TogetherTwoSeekBar extends View {

    /**
     * Touch callbacks run in this order: onStartTrackingTouch when ACTION_DOWN hits a button or
     * thumb, progress callbacks while dragging or after a step, then onStopTrackingTouch on
     * ACTION_UP.
     */
    public static interface OnSeekBarChangeListener {
        /**
         * Called when the left value has changed.
         *
         * @param bar      The seek bar whose left value has changed
         * @param progress The new left value
         */
        public void onLeftProgressChanged(TogetherTwoSeekBar bar, int progress);

        /**
         * Called when the right value has changed.
         *
         * @param bar      The seek bar whose right value has changed
         * @param progress The new right value
         */
        public void onRightProgressChanged(TogetherTwoSeekBar bar, int progress);

        /**
         * Called when the user touches a thumb or one of the -/+ buttons.
         */
        public void onStartTrackingTouch();

        /**
         * Called when the user has finished a touch gesture that changed a value.
         */
        public void onStopTrackingTouch();
    }

    /**
     * Set only in onMeasure; drawing and hit testing read them, so before measuring they are 0.
     */
    public int viewWidth;
    public int viewHeight;

    public OnSeekBarChangeListener listener;

    /**
     * onDraw rebuilds both fractions from the int values, so writing them directly has no lasting
     * effect.
     */
    public double leftFraction = 0.00;
    public double rightFraction = 1.00;

    /**
     * Same units as maxValue; formatTime shows them as milliseconds, which makes each ±100 step a
     * tenth of a second on screen.
     */
    public int leftValue = 0;
    public int rightValue = 100;

    /**
     * The track runs from paddingLeft plus half a thumb to viewWidth minus paddingRight minus half
     * a thumb.
     */
    public int paddingLeft = SizeUtils.dp2px(22.0f);
    public int paddingRight = SizeUtils.dp2px(22.0f);

    public int trackBottomMargin = SizeUtils.dp2px(6.0f);
    /**
     * bottomMargin is the height of the strip holding the -/+ buttons; trackBottomMargin separates
     * the thumbs from that strip.
     */
    public int bottomMargin = SizeUtils.dp2px(22.0f);
    public int buttonSize = SizeUtils.dp2px(60.0f);
    public int titleBaseline = SizeUtils.dp2px(12.0f);
    public int trackTopMargin = SizeUtils.dp2px(8.0f);
    public int titleX = SizeUtils.dp2px(11.0f);
    public Drawable leftThumb;
    public int leftThumbWidth;
    /**
     * Thumb centre in pixels; onDraw, dragging and ACTION_UP write it, and the hit tests in
     * ACTION_DOWN read it.
     */
    public double leftThumbX;
    public double leftBound;
    public Drawable rightThumb;
    public int rightThumbWidth;
    public double rightThumbX;
    public double rightBound;
    public Drawable leftAddRemoveDrawable;
    public Drawable rightAddRemoveDrawable;

    /**
     * Denominator of every value-to-position conversion.
     */
    public long maxValue = 100;

    // Values of dragState while the left or right thumb is dragged
    public int leftDragState = 1;
    public int rightDragState = 2;
    /**
     * 0 means no thumb is being dragged.
     */
    public int dragState = 0;
    /**
     * Drawn as the red marker and as the first time in the header.
     */
    public int nowValue = 0;

    // Whether the -/+ buttons are shown below the left or right thumb
    public boolean leftActive = false;
    public boolean rightActive = false;

    public String titleText = "文件名";

    public TogetherTwoSeekBar(Context context) {
        super(context);
        initDrawables();
    }

    /**
     * Both thumbs use the same resource, and each thumb's intrinsic width is used as both its
     * width and height.
     */
    private void initDrawables() {
        Resources resources = getResources();
        leftThumb = resources.getDrawable(R.drawable.seekbarpressure_blue);
        leftThumbWidth = leftThumb.getIntrinsicWidth();
        rightThumb = resources.getDrawable(R.drawable.seekbarpressure_blue);
        rightThumbWidth = rightThumb.getIntrinsicWidth();
        leftAddRemoveDrawable = resources.getDrawable(R.drawable.addandremove);
        rightAddRemoveDrawable = resources.getDrawable(R.drawable.addandremove);
    }

    /**
     * Uses the spec's size whatever its mode, so the view fills the width it is offered.
     */
    private int measureWidth(int widthMeasureSpec) {
        return MeasureSpec.getSize(widthMeasureSpec);
    }

    /**
     * Later drawing covers earlier drawing, in this order: border, title, time, shading, red
     * marker, thumbs, blue lines, buttons.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        leftFraction = leftValue / (double) maxValue;

        // Maps a fraction onto the track. For example, viewWidth 1000, thumb 40 and padding 60 on
        // each side leave 840 px, so 0.5 gives 420 + 20 + 60 = 500.
        double leftThumbX = (viewWidth - leftThumbWidth - paddingLeft - paddingRight)
                * leftFraction + leftThumbWidth / 2 + paddingLeft;
        this.leftThumbX = leftThumbX;

        leftBound = viewHeight - leftThumbWidth / 2 - bottomMargin - trackBottomMargin;

        rightFraction = rightValue / (double) maxValue;

        double rightThumbX = (viewWidth - rightThumbWidth - paddingLeft - paddingRight)
                * rightFraction + rightThumbWidth / 2 + paddingLeft;
        this.rightThumbX = rightThumbX;

        rightBound = viewHeight - rightThumbWidth / 2 - bottomMargin - trackBottomMargin;

        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.BLACK);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2);
        // Outlines the track area, from below the title down to the top of the thumb row's lower
        // edge.
        canvas.drawRect(leftThumbWidth / 2 + paddingLeft, titleBaseline + trackTopMargin, viewWidth - rightThumbWidth / 2 - paddingRight,
                viewHeight - rightThumbWidth / 2 - trackBottomMargin - bottomMargin, gridPaint);
        Paint titlePaint = new Paint();
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setColor(Color.parseColor("#FF333333"));
        titlePaint.setTextSize(SizeUtils.sp2px(12.0f));
        canvas.drawText(titleText, titleX, titleBaseline, titlePaint);

        Paint timePaint = new Paint();
        timePaint.setTextAlign(Paint.Align.RIGHT);
        timePaint.setColor(Color.parseColor("#FF333333"));
        timePaint.setTextSize(SizeUtils.sp2px(12.0f));
        // Right-aligned to the track's right end, showing the current time and the right value.
        canvas.drawText(formatTime(nowValue) + " | " + formatTime(rightValue),
                viewWidth - paddingRight - rightThumbWidth / 2, titleBaseline, timePaint);
        Paint selectPaint = new Paint();
        selectPaint.setColor(Color.parseColor("#ffffff"));
        // 204 of 255 gives a mostly opaque white veil over the parts before the left thumb and
        // after the right thumb.
        selectPaint.setAlpha(204);
        canvas.drawRect(new RectF(leftThumbWidth / 2 + paddingLeft, titleBaseline + trackTopMargin, (int) leftThumbX,
                viewHeight - leftThumbWidth / 2 - bottomMargin - trackBottomMargin), selectPaint);
        canvas.drawRect(new RectF((int) rightThumbX, titleBaseline + trackTopMargin, viewWidth - rightThumbWidth / 2 - paddingRight,
                viewHeight - leftThumbWidth / 2 - bottomMargin - trackBottomMargin), selectPaint);

        Paint redPaint = new Paint();
        redPaint.setColor(Color.parseColor("#FFFF6363"));
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(4);
        // Places the marker with the same mapping as the left thumb; at nowValue 0 it sits on the
        // track start.
        int nowX = (int) ((nowValue / (double) maxValue) * (viewWidth - leftThumbWidth - paddingLeft - paddingRight)
                + leftThumbWidth / 2 + paddingLeft);
        canvas.drawLine(nowX, titleBaseline + trackTopMargin,
                (int) ((nowValue / (double) maxValue) * (viewWidth - leftThumbWidth - paddingLeft - paddingRight) +
                        leftThumbWidth / 2 + paddingLeft), viewHeight - bottomMargin - trackBottomMargin - leftThumbWidth / 2, redPaint);

        // Square bounds, thumbWidth on a side, centred on the thumb x and resting on
        // trackBottomMargin.
        leftThumb.setBounds((int) (leftThumbX - leftThumbWidth / 2), viewHeight - leftThumbWidth - bottomMargin - trackBottomMargin,
                (int) (leftThumbX + leftThumbWidth / 2), viewHeight - bottomMargin - trackBottomMargin);
        leftThumb.draw(canvas);

        rightThumb.setBounds((int) (rightThumbX - rightThumbWidth / 2), viewHeight - rightThumbWidth - bottomMargin - trackBottomMargin,
                (int) (rightThumbX + rightThumbWidth / 2), viewHeight - bottomMargin - trackBottomMargin);
        rightThumb.draw(canvas);

        Paint bluePaint = new Paint();
        bluePaint.setColor(Color.parseColor("#FF067AFE"));
        bluePaint.setStyle(Paint.Style.STROKE);
        bluePaint.setStrokeWidth(4);
        // The blue lines run from the track top down to each thumb's top edge.
        canvas.drawLine((int) leftThumbX, titleBaseline + trackTopMargin, (int) leftThumbX,
                viewHeight - leftThumbWidth - trackBottomMargin - bottomMargin, bluePaint);
        canvas.drawLine((int) rightThumbX, titleBaseline + trackTopMargin, (int) rightThumbX,
                viewHeight - rightThumbWidth - trackBottomMargin - bottomMargin, bluePaint);

        Paint linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#FF9E9E9E"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);

        Paint textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#FF007AFF"));
        textPaint.setTextSize(SizeUtils.sp2px(12.0f));
        // A buttonSize-wide strip centred on the thumb fills the bottom bottomMargin; its left
        // half is "-" and its right half is "+", matching the hit tests in onTouchEvent.
        if (leftActive) {
            leftAddRemoveDrawable.setBounds((int) (leftThumbX - buttonSize / 2), viewHeight - bottomMargin, (int) (leftThumbX + buttonSize / 2), viewHeight);
            leftAddRemoveDrawable.draw(canvas);
            canvas.drawLine((int) leftThumbX, viewHeight - bottomMargin, (int) leftThumbX, viewHeight, linePaint);
            // The baseline sits a quarter of the strip height above the bottom; each glyph is
            // centred a quarter button width from the thumb.
            canvas.drawText("-", (int) leftThumbX - buttonSize / 4, viewHeight - bottomMargin / 4, textPaint);
            canvas.drawText("+", (int) leftThumbX + buttonSize / 4, viewHeight - bottomMargin / 4, textPaint);
        }
        if (rightActive) {
            rightAddRemoveDrawable.setBounds((int) (rightThumbX - buttonSize / 2), viewHeight - bottomMargin, (int) (rightThumbX + buttonSize / 2), viewHeight);
            rightAddRemoveDrawable.draw(canvas);
            canvas.drawLine((int) rightThumbX, viewHeight - bottomMargin, (int) rightThumbX, viewHeight, linePaint);
            canvas.drawText("-", (int) rightThumbX - buttonSize / 4, viewHeight - bottomMargin / 4, textPaint);
            canvas.drawText("+", (int) rightThumbX + buttonSize / 4, viewHeight - bottomMargin / 4, textPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Set on ACTION_DOWN, acted on and cleared on ACTION_UP.
     */
    public boolean leftMinusPressed = false;
    public boolean leftPlusPressed = false;
    public boolean rightMinusPressed = false;
    public boolean rightPlusPressed = false;

    /**
     * Replaces the size chosen by super with the width and height from the helpers below.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = measureWidth(widthMeasureSpec);
        viewHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Every branch reads positions computed by onDraw or the last ACTION_UP, so hit areas match
     * what is on screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A gesture cancelled before its ACTION_UP (the list scrolled) leaves nothing pressed.
            leftMinusPressed = leftPlusPressed = rightMinusPressed = rightPlusPressed = false;
            dragState = 0;
            if (leftActive) {
                // The left half of the button strip, from half a button left of the thumb up to
                // the thumb centre, is the minus button.
                if (event.getX() >= leftThumbX - buttonSize / 2 && event.getX() <= leftThumbX && event.getY() >= viewHeight - bottomMargin && event.getY() < viewHeight) {
                    leftMinusPressed = true;
                    leftPlusPressed = false;
                    rightPlusPressed = false;
                    rightMinusPressed = false;
                    if (listener != null) {
                        listener.onStartTrackingTouch();
                    }
                }

                // A touch exactly at the thumb centre passes both tests; this later test wins, so
                // it counts as plus.
                if (event.getX() <= leftThumbX + buttonSize / 2 && event.getX() >= leftThumbX && event.getY() >= viewHeight - bottomMargin && event.getY() < viewHeight) {
                    leftMinusPressed = false;
                    leftPlusPressed = true;
                    rightPlusPressed = false;
                    rightMinusPressed = false;
                    if (listener != null) {
                        listener.onStartTrackingTouch();
                    }
                }
            }
            if (rightActive) {
                if (event.getX() >= rightThumbX - buttonSize / 2 && event.getX() <= rightThumbX && event.getY() >= viewHeight - bottomMargin && event.getY() < viewHeight) {
                    leftMinusPressed = false;
                    leftPlusPressed = false;
                    rightPlusPressed = false;
                    rightMinusPressed = true;
                    if (listener != null) {
                        listener.onStartTrackingTouch();
                    }
                }

                if (event.getX() <= rightThumbX + buttonSize / 2 && event.getX() >= rightThumbX && event.getY() >= viewHeight - bottomMargin && event.getY() < viewHeight) {
                    leftMinusPressed = false;
                    leftPlusPressed = false;
                    rightPlusPressed = true;
                    rightMinusPressed = false;
                    if (listener != null) {
                        listener.onStartTrackingTouch();
                    }
                }
            }

            // Thumb hit areas lie above the button strip, so a touch can't hit both. Grabbing a
            // thumb makes its buttons the visible ones on the next draw. The right thumb is tested
            // last, so it wins where the two areas meet.
            if (event.getX() >= leftThumbX - leftThumbWidth / 2 && event.getX() <= leftThumbX + leftThumbWidth / 2
                    && event.getY() >= (viewHeight - leftThumbWidth - bottomMargin - trackBottomMargin)
                    && event.getY() < (viewHeight - bottomMargin - trackBottomMargin)) {
                dragState = this.leftDragState;
                leftActive = true;
                rightActive = false;

                if (listener != null) {
                    listener.onStartTrackingTouch();
                }
            }

            if (event.getX() >= rightThumbX - rightThumbWidth / 2 && event.getX() <= rightThumbX + rightThumbWidth / 2
                    && event.getY() >= (viewHeight - leftThumbWidth - trackBottomMargin - bottomMargin)
                    && event.getY() < (viewHeight - trackBottomMargin - bottomMargin)) {
                dragState = this.rightDragState;
                leftActive = false;
                rightActive = true;

                if (listener != null) {
                    listener.onStartTrackingTouch();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragState == leftDragState) {
                // The left thumb follows the finger only between the track's start and one thumb
                // width short of the right thumb's center, so the thumbs never overlap. A move
                // outside that range is clamped to it.
                double x = Math.min(Math.max(event.getX(), paddingLeft + leftThumbWidth / 2), rightThumbX - leftThumbWidth);
                // If the thumbs are closer than that range allows, the clamp result falls below
                // the lower bound and this test skips the update.
                if (x >= paddingLeft + leftThumbWidth / 2
                        && x <= rightThumbX - leftThumbWidth) {
                    leftThumbX = x;
                    // Inverse of onDraw's mapping. The int cast truncates, and onDraw then redraws
                    // the thumb from the int value, so it snaps to that value's position.
                    leftFraction = (leftThumbX - leftThumbWidth / 2 - paddingLeft)
                            / (viewWidth - leftThumbWidth - paddingLeft - paddingRight);
                    leftValue = (int) (maxValue * leftFraction);
                    if (listener != null) {
                        listener.onLeftProgressChanged(this, (int) (maxValue * leftFraction));
                    }
                }
                // During either drag the marker follows the left value.
                nowValue = leftValue;
            } else if (dragState == rightDragState) {
                // Keeps the right thumb at least one thumb width right of the left thumb's centre
                // and no further than the track end.
                double x = Math.max(Math.min(event.getX(), viewWidth - rightThumbWidth / 2 - paddingRight), leftThumbX + leftThumbWidth);
                if (x >= leftThumbX + leftThumbWidth
                        && x <= viewWidth - rightThumbWidth / 2 - paddingRight) {
                    rightThumbX = x;
                    rightFraction = (rightThumbX - leftThumbWidth / 2 - paddingLeft)
                            / (viewWidth - leftThumbWidth - paddingLeft - paddingRight);
                    rightValue = (int) (maxValue * rightFraction);
                    if (listener != null) {
                        listener.onRightProgressChanged(this, (int) (maxValue * rightFraction));
                    }
                }
                nowValue = leftValue;
            }
            // Redraws on every move, even one that the range check rejected.
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A step applies only if it keeps the limits below. onStopTrackingTouch fires here
            // only when a step was applied.
            if (leftMinusPressed) {
                // Example: 50 - 100 is negative, so a left value of 50 stays unchanged.
                if (leftValue - 100 >= 0) {
                    leftValue = leftValue - 100;
                    if (listener != null) {
                        listener.onLeftProgressChanged(this, leftValue);
                    }
                    if (listener != null)
                        listener.onStopTrackingTouch();
                }
            }

            if (leftPlusPressed) {
                // Two limits apply: the new left position plus one thumb width may not pass the
                // right thumb, and a gap of at least 200 must remain. With right at 600, left 300
                // can step to 400 (400 <= 500), but left 450 cannot.
                if ((leftValue + 100) / (double) maxValue * (viewWidth - leftThumbWidth - paddingLeft - paddingRight)
                        + leftThumbWidth / 2 + paddingLeft + leftThumbWidth <= rightThumbX && leftValue + 100 <= rightValue - 100) {
                    leftValue = leftValue + 100;
                    if (listener != null) {
                        listener.onLeftProgressChanged(this, leftValue);
                    }
                    if (listener != null)
                        listener.onStopTrackingTouch();
                }
            }

            if (rightMinusPressed) {
                // Mirror of the left plus check: the right thumb stays one thumb width past the
                // left thumb, and a gap of at least 200 remains.
                if ((rightValue - 100) / (double) maxValue * (viewWidth - leftThumbWidth - paddingLeft - paddingRight)
                        + leftThumbWidth / 2 + paddingLeft - leftThumbWidth >= leftThumbX && rightValue - 100 >= leftValue + 100) {
                    rightValue = rightValue - 100;
                    if (listener != null) {
                        listener.onRightProgressChanged(this, rightValue);
                    }
                    if (listener != null)
                        listener.onStopTrackingTouch();
                }
            }

            if (rightPlusPressed) {
                // A right value of maxValue - 50 stays put, because one more step would pass
                // maxValue.
                if (rightValue + 100 <= maxValue) {
                    rightValue = rightValue + 100;
                    if (listener != null) {
                        listener.onRightProgressChanged(this, rightValue);
                    }
                    if (listener != null)
                        listener.onStopTrackingTouch();
                }
            }

            // Rebuilds positions from the values now, so the next ACTION_DOWN hit test matches
            // even before onDraw runs.
            leftFraction = leftValue / (double) maxValue;

            leftThumbX = (viewWidth - leftThumbWidth - paddingLeft - paddingRight)
                    * leftFraction + leftThumbWidth / 2 + paddingLeft;

            rightFraction = rightValue / (double) maxValue;

            rightThumbX = (viewWidth - rightThumbWidth - paddingLeft - paddingRight)
                    * rightFraction + rightThumbWidth / 2 + paddingLeft;

            invalidate();
            leftMinusPressed = leftPlusPressed = rightMinusPressed = rightPlusPressed = false;
            // Ends a drag started on ACTION_DOWN; button presses were already reported above.
            if (dragState == leftDragState || dragState == rightDragState) {
                if (listener != null)
                    listener.onStopTrackingTouch();
                dragState = 0;
            }
        }
        // Claiming every event, including ACTION_DOWN, is what makes the view receive the
        // following MOVE and UP events.
        return true;
    }

    /**
     * One listener at a time; a new one replaces the last, and null stops the callbacks.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
    }

    /**
     * Values set here are not clamped and trigger no listener call; they take effect at the next
     * draw.
     */
    public void setLeftDurtion(int leftProgress) {
        leftValue = leftProgress;
        invalidate();
    }

    /**
     * Changing the scale moves both thumbs and the marker, since their positions come from value /
     * maxValue.
     */
    public void setMaxDurtion(int maxProgress) {
        maxValue = maxProgress;
        invalidate();
    }

    /**
     * Moves the red marker and the first time in the header on the next draw.
     */
    public void setNowDurtion(int nowProgress) {
        nowValue = nowProgress;
        invalidate();
    }

    public void setRightDurtion(int rightProgress) {
        rightValue = rightProgress;
        invalidate();
    }

    /**
     * Shown at the top-left at titleX.
     */
    public void setTitleName(String title) {
        titleText = title;
        invalidate();
    }

    /**
     * Uses the given size only under EXACTLY; under AT_MOST and UNSPECIFIED the height is 100
     * pixels.
     */
    private int measureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        if (mode == MeasureSpec.AT_MOST) {
            height = 100;
        } else if (mode == MeasureSpec.EXACTLY) {
            height = size;
        } else {
            height = 100;
        }
        return height;
    }

    /**
     * new BigDecimal(double) takes the exact binary value before rounding HALF_UP to two places.
     * So 1.005, which is stored slightly below itself, becomes 1.0 rather than 1.01.
     */
    public static double roundTo2Decimals(double val) {
        BigDecimal bd = new BigDecimal(val);
        BigDecimal result = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return result.doubleValue();
    }

    // Formats milliseconds as minutes:seconds.tenths
    public String formatTime(long time) {
        // Example: 125430 gives min 2, sec (125430 - 120000) / 1000 = 5, tenths 430 / 100 = 4, so
        // "2:5.4". Seconds are not zero-padded.
        int min = (int) time / 1000 / 60;
        int sec = (int) (time - min * 60 * 1000) / 1000;
        int tenths = (int) (time - min * 60 * 1000 - sec * 1000) / 100;
        return min + ":" + sec + "." + tenths;
    }

    /**
     * This is the constructor that layout inflation calls when the view is declared in XML; like
     * the others, it loads the drawables.
     */
    public TogetherTwoSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public TogetherTwoSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }
}
