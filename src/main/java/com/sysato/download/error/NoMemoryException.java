/*
 * Download error raised when the reported content length exceeds the available storage.
 */
package com.sysato.download.error;

public class NoMemoryException extends DownloadException {
    private static final long serialVersionUID = 1L;

    public NoMemoryException(String detailMessage) {
        super(detailMessage);
    }
}
