/*
 * Stand-in for the camera SDK's recorder (the vendor's SDK can't be had here): it holds the
 * camera and its preview, and the recording's parts. See MediaRecorderNative for how parts are
 * made.
 */
package com.yixia.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Holds one Camera, opened on the chosen facing by prepare and freed by release, with the current
 * MediaObject and the listeners that subclasses report to on the main looper's handler. prepare
 * opens a camera only when none is held, attaches the surface holder if one was set, starts the
 * preview and then calls onPrepared; an IOException or RuntimeException thrown there goes to
 * onVideoError(0, 0) instead. switchCamera flips the facing, then releases and prepares again.
 * toggleFlashMode does nothing without an open camera, and manualFocus returns false.
 */
public abstract class MediaRecorderBase {

    private static final String TAG = "MediaRecorderBase";

    public interface OnErrorListener {
        void onVideoError(int what, int extra);

        void onAudioError(int what, String message);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnEncodeListener {
        void onEncodeStart();

        void onEncodeProgress(int progress);

        void onEncodeComplete();

        void onEncodeError();
    }

    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected MediaObject mMediaObject;
    protected OnErrorListener mOnErrorListener;
    protected OnPreparedListener mOnPreparedListener;
    protected OnEncodeListener mOnEncodeListener;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean mFlashOn;

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnEncodeListener(OnEncodeListener listener) {
        mOnEncodeListener = listener;
    }

    /** A new recording whose files go into dir. */
    public MediaObject setOutputDirectory(String key, String dir) {
        new File(dir).mkdirs();
        mMediaObject = new MediaObject(key, dir);
        return mMediaObject;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }

    /** Opens the camera and starts its preview. */
    public void prepare() {
        try {
            if (mCamera == null) {
                mCamera = Camera.open(mCameraId);
            }
            if (mSurfaceHolder != null) {
                mCamera.setPreviewDisplay(mSurfaceHolder);
            }
            mCamera.startPreview();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        } catch (IOException e) {
            reportVideoError(e);
        } catch (RuntimeException e) {
            reportVideoError(e);
        }
    }

    private void reportVideoError(Exception e) {
        Log.e(TAG, "camera failed", e);
        if (mOnErrorListener != null) {
            mOnErrorListener.onVideoError(0, 0);
        }
    }

    public abstract MediaObject.MediaPart startRecord();

    public abstract void stopRecord();

    public abstract void startEncoding();

    public void release() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void toggleFlashMode() {
        if (mCamera != null) {
            mFlashOn = !mFlashOn;
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        }
    }

    public void switchCamera() {
        mCameraId = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        release();
        prepare();
    }

    public boolean isFrontCamera() {
        return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Focuses on the areas; false when there is no camera to focus. */
    public boolean manualFocus(Camera.AutoFocusCallback callback, List<Camera.Area> areas) {
        if (mCamera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
                mCamera.setParameters(parameters);
            }
            mCamera.autoFocus(callback);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "focus failed", e);
            return false;
        }
    }
}
