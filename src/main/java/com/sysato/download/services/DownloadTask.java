/*
 * Runs one video download as an AsyncTask. onPreExecute records the start time, doInBackground
 * drives one or two attempts through download, the HttpClient path and copy, and onPostExecute
 * reports finish or error to the listener. Writes go through ProgressReportingRandomAccessFile,
 * whose publishProgress calls reach onProgressUpdate on the main thread, where percent and speed
 * are derived. A partial .tmp file is resumed with an HTTP Range request, and previousFileSize
 * serves as the write offset. The counters and the error field are shared between threads, and
 * connections are released by the synchronized clearHttpInstance, which cancellation also calls
 * from a separate thread.
 */
package com.sysato.download.services;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import com.sysato.Configure;
import com.sysato.download.error.FileAlreadyExistException;
import com.sysato.download.error.NoMemoryException;
import com.sysato.download.utils.NetworkUtils;
import com.sysato.download.utils.SDCardUtils;
import com.sysato.util.MD5Utils;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.model.GetVideoDetailModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads the video's mp4 into a .tmp file, renames it to .mp4 and fetches it once more from the
 * start when its MD5 does not match file_md5; a second mismatch ends with an error. Progress comes
 * as either (0, total) to set the total size or (bytes) for bytes written in the current attempt.
 * The result is the bytes copied, or -1 when the url is null.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {

    private static final String TAG = DownloadTask.class.getCanonicalName();
    private static final boolean DEBUG = false;

    /**
     * Used both as the BufferedInputStream size and as the chunk read per loop in copy, which is
     * 8192 bytes.
     */
    private static final int BUFFER_SIZE = 1024 * 8;
    /**
     * Timeouts in milliseconds, applied only in downloadUsingHttpURLConnection.
     */
    private static final int SOCKET_CONNECTION_TIMEOUT = 15000;
    private static final int SOCKET_READ_TIMEOUT = 1000 * 10;
    private static final String TEMP_SUFFIX = "tmp";
    private static final String FILE_SUFFIX = "mp4";

    /**
     * The failure from the current attempt, cleared at the start of each attempt; onPostExecute
     * passes it to errorDownload.
     */
    private Throwable error = null;
    /**
     * Set by onDeleted when no listener is attached, so that doInBackground can forward the
     * deletion once the download loop ends.
     */
    private boolean cleanAll = false;

    /**
     * Never changed here, so copy aborts whenever Configure.isWifiConnected is false.
     */
    private boolean isOnlyWifiDownload = true;

    private Context context;
    private String url;
    private DownloadTaskListener listener;
    private GetVideoDetailModel video;

    // /////////////////////////////
    // Set by the downloader
    private File tempFile;
    private File file;
    private long previousTime;
    private long totalTime;
    /**
     * Bytes written in the current attempt, taken from the last single-value progress update.
     */
    private long downloadSize;
    /**
     * Bytes already in the .tmp file before this attempt; copy seeks to this offset before
     * writing.
     */
    private long previousFileSize;
    private int downloadPercent;
    private long networkSpeed;
    /**
     * Content length of the latest reply, which is only the remaining part after a resume; -1 when
     * unknown or after an attempt completes.
     */
    private long totalSize;
    private HttpURLConnection mConnection;
    private AndroidHttpClient client;
    /**
     * Extra request headers stored as name/value pairs at even and odd indexes; a trailing
     * unpaired name is ignored.
     */
    private String[] headers;

    public DownloadTask(Context context, GetVideoDetailModel video, DownloadTaskListener listener)
            throws MalformedURLException {
        super();

        this.video = video;
        this.url = video.data.mp4_path;
        this.listener = listener;
        this.context = context;

    }

    public DownloadTask(Context context, GetVideoDetailModel video) throws MalformedURLException {
        this(context, video, null);
    }

    public void setDownloadListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    /**
     * True only when the final file exists and its MD5 equals file_md5, ignoring case; before
     * doInBackground sets file this is always false.
     */
    public boolean checkMd5Status() {
        if (file != null && file.exists() && video.data.file_md5 != null
                && video.data.file_md5.equalsIgnoreCase(MD5Utils.md5sum(file))) {
            return true;
        }

        return false;

    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    /**
     * Total bytes on disk: the kept prefix plus what this attempt has written.
     */
    public long getDownloadSize() {
        return downloadSize + previousFileSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadSpeed() {
        return networkSpeed;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public File getDownloadFile() {
        return file;
    }

    public DownloadTaskListener getListener() {
        return listener;
    }

    @Override
    protected void onPreExecute() {
        // Start point for the elapsed time that onProgressUpdate uses to compute speed.
        previousTime = System.currentTimeMillis();
        if (listener != null)
            listener.preDownload(this);

    }

    /**
     * Synchronized because both the worker thread and the thread started by abortConnection call
     * it; nulling each handle after closing makes a repeat call do nothing.
     */
    private synchronized void clearHttpInstance() {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
        if (client != null) {
            client.close();
            client = null;
        }
    }

    @Override
    protected Long doInBackground(Void... params) {
        long result = 0L;
        if (url == null) {
            error = new NetworkErrorException(" Url Return NULL.");
            return -1L;
        } else {
            String tmpPath = getDownloadTmpPath(video.data.mp4_path);
            tempFile = new File(tmpPath);

            String filePath = getDownloadPath(video.data.mp4_path);
            file = new File(filePath);

            boolean con;
            boolean retried = false;
            // Repeats once when an attempt ended without error or cancellation but the renamed
            // file failed the MD5 check; a second failed check ends with an error.
            do {
                con = false;
                try {
                    error = null;
                    result = download();
                } catch (NetworkErrorException e) {
                    error = e;
                } catch (FileAlreadyExistException e) {
                    previousFileSize = 0;
                    downloadSize = 0;
                    totalSize = -1;
                    error = null;
                    result = 0L;
                } catch (NoMemoryException e) {
                    error = e;
                } catch (SocketTimeoutException e) {
                    error = e;
                } catch (IOException e) {
                    error = e;
                }
                // Connections are released after every attempt, whatever its outcome.
                clearHttpInstance();

                // if error on downloading, retry it next time.
                if (error != null && totalSize < 0) {
                    previousFileSize = 0;
                    downloadSize = 0;
                }

                // Only an attempt that ended without error and was not cancelled is renamed; the
                // result of renameTo is not checked, but the file.exists test below covers a
                // failed rename.
                if (error == null && !isCancelled()) {
                    tempFile.renameTo(file);
                    if (!file.exists() || video.data.file_md5 == null
                            || !video.data.file_md5.equalsIgnoreCase(MD5Utils.md5sum(file))) {
                        // Trace: on the first mismatch retried is false, so con becomes true and
                        // the bad file is deleted; the .tmp file is gone after the rename, so the
                        // next pass downloads from byte 0. On a second mismatch con is false and
                        // the error is set.
                        con = !retried;
                        retried = true;
                        if (!con)
                            error = new IOException("MD5 mismatch.");

                        if (file.exists())
                            file.delete();
                    }
                    previousFileSize = 0;
                    downloadSize = 0;

                    totalSize = -1;
                }
            } while (con);

            // Forwards a deletion that onDeleted recorded while no listener was attached.
            if (cleanAll && listener != null)
                listener.deleteDownload(this, cleanAll);
        }

        return result;
    }

    private static String getDownloadTmpPath(String fileURL) {
        return String.format("%s%s.%s", Setting.getDownloadPath(), getPathFileName(fileURL), TEMP_SUFFIX);
    }

    private static String getDownloadPath(String fileURL) {
        return String.format("%s%s.%s", Setting.getDownloadPath(), getPathFileName(fileURL), FILE_SUFFIX);
    }

    private static String getPathFileName(String fileURL) {
        String fName = fileURL.trim();
        fName = fName.substring(fName.lastIndexOf("/") + 1);
        fName = fName.substring(0, fName.lastIndexOf("."));
        return fName;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Two values set the total size, which after a resume is the length of the ranged reply.
        // One value is the bytes written so far in this attempt. For example, with 400 previous
        // bytes, 100 new bytes and a ranged reply of 600, the percent is 500*100/1000 = 50. The
        // speed is in bytes per millisecond.
        if (values.length > 1) {
            totalSize = values[1];
        } else {
            totalTime = System.currentTimeMillis() - previousTime;
            downloadSize = values[0];

            downloadPercent = (int) (((downloadSize + previousFileSize) * 100) / (totalSize + previousFileSize));
            networkSpeed = downloadSize / totalTime;

            if (listener != null)
                listener.updateProcess(this);
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        // -1 is returned only for a null url; other failures return a count with error set, so
        // both conditions are checked.
        if (result != -1L && error == null) {
            if (listener != null)
                listener.finishDownload(this);
        } else {
            if (listener != null)
                listener.errorDownload(this, error);
        }

    }

    /**
     * Closing a connection can do network I/O, which Android forbids on the main thread, so
     * abortConnection does it on a new thread.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        abortConnection();
    }

    /**
     * Notifies the listener at once when one is attached, otherwise stores the flag for
     * doInBackground, and then closes the connection off the main thread.
     */
    public void onDeleted(boolean clearAll) {
        super.onCancelled();

        if (listener != null)
            listener.deleteDownload(this, clearAll);
        else
            this.cleanAll = clearAll;

        abortConnection();
    }

    private void abortConnection() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                clearHttpInstance();
            }
        }).start();
    }

    /**
     * Always uses the HttpClient path; the HttpURLConnection path is not called from here.
     */
    private long download() throws NetworkErrorException, IOException, FileAlreadyExistException, NoMemoryException {
        return downloadUsingHttpClient();
    }

    private long downloadUsingHttpURLConnection() throws NetworkErrorException, IOException, FileAlreadyExistException,
            NoMemoryException {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new NetworkErrorException("Network Blocked.");
        }

        URL uri = new URL(url);
        mConnection = (HttpURLConnection) uri.openConnection();
        mConnection.setRequestProperty("Connection", "keep-alive");
        mConnection.setRequestProperty("User-Agent", "stagefright/1.2 (Linux;Android 4.2.2)");
        mConnection.setRequestProperty("Accept-Encoding", "identity");
        mConnection.setRequestProperty("Accept", "*/*");
        mConnection.setRequestProperty("x-GETzip", "supported");
        mConnection.setRequestProperty("Referer", url);
        mConnection.setRequestProperty("Cache-Control", "no-cache");

        if (headers != null) {
            // The bound length - 1 keeps i + 1 in range; with three entries only the pair at 0 and
            // 1 is sent.
            for (int i = 0; i < headers.length - 1; i = i + 2) {
                mConnection.setRequestProperty(headers[i], headers[i + 1]);
            }
        }

        mConnection.setConnectTimeout(SOCKET_CONNECTION_TIMEOUT);
        mConnection.setReadTimeout(SOCKET_READ_TIMEOUT);

        // Range is set before connecting, so getContentLength reports only the bytes still
        // missing.
        if (tempFile.exists() && tempFile.length() > 0) {
            mConnection.setRequestProperty("Range", "bytes=" + tempFile.length() + "-");
        }
        mConnection.connect();

        totalSize = mConnection.getContentLength();

        // A finished file whose length equals the reply length skips the download; otherwise an
        // unknown length discards the partial .tmp file so that writing restarts at 0.
        if (file.exists() && totalSize == file.length()) {
            throw new FileAlreadyExistException("Output file already exists. Skipping download.");
        } else if (tempFile.exists()) {
            previousFileSize = tempFile.length();
            if (totalSize < 0) {
                previousFileSize = 0;
                tempFile.delete();
            }
        }

        long storage = SDCardUtils.getAvailableStorage(context);

        if (totalSize > storage) {
            throw new NoMemoryException("Sdcard No Memory.");
        }

        RandomAccessFile outputStream = new ProgressReportingRandomAccessFile(tempFile, "rw");
        publishProgress(0, (int) totalSize);

        InputStream input = mConnection.getInputStream();
        int bytesCopied = copy(input, outputStream);

        return bytesCopied;
    }

    private long downloadUsingHttpClient() throws NetworkErrorException, IOException, FileAlreadyExistException,
            NoMemoryException {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new NetworkErrorException("Network Blocked.");
        }

        // The first request has no Range and learns the full length, which is needed for the
        // finished-file check. If a .tmp file exists, a second request with a Range header is sent
        // on a fresh client. Example: a 400-byte .tmp file with a full length of 1000 sends
        // bytes=400- and gets 600, with previousFileSize set to 400.
        client = AndroidHttpClient.newInstance(context);

        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Connection", "keep-alive");
        httpGet.addHeader("User-Agent", "stagefright/1.2 (Linux;Android 4.2.2)");
        httpGet.addHeader("Accept", "*/*");
        if (headers != null) {
            for (int i = 0; i < headers.length - 1; i = i + 2) {
                httpGet.addHeader(headers[i], headers[i + 1]);
            }
        }

        HttpResponse response = client.execute(httpGet);
        totalSize = response.getEntity().getContentLength();

        if (file.exists() && totalSize == file.length()) {
            throw new FileAlreadyExistException("Output file already exists. Skipping download.");
        } else if (tempFile.exists()) {
            previousFileSize = tempFile.length();
            // With an unknown length the partial file is discarded, and the second request is sent
            // without Range from byte 0.
            if (totalSize < 0) {
                previousFileSize = 0;
                tempFile.delete();
            } else {
                httpGet.addHeader("Range", "bytes=" + tempFile.length() + "-");
            }
            // The first client is closed before re-requesting; its response body is never read.
            client.close();
            client = AndroidHttpClient.newInstance(context);
            response = client.execute(httpGet);

            totalSize = response.getEntity().getContentLength();

        }

        // After a resume this compares only the remaining bytes against the free space.
        long storage = SDCardUtils.getAvailableStorage(context);

        if (totalSize > storage) {
            throw new NoMemoryException("Sdcard No Memory.");
        }

        // Mode "rw" opens an existing .tmp file without truncating it, so the kept prefix survives
        // and copy writes after it.
        RandomAccessFile outputStream = new ProgressReportingRandomAccessFile(tempFile, "rw");
        publishProgress(0, (int) totalSize);

        InputStream input = response.getEntity().getContent();
        int bytesCopied = copy(input, outputStream);

        return bytesCopied;
    }

    /**
     * Returns -1 when either stream is null, otherwise the bytes copied in this attempt.
     * Cancellation is checked before each read and ends the loop normally, so doInBackground then
     * skips the rename. A network loss, or a switch away from Wi-Fi, is checked after each write
     * and throws, which leaves the .tmp file for a later resume. Every exit path releases the
     * connection and closes the streams.
     */
    public int copy(InputStream input, RandomAccessFile out) throws IOException, NetworkErrorException {
        if (input == null || out == null) {
            return -1;
        }

        BufferedInputStream in = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(input, BUFFER_SIZE);

            int count = 0, n = 0;
            // 0 on a fresh download; after a resume, new bytes land right after the kept prefix.
            out.seek(previousFileSize);

            while (!isCancelled() && (n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;

                if (!NetworkUtils.isNetworkAvailable(context)) {
                    throw new NetworkErrorException("Network Blocked.");
                }
                if (!Configure.isWifiConnected && isOnlyWifiDownload) {
                    throw new NetworkErrorException("only Wifi download open.");
                }
            }

            clearHttpInstance();
            out.close();
            in.close();
            input.close();

            return count;
        } catch (IOException e) {
            clearHttpInstance();
            out.close();
            in.close();
            input.close();
            throw e;
        } catch (NetworkErrorException e) {
            clearHttpInstance();
            out.close();
            in.close();
            input.close();
            throw e;
        }
    }

    /**
     * Each write publishes the running byte count of this attempt from the worker thread, which
     * onProgressUpdate stores as downloadSize. A new instance is made per attempt, so the count
     * starts again at 0.
     */
    private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
        private int progress = 0;

        public ProgressReportingRandomAccessFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);

        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            progress += count;
            publishProgress(progress);
        }
    }
}
