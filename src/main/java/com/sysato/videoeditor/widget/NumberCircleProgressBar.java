/*
 * Draws a round progress dial: a grey disc, a blue pie wedge sweeping clockwise from twelve
 * o'clock, and the percent centred in white. setProgress stores the value and redraws. onMeasure
 * asks for a square sized from the fixed radius, and onDraw shrinks the radius to fit whatever
 * size the view actually gets.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A circle that fills with the progress, with the percent written in its middle. */
public class NumberCircleProgressBar extends View {

	/**
	 * Stored as given. setProgress doesn't clamp it, so a value over 100 sweeps past a full turn.
	 */
	private int mProgress;
	private final float mRadius;
	private final float mTextSize;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public NumberCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 30dp; at density 2 this is 60px, so the wanted diameter is 120px.
		mRadius = 30 * density;
		mTextSize = 14 * density;
	}

	/** The percent, 0 to 100. */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The diameter plus left and right padding is used for both width and height. resolveSize
		// keeps it unless the parent's spec is EXACTLY or a smaller AT_MOST.
		int side = (int) (mRadius * 2) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Clamped to half the smaller side: a 100x80 view gives min(60, 40) = 40px at density 2.
		float radius = Math.min(mRadius, Math.min(cx, cy));
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(Color.rgb(204, 204, 204));
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(Color.rgb(66, 145, 241));
		// Starting at -90 puts the start at the top. 360f makes the sweep a float, so 25 gives 90
		// degrees with no integer truncation. useCenter true fills a wedge instead of a ring.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, true, mPaint);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(mTextSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
		// and centres the text's height on cy.
		canvas.drawText(mProgress + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
