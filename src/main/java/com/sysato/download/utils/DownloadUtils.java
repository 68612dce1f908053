/*
 * Starts video downloads and clears downloaded files. startDownload keeps one DownloadTask per
 * video id in the static mTaskCache, so a repeat request for the same id reuses the cached task
 * instead of creating another. cleanDownload runs a CleanDownloadTask through TaskUtils under the
 * "download" tag. That task deletes the whole download directory and reports the outcome to a
 * CleanDownloadListener.
 */
package com.sysato.download.utils;

import android.content.Context;

import com.sysato.download.services.DownloadTask;
import com.sysato.download.services.DownloadTaskListener;
import com.sysato.task.AbstractTask;
import com.sysato.task.AsyncTaskExecutor;
import com.sysato.task.TaskUtils;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.model.GetVideoDetailModel;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class DownloadUtils {

    public static final String TASK_TAG = "download";

    /**
     * Keyed by model.data.id. startDownload only adds entries, so a task that has finished stays
     * here and is found on later calls.
     */
    public static Map<String, DownloadTask> mTaskCache = new HashMap<String, DownloadTask>();

    /**
     * 启动下载任务.
     *
     * @param context
     * @param model
     * @param listener
     * @return
     * @throws MalformedURLException
     */
    public static DownloadTask startDownload(final Context context, final GetVideoDetailModel model,
            final DownloadTaskListener listener) throws MalformedURLException {
        DownloadTask task = mTaskCache.get(model.data.id);
        // On a repeat call, a task whose checkMd5Status is true tells the new listener
        // finishDownload at once. Otherwise setDownloadListener swaps the new listener into the
        // cached task.
        if (task == null) {
            task = new DownloadTask(context, model, listener);
            // Cached before execution starts, so a call arriving meanwhile finds this task instead
            // of starting a second one.
            mTaskCache.put(model.data.id, task);
            AsyncTaskExecutor.executeConcurrently(task, new Void[] {});
        } else {
            // 如果任务已经完成下载, 直接通知页面进行播放.
            if (task.checkMd5Status()) {
                listener.finishDownload(task);
            } else { // 否则, 将新的listener更新到该对象中.
                task.setDownloadListener(listener);
            }
        }

        return task;
    }

    public static void cleanDownload(final Context context, final CleanDownloadListener listener) {
        CleanDownloadTask task = new CleanDownloadTask(listener);

        TaskUtils.executeTask(TASK_TAG, task);
    }

    public static class CleanDownloadTask extends AbstractTask {

        private CleanDownloadListener mListener;

        public CleanDownloadTask(final CleanDownloadListener listener) {
            mListener = listener;
        }

        @Override
        protected void work() {
            File dir = new File(Setting.getDownloadPath());

            try {
                // Removes the directory and everything under it. A failure raised as IOException
                // goes to onCleanError instead of onCleanFinished.
                FileUtils.deleteDirectory(dir);

                mListener.onCleanFinished();
            } catch (IOException e) {
                mListener.onCleanError(e);
            }
        }
    }
}
