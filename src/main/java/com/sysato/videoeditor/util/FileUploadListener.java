/*
 * Upload callbacks; FileUploadUtils posts each one to the main thread, progress as percent.
 */
package com.sysato.videoeditor.util;

public interface FileUploadListener {
    void onUploadProgress(int progress);

    /**
     * Receives the server's file key.
     */
    void onUploadSuccess(String key);

    void onUploadError(String errorMsg);

    void onUploadNetworkBroken();
}
