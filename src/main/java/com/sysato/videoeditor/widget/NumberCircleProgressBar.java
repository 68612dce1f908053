package com.sysato.videoeditor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sysato.videoeditor.R;

/** A circle that fills with the progress, with the percent written in its middle. */
public class NumberCircleProgressBar extends View {

    private static final int FILL_MODE_ROTATE = 0;
    private static final int TEXT_VISIBLE = 0;

    private int mProgress;
    private int mMax;
    private final int mReachedColor;
    private final int mUnreachedColor;
    private final int mTextColor;
    private final float mTextSize;
    private final float mRadius;
    private final boolean mTextVisible;
    private final int mFillMode;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public NumberCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberCircleProgressBar,
                R.attr.numberProgressBarStyle, 0);
        mProgress = a.getInt(R.styleable.NumberCircleProgressBar_progress, 0);
        mMax = a.getInt(R.styleable.NumberCircleProgressBar_max, 100);
        mReachedColor = a.getColor(R.styleable.NumberCircleProgressBar_progress_reached_color, Color.rgb(66, 145, 241));
        mUnreachedColor = a.getColor(R.styleable.NumberCircleProgressBar_progress_unreached_color, Color.rgb(204, 204, 204));
        mTextColor = a.getColor(R.styleable.NumberCircleProgressBar_progress_text_color, Color.WHITE);
        mTextSize = a.getDimension(R.styleable.NumberCircleProgressBar_progress_text_size, 14 * density);
        mRadius = a.getDimension(R.styleable.NumberCircleProgressBar_progress_circle_radius, 30 * density);
        mTextVisible = a.getInt(R.styleable.NumberCircleProgressBar_progress_text_visibility, TEXT_VISIBLE) == TEXT_VISIBLE;
        mFillMode = a.getInt(R.styleable.NumberCircleProgressBar_progress_fill_mode, FILL_MODE_ROTATE);
        a.recycle();
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) (mRadius * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(mRadius, Math.min(cx, cy));
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mUnreachedColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(mReachedColor);
        float sweep = 360f * mProgress / mMax;
        if (mFillMode == FILL_MODE_ROTATE) {
            canvas.drawArc(mOval, -90, sweep, true, mPaint);
        } else {
            float angle = (float) Math.toDegrees(Math.acos(1 - 2f * mProgress / mMax));
            canvas.drawArc(mOval, 90 - angle, angle * 2, false, mPaint);
        }
        if (mTextVisible) {
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mProgress + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }
}
