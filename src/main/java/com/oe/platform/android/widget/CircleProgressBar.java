/*
 * Draws a ring-shaped progress indicator. A full circle is stroked in the primary color, and an
 * arc in the progress color is drawn over it. The arc starts at startAngle and sweeps progress
 * divided by max times 360 degrees. Colors, stroke width, max and start angle come from styled
 * attributes in the constructor. The square side mSize is set in onMeasure and onSizeChanged as
 * the smaller of width and height. Only setProgress requests a redraw; the other setters show at
 * the next draw.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oe.platform.android.ResourceIds;

public class CircleProgressBar extends View
{
	/**
	 * Angle in degrees where the progress arc begins. The default of -90 starts it at the top,
	 * since Canvas measures angles clockwise from the positive x axis.
	 */
	private float startAngle;
	
	/*** 圈的宽度 */
	private int mBorderWidth;

	/*** view 的尺寸 */
	private int mSize;

	/*** 最大进度 */
	private int mMax;

	/*** 当前进度 */
	private int mProgress;

	/*** 默认圈的宽度 */
	private static int defaultBorderWidth = 8;

	/*** 默认底色 */
	private int mPrimaryColor;

	/*** 进度色 */
	private int mProgressColor;

	/*** 画笔 */
	private Paint mPaint;
	
	/*** 圆弧范围 */
	private RectF arcBounds;

	/*** 抗锯齿 */
	private PaintFlagsDrawFilter mDrawFilter;

	public CircleProgressBar(Context context)
	{
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Attributes are read by index into the styleable array. The fallbacks are a gray base
		// ring, a magenta arc, an 8 px stroke, max 100 and start angle -90.
		TypedArray arr = context.obtainStyledAttributes( //
				attrs, ResourceIds.Styleable.CircleProgressBar, defStyle, 0);
		mPrimaryColor = arr.getColor(3, Color.GRAY);
		mProgressColor = arr.getColor(4, Color.MAGENTA);
		mBorderWidth = arr.getDimensionPixelSize(0, defaultBorderWidth);
		mMax = arr.getInt(2, 100);
		startAngle = arr.getFloat(1, -90);
		arr.recycle();

		setBackgroundColor(Color.TRANSPARENT);
		initPaint();
	}

	/** 初始化画笔 */
	private void initPaint()
	{
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 抗锯齿
		mPaint.setStyle(Paint.Style.STROKE);
		arcBounds = new RectF();
		mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	/** 圈的宽度 */
	public int getBorderWidth()
	{
		return mBorderWidth;
	}

	/** 最大进度 */
	public int getMax()
	{
		return mMax;
	}

	/** 底色 */
	public int getPrimaryColor()
	{
		return mPrimaryColor;
	}

	/** 当前进度 */
	public int getProgress()
	{
		return mProgress;
	}

	/** 进度色 */
	public int getProgressColor()
	{
		return mProgressColor;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		/** 画底圈 */
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setColor(mPrimaryColor);
		canvas.setDrawFilter(mDrawFilter);
		// The radius subtracts half the stroke width because the stroke is centered on the path.
		// For example, mSize 100 and width 8 give center 50 and radius 46, so the outer edge
		// reaches radius 50 and touches the view edge.
		canvas.drawCircle(mSize / 2, mSize / 2, (mSize - mBorderWidth) / 2, mPaint);
		// The arc rectangle is inset by half the stroke on every side, so the arc lies on the same
		// circle as the base ring.
		arcBounds.left = mBorderWidth / 2;
		arcBounds.top = mBorderWidth / 2;
		arcBounds.right = (float) (mSize - mBorderWidth / 2);
		arcBounds.bottom = (float) (mSize - mBorderWidth / 2);
		mPaint.setColor(mProgressColor);
		mPaint.setAntiAlias(true);
		// With max 100 and progress 25 the sweep is 90 degrees. Progress is not clamped, so values
		// at or above max give a sweep of 360 or more, which draws the whole circle.
		float sweep = ((float) mProgress / (float) mMax) * 360;
		canvas.drawArc(arcBounds, //
				startAngle, sweep, false, mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthPix = MeasureSpec.getSize(widthMeasureSpec);
		int heightPix = MeasureSpec.getSize(heightMeasureSpec);

		// The view keeps the size given by super.onMeasure; only the ring's diameter is limited to
		// the smaller measure-spec side.
		mSize = Math.min(widthPix, heightPix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		mSize = Math.min(w, h);
	}

	/** 设置圈的宽度 */
	public void setBorderWidth(int width)
	{
		mBorderWidth = width;
	}

	/** 设置最大进度 */
	public void setMax(int max)
	{
		mMax = max;
	}

	/** 设置底色 */
	public void setPrimaryColor(int color)
	{
		mPrimaryColor = color;
	}

	/** 设置当前进度 */
	public void setProgress(int progress)
	{
		// This is the only setter that invalidates. After setMax, setBorderWidth or a color
		// change, the new value appears at the next redraw.
		mProgress = progress;
		invalidate();
	}

	/** 设置进度色 */
	public void setProgressColor(int color)
	{
		mProgressColor = color;
	}

	public String toString()
	{
		return "CircleProgressBar{" + //
				"mBorderWidth=" + mBorderWidth + ", mSize=" + mSize + ", mMax=" + mMax + //
				", mProgress=" + mProgress + ", mPrimaryColor=" + mPrimaryColor + //
				", mProgressColor=" + mProgressColor +//
				'}';
	}
}
