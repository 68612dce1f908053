/*
 * Uploads a local video file to the server in 65536-byte chunks, resuming from the server's count
 * when a key is already stored for the path. uploadFile starts UploadFileTask, which either
 * requests a new file key or queries the state of the stored key. The matching web listener then
 * starts UploadFileDataTask, which reads the file from the given offset and sends each chunk with
 * a blocking call. Every outcome reaches the FileUploadListener through runnables posted on a
 * main-thread Handler. sTask holds only the entry task, so releaseUpload reaches that task and not
 * the data task started later.
 */
package com.sysato.videoeditor.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sysato.task.AbstractTask;
import com.sysato.task.TaskUtils;
import com.sysato.videoeditor.db.ShareDataUtils;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.model.GetFileStateModel;
import com.sysato.videoeditor.model.NewFileKeyModel;
import com.sysato.videoeditor.model.WebServiceBaseModel;
import com.sysato.videoeditor.webservice.UploadWebService;
import com.sysato.web.WebListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.io.FileUtils;

public class FileUploadUtils {
    /**
     * Every task in one upload chain is started under this tag through TaskUtils.executeTask.
     */
    public static final String TASK_TAG = "UPLOAD_TASK";
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread the
     * task or web listener uses.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    public static final String TAG = FileUploadUtils.class.getCanonicalName();
    public static final boolean DEBUG = true;

    /**
     * Holds only the latest UploadFileTask; the UploadFileDataTask that follows is never assigned
     * here.
     */
    public static AbstractTask sTask;

    /**
     * Overwrites sTask without cancelling any task it held before.
     */
    public static void uploadFile(String localPath, FileUploadListener l) {
        UploadFileTask task = new UploadFileTask(localPath, l);
        sTask = task;
        TaskUtils.executeTask(TASK_TAG, task);
    }

    /**
     * Cancels the stored entry task if there is one, then clears the reference. With nothing
     * stored it only sets null.
     */
    public static void releaseUpload() {
        if (sTask != null) {
            sTask.cancel();
        }

        sTask = null;
    }

    /**
     * First step of an upload: chooses between fetching a new key and resuming with a stored one.
     */
    private static class UploadFileTask extends AbstractTask {
        private String mLocalPath;
        private FileUploadListener mListener;

        public UploadFileTask(String localPath, FileUploadListener l) {
            mLocalPath = localPath;
            mListener = l;
        }

        @Override
        protected void work() {
            File uploadFile = new File(mLocalPath);
            if (!uploadFile.exists()) {
                // A missing file ends the upload at once with an error callback, and no web call
                // is made.
                mHandler.post(new UploadErrorRunnable("Local file not existed."));
            } else {
                // A key stored under this absolute path means an earlier attempt began, so the
                // server is asked how many bytes it holds. Otherwise a new key is requested for
                // the file's extension.
                String fileKey = ShareDataUtils.getShareVideoKey(uploadFile.getAbsolutePath());
                if (TextUtils.isEmpty(fileKey)) {
                    UploadWebService.getNewFileKey(getFileSuffix(uploadFile), new GetNewFileKeyWebListener(mLocalPath, mListener));
                } else {
                    UploadWebService.getFileState(fileKey, new GetFileStatusWebListener(fileKey, uploadFile, mListener));
                }
            }
        }

        /**
         * Each task and listener class has its own copy of these runnables, because an inner class
         * reads its own enclosing instance's mListener.
         */
        private class UploadErrorRunnable implements Runnable {
            private String mMsg;

