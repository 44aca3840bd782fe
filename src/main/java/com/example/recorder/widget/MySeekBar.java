/*
 * A SeekBar whose dragging can be switched off: while enableMove is false, onTouchEvent returns
 * false without calling SeekBar's handler, so touches neither move the thumb nor are consumed.
 */
package com.example.recorder.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

@SuppressLint("AppCompatCustomView")
public class MySeekBar extends SeekBar {
    public boolean enableMove=true;
    public MySeekBar(Context context) {
        super(context);
    }
    public MySeekBar(Context context, AttributeSet attrs) {
        // Passing the platform seekBarStyle attribute gives inflated bars the standard seek bar
        // look.
        this(context, attrs, android.R.attr.seekBarStyle);
    }
    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enableMove) {
            return super.onTouchEvent(event);
        }else{
            return false;
        }
    }

    public void setEnableMove(boolean enableMove) {
        this.enableMove = enableMove;
    }
}
