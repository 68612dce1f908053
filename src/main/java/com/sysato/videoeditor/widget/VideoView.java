/*
 * Plays one local file on this SurfaceView through a MediaPlayer that setVideoPath creates.
 * mPrepared gates every player call, so start, pause and seek made before preparation, or after
 * release, are silently dropped, and the position and duration read 0. The surface callbacks
 * attach or detach the display, because the surface can appear before or after the player exists.
 * Play-state changes reach the listener through a post to the main thread. Measurement uses the
 * probed, rotation-corrected size.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.sysato.thumb.VideoThumb;

import java.io.IOException;

/**
 * Plays one local video through MediaPlayer. Its size is probed from the file with VideoThumb.
 * Inside a HorizontalScrollView it is as high as the scroller and as wide as its aspect asks;
 * inside a ScrollView, as wide as the scroller and as high as its aspect asks.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "VideoView";

	public interface OnPlayStateListener {
		void onStateChanged(boolean playing);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;
	/**
	 * True only from onPrepared until release; MediaPlayer throws IllegalStateException when
	 * called in the wrong state.
	 */
	private boolean mPrepared;
	/**
	 * Remembered so that a setLooping call made before preparation is applied in onPrepared.
	 */
	private boolean mLooping;
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private OnPlayStateListener mOnPlayStateListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnPlayStateListener(OnPlayStateListener listener) {
		mOnPlayStateListener = listener;
	}

	public void setVideoPath(String path) {
		// Frees any previous player first, which also clears mPrepared.
		release();
		VideoThumb thumb = new VideoThumb(path);
		int rotate = thumb.getVideoRotate();
		// For 90 or 270 degree rotation the stored size is swapped, so a 1920x1080 file rotated 90
		// measures as 1080x1920.
		boolean turned = rotate == 90 || rotate == 270;
		// A negative probe result becomes 0, and onMeasure treats 0 as an unknown size.
		mVideoWidth = Math.max(0, turned ? thumb.getVideoHeight() : thumb.getVideoWidth());
		mVideoHeight = Math.max(0, turned ? thumb.getVideoWidth() : thumb.getVideoHeight());
		// Measurement depends on the new size, so layout must run again.
		requestLayout();

		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mp.setLooping(mLooping);
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// With looping on, MediaPlayer doesn't report completion, so this fires only for a
				// play-through with looping off.
				notifyState(false);
			}
		});
		// If the surface already exists it is attached now; otherwise surfaceCreated attaches it
		// later.
		if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
			mPlayer.setDisplay(getHolder());
		}
		try {
			mPlayer.setDataSource(path);
			// When setDataSource or prepareAsync fails, the failure is only logged and mPrepared
			// stays false, so later calls do nothing.
			mPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "can't open " + path, e);
		} catch (RuntimeException e) {
			Log.e(TAG, "can't open " + path, e);
		}
	}

	private void notifyState(final boolean playing) {
		// The post delivers the listener call on the main thread, after the calling method has
		// returned, whichever thread called it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnPlayStateListener != null) {
					mOnPlayStateListener.onStateChanged(playing);
				}
			}
		});
	}

	public void start() {
		if (mPrepared) {
			// Notifies only when the call reaches the player; a dropped call reports nothing.
			mPlayer.start();
			notifyState(true);
		}
	}

	public void pause() {
		if (mPrepared) {
			mPlayer.pause();
			notifyState(false);
		}
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mPlayer.seekTo(msec);
		}
	}

	public void setLooping(boolean looping) {
		mLooping = looping;
		if (mPrepared) {
			mPlayer.setLooping(looping);
		}
	}

	public int getDuration() {
		// 0 before preparation, so callers can't tell "not ready" from a zero-length clip.
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/**
	 * After this, all gated calls are no-ops until the next setVideoPath.
	 */
	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			mPrepared = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			if (getParent() instanceof HorizontalScrollView) {
				// In a horizontal scroller the height is kept and the width is derived: height 600
				// with a 1080x1920 video gives 600*1080/1920 = 337 (integer division).
				width = height * mVideoWidth / mVideoHeight;
			} else if (getParent() instanceof ScrollView) {
				// In a vertical scroller the width is kept: width 720 with a 1920x1080 video gives
				// 720*1080/1920 = 405. Any other parent keeps both spec sizes.
				height = width * mVideoHeight / mVideoWidth;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaches the display so the player isn't left drawing to a surface that is gone.
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
		}
	}
}
