package com.sysato.web;

import android.os.Bundle;

public interface WebListener {
	public void onDataLoadFinished(int result, Bundle data, Object userdata);
}
