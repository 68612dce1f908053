/*
 * Outcome of adding a video: the server's NewVideo record on success, or a message.
 */
package com.sysato.videoeditor.util;

import com.sysato.videoeditor.model.NewVideoResultModel;

public interface NewVideoListener {

    public abstract void addVideoSuccess(NewVideoResultModel.NewVideo newVideo);

    public abstract void addVideoError(String msg);
}
