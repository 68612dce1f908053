/*
 * Binds to native thumbnail code: loading the class brings in two native libraries, the
 * constructor opens the video through init, and later calls query its properties or grab a
 * ThumbBmp at a time in seconds.
 */
package com.sysato.thumb;

import android.util.Log;

public class VideoThumb {

	public final static String TAG = VideoThumb.class.getCanonicalName();
	
	private String mVideoPath;
	
	public native int init(String path);
	
	public native int getDuration();
	
	public native int getVideoWidth();
	
	public native int getVideoHeight();
	
	public native int getVideoRotate();
	
	public synchronized native ThumbBmp generateThumbnail(float seconds);
	
	/**
	 * Being static, this locks the class rather than an instance, so it does not exclude the
	 * instance generateThumbnail.
	 */
	public static synchronized native int generateThumbnail(int percent, int quality, String inPath, String outPrefix);
			
	static {
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("thumbnailer");
    }
	
	public VideoThumb(String path) {
		mVideoPath = path;
		// A negative result is only logged; construction still succeeds.
		if(init(path) < 0) {
			Log.e(TAG, "init error");
		}
	}
}
