/*
 * Stand-in for the camera SDK's native recorder (the vendor's SDK can't be had here, and there is
 * no camera to read): each recorded part is made with Debian's ffmpeg as a test pattern and tone
 * as long as recording ran, so that all that follows works on real video. Parts are made one
 * after another on a worker thread, and the encode that joins them waits for them.
 */
package com.yixia.camera;

import android.os.SystemClock;

import com.yixia.camera.model.MediaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaRecorderNative extends MediaRecorderBase {

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    private MediaObject.MediaPart mRecording;

    public MediaRecorderNative() {
    }

    @Override
    public MediaObject.MediaPart startRecord() {
        if (mMediaObject == null || mRecording != null) {
            return null;
        }
        MediaObject.MediaPart part = mMediaObject.buildMediaPart(null, 0, MediaObject.MEDIA_PART_TYPE_RECORD);
        part.recording = true;
        part.recordStartTime = SystemClock.uptimeMillis();
        mRecording = part;
        return part;
    }

    @Override
    public void stopRecord() {
        final MediaObject.MediaPart part = mRecording;
        if (part == null) {
            return;
        }
        mRecording = null;
        part.duration = (int) (SystemClock.uptimeMillis() - part.recordStartTime);
        part.recording = false;
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                String seconds = String.format(Locale.US, "%.3f", Math.max(part.duration, 40) / 1000.0);
                List<String> args = new ArrayList<String>(Arrays.asList("-f", "lavfi", "-i",
                        "testsrc=size=" + FFMpegUtils.SIZE + "x" + FFMpegUtils.SIZE + ":rate=30", "-f", "lavfi", "-i",
                        "sine=frequency=" + (440 + 110 * part.index) + ":sample_rate=44100", "-t", seconds));
                args.addAll(FFMpegUtils.ENCODE);
                args.add(part.mediaPath);
                if (!FFMpegUtils.run(args) && mOnErrorListener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnErrorListener.onVideoError(1, 0);
                        }
                    });
                }
            }
        });
    }

    /** Joins the parts into the recording's temp video; a part still recording is stopped first. */
    @Override
    public void startEncoding() {
        stopRecord();
        post(0);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                post(FFMpegUtils.videoTranscoding(mMediaObject, mMediaObject.getOutputTempVideoPath(), FFMpegUtils.SIZE,
                        false) ? 2 : 3);
            }
        });
    }

    /** 0 start, 2 complete, 3 error: posted to the encode listener on the main thread. */
    private void post(final int event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnEncodeListener == null) {
                    return;
                }
                if (event == 0) {
                    mOnEncodeListener.onEncodeStart();
                } else if (event == 2) {
                    mOnEncodeListener.onEncodeComplete();
                } else {
                    mOnEncodeListener.onEncodeError();
                }
            }
        });
    }

    @Override
    public void release() {
        stopRecord();
        super.release();
    }
}
