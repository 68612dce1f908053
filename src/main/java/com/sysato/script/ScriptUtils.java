/*
 * Turns script text into video data through a native library. The script runs to a native state
 * handle, from which segment URLs, durations, a suffix and headers are read, and single segment
 * URLs can later be resolved again. Asynchronous calls run as tasks under one tag and report
 * through ScriptListener. Concurrent getUrls requests with the same script and autoswitch share
 * one task. The handle lives in VideoUrls.lua_state and is freed by closeScript, by a listener
 * returning false, or on failure.
 */
package com.sysato.script;

import android.os.Bundle;
import android.text.TextUtils;

import com.sysato.task.AbstractTask;
import com.sysato.task.TaskUtils;

import java.util.HashMap;

public class ScriptUtils {
	
	private static final boolean DEBUG = false;
    private static final String TAG = ScriptUtils.class.getName();
    
    private static final String TASK_TAG = "script";
    
    /**
     * Read by doScript on every fetch, so a change applies only to later requests.
     */
    private static boolean sSupportM3u8 = false;
    private static boolean sSupportFlv = false;
    
    public static void setMediaFormatSupport(boolean m3u8, boolean flv) {
    	sSupportM3u8 = m3u8;
    	sSupportFlv = flv;
    }

    public static VideoUrls getUrlsSync(String script, boolean autoswitch) {
    	return getUrls(script, autoswitch);
    }
    
    /**
     * In-flight fetch tasks keyed by script and autoswitch; an entry is removed when its task
     * finishes.
     */
    private static final HashMap<GetUrlsTaskKey, GetUrlsTask> sGetUrlsTaskList
    		= new HashMap<ScriptUtils.GetUrlsTaskKey, ScriptUtils.GetUrlsTask>();
    
    /**
     * A second call for a key already in flight only swaps the listener and bundle, so the earlier
     * listener is never called.
     */
    public static void getUrls(String script, boolean autoswitch, ScriptListener listener, Bundle bundle) {
		GetUrlsTaskKey key = new GetUrlsTaskKey(script, autoswitch);
		GetUrlsTask task = sGetUrlsTaskList.get(key);
		if (task == null) {
			task = new GetUrlsTask(script, autoswitch, listener, bundle);
			sGetUrlsTaskList.put(key, task);
			TaskUtils.executeTask(TASK_TAG, task);
		} else {
			task.setListener(listener, bundle);
		}
    }
    
    public static String getSegmentUrlSync(VideoUrls video, int segment) {
    	return getSegmentUrl(video, segment);
    }
    
    public static void getSegmentUrl(VideoUrls video, int segment, ScriptListener listener, Bundle bundle) {
	    // The listener gets no callback when video is null.
	    if (video == null)
	        return;
	    
    	GetSegmentUrlTask task = new GetSegmentUrlTask(video, segment, listener, bundle);
    	TaskUtils.executeTask(TASK_TAG, task);
    }
    
    public static synchronized void closeScript(VideoUrls video) {
	    if (video == null)
	    	return;
	    
	    // Shares the class lock with getSegmentUrl, so a lookup on another thread ends before the
	    // state is freed. Zeroing always happens so callers stop using the handle.
	    if (!video.in_parsing && video.lua_state != 0) {
	        // Freeing runs as a task, so the native state may outlive this call; a state still
	        // marked in parsing is left for getSegmentUrl to free.
	        CloseSiteTask task = new CloseSiteTask(video.lua_state);
	        TaskUtils.executeTask(TASK_TAG, task);
	    }
	    video.lua_state = 0;
    }

    private native static int nativeDoString(String script, boolean ghttp);
    private native static String[] nativeGetUrls(int state, boolean autoswitch, boolean video_flv, boolean video_m3u8);
    private native static String[] nativeGetHeaders(int state);
    private native static String nativeGetSegmentUrl(int state, int index);
    private native static void nativeCloseState(int state);

	/**
	 * Yields 0.0 for null or unparsable text, so such a duration becomes 0 ms.
	 */
	private static double parseDouble(String str) {
		double ret = 0.0;
		if (str != null) {
			try {
				ret = Double.parseDouble(str);
			} catch (NumberFormatException e) {
			}
		}
		return ret;
	}

    private static boolean bHasLoadLibrary = false;
    /**
     * Retries the load on each call until it succeeds; while the library is missing, getUrls
     * returns null.
     */
    private static void loadLibrary() {
		if (!bHasLoadLibrary) {
			try {
				System.loadLibrary("site");
				bHasLoadLibrary = true;
			} catch (UnsatisfiedLinkError e) {
				bHasLoadLibrary = false;
			}
		}
    }

    private static VideoUrls getUrls(String script, boolean autoswitch) {
    	loadLibrary();
    	if(!bHasLoadLibrary)
    		return null;
    	
        // First tries with ghttp set, then once more without it if that yields nothing.
        VideoUrls video = doScript(script, autoswitch, true);
        if (video == null)
            video = doScript(script, autoswitch, false);
        return video;
    }

