/*
 * Callbacks through which DownloadTask reports its start, progress, finish, failure and deletion,
 * each receiving the task itself.
 */
package com.sysato.download.services;

public interface DownloadTaskListener {

    void preDownload(DownloadTask downloadTask);

    void updateProcess(DownloadTask downloadTask);

    void finishDownload(DownloadTask downloadTask);

    void errorDownload(DownloadTask downloadTask, Throwable error);

    void deleteDownload(DownloadTask downloadTask, boolean cleanAll);

}
