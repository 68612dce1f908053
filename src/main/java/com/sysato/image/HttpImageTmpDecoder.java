/*
 * Image decoder that first asks its LocalImageDecoder parent and downloads the url over HTTP only
 * when that returns null. When mkLocalDir succeeds, the response is streamed to getLocalPath(url)
 * plus "_tmp", renamed to the local path and decoded from that file. Otherwise it is decoded
 * straight from the network stream and not kept. Any exception during download or saving yields
 * null. One shared instance is created lazily by getInstance.
 */
package com.sysato.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sysato.util.UrlRegularExpressionUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpImageTmpDecoder extends LocalImageDecoder {
    private static final String TAG = HttpImageTmpDecoder.class.getName();
    private static final boolean DEBUG = false;
    private static HttpImageTmpDecoder sDecoder;

    public static HttpImageTmpDecoder getInstance() {
        if (sDecoder == null) {
            sDecoder = new HttpImageTmpDecoder();
        }

        return sDecoder;
    }

    protected HttpImageTmpDecoder() {
    }

    @Override
    public Bitmap decodeImage(final String url) {
        Bitmap bmp = super.decodeImage(url);

        if (DEBUG) {
            Log.d(TAG, " - super decodeImage :" + url + " - bitmap:" + bmp);
        }

        if (bmp == null) {
            boolean isExistDir = mkLocalDir();

            InputStream is = null;
            OutputStream os = null;
            HttpURLConnection conn = null;

            if (DEBUG) {
                Log.d(TAG, " -  decodeAndSave :" + url + " - bitmap:" + bmp);
            }

            try {
                // The url goes through UrlRegularExpressionUtils.parseUrl before it is opened,
                // while the local file path below is still derived from the unmodified url.
                final URL src = new URL(UrlRegularExpressionUtils.parseUrl(url));
                conn = (HttpURLConnection) src.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();

                File tmpFile = null;
                String localPath = null;
                if (isExistDir) {
                    localPath = getLocalPath(url);
                    String tmpFilePath = localPath + "_tmp";
                    // Writing happens only if the temp path is free, is already a regular file to
                    // overwrite, or holds some other entry that delete removes. A directory that
                    // cannot be deleted leaves os null, which falls back to decoding the stream
                    // directly.
                    tmpFile = new File(tmpFilePath);

                    if (DEBUG) {
                        Log.i(TAG, "temp path:" + tmpFilePath);
                    }

                    // 临时路径若被非文件占用, 只有删除成功才写入
                    if (!tmpFile.exists() || tmpFile.isFile() || tmpFile.delete()) {
                        os = new FileOutputStream(tmpFile);
                    }
                }

                if (DEBUG) {
                    Log.i(TAG, "os is null:" + (os == null));
                }

                if (os == null) {
                    bmp = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                    return bmp;
                } else {
                    byte[] buf = new byte[8192];
                    int readLen = -1;
                    // Copies in 8192-byte chunks until read returns -1, skipping zero-length
                    // reads.
                    do {
                        readLen = is.read(buf);

                        if (DEBUG) {
                            Log.i(TAG, "readLen:" + readLen);
                        }

                        if (readLen > 0) {
                            os.write(buf, 0, readLen);
                        }
                    } while (readLen != -1);

                    os.close();
                    is.close();
                    conn.disconnect();
                    // Writing under the _tmp name and renaming only after the full copy keeps a
                    // partly downloaded file from ever sitting at localPath.
                    tmpFile.renameTo(new File(localPath));
                    if (DEBUG) {
                        Log.i(TAG, "save to file:" + localPath + " !");
                        Log.i(TAG, "test to decode from cache");
                    }
                    // Decodes from the saved file because the network stream has already been
                    // consumed by the copy.
                    bmp = BitmapFactory.decodeFile(localPath);

                    if (DEBUG) {
                        Log.i(TAG, "succ:" + (bmp != null));
                    }

                    return bmp;
                }
            } catch (IOException ex) {
                if (DEBUG) {
                    Log.e(TAG, "save image failed", ex);
                }

                // 下载或保存失败
                return null;
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "save image failed", e);
                }

                return null;
            } finally {
                // Closing again here covers the exception paths; closeQuietly tolerates null and
                // already closed streams.
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }

        return bmp;
    }
}
