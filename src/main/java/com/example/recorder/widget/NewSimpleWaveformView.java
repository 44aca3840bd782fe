/*
 * Draws an amplitude waveform as vertical strokes mirrored about the horizontal middle, with a
 * center line, an optional cursor line and, in juxinMode, translucent white masks over both ends.
 * setWaveform stores the raw values, and processWaveform scales them to 0–255, trims outliers
 * through a histogram, normalizes and squares them, and sizes them to half the measured height in
 * samples. That sizing needs the measured height, so processing waits until onMeasure has set
 * measured, and onLayout catches up once while processed is false. onDraw only renders what
 * samples holds.
 */
package com.example.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.recorder.R;

import com.blankj.utilcode.util.SizeUtils;

public class NewSimpleWaveformView extends View {

	//波形数据
	public int[] samples;
	public int[] rawWaveform;

	public Paint waveformPaint;
	public Paint centerPaint;



	//UI
	public Context context;
	public int colorRes=R.color.color_text_black;
	public int[] emptyData=new int[]{};
	public int measuredWidth=0,measuredHeight=0;
	public float cursorPosition=0.f;
	/**
	 * Both ratios are fractions of the width: the left mask covers 0 to leftRatio, the right mask
	 * covers rightRatio to the right edge.
	 */
	public float leftRatio = 0.f,rightRatio = 0.f;
	public boolean juxinMode=false;
	//将波形数据转化为显示的数据
	public boolean processed;

    //视图加载完毕标记
	public boolean measured = false;
	public Paint cursorPaint,leftMaskPaint,rightMaskPaint;
	public boolean showCursor=false;
	public NewSimpleWaveformView(Context context) {
		super(context);
		initView(context);
	}



