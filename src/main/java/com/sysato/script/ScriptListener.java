/*
 * Callbacks for fetch results; returning false lets ScriptUtils free the script state.
 */
package com.sysato.script;

import android.os.Bundle;

public interface ScriptListener {
	public boolean onGetVideoUrls(VideoUrls video, Bundle bundle);
	public boolean onGetSegmentUrl(String url, Bundle bundle);
}
