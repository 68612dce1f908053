package com.sysato.videoeditor.widget;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sysato.videoeditor.po.POThemeSingle;
import com.yixia.camera.model.MediaObject;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.IOException;

/**
 * The theme preview: it loops the input clip with the chosen sound, and hands the encode of the
 * clip with the theme, speed, music and mute to the filter parser.
 */
public class ThemeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "ThemeSurfaceView";

	private String mOutputPath;
	private POThemeSingle mTheme;
	private String mVideoEndPath;
	private String mInputPath;
	private String mMusicPath;
	private float mSpeed = 1f;
	private boolean mOrgiMute;

	private MediaPlayer mVideoPlayer;
	private MediaPlayer mMusicPlayer;

	public ThemeSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * The preview and the encode need nothing of the intent, the media object, the common filter
	 * folder or the theme folder beyond what the other setters give.
	 */
	public void setIntent(Intent intent) {
	}

	public void setOutputPath(String outputPath) {
		mOutputPath = outputPath;
	}

	public void setMediaObject(MediaObject mediaObject) {
	}

	public void setFilterCommomPath(String commonPath) {
	}

	public void setMVPath(String mvPath) {
	}

	public void setTheme(POThemeSingle theme) {
		mTheme = theme;
	}

	public POThemeSingle getTheme() {
		return mTheme;
	}

	public void setVideoEndPath(String videoEndPath) {
		mVideoEndPath = videoEndPath;
	}

	public void setInputPath(String inputPath) {
		mInputPath = inputPath;
	}

	/** "" for none. */
	public void setMusicPath(String musicPath) {
		mMusicPath = musicPath;
	}

	public void setSpeed(float speed) {
		mSpeed = speed;
	}

	/** The speed that the encode uses. */
	public float getSpeed() {
		return mSpeed;
	}

	public void setOrgiMute(boolean mute) {
		mOrgiMute = mute;
	}

	/** Forgets the theme's own settings before another theme is set. */
	public void reset() {
		release();
		mTheme = null;
		mMusicPath = null;
	}

	/** Prepares the preview of the current settings; the parser tells when it is ready. */
	public void initFilter() {
		UtilityAdapter.initFilterParser();
		try {
			mVideoPlayer = new MediaPlayer();
			mVideoPlayer.setDataSource(mInputPath);
			mVideoPlayer.setLooping(true);
			mVideoPlayer.setVolume(mOrgiMute ? 0 : 1, mOrgiMute ? 0 : 1);
			if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
				mVideoPlayer.setDisplay(getHolder());
			}
			mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					start();
				}
			});
			mVideoPlayer.prepareAsync();
			if (mMusicPath != null && mMusicPath.length() > 0) {
				mMusicPlayer = new MediaPlayer();
				mMusicPlayer.setDataSource(mMusicPath);
				mMusicPlayer.setLooping(true);
				mMusicPlayer.prepare();
			}
		} catch (IOException e) {
			Log.e(TAG, "preview failed", e);
		} catch (RuntimeException e) {
			Log.e(TAG, "preview failed", e);
		}
	}

	public void start() {
		try {
			if (mVideoPlayer != null) {
				mVideoPlayer.start();
			}
			if (mMusicPlayer != null) {
				mMusicPlayer.start();
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "start failed", e);
		}
	}

	public void pause() {
		try {
			if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
				mVideoPlayer.pause();
			}
			if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
				mMusicPlayer.pause();
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "pause failed", e);
		}
	}

	public void pauseClearDelayed() {
		pause();
	}

	public void release() {
		if (mVideoPlayer != null) {
			mVideoPlayer.release();
			mVideoPlayer = null;
		}
		if (mMusicPlayer != null) {
			mMusicPlayer.release();
			mMusicPlayer = null;
		}
		UtilityAdapter.freeFilterParser();
	}

	/** Encodes the input with the current settings into the output path. */
	public void startEncoding() {
		UtilityAdapter.encode(mInputPath, mOutputPath, mTheme != null ? mTheme.overlayPath : null, mVideoEndPath,
				mMusicPath, mSpeed, mOrgiMute);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setDisplay(null);
		}
	}
}
