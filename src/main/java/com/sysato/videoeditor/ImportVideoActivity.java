/*
 * Lets the user choose a stretch of a video to import, then crops and transcodes it in a task and
 * moves on to the filter screen. onCreate rejects videos shorter than MIN_DURATION seconds, picks
 * a horizontal or vertical scrolling layout from the video's rotation and shape, and restores the
 * MediaObject passed as JSON. The start time adds how far the thumbnail strip is scrolled to the
 * range seek bar's left thumb, both on a scale of 300, and getDurationMin turns that sum into
 * milliseconds. The right button builds a MediaPart and runs ImportVideoTask, whose callbacks post
 * messages that handleMessage turns into closing the progress dialog and, on error, a toast.
 */
package com.sysato.videoeditor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.sysato.image.ImageLoader;
import com.sysato.image.ImageViewDisplayer;
import com.sysato.task.AbstractTask;
import com.sysato.task.TaskUtils;
import com.sysato.thumb.VideoThumb;
import com.sysato.videoeditor.global.Constant;
import com.sysato.videoeditor.image.VideoThumbnailDecoder;
import com.sysato.videoeditor.layout.VideoImpotLayout;
import com.sysato.videoeditor.widget.RangeSeekBar;
import com.sysato.videoeditor.widget.ThumbImageView;
import com.sysato.videoeditor.widget.VideoView;
import com.yixia.camera.FFMpegUtils;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;