            public UploadErrorRunnable(String msg) {
                mMsg = msg;
            }

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUploadError(mMsg);
                }
            }
        }
    }

    /**
     * Returns the text after the last dot: "clip.mp4" gives "mp4". With no dot, lastIndexOf is -1,
     * so "clip" comes back whole.
     */
    private static String getFileSuffix(File file) {
        String fullName = file.getName();
        return fullName.substring(fullName.lastIndexOf(".") + 1);
    }

    /**
     * Runs after the new-key request. On success it moves the file to the key's file name in the
     * download folder, records the key with ShareDataUtils, then uploads from offset 0.
     */
    private static class GetNewFileKeyWebListener implements WebListener {
        private String mVideoPath;
        private FileUploadListener mListener;

        public GetNewFileKeyWebListener(String videoPath, FileUploadListener l) {
            mVideoPath = videoPath;
            mListener = l;
        }

        @Override
        public void onDataLoadFinished(int service, Bundle requestParameters, Object object) {
            // A null result is treated as a broken network rather than a refusal from the server.
            if (object != null) {
                NewFileKeyModel model = (NewFileKeyModel) object;
                if (model.isSuccess()) {
                    String key = model.key;
                    File oldFile = new File(mVideoPath);
                    String oldName = oldFile.getName();
                    // The key is split on the separator and element 1 kept: "videos/abc.mp4" gives
                    // "abc.mp4", while "/videos/abc.mp4" gives "videos" because element 0 is
                    // empty. A key with no separator has no element 1 and throws
                    // ArrayIndexOutOfBoundsException.
                    String fileName = key.split(File.separator)[1];
                    // The download path is joined by plain concatenation, so it has to end with a
                    // separator.
                    File newFile = new File(Setting.getDownloadPath() + fileName);
                    try {
                        // commons-io throws if the target already exists. On any failure the error
                        // is reported and the method returns before a key is saved or sending
                        // starts.
                        FileUtils.moveFile(oldFile, newFile);
                    } catch (IOException e) {
                        mHandler.post(new UploadErrorRunnable(e.getMessage()));
                        return;
                    }

                    // Records the key with the moved file's absolute path, the same form
                    // UploadFileTask looks keys up by, so a later uploadFile on that path takes
                    // the resume branch.
                    ShareDataUtils.updateShareVideoFileData(oldName, fileName, newFile.getAbsolutePath(), key);
                    // A fresh key has nothing stored on the server, so sending starts at byte 0.
                    UploadFileDataTask task = new UploadFileDataTask(key, newFile, 0, mListener);
                    TaskUtils.executeTask(TASK_TAG, task);
                } else {
                    mHandler.post(new UploadErrorRunnable(model.message));
                }
            } else {
                mHandler.post(new NetworkErrorRunnable());
            }
        }

        private class UploadErrorRunnable implements Runnable {
            private String mMsg;

            public UploadErrorRunnable(String msg) {
                mMsg = msg;
            }

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUploadError(mMsg);
                }
            }
        }

        /**
         * Posted only when the key request came back null.
         */
        private class NetworkErrorRunnable implements Runnable {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUploadNetworkBroken();
                }
            }
        }
    }

    /**
     * Resume path: the server's fsize becomes the start offset, so the bytes it already holds are
     * skipped.
     */
    private static class GetFileStatusWebListener implements WebListener {
        private String mFileKey;
        private File mUploadFile;
        private FileUploadListener mListener;

        public GetFileStatusWebListener(String key, File uploadFile, FileUploadListener l) {
            mFileKey = key;
            mUploadFile = uploadFile;
            mListener = l;
        }

        @Override
        public void onDataLoadFinished(int service, Bundle requestParameters, Object object) {
            // A null reply triggers the network callback, and a refused status passes the server's
            // message to onUploadError.
            if (object != null) {
                GetFileStateModel model = (GetFileStateModel) object;
                if (model.isSuccess()) {
                    // Example: fsize 131072 on a 200000-byte file seeks past two chunks, then
                    // sends 65536 and finally 3392 bytes.
                    UploadFileDataTask task = new UploadFileDataTask(mFileKey, mUploadFile, model.fsize, mListener);
                    TaskUtils.executeTask(TASK_TAG, task);
                } else {
                    mHandler.post(new UploadErrorRunnable(model.message));
                }
            } else {
                mHandler.post(new NetworkErrorRunnable());
            }
        }

        private class UploadErrorRunnable implements Runnable {
            private String mMsg;

            public UploadErrorRunnable(String msg) {
                mMsg = msg;
            }

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUploadError(mMsg);
                }
            }
        }

        private class NetworkErrorRunnable implements Runnable {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUploadNetworkBroken();
                }
            }
        }
    }

    /**
     * Sends the file body chunk by chunk from mOffset until the offset reaches the file length.
     * Every request blocks inside work().
     */
    private static class UploadFileDataTask extends AbstractTask {
        private File mUploadFile;
        private String mFileKey;
        /**
         * Each task keeps its own. work() updates them and the progress runnable reads them on the
         * main thread.
         */
        public long mFileLength;
        /**
         * Next file position, also sent as the chunk's start. As an int it cannot express offsets
         * beyond Integer.MAX_VALUE.
         */
        public int mOffset;
        public int mByteRead;
        /**
         * Chunks are 65536 bytes. The last read may fill only part, and mByteRead tells the
         * request how many bytes to send.
         */
        private byte[] mBody = new byte[65536];
        /**
         * Opened in the constructor. It stays null if opening failed, which makes work() return at
         * once.
         */
        private RandomAccessFile mUploadStream;
        private FileUploadListener mListener;

        /**
         * Runs on the web listener's thread. An open or seek failure posts an error from here, and
         * work() then does nothing. A null file leaves mFileLength at 0, and the open throws and
         * is caught the same way.
         */
        public UploadFileDataTask(String key, File uploadFile, int localOffset, FileUploadListener l) {
            mUploadFile = uploadFile;
            mFileKey = key;
            mByteRead = 0;
            if (mUploadFile != null) {
                mFileLength = mUploadFile.length();
            }
            mOffset = localOffset;
            mListener = l;

            try {
                mUploadStream = new RandomAccessFile(mUploadFile, "r");
                // An offset at or past the end makes the first read return -1, so work() goes
                // straight to the success callback.
                if (mOffset > 0) {
                    mUploadStream.seek(mOffset);
                }
            } catch (Exception e) {
                mHandler.post(new UploadErrorRunnable(e.getMessage()));
            }
        }

        /**
         * Same as starting at offset 0.
         */
        public UploadFileDataTask(String key, File uploadFile, FileUploadListener l) {
            this(key, uploadFile, 0, l);
        }

        @Override
        protected void work() {
            if (mUploadStream == null) {
                return;
            }
            try {
                while ((mByteRead = mUploadStream.read(mBody)) != -1) {
                    // The offset sent is where this chunk starts, because mOffset is advanced only
                    // after the call returns.
                    WebServiceBaseModel result = UploadWebService.uploadFile(mFileKey, mOffset, mByteRead, mBody);
                    // A null reply counts as a network failure. The stream is closed before
                    // reporting so the file handle is released.
                    if (result == null) {
                        closeStream();
                        mHandler.post(new NetworkErrorRunnable());
                        return;
                    } else {
                        mOffset += mByteRead;
                        if (result.isSuccess()) {
                            // The same runnable object is posted each time and reads mOffset when
                            // it runs, so the percent shown can already include later chunks.
                            mHandler.post(mOnUploadProgressRunnable);

                            // Checked after each accepted chunk, so a 131072-byte file finishes
                            // after its second chunk without another read.
                            if (mOffset >= mFileLength) {
                                closeStream();
                                mHandler.post(new UploadSuccessRunnable(mFileKey));
                                return;
                            }
                        } else {
                            // A reply whose status is not success is reported as a broken network,
                            // not through onUploadError with the server's message.
                            closeStream();
                            mHandler.post(new NetworkErrorRunnable());
                            return;
                        }
                    }
                }
                // Nothing was left to send: the server already holds the whole file.
                closeStream();
                mHandler.post(new UploadSuccessRunnable(mFileKey));
            } catch (IOException e) {
                // A read failure mid-loop closes the file and reports the exception's message.
                closeStream();
                mHandler.post(new UploadErrorRunnable(e.getMessage()));
            }
        }

        private class UploadErrorRunnable implements Runnable {
            private String mMsg;

            public UploadErrorRunnable(String msg) {
                mMsg = msg;
            }

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUploadError(mMsg);
                }
            }
        }

        private class NetworkErrorRunnable implements Runnable {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUploadNetworkBroken();
                }
            }
        }

        private class UploadSuccessRunnable implements Runnable {
            private String mKey;

            public UploadSuccessRunnable(String key) {
                mKey = key;
            }

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUploadSuccess(mKey);
                }
            }
        }

        /**
         * Close errors are ignored; the outcome runnable is posted whatever close does.
         */
        private void closeStream() {
            try {
                mUploadStream.close();
            } catch (IOException e) {

            }
        }

        /**
         * 100L makes the product long: 70000 of 200000 bytes gives 7000000 / 200000 = 35. An empty
         * file never posts this runnable, because its first read returns -1, so there is no
         * division by zero.
         */
        private Runnable mOnUploadProgressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUploadProgress((int) ((mOffset * 100L) / mFileLength));
                }
            }
        };
    }
}
