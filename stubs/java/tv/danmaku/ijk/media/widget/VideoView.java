/*
 * Stand-in for ijkplayer's VideoView (a renderer, published only as AARs with native libraries):
 * a SurfaceView that plays its file through android.media.MediaPlayer and reports prepared,
 * completion and error. start() before the file is prepared plays it once it is.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends SurfaceView implements IMediaPlayer, SurfaceHolder.Callback {

    private static final String TAG = "VideoView";

    private String mPath;
    private MediaPlayer mPlayer;
    private volatile boolean mPrepared;
    private boolean mStartWhenPrepared;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
    }

    private void openVideo() {
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    // Gives the listener this view as its player, where ijkplayer's view hands on
                    // its own IMediaPlayer object; the same holds for the completion and error
                    // listeners.
                    mOnPreparedListener.onPrepared(VideoView.this);
                }
                if (mStartWhenPrepared) {
                    start();
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(VideoView.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return reportError(what, extra);
            }
        });
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            mPlayer.setDisplay(getHolder());
        }
        try {
            mPlayer.setDataSource(mPath);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "can't open " + mPath, e);
            post(new Runnable() {
                @Override
                public void run() {
                    reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    private boolean reportError(int what, int extra) {
        mStartWhenPrepared = false;
        return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
            mStartWhenPrepared = false;
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /** Opens the file again after stopPlayback; a paused player just stays ready to start. */
    public void resume() {
        if (mPlayer == null && mPath != null) {
            openVideo();
        }
    }

    public void stopPlayback() {
        mStartWhenPrepared = false;
        release();
    }

    private synchronized void release() {
        if (mPlayer != null) {
            mPrepared = false;
            mPlayer.release();
            mPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public void seekTo(long msec) {
        if (mPrepared) {
            mPlayer.seekTo((int) msec);
        }
    }

    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    /** Safe to call from any thread. */
    public synchronized int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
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
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}
