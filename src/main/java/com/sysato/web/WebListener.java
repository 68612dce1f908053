/*
 * Callback that receives a finished load's service code, request parameters and result.
 */
package com.sysato.web;

import android.os.Bundle;

public interface WebListener {
	public void onDataLoadFinished(int service, Bundle params, Object result);
}