    /**
     * Returns null for an empty script, an empty URL list or any thrown Exception or Error, and
     * frees the native state in each of those cases; on success the state passes to the returned
     * VideoUrls.
     */
    private static VideoUrls doScript(String script, boolean autoswitch, boolean ghttp) {    	
        VideoUrls video = null;
		int lua_state = 0;
		if (!TextUtils.isEmpty(script)) {
			try {
				lua_state = nativeDoString(script, ghttp);
				if (lua_state != 0) {
					String[] url_array = nativeGetUrls(lua_state, autoswitch, sSupportFlv, sSupportM3u8);
					if (url_array != null && url_array.length > 0) {
						// The array holds the URLs, then their durations in seconds, then the
						// suffix last; a length of 5 gives number 2, URLs at 0 and 1, durations at
						// 2 and 3, and the suffix at 4.
						int number = (url_array.length - 1) / 2;
						video = new VideoUrls(number);
						video.lua_state = lua_state;
						for (int i=0; i < number; i++) {
							video.urls[i] = url_array[i];
							// Seconds to truncated milliseconds: "12.5" becomes 12500.
							video.durations[i] = (int) (parseDouble(url_array[i + number]) * 1000);
						}
						video.suffix = url_array[url_array.length - 1];
						video.headers = nativeGetHeaders(lua_state);
					}
				}
			} catch (Exception e) {
				video = null;
			} catch (Error e) {
				video = null;
			}
			if (video == null && lua_state != 0)
				nativeCloseState(lua_state);
		}
        return video;
    }

    // 同步获取
    private static synchronized String getSegmentUrl(VideoUrls video, int index) {
        // Yields null when the library is not loaded, the handle is closed or the index is outside
        // urls; a resolved URL also replaces the cached entry.
        String url = null;
        if (bHasLoadLibrary && video != null && video.lua_state != 0 && video.urls != null
                && index >= 0 && index < video.urls.length) {
        	// closeScript skips freeing a state while this flag is set; if the handle was zeroed
        	// by the time the flag drops, the saved state is freed here instead.
        	video.in_parsing = true;
            int lua_state = video.lua_state;
            url = nativeGetSegmentUrl(lua_state, index);
            if (url != null) {
    	        video.urls[index] = url;
            }

            video.in_parsing = false;
            if (video.lua_state == 0) {
                nativeCloseState(lua_state);
            }
        }

        return url;
    }

    public static class GetSegmentUrlTask extends AbstractTask {
    	private VideoUrls mVideoUrls;
    	private int mIndex;
    	private ScriptListener mListener;
    	private Bundle mBundle;
    	
    	public GetSegmentUrlTask(VideoUrls videoUrls, int segment, ScriptListener listener, Bundle bundle) {
    		mVideoUrls = videoUrls;
    		mIndex = segment;
    		mListener = listener;
    		mBundle = bundle;
    	}
    	
		@Override
		public void work() {
	        // The state stays open only when a listener accepts the URL by returning true, so that
	        // further segments can be resolved.
	        String url = getSegmentUrl(mVideoUrls, mIndex);
	        if ((mVideoUrls.lua_state != 0)
	        		&& ((mListener == null) || !mListener.onGetSegmentUrl(url, mBundle)))
	        	closeScript(mVideoUrls);
		}
    }

    public static class GetUrlsTask extends AbstractTask {
    	private String mScript;
    	private boolean mAutoswitch;
    	private ScriptListener mListener;
    	private Bundle mBundle;

    	public GetUrlsTask(String script, boolean autoswitch, ScriptListener listener, Bundle bundle) {
    		mScript = script;
    		mAutoswitch = autoswitch;
    		mListener = listener;
    		mBundle = bundle;
    	}
    	
    	public void setListener(ScriptListener listener, Bundle bundle) {
    		synchronized (this) {
	    		mListener = listener;
	    		mBundle = bundle;
    		}
    	}
    	
		@Override
		public void work() {
	    	VideoUrls videoUrls = ScriptUtils.getUrls(mScript, mAutoswitch);
	        // A result with no URLs, such as one from a script array of length 1, is freed and
	        // reported to the listener as null.
	        boolean is_valid = (videoUrls != null && videoUrls.urls != null && videoUrls.urls.length > 0);
	        if (!is_valid) {
	        	closeScript(videoUrls);
	        	videoUrls = null;
	        }
	        // Locks the same monitor as setListener so a listener swap cannot interleave with the
	        // callback; an absent listener or a false return frees the state.
	        synchronized (ScriptUtils.GetUrlsTask.this) {
		        if ((mListener == null) || !mListener.onGetVideoUrls(videoUrls, mBundle))
		        	closeScript(videoUrls);
	        }
	        // Removing the entry lets the next request for this script and autoswitch start a new
	        // fetch.
	        sGetUrlsTaskList.remove(new GetUrlsTaskKey(mScript, mAutoswitch));
		}
    }
    
    private final static class GetUrlsTaskKey {
    	public String script;
    	public boolean autoswitch;
    	
		public GetUrlsTaskKey(String script, boolean autoswitch) {
			this.script = script;
			this.autoswitch = autoswitch;
		}
		
		@Override
		public int hashCode() {
			// Only the script is hashed; equals also compares autoswitch. A key with a null script
			// equals nothing, not even itself.
			return script != null ? script.hashCode() : super.hashCode();
		}
		@Override
		public boolean equals(Object o) {
			boolean ret = false;
			if (o instanceof GetUrlsTaskKey) {
				GetUrlsTaskKey another = (GetUrlsTaskKey) o;
				ret = script != null
						&& script.equals(another.script)
						&& this.autoswitch == another.autoswitch;
				
			}
			return ret;
		}
    }
    
    /**
     * Frees a native state as a task under the script tag rather than on the caller's thread.
     */
    public static class CloseSiteTask extends AbstractTask {
    	private int mState;
    	
    	public CloseSiteTask(int state) {
    		mState = state;
    	}
    	
		@Override
		public void work() {
			nativeCloseState(mState);
		}
    	
    }
}