	public NewSimpleWaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NewSimpleWaveformView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}


	private void initView(Context context){
		setFocusable(false);
		this.context=context;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		waveformPaint = new Paint();
		waveformPaint.setStyle(Paint.Style.STROKE);//不填充
		waveformPaint.setStrokeWidth(SizeUtils.dp2px(1.0f));	//线的宽度
		waveformPaint.setStrokeJoin(Paint.Join.ROUND);	//交接处为圆弧
		waveformPaint.setAntiAlias(true);				//设置画笔为抗锯齿
		waveformPaint.setColor(context.getResources().getColor(colorRes)); //设置颜色

		centerPaint = new Paint();
		centerPaint.setAntiAlias(false);
		centerPaint.setStyle(Paint.Style.STROKE);
		centerPaint.setStrokeWidth(SizeUtils.dp2px(1.5f));
		centerPaint.setColor(context.getResources().getColor(colorRes));

		cursorPaint=new Paint();
		leftMaskPaint=new Paint();
		rightMaskPaint=new Paint();


		// With no samples array not even the center line is drawn; an empty array still gets the
		// line.
		if(samples ==null)
			return;

		int width = getWidth(); //获取绘制区域宽度

		if (samples.length>0)
		drawWaveform(canvas);
		canvas.drawLine(0, measuredHeight /2, width, measuredHeight /2, centerPaint);
		if (juxinMode){
			if(null == leftMaskPaint){
				leftMaskPaint = new Paint();
			}
			leftMaskPaint.setColor(Color.parseColor("#ffffff"));
			leftMaskPaint.setAlpha(204);
			canvas.drawRect(new RectF(0, 0, measuredWidth* leftRatio, measuredHeight), leftMaskPaint); //左边的灰色部分

			if(null == rightMaskPaint){
				rightMaskPaint = new Paint();
			}
			rightMaskPaint.setColor(Color.parseColor("#ffffff"));
			rightMaskPaint.setAlpha(204);
			// measuredWidth - measuredWidth*(1-rightRatio) equals rightRatio*measuredWidth, so
			// width 1000 and ratio 0.8 mask 800 to 1000. Ratio 0 is special-cased to an empty
			// rectangle, as the formula alone would mask the whole width.
			RectF rightMask = rightRatio == 0.f ? new RectF(measuredWidth, 0, measuredWidth, measuredHeight) : new RectF(measuredWidth -measuredWidth *(1-rightRatio), 0,measuredWidth , measuredHeight);
			canvas.drawRect(rightMask, rightMaskPaint);//右边的灰色部分
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (measured){
			if(!processed){
				if(rawWaveform!=null)
					processWaveform(rawWaveform);
				else{
					//渲染空数据
					processWaveform(emptyData);
				}

			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!measured){
			measured=true;
		}
		int msWidth=MeasureSpec.getSize(widthMeasureSpec);
		int msHeight=MeasureSpec.getSize(heightMeasureSpec);
		measuredWidth=msWidth;
		measuredHeight=msHeight;
		setMeasuredDimension(resolveSize(msWidth, widthMeasureSpec), heightMeasureSpec);
	}

	public void setIsJuxin(boolean isJuxinIn){
		juxinMode=isJuxinIn;
	}

	public void setMaxBili(float maxbili){
		rightRatio = maxbili;
	}
	public void setMinBili(float minbili){
		leftRatio = minbili;
	}
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}


	public void setCursorPosition(float position){
		cursorPosition=position;
	}

	/**
	 * A null waveform keeps rawWaveform but, once measured, replaces samples with an empty array,
	 * leaving only the center line. A non-null one given before measuring sits unprocessed in
	 * samples until onLayout processes it.
	 */
	public void setWaveform(int[] waveform){
		if (waveform!=null){
			rawWaveform=waveform;
			samples = rawWaveform;
			//视图开始绘制了
			if (measured){
				processWaveform(rawWaveform);
			}
		}
		else{
			if (measured){
			processWaveform(emptyData);
				//渲染默认波形
			}
		}
		requestLayout();
	}

	public void setWaveformColorRes(int colorRes){
		this.colorRes=colorRes;
		this.invalidate();
	}

	private void drawWaveform(Canvas canvas){
                int l = samples.length;
                int w = getMeasuredWidth();
                int h = getMeasuredHeight() / 2;

                // Sample i is drawn at x = i*w/l, so 600 samples over 300 px are half a pixel
                // apart; onDraw calls this only when l > 0.
                float scale = (float) w / l;
                float[] lines=new float[l *4+4];

                int index=0;
                for (int i = 0; i < l; i++) {
                    lines[index] = i * scale;
                    lines[index + 1] = h + samples[i];
                    lines[index + 2] = i * scale;
                    lines[index + 3] = h - samples[i];
                    index+=4;
                }
                //中心线
                lines[index] = 0;
                lines[index + 1] = h;
                lines[index + 2] = w;
                lines[index + 3] = h;
                canvas.drawLines(lines, 0, lines.length, waveformPaint);
                if (showCursor) {
                    cursorPaint.setAntiAlias(true);
					cursorPaint.setStrokeWidth(2.f);
					cursorPaint.setColor(Color.parseColor("#35FDFF"));
					cursorPaint.setStrokeCap(Paint.Cap.ROUND);
					canvas.drawLine(cursorPosition * measuredWidth, 0.f, cursorPosition * measuredWidth, measuredHeight, cursorPaint);
				}
	}

    /**
     * 对波形数据进行处理，使波形更平滑更好看，具体方法算法计算剔除异常值
     */
	private void processWaveform(int[] value){

		int l = value.length;
		double max = 1;
		for (int i = 0; i < l; i++) {
			if (value[i] > max) {
				max = value[i];
			}
		}

		// max becomes a scale factor: a peak of 1020 gives 0.25 so values fit 0–255, and a peak at
		// or below 255 gives 1, leaving values as they are.
		max = max > 255 ? 255.0 / max : 1;
		int[] sorts = new int[256];
		int cur;
		double maxL = 0;
		double minL = 0;

		//获取到的最大和最小值
		for (int i = 0; i < l; i++) {
			cur = (int) (value[i] * max);
			if (cur < 0)
				cur = 0;
			if (cur > 255)
				cur = 255;
			if (cur > maxL) {
				maxL = cur;
			}
			sorts[cur]++;
		}

		int n = 0;
		// minL climbs through the histogram until the bins below it hold at least l/20 samples, so
		// 1000 samples push the lowest 50 or more to 0; with fewer than 20 samples the loop does
		// not run.
		while (minL < 255.0 && n < l / 20) { //剔除一些最低点
			n += sorts[(int) minL];
			minL++;
		}

		n = 0;
		// maxL falls from the peak until about l/100 samples lie above it, so the loudest 10 of
		// 1000 saturate at 1; it does not go below 2.
		while (maxL > 2 && n < l / 100) {  //剔除一些最高点
			n += sorts[(int) maxL];           //n=该数字对应的像素点数,累加 ,像素点数多的
			maxL--;
		}

		double[] normalized = new double[l];
		for (int i = 0; i < l; i++) {
			// Values between minL and maxL map to 0–1, and a zero range divides by 1 instead.
			// Squaring then turns 0.5 into 0.25, pressing quiet parts down against the peaks.
			normalized[i] = ((value[i]) * max - minL)
					/ (maxL - minL > 0 ? (maxL - minL) : 1);
			if (normalized[i] < 0) {
				normalized[i] = 0;
			}
			if (normalized[i] > 1)
				normalized[i] = 1;
			normalized[i] = normalized[i] * normalized[i];//wave smooth
		}

		// Half the height is used because each stroke reaches that far both above and below the
		// middle.
		int h = getMeasuredHeight() / 2;
		samples=new int[l];
		for (int i = 0; i < l; i++) {
			samples[i] = (int) (normalized[i] * h);
		}
		processed=true;
	}

}
