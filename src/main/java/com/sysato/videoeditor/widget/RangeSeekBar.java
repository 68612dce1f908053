/*
 * Lets the user trim a video by dragging left and right thumbs whose values run 0..PROGRESS_MAX,
 * mapped linearly across the view width. It dims the area outside the selection and draws the
 * selected length in seconds in a band below. Touches move the thumb under the finger, clamped to
 * the view, roll back moves that leave less than MIN_DURATION, and report start, seek and stop to
 * the listener. play() seeks the attached VideoView, then repeatedly posts a main-thread runnable
 * that advances a middle thumb until the range ends. setRangeHeight must run before measuring, and
 * setTotalDuration with a non-zero value and setVideoView before any touch or play.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sysato.videoeditor.R;

import java.text.DecimalFormat;

public class RangeSeekBar extends View {

    public static final String TAG = RangeSeekBar.class.getCanonicalName();

    /**
     * Upper cap in milliseconds applied by setTotalDuration.
     */
    public final static int MAX_DURATION = 30 * 1000;
    /**
     * Shortest selection in milliseconds; onTouchEvent converts it to pixels with the current
     * width and total duration.
     */
    public final static int MIN_DURATION = 5 * 1000;

    public final static int PROGRESS_MIN = 0;
    /**
     * Thumb values run from 0 to 300 whatever the view width, and each unit is total duration /
     * 300 ms.
     */
    public final static int PROGRESS_MAX = 300;

    public final static int THUMB_LEFT = 0;
    public final static int THUMB_RIGHT = 1;

    /**
     * Delay in milliseconds before the first playback tick.
     */
    public static final int PLAY_DELAY = 100;

    private float mRangeMin;
    private float mRangeMax;

    private int mViewHeight;
    private int mViewWidth;

    private int mPadding;

    private Thumb mLeftThumb;
    private Thumb mRightThumb;
    private Thumb mMidThumb;

    private Paint mPaint;

    private Drawable mDrawableRange;

    private RangeSeekBarListener mListener;

    private int mTotalDuration;

    private int mCurPlayDuration;
    private int mPlayDurationMin;
    private int mPlayDurationMax;

    private VideoView mVideoView;

    /**
     * Bound to the main looper, so mPlayRunnable runs on the UI thread where invalidate and the
     * VideoView calls happen.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public boolean isPlay = false;

    /**
     * True until the first measure pass, which places the thumbs at the two ends; later measures
     * keep the user's positions.
     */
    private boolean isFirstRun;
    private boolean isSeeking;
    /**
     * The thumb caught on ACTION_DOWN. While isSeeking holds, the drag keeps moving it even after
     * the finger leaves its hit area.
     */
    private Thumb mSeekThumb;

    private int mRangeHeight;

    private float mTextSize;

    DecimalFormat df = new DecimalFormat("0.0");

    public RangeSeekBar(Context context) {
        super(context);
        initDefaults();
        initThumbs();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        initThumbs();
    }

    /**
     * The asset font set after the bold default replaces it, so text is drawn in the asset
     * typeface.
     */
    private void initDefaults() {
        mViewWidth = 0;
        mViewHeight = 0;

        mPadding = getResources().getDimensionPixelSize(R.dimen.padding_middle);

        setFocusable(true);
        setFocusableInTouchMode(true);

        mDrawableRange = new ColorDrawable(getResources().getColor(R.color.black_50_opacity));

        isFirstRun = true;
        isSeeking = false;

        mPaint = new Paint();
        Typeface font = Typeface.createFromAsset(getResources().getAssets(),
                "fonts/DOTMATRI.TTF");
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setColor(getResources().getColor(R.color.main_color));
        mPaint.setTypeface(font);
        mPaint.setAntiAlias(true);
    }

    public void initThumbs() {
        // mIndex is what listeners receive as the thumb id.
        mLeftThumb = new Thumb(THUMB_LEFT, Thumb.ORIGIN_LEFT, R.drawable.thumb_left);
        mMidThumb = new Thumb(Thumb.ORIGIN_MID, R.drawable.thumb_mid);
        mRightThumb = new Thumb(THUMB_RIGHT, Thumb.ORIGIN_RIGHT, R.drawable.thumb_right);
    }

    /**
     * The left thumb at 0 gets value 0, and the right thumb at full width gets value 300.
     */
    public void setThumbsEvenly() {
        mLeftThumb.setPos(0);
        mRightThumb.setPos(mViewWidth);
        invalidate();
    }

    /**
     * The height is twice mRangeHeight. The top band, offset by mPadding, holds the dimmed range;
     * the rest, down to the bottom, holds the seconds text. Every branch of measureWidth returns
     * the spec size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mViewWidth = measureWidth(widthMeasureSpec);

        mViewHeight = mRangeHeight * 2;

        setMeasuredDimension(mViewWidth, mViewHeight);

        // The end thumbs span the full height, and the middle thumb spans the range band plus
        // padding on both sides. Each keeps its drawable's aspect ratio.
        mLeftThumb.setThumbSize(mViewHeight);
        mRightThumb.setThumbSize(mViewHeight);

        mMidThumb.setThumbSize(mRangeHeight + mPadding * 2);

        // The drag limits follow the current width on every measure.
        mRangeMin = 0;
        mRangeMax = mViewWidth;

        if (isFirstRun) {
            setThumbsEvenly();
            isFirstRun = false;
        }
    }

    /**
     * Draw order matters: text backdrop first, then the end thumbs, the dimmed outside areas over
     * them, the middle thumb only while playing, and the text on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawTextBg(canvas);

        mLeftThumb.draw(canvas);
        mRightThumb.draw(canvas);
        drawRange(canvas);
        if (isPlay) {
            mMidThumb.draw(canvas);
        }

        drawSecondTxt(canvas);
    }

    /**
     * Any touch stops playback and cancels pending ticks before the thumb is handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPlay) {
            isPlay = false;
            mVideoView.pause();
            mHandler.removeCallbacks(mPlayRunnable);
        }

        // The minimum selection in pixels, with integer maths: width 1000 and total 30000 ms give
        // 1000 * 5000 / 30000 = 166. A total duration of 0 would divide by zero here.
        int minValueLen = mViewWidth * MIN_DURATION / mTotalDuration;

        float coordinate = event.getX();

        boolean result = false;

        // A touch outside every thumb's hit area returns false, so an ACTION_DOWN there gets no
        // later events of that gesture. A seek keeps its thumb until up or cancel.
        Thumb closestThumb = isSeeking ? mSeekThumb : getClosestThumb(coordinate);
        if (closestThumb != null) {
            int action = event.getAction();

            float thumbLimitMin = getThumbLimitMin(closestThumb);
            float thumbLimitMax = getThumbLimitMax(closestThumb);

            // Positions are saved so the whole move can be undone if it breaks the minimum length.
            float oldLeftPos = mLeftThumb.mPos;
            float oldrightPos = mRightThumb.mPos;

            if (coordinate < thumbLimitMin) {
                closestThumb.setPos(thumbLimitMin);
            } else if (coordinate > thumbLimitMax) {
                closestThumb.setPos(thumbLimitMax);
            } else {
                closestThumb.setPos(coordinate);
            }

            // Keep the selection at least MIN_DURATION long
            if (mRightThumb.mPos - mLeftThumb.mPos <= minValueLen ) {
                // A move is rejected when the gap is at or below the minimum. With left at 100,
                // min 166 and right dragged to 250, the gap 150 restores both thumbs. An equal gap
                // is also rejected.
                mLeftThumb.setPos(oldLeftPos);
                mRightThumb.setPos(oldrightPos);
            }
            invalidate();

            // The value was recomputed by setPos as 300 * pos / width, truncated.
            int value = closestThumb.mValue;

            if (mListener != null) {
                // isSeeking and mSeekThumb change only inside this block, so without a listener
                // every event looks for the closest thumb again. Cancel and up end the seek, and
                // every other action is reported through onSeek.
                if (action == MotionEvent.ACTION_DOWN) {
                    mListener.onSeekStart(this, closestThumb.mIndex, value);
                    isSeeking = true;
                    mSeekThumb = closestThumb;
                } else if (action == MotionEvent.ACTION_CANCEL
                        || action == MotionEvent.ACTION_UP) {
                    mListener.onSeekStop(this, closestThumb.mIndex, value);
                    isSeeking = false;
                } else {
                    mListener.onSeek(this, closestThumb.mIndex, value);
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Places the left thumb by value rather than pixel. Before the first measure the width is 0,
     * so its position becomes 0.
     */
    public void setMinThumbValue(int value) {
        mLeftThumb.setValue(value);
        invalidate();
    }

    /**
     * Both thumbs share the same limits, the whole view width, so they can only be kept apart by
     * the minimum-length rollback.
     */
    private float getThumbLimitMin(Thumb closestThumb) {
        return mRangeMin;
    }

    private float getThumbLimitMax(Thumb closestThumb) {
        return mRangeMax;
    }

    /**
     * Where both hit areas overlap the coordinate, the left thumb wins.
     */
    private Thumb getClosestThumb(float coordinate) {
        Thumb closestThumb = null;

        if (mLeftThumb.isInRange(coordinate)) {
            closestThumb = mLeftThumb;
        } else if (mRightThumb.isInRange(coordinate)) {
            closestThumb = mRightThumb;
        }

        return closestThumb;
    }

    /**
     * Dims the range band to the left of the left thumb and to the right of the right thumb,
     * leaving the selection clear.
     */
    private void drawRange(Canvas canvas) {
        if (mDrawableRange != null) {
            Rect rectLeft = new Rect();
            rectLeft.left = 0;
            rectLeft.top = mPadding;
            rectLeft.right = (int) mLeftThumb.mPos;
            rectLeft.bottom = mPadding + mRangeHeight;
            mDrawableRange.setBounds(rectLeft);
            mDrawableRange.draw(canvas);

            Rect rectRight = new Rect();
            rectRight.left = (int) mRightThumb.mPos;
            rectRight.top = mPadding;
            rectRight.right = getMeasuredWidth();
            rectRight.bottom = mPadding + mRangeHeight;
            mDrawableRange.setBounds(rectRight);
            mDrawableRange.draw(canvas);
        }
    }

    /**
     * Fills the lower band between the thumbs to give the seconds text a dark backdrop.
     */
    private void drawTextBg(Canvas canvas) {
        if (mDrawableRange != null) {
            Rect rectLeft = new Rect();
            rectLeft.left = (int) mLeftThumb.mPos;
            rectLeft.top = mPadding + mRangeHeight;
            rectLeft.right = (int) mRightThumb.mPos;
            rectLeft.bottom = getMeasuredHeight();
            mDrawableRange.setBounds(rectLeft);
            mDrawableRange.draw(canvas);
        }
    }

    /**
     * The number is drawn half a text size above the band's centre at full size, and "Seconds"
     * half a text size below it at half size.
     */
    private void drawSecondTxt(Canvas canvas) {
        if (mDrawableRange != null) {
            Rect rectLeft = new Rect();
            rectLeft.left = (int) mLeftThumb.mPos;
            rectLeft.top = mPadding + mRangeHeight;
            rectLeft.right = (int) mRightThumb.mPos;
            rectLeft.bottom = getMeasuredHeight();

            String text = getSecondTxt();

            drawText(canvas, text, rectLeft.centerX(), rectLeft.centerY() - mTextSize / 2, mTextSize);

            text = "Seconds";
            drawText(canvas, text, rectLeft.centerX(), rectLeft.centerY() + mTextSize / 2, mTextSize
                    / 2);
        }
    }

    /**
     * The width parameter is the text size. Glyph widths are summed to centre the text on x, and y
     * + size / 2 lowers the baseline so the text sits roughly centred on y.
     */
    private void drawText(Canvas canvas, String text, float x, float y, float width) {
        mPaint.setTextSize(width);

        float[] widths = new float[text.length()];
        float txtOffset = 0;
        mPaint.getTextWidths(text, widths);
        for (int i = 0; i < widths.length; i++) {
            txtOffset += widths[i];
        }

        canvas.drawText(text, x - txtOffset / 2, y + width / 2, mPaint);

    }

    /**
     * Every mode returns the spec size. For AT_MOST, min(size, size) is the size itself.
     */
    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int measurement;

        if (specMode == MeasureSpec.EXACTLY) {
            measurement = specSize;
        } else {
            measurement = specSize;
            if (specMode == MeasureSpec.AT_MOST) {
                measurement = Math.min(measurement, specSize);
            }
        }

        return measurement;
    }

    public interface RangeSeekBarListener {
        void onSeekStart(RangeSeekBar bar, int thumb, int value);

        void onSeek(RangeSeekBar bar, int thumb, int value);

        void onSeekStop(RangeSeekBar bar, int thumb, int value);
    }

    public void setListener(RangeSeekBarListener listener) {
        mListener = listener;
    }

    /**
     * Each tick advances the middle thumb one unit and schedules the next. The delay is the
     * millisecond span over the selected units: 10000 ms over 100 units gives 100 ms, so the thumb
     * tracks playback. When the video reaches the end time or the thumb reaches the right thumb,
     * playback pauses and seeks back to the start.
     */
    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            int duration = mRightThumb.mValue - mLeftThumb.mValue;
            int playTime = (mPlayDurationMax - mPlayDurationMin) / duration;
            mCurPlayDuration = mVideoView.getCurrentPosition();
            mMidThumb.setValue(mMidThumb.mValue + 1);
            invalidate();
            if (mCurPlayDuration < mPlayDurationMax && mMidThumb.mValue < mRightThumb.mValue) {
                mHandler.postDelayed(mPlayRunnable, playTime);
            } else {
                mVideoView.pause();
                mVideoView.seekTo(mPlayDurationMin);
                isPlay = false;
                invalidate();
                mHandler.removeCallbacks(mPlayRunnable);
            }
        }
    };

    /**
     * Despite the variable name, the value is in milliseconds: total 20000 ms and 150 selected
     * units give 20000 * 150 / 300 = 10000, shown as "10.0".
     */
    public String getSecondTxt() {
        String result = null;
        int value = mRightThumb.mValue - mLeftThumb.mValue;
        int second = mTotalDuration * value / PROGRESS_MAX;

        result = df.format(second / 1000.0);
        return result;
    }

    public boolean isSeeking() {
        return isSeeking;
    }

    /**
     * Durations above 30 s are stored as 30000, and all pixel and seconds maths uses the capped
     * value.
     */
    public void setTotalDuration(int duration) {
        mTotalDuration = duration;
        if (mTotalDuration > MAX_DURATION) {
            mTotalDuration = MAX_DURATION;
        }
    }

    public void setVideoView(VideoView video) {
        mVideoView = video;
    }

    public int getTotalDuration() {
        return mTotalDuration;
    }

    /**
     * The selected length in milliseconds, using the same formula as getSecondTxt.
     */
    public int getVideoImportDuration() {
        return mTotalDuration * (mRightThumb.mValue - mLeftThumb.mValue) / PROGRESS_MAX;
    }

    public class Thumb {

        /**
         * The origin decides both the hit-area shape and which edge of the drawable is anchored at
         * mPos.
         */
        public static final int ORIGIN_LEFT = 0;

        public static final int ORIGIN_MID = 1;

        public static final int ORIGIN_RIGHT = 2;

        public int mOrigin;

        /**
         * The two-argument constructor leaves this at 0, so the middle thumb reports the same id
         * as THUMB_LEFT.
         */
        public int mIndex;

        public int mValue;

        public float mPos;

        private Drawable mThumbDrawable;

        private int mThumbHeight;
        private int mThumbWidth;

        public Thumb(final int origin, final int rid) {
            mThumbDrawable = getResources().getDrawable(rid);
            mOrigin = origin;
            mValue = 0;
            mPos = 0f;
            mIndex = 0;
        }

        public Thumb(final int index, final int origin, final int rid) {
            mThumbDrawable = getResources().getDrawable(rid);
            mOrigin = origin;
            mValue = 0;
            mPos = 0f;
            mIndex = index;
        }

        public void setThumbWidth(final int width) {
            mThumbWidth = width;
        }

        /**
         * The hit area is lopsided towards where the drawable lies. With width 20 and pos 100, a
         * left thumb accepts 80 to 140 and a right thumb 60 to 120, both with open ends.
         */
        public boolean isInRange(final float coordinate) {
            boolean result = false;

            float left = 0f;
            float right = 0f;

            switch (mOrigin) {
            case ORIGIN_LEFT:
                left = mPos - mThumbWidth;
                right = mPos + 2 * mThumbWidth;
                break;

            case ORIGIN_MID:
                left = mPos - mThumbWidth;
                right = mPos + mThumbWidth;
                break;

            case ORIGIN_RIGHT:
                left = mPos - 2 * mThumbWidth;
                right = mPos + mThumbWidth;
                break;
            }

            if ((coordinate > left) && (coordinate < right)) {
                result = true;
            }

            return result;
        }

        public void setThumbSize(int viewHeight) {
            mThumbHeight = viewHeight;
            // Keeps the drawable's aspect ratio: an intrinsic size of 30x90 at height 120 gives
            // width 120 * 30 / 90 = 40.
            mThumbWidth = viewHeight * mThumbDrawable.getIntrinsicWidth()
                    / mThumbDrawable.getIntrinsicHeight();
        }

        public void setPos(final float pos) {
            mPos = pos;
            // Float division truncated to int: pos 333 on a 1000 px view gives value 99.
            mValue = (int) (PROGRESS_MAX * mPos / mViewWidth);
        }

        public void setValue(final int value) {
            mValue = value;
            // Integer maths before widening to float: width 1000 and value 150 give position 500.
            mPos = mViewWidth * mValue / PROGRESS_MAX;
        }

        public void draw(final Canvas canvas) {

            Rect rect = new Rect();

            // A left thumb draws to the right of mPos, a right thumb to its left, and the middle
            // thumb centred on it.
            switch (mOrigin) {
            case ORIGIN_LEFT:
                rect.left = (int) (mPos);
                rect.top = 0;
                rect.right = rect.left + mThumbWidth;
                rect.bottom = mThumbHeight;
                break;
            case ORIGIN_MID:
                rect.left = (int) mPos - mThumbWidth / 2;
                rect.top = 0;
                rect.right = rect.left + mThumbWidth;
                rect.bottom = mThumbHeight;
                break;
            case ORIGIN_RIGHT:
                rect.right = (int) (mPos);
                rect.top = 0;
                rect.left = rect.right - mThumbWidth;
                rect.bottom = mThumbHeight;
                break;
            }

            if (mThumbDrawable != null) {
                mThumbDrawable.setBounds(rect);
                mThumbDrawable.draw(canvas);
            }

        }
    }

    /**
     * Pending ticks are dropped so the runnable does not touch the VideoView after the view leaves
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mPlayRunnable);
    }

    /**
     * A call while already playing resumes the video and restarts the ticks, keeping the original
     * start, end and middle-thumb position. Otherwise playback starts at value, in milliseconds.
     */
    public void play(int value) {
        if (isPlay) {
            mVideoView.start();
            mHandler.postDelayed(mPlayRunnable, PLAY_DELAY);
        } else {
            isPlay = true;
            mPlayDurationMin = value;
            mVideoView.seekTo(value);
            mVideoView.start();
            // The end time is the start plus the selected length: 60 units of 30000 ms add 6000
            // ms.
            int second = (mRightThumb.mValue - mLeftThumb.mValue) * mTotalDuration / PROGRESS_MAX;
            mPlayDurationMax = mPlayDurationMin + second;
            mMidThumb.setPos(mLeftThumb.mPos);
            mHandler.postDelayed(mPlayRunnable, PLAY_DELAY);
        }
    }

    /**
     * isPlay stays true, so the next play() resumes rather than restarting from the left thumb.
     */
    public void pause() {
        mVideoView.pause();
        mHandler.removeCallbacks(mPlayRunnable);
    }

    public void setRangeHeight(int progressHeight) {
        mRangeHeight = progressHeight;

        // Integer division before widening: a range height of 50 gives a text size of 12.
        mTextSize = mRangeHeight / 4;

        mPaint.setTextSize(mTextSize);
    }
}
