package com.example.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Recording wave: three sine lines across the view whose height follows the last sound level
 * (0..100) and which shift a step with each new level.
 */
public class WaveView extends View {
    public int volume = 0;
    public float phase = 0;
    public Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path wavePath = new Path();

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        phase += 0.5f;
        invalidate();
    }

    /**
     * Half the wave's height in pixels: a flat 5 % at silence, the whole half height at 100.
     */
    public float getAmplitude() {
        return getHeight() / 2f * (0.05f + 0.95f * volume / 100f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float middle = getHeight() / 2f;
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(3f);
        for (int line = 0; line < 3; line++) {
            wavePaint.setColor(Color.argb(255 - line * 80, 0x06, 0x7A, 0xFE));
            float amplitude = getAmplitude() * (1f - line * 0.3f);
            wavePath.reset();
            for (int x = 0; x <= width; x += 4) {
                double angle = 4 * Math.PI * x / Math.max(width, 1) + phase + line;
                // The ends stay on the middle line; the wave is tallest in the centre.
                double envelope = Math.sin(Math.PI * x / Math.max(width, 1));
                float y = (float) (middle + amplitude * envelope * Math.sin(angle));
                if (x == 0) {
                    wavePath.moveTo(x, y);
                } else {
                    wavePath.lineTo(x, y);
                }
            }
            canvas.drawPath(wavePath, wavePaint);
        }
    }
}
