/*
 * Download error raised when the finished file already has the reported content length.
 */
package com.sysato.download.error;

public class FileAlreadyExistException extends DownloadException {
    private static final long serialVersionUID = 1L;

    public FileAlreadyExistException(String detailMessage) {
        super(detailMessage);
    }
}
