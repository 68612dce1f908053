/*
 * Reports how a share attempt ended: success, or failure with a message.
 */
package com.sysato.videoeditor.util;

public interface ShareVideoListener {
    public void shareVideoSuccess();

    public void shareVideoError(String errorMsg);
}