public class ImportVideoActivity extends CommonTopActivity implements
        MediaPlayer.OnPreparedListener, VideoView.OnPlayStateListener, View.OnClickListener {

    public static final String TAG = ImportVideoActivity.class
            .getCanonicalName();

    public static final String TASK_TAG = "ENCODER_TASK";

    /**
     * Minimum length in seconds. It is compared directly with VideoThumb's duration and,
     * multiplied by 1000, with the player's milliseconds.
     */
    public static final int MIN_DURATION = 5;

    private VideoView mVideoView;

    private RangeSeekBar mRangeSeekBar;

    private ImageView mPlayBtn;

    private String mVideoPath;

    private VideoThumb mThumb;

    private ThumbAdapter mAdapter;

    /**
     * Player duration in milliseconds, set in onPrepared.
     */
    private int mDuration;

    private MediaObject mMediaObject;

    /**
     * Built by the right button. startImportVideo does nothing while this is null.
     */
    private MediaObject.MediaPart mMediaPart;

    /**
     * Left thumb position from the last left-thumb onSeekStop, on the same 300 scale as
     * getLeftPer. It is 0 until the thumb is moved.
     */
    private int mCurLeft = 0;

    private HorizontalListView mListView;

    private VideoImpotLayout mLayout;

    /**
     * 内容宽度
     */
    private int mWindowWidth;

    /**
     * Set once in onCreate. It selects the layout, and in ImportVideoTask it decides which scroll
     * offset and which video dimension go to the import.
     */
    private boolean isScrollHorizonal = false;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String objectJson = getIntent()
                .getStringExtra(Constant.BUNDLE_OBJECT);
        mVideoPath = getIntent().getStringExtra(Constant.BUNDLE_URL);
        mThumb = new VideoThumb(mVideoPath);
        // VideoThumb's duration is compared in seconds here, and the player's milliseconds are
        // checked again in onPrepared.
        if (mThumb.getDuration() < MIN_DURATION) {
            Toast.makeText(getApplicationContext(), R.string.video_import_short, Toast.LENGTH_SHORT).show();
            finish();
        }
        mWindowWidth = DeviceUtils.getScreenWidth(this);
        int rotate = mThumb.getVideoRotate();
        // An odd multiple of 90 degrees swaps width and height. A rotation of 90 gives 1 and
        // counts as rotated, while 180 gives 2 and does not.
        boolean isRotate = (rotate / 90) % 2 != 0;
        boolean scrollHorizonal = true;
        // Scrolls horizontally only when the displayed frame is wider than it is tall. An
        // unrotated 1920x1080 file scrolls horizontally; with rotation 90 it shows as portrait and
        // scrolls vertically. A square frame never scrolls horizontally.
        if (isRotate) {
            scrollHorizonal = mThumb.getVideoWidth() >= mThumb.getVideoHeight() ? false
                    : true;
        } else {
            scrollHorizonal = mThumb.getVideoWidth() <= mThumb.getVideoHeight() ? false
                    : true;
        }
        isScrollHorizonal = scrollHorizonal;
        // init layout use by scrollDirection
        mLayout = new VideoImpotLayout(this, isScrollHorizonal);
        setChildContent(mLayout);
        mMediaObject = restoneMediaObject(objectJson);
        // When restoring gives null, a toast is shown, the screen closes, and none of the views
        // below are wired.
        if (mMediaObject == null) {
            Toast.makeText(this, R.string.record_read_object_faild,
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mVideoView = mLayout.mVideoView;
            mPlayBtn = mLayout.mPlayBtn;
            mRangeSeekBar = mLayout.mRangeSeekBar;
            mListView = mLayout.mSeekBg;
            mAdapter = new ThumbAdapter(mVideoPath);
            mListView.setAdapter(mAdapter);
            mListView.setBackgroundColor(Color.BLACK);
            mListView
                    .setOnScrollStateChangedListener(mScrollStateChangedListener);
            // Tapping the video toggles playback through onClick.
            mVideoView.setOnClickListener(this);
            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnPlayStateListener(this);
            mBtnLeft.setOnClickListener(mLeftOnClickListener);
            mBtnRight.setOnClickListener(mRightOnClickListener);
            mVideoView.setVideoPath(mVideoPath);

            mRangeSeekBar.setListener(mRangeSeekBarListener);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        case MESSAGE_SUCCESS:
            dismissProgressDialog();
            break;
        case MESSAGE_ERROR:
            // arg1 of MESSAGE_ERROR carries the string resource id that was passed to onTaskError.
            int clue = msg.arg1;
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), clue, Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }
    
    private RangeSeekBar.RangeSeekBarListener mRangeSeekBarListener = new RangeSeekBar.RangeSeekBarListener() {
        
        @Override
        public void onSeekStop(RangeSeekBar seekBar, int index, int per) {
            switch (index) {
            // Only releasing the left thumb updates mCurLeft and seeks the player. The right thumb
            // changes nothing here.
            case RangeSeekBar.THUMB_LEFT:// 拖动左边
                mCurLeft = per;
                seekVideo();
                break;
            case RangeSeekBar.THUMB_RIGHT:// 拖动右边
                break;
            default:
                break;
            }
        }
        
        @Override
        public void onSeekStart(RangeSeekBar seekBar, int index, int per) {
        }
        
        @Override
        public void onSeek(RangeSeekBar seekBar, int index, int per) {
            
        }
    };

    private HorizontalListView.OnScrollStateChangedListener mScrollStateChangedListener = new HorizontalListView.OnScrollStateChangedListener() {

        @Override
        public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
            // Seeks once the strip stops scrolling, because the strip's offset is part of the
            // start time.
            if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
                seekVideo();
            }
        }
    };

    private void seekVideo() {
        mVideoView.seekTo(getDurationMin());
    }

    private int getDurationMin() {
        // Adds the strip offset to the thumb percent, then scales by the total milliseconds over
        // 300. For example, getLeftPer 150, mCurLeft 30 and a 30000 ms video give 180 * 30000 /
        // 300 = 18000 ms.
        int min = (getLeftPer() + mCurLeft) * mRangeSeekBar.getTotalDuration()
                / 300;
        return min;
    }

    /**
     * Converts the strip's scroll into the 300 scale, with 60 units per cell (300 / MIN_COUNT) and
     * a cell width of one fifth of the seek bar. The first visible cell is found by its id, which
     * getView sets to the position. With first 2, a left edge of -50 and a cell width of 100, the
     * result is 120 - (60 * -50 / 100) = 150.
     */
    private int getLeftPer() {
        int first = mListView.getFirstVisiblePosition();
        int itemWidth = mListView.findViewById(first).getLeft();
        int itemCount = 300 / ThumbAdapter.MIN_COUNT;
        int itemTotal = itemCount * first;
        int curPer = itemTotal
                - (itemCount * itemWidth / (mLayout.mRangeSeekBarWidth / 5));
        return curPer;
    }

    @Override
    public void onStateChanged(boolean playing) {
        if (playing) {
            mPlayBtn.setVisibility(View.GONE);
        } else {
            mPlayBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (isFinishing()) {
            return;
        }
        if (mVideoView.getVideoWidth() == 0 || mVideoView.getVideoHeight() == 0) {
            Toast.makeText(this, R.string.record_camera_import_video_faild,
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mVideoView.start();
            mVideoView.setLooping(true);
            // This duration is in milliseconds, so the minimum check multiplies MIN_DURATION by
            // 1000.
            mDuration = mVideoView.getDuration();

            if (mDuration < (MIN_DURATION * 1000)) {
                Toast.makeText(this, R.string.video_import_short,
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The seek bar's total, in milliseconds, is what getDurationMin scales by.
                mRangeSeekBar.setTotalDuration(mDuration);
                mVideoView.pause();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The seek bar receives the player before it is asked to pause or to play from the chosen
        // start.
        mRangeSeekBar.setVideoView(mVideoView);
        if (mVideoView.isPlaying()) {
            mRangeSeekBar.pause();
        } else {
            mRangeSeekBar.play(getDurationMin());
        }
    }

    private void startImportVideo() {
        // Needs the MediaPart built by the right button. It returns without doing anything when
        // either object is missing or the screen is closing.
        if (isFinishing() || mMediaObject == null || mMediaPart == null) {
            return;
        }
        // This dialog id is the one that onCreateProgressDialog maps to the encoding message.
        showProgressDialog(PROGRESS_DIALOG_ENCODING);
        ImportVideoTask task = new ImportVideoTask(new TaskCallBack() {

            @Override
            public void onTaskSuccess() {
                // The callbacks only post messages; the dialog and toasts are handled in
                // handleMessage.
                mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
            }

            @Override
            public void onTaskError(int rid) {
                Message msg = mHandler.obtainMessage(MESSAGE_ERROR);
                msg.arg1 = rid;
                mHandler.sendMessage(msg);
            }
        });
        TaskUtils.executeTask(TASK_TAG, task);
    }

    private View.OnClickListener mLeftOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener mRightOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mRangeSeekBar.setVideoView(mVideoView);
            int start = getDurationMin();
            // The difference end - start below is just the import length from the seek bar. The
            // start is computed again inside the task.
            int end = start + mRangeSeekBar.getVideoImportDuration();
            mMediaPart = mMediaObject.buildMediaPart(mVideoPath, end - start,
                    1);
            startImportVideo();
        }
    };

    private class ThumbAdapter extends BaseAdapter {

        public static final int MIN_COUNT = 5;

        private String mPath;

        private int mDuration;

        public ThumbAdapter(String path) {
            mPath = path;
            mDuration = mThumb.getDuration();
        }

        @Override
        public int getCount() {
            // One cell per 6 seconds, with at least MIN_COUNT cells. A 45 second video gives 7
            // cells, while 20 seconds gives 3, which is raised to 5.
            int count = mDuration / 6;
            if (count < MIN_COUNT) {
                count = MIN_COUNT;
            }
            return count;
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
                thumb = new ThumbImageView(ImportVideoActivity.this);
            } else {
                thumb = (ThumbImageView) convertView;
            }
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Spreads cell times evenly over the duration, caps them at the duration and rounds to
            // two decimals. For 45 seconds over 7 cells, cell 3 lands at 19.2857 and is sent as
            // 19.29.
            float d = mDuration;
            float c = getCount();
            float p = d / c;
            float curposi = p * (float) position;
            if (curposi > d) {
                curposi = d;
            }
            curposi = Math.round(curposi * 100) / 100.0F;
            ImageLoader.loadImage(
                    VideoThumbnailDecoder.getVideoThumbnailUrl(mPath, curposi),
                    VideoThumbnailDecoder.getInstance(mThumb),
                    ImageViewDisplayer.getInstance(), thumb, 0);
            // getLeftPer finds the first visible cell through this id.
            thumb.setId(position);
            return thumb;
        }

    }

    @Override
    protected Dialog onCreateProgressDialog(int id) {
        Dialog dialog;
        switch (id) {
        case PROGRESS_DIALOG_ENCODING:
            // The import progress dialog shown by startImportVideo.
            dialog = getProgressDialog(R.string.record_camera_progress_message,
                    false);
            break;
        default:
            dialog = super.onCreateProgressDialog(id);
            break;
        }
        return dialog;
    }

    public class ImportVideoTask extends AbstractTask {

        private TaskCallBack mTaskCallBack;

        public ImportVideoTask(TaskCallBack c) {
            mTaskCallBack = c;
        }

        @Override
        protected void work() {
            // Pauses playback and recomputes start and end from the strip and thumbs as they are
            // when the task runs.
            mRangeSeekBar.pause();
            int start = getDurationMin();
            int end = start + mRangeSeekBar.getVideoImportDuration();
            boolean flag = false;
            // The horizontal layout passes the video height twice and the horizontal scroll view's
            // X offset. The vertical layout passes the width twice and the scroll view's Y offset.
            // A successful import is then transcoded at screen width into the object's temporary
            // output path.
            if (isScrollHorizonal) {
                flag = FFMpegUtils.importVideo(mMediaPart, mWindowWidth,
                        mVideoView.getVideoHeight(),
                        mVideoView.getVideoHeight(),
                        mLayout.mHorizontalScrollView.getScrollX(), 0, start,
                        end, true);
                if (flag) {
                    flag = FFMpegUtils.videoTranscoding(mMediaObject,
                            mMediaObject.getOutputTempVideoPath(), mWindowWidth,
                            false);
                } else {
                    mTaskCallBack
                            .onTaskError(R.string.record_video_transcoding_faild);
                }
            } else {
                flag = FFMpegUtils.importVideo(mMediaPart, mWindowWidth,
                        mVideoView.getVideoWidth(), mVideoView.getVideoWidth(),
                        mLayout.mScrollView.getScrollY(), 0, start, end, true);
                if (flag) {
                    flag = FFMpegUtils.videoTranscoding(mMediaObject,
                            mMediaObject.getOutputTempVideoPath(), mWindowWidth,
                            false);
                } else {
                    mTaskCallBack
                            .onTaskError(R.string.record_video_transcoding_faild);
                }
            }
            if (flag) {
                // The object is saved before moving on. If the save fails, an error is reported
                // instead of opening the filter screen.
                if (BaseActivity.saveMediaObject(mMediaObject)) {
                    mTaskCallBack.onTaskSuccess();
                    // go to next
                    Intent intent = new Intent(ImportVideoActivity.this,
                            FilterActivity.class);
                    Bundle bundle = getIntent().getExtras();
                    // The incoming extras are reused when present, so whatever the caller passed
                    // also reaches the filter screen, along with the media object and the output
                    // path.
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putSerializable("extra_media_object",
                            mMediaObject);
                    bundle.putString("output",
                            mMediaObject.getOutputTempVideoPath());
                    intent.putExtras(bundle);
                    // The filter's result goes to the shoot screen, which passes a finished share
                    // on to the main screen, as for a shot clip.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    // This screen closes once the filter screen has been started.
                    finish();
                } else {
                    mTaskCallBack.onTaskError(R.string.record_camera_save_faild);
                }
            } else {
                mTaskCallBack.onTaskError(R.string.record_video_transcoding_faild);
            }
        }

        @Override
        protected void onError() {
            super.onError();
            // When the task base class reports an error, the caller receives the transcoding
            // failure message.
            mTaskCallBack.onTaskError(R.string.record_video_transcoding_faild);
        }

    }

    /**
     * Connects ImportVideoTask to the handler; rid is a string resource id that is shown as a
     * toast.
     */
    public interface TaskCallBack {
        public void onTaskSuccess();

        public void onTaskError(int rid);
    }

}
