/*
 * Shows the video at the intent's path in a paused player, above a strip of ten thumbnails and a
 * thumb seek bar, so the user can choose a cover position. onCreate wires the layout, listeners
 * and thumbnail adapter, and onPrepared starts the player, reads its duration and pauses it. Every
 * seek bar callback stores the percent in mPer and calls doSeek, which moves the bar's time and
 * loads its preview thumbnail for the percent rounded down to a step of ten. The right button
 * returns mPer to the caller, and the left one closes without setting a result.
 */
package com.sysato.videoeditor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.sysato.image.ImageLoader;
import com.sysato.image.ImageViewDisplayer;
import com.sysato.thumb.VideoThumb;
import com.sysato.videoeditor.global.Constant;
import com.sysato.videoeditor.image.ThumbViewDisplayer;
import com.sysato.videoeditor.image.ThumbnailCacheDecoder;
import com.sysato.videoeditor.image.VideoThumbnailDecoder;
import com.sysato.videoeditor.image.VideoThumbnailImgDecoder;
import com.sysato.videoeditor.layout.GetCoverLayout;
import com.sysato.videoeditor.widget.ThumbImageView;
import com.sysato.videoeditor.widget.ThumbSeekBar;
import com.sysato.videoeditor.widget.VideoView;

/**
 * Plays the video paused and lets the user pick a cover position with the thumb seek bar. On
 * confirm it returns the last reported percent under BUNDLE_PRECENT.
 */
public class GetCoverActivity extends CommonTopActivity implements
        MediaPlayer.OnPreparedListener, VideoView.OnPlayStateListener {

    private VideoView mVideoView;

    private ThumbSeekBar mThumbSeekBar;

    private String mVideoPath;

    private VideoThumb mThumb;

    private ThumbAdapter mAdapter;

    /**
     * Player duration in milliseconds. It stays 0 until onPrepared runs, so seeks before that map
     * every percent to time 0.
     */
    private int mDuration;

    private GetCoverLayout mLayout;

    private HorizontalListView mListView;

    /**
     * Last percent reported by any seek bar callback, or 0 if none has arrived. The right button
     * returns this value.
     */
    private int mPer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVideoPath = getIntent().getStringExtra(Constant.BUNDLE_URL);
        mThumb = new VideoThumb(mVideoPath);
        mLayout = new GetCoverLayout(this);
        setChildContent(mLayout);
        mVideoView = mLayout.mVideoView;
        mThumbSeekBar = mLayout.mThumbSeek;
        mListView = mLayout.mHorizontalListView;
        // Both listeners are set before setVideoPath below, so they are in place when the player
        // finishes preparing.
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnPlayStateListener(this);
        mBtnLeft.setOnClickListener(mLeftOnClickListener);
        mBtnRight.setOnClickListener(mRightOnClickListener);
        mVideoView.setVideoPath(mVideoPath);
        // This must come after mThumb is created, because the adapter's constructor reads mThumb's
        // duration.
        mAdapter = new ThumbAdapter(mVideoPath);
        mListView.setAdapter(mAdapter);
        mThumbSeekBar.setListener(mSeekBarListener);
        mThumbSeekBar.setVideoView(mVideoView);
    }

    private ThumbSeekBar.ThumbSeekBarListener mSeekBarListener = new ThumbSeekBar.ThumbSeekBarListener() {

        @Override
        public void onSeekStop(ThumbSeekBar seekBar, int per) {
            mPer = per;
            doSeek(seekBar, per);
        }

        @Override
        public void onSeekCreate(ThumbSeekBar seekBar, int per) {
            mPer = per;
            doSeek(seekBar, per);
        }

        @Override
        public void onSeek(ThumbSeekBar seekBar, int curPer) {
            mPer = curPer;
            doSeek(seekBar, curPer);
        }
    };

    private void doSeek(ThumbSeekBar seekBar, int per) {
        // Rounds the percent down to a step of ten and converts it to milliseconds. For example,
        // per 47 becomes 40, and with mDuration 12000 that gives 12000 * 40 / 100 = 4800.
        seekBar.setCurrentDuration(mDuration * ((per / 10) * 10) / 100);
        // The preview thumbnail uses the same ten-step percent and is displayed on the seek bar
        // itself.
        ImageLoader.loadImage(ThumbnailCacheDecoder.getVideoThumbnailUrl(
                (per / 10) * 10, 32, mVideoPath),
                VideoThumbnailImgDecoder.getInstance(),
                ThumbViewDisplayer.getInstance(), seekBar, 0);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation can finish after the screen has started closing, and nothing is done in that
        // case.
        if (isFinishing()) {
            return;
        }
        // A zero width or height is treated as an unreadable video: a toast is shown and the
        // screen closes.
        if (mVideoView.getVideoWidth() == 0 || mVideoView.getVideoHeight() == 0) {
            Toast.makeText(this, R.string.record_camera_import_video_faild,
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The player is started, set to loop and its duration read, then paused again before
            // the user picks a position.
            mVideoView.start();
            mVideoView.setLooping(true);
            // Seeks use the player's duration, in ms; the thumbnails keep the adapter's seconds.
            mDuration = mVideoView.getDuration();
            mThumbSeekBar.setTotalDuration(mDuration);
            mVideoView.pause();
        }
    }

    @Override
    public void onStateChanged(boolean playing) {
        // On each play or pause change, requests the thumbnail for the seek bar's current time. No
        // view or displayer is passed to this call.
        ImageLoader
                .loadImage(
                        VideoThumbnailDecoder.getVideoThumbnailUrl(mVideoPath,
                                mThumbSeekBar.getCurrentDuration()),
                        VideoThumbnailDecoder.getInstance(mThumb));
    }

    /**
     * Fills the horizontal list with COUNT thumbnails spread over the video's length in whole
     * seconds.
     */
    private class ThumbAdapter extends BaseAdapter {

        public static final int COUNT = 10;

        private String mPath;

        /** Whole seconds, the unit that the thumbnails are asked for in. */
        private int mDuration;

        public ThumbAdapter(String path) {
            mPath = path;
            // Example: 10 becomes 9, so positions 0..9 map to times 0,0,1,2,...,8.
            mDuration = mThumb.getDuration();
            mDuration = mDuration - 1;
        }

        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView thumb = null;
            if (convertView == null) {
                thumb = new ThumbImageView(GetCoverActivity.this);
            } else {
                // Recycled views are cast back to ThumbImageView, so the list must only hold views
                // made here.
                thumb = (ThumbImageView) convertView;
            }
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Uses integer math. With mDuration 60 (a 61 second video), position 9 asks for 60 * 9
            // / 10 = 54 seconds.
            ImageLoader.loadImage(VideoThumbnailDecoder.getVideoThumbnailUrl(
                    mPath, mDuration * position / COUNT),
                    VideoThumbnailDecoder.getInstance(mThumb),
                    ImageViewDisplayer.getInstance(), thumb, 0);
            // The id records the cell's position in the strip.
            thumb.setId(position);
            return thumb;
        }

    }

    private android.view.View.OnClickListener mLeftOnClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // No result is set here, so the caller receives RESULT_CANCELED.
            finish();
        }
    };

    private android.view.View.OnClickListener mRightOnClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Returns the raw percent, not the ten-step value that doSeek used for the preview.
            intent.putExtra(Constant.BUNDLE_PRECENT, mPer);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

}
