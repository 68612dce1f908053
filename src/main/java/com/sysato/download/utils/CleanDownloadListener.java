/*
 * Callback pair for when a download cleanup finishes or fails with an exception.
 */
package com.sysato.download.utils;

public interface CleanDownloadListener {

    public void onCleanFinished();

    public void onCleanError(Exception e);
}
