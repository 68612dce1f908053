/*
 * A single-thumb horizontal seek bar that draws a framed bitmap thumb and maps the thumb's x
 * position to a value from 0 to 100, in proportion to the view width. Touch input moves the thumb,
 * clamped so the whole thumb stays inside the view, and pauses the attached video if it was
 * playing. A registered listener gets onSeek while the finger moves and onSeekStop on up or
 * cancel. On the first measure pass the thumb is centred and onSeekCreate fires. The duration
 * fields are kept apart from the thumb value, and seek() sends the stored current duration to the
 * VideoView.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ThumbSeekBar extends View {
	public static interface ThumbSeekBarListener {
		void onSeek(ThumbSeekBar seekBar, int value);
		void onSeekStop(ThumbSeekBar seekBar,int value);
		void onSeekCreate(ThumbSeekBar seekBar,int value);
	}
	
	public static final String TAG = ThumbSeekBar.class.getCanonicalName();
	public static final int THUMB_LEFT = 0;
	public static final int THUMB_RIGHT = 1;
	
	public class ImgThumb{
		private Paint mPaint;
		public int mValue=0;
		public float mPos=0;
		private Bitmap mBitmap;
		private int mThumbWidth;
		private int mThumbHeight;
		public ImgThumb() {
			mPaint = new Paint();
			mPaint.setColor(Color.WHITE);
		}
		public void setThumbBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
		}
		public void setThumbWidth(int size) {
			mThumbWidth = size;
		}
		/**
		 * Hits within a full thumb width on either side of the centre, so the touch target is
		 * twice as wide as the drawn thumb.
		 */
		public boolean isInRange(float touchX){
			float left_X = mPos-mThumbWidth;
			float right_X = mPos+mThumbWidth;
			return (touchX>left_X)&&(touchX<right_X);
		}
		
		/**
		 * The thumb is square, with its side equal to the height it is given.
		 */
		public void setThumbSize(int size) {
			mThumbHeight = size;
			mThumbWidth = mThumbHeight;
		}
		
		public void setPos(float pos) {
			mPos = pos;
			// Reads the outer view's width, so it is only meaningful after measuring; at width
			// 400, pos 200 gives value 50.
			mValue = (int) (PROGRESS_MAX * mPos / mViewWidth);
		}
		public void setValue(int value) {
			mValue = value;
			// Integer arithmetic runs before the result is stored as a float: at width 400, value
			// 50 gives 400*50/100 = 200.
			mPos = mViewWidth * mValue / PROGRESS_MAX;
		}
		
		public void draw(Canvas canvas) {
			if(mBitmap == null) {
				return;
			}
			// white frame with the bitmap drawn 2px inside it
			Rect rectBound = new Rect();
			// Centres the frame horizontally on mPos.
			rectBound.left = (int) mPos - mThumbWidth/2;
			rectBound.top = 0;
			rectBound.right = rectBound.left + mThumbWidth;
			rectBound.bottom = mThumbHeight;
			canvas.drawRect(rectBound, mPaint);
			rectBound.left += 2;
			rectBound.top += 2;
			rectBound.right -= 2;
			rectBound.bottom -= 2;
			canvas.drawBitmap(mBitmap, null, rectBound, null);
		}
	}
	public static final int PROGRESS_MAX = 100;
	public static final int PROGRESS_MIN = 0;
	public static final int PLAY_DELAY = 100;
	public static final int MAX_DURATION = 10000;
	public static final int MIN_DURATION = 0;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	private ThumbSeekBarListener mListener;
	public ImgThumb mThumb;
	private int mViewWidth;
	private int mViewHeight;
	private int mPadding;
	private int mRangeHeight;
	/**
	 * Makes the centring and the onSeekCreate callback happen on the first measure only.
	 */
	private boolean isFirstRun;
	
	private int mTotalDuration;
	private int mCurrentDuration;
	private VideoView mVideoView;
	public boolean  isPlay = false;
	private boolean isSeeking;
	
	public ThumbSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
		initThumbs();
	}
	
	public ThumbSeekBar(Context context) {
		super(context);
		initDefaults();
		initThumbs();
	}
	
	private void initDefaults() {
		mViewWidth = 0;
		mViewHeight = 0;
		setFocusable(true);
		setFocusableInTouchMode(true);
		isFirstRun = true;
		isSeeking = false;
	}
	
	public void initThumbs() {
		mThumb = new ImgThumb();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewWidth = measureWidth(widthMeasureSpec);
		// Height is the range height plus padding above and below, and the thumb is then sized to
		// this full height.
		mViewHeight = mRangeHeight + mPadding * 2;
		setMeasuredDimension(mViewWidth, mViewHeight);
			mThumb.setThumbSize(mViewHeight);
			if(isFirstRun) {
				setThumbsEvenly();
				if(mListener != null) {
					mListener.onSeekCreate(this, THUMB_LEFT);
				}
				isFirstRun = false;
			}
	}

	public void setThumbBitmap(Bitmap bmp) {
		mThumb.setThumbBitmap(bmp);
		invalidate();
	}

	public void setThumbsEvenly() {
		mThumb.setPos( mViewWidth / 2);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mThumb.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch stops playback first; a true isPlay assumes setVideoView was called.
		if(isPlay){
			isPlay=false;
			mVideoView.pause();
		}
				float curpos = event.getX();
				int action = event.getAction();
				// Integer halving; with width 400 and thumb 40, the centre is kept within 20..380,
				// so a touch at x=5 gives value 5.
				float halfWidth = mThumb.mThumbWidth/2;
				float hiX = mViewWidth-halfWidth;
				// keep the whole thumb inside the view
				if(curpos<halfWidth)
					{
						mThumb.setPos(halfWidth);
						}
				else{
					if(curpos>hiX){mThumb.setPos(hiX);
					}
					else mThumb.setPos(curpos);
				}
				invalidate();
				int leftValue = mThumb.mValue;
				if(mListener  != null) {
						// isSeeking changes only when a listener is set, and a down event reports
						// no value.
						if(action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_CANCEL) {
							mListener.onSeekStop(this, leftValue);
							isSeeking = false;
						}else if(action == MotionEvent.ACTION_DOWN) {
							isSeeking = true;
						}else {
							mListener.onSeek(this, leftValue);
						}
					}
		return true;
	}
	
	/**
	 * Returns the spec size whatever the mode.
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		int result = 0;
		if(specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		else {
			result = specSize;
			if(specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		
		return result;
	}
	
 
	public void setListener(ThumbSeekBarListener listener) {
		mListener = listener;
	}
	
	public boolean isSeeking() {
		return isSeeking;
	}
	
	/**
	 * Caps at MAX_DURATION, so 15000 becomes 10000; there is no lower bound.
	 */
	public void setTotalDuration(int total) {
		mTotalDuration = total;
		if(mTotalDuration > MAX_DURATION) {
			mTotalDuration = MAX_DURATION;
		}
	}
	public void setVideoView(VideoView vv){
		mVideoView = vv;
		}
	public int getTotalDuration() {
		return mTotalDuration;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public void setRangeHeight(int height) {
		mRangeHeight = height;
	}
	/**
	 * Requires setVideoView and uses the value last passed to setCurrentDuration.
	 */
	public void seek(){
		mVideoView.seekTo(mCurrentDuration);
		
	}
	public void setCurrentDuration(int duration){
		mCurrentDuration = duration;
	}
	public int getCurrentDuration(){
		return mCurrentDuration;
	}

}
