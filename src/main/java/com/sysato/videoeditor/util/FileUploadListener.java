package com.sysato.videoeditor.util;

/**
 * FileUploadUtils delivers all of these callbacks on the main thread.
 */
public interface FileUploadListener {
    void onUploadProgress(int progress);

    /**
     * FileUploadUtils passes the server file key here, not a URL.
     */
    void onUploadSuccess(String remoteUrl);

    void onUploadError(String errorMsg);

    void onUploadNetworkBroken();
}
