/*
 * Returns a PNG thumbnail for a video, cached on disk in a thumb directory on external storage
 * when available and on internal storage otherwise. decodeImage unpacks the url made by
 * getVideoThumbnailUrl, looks for the cached file named by getThumbPath, and on a miss makes the
 * directory, has VideoThumb write the PNG there and reads it back.
 */
package com.sysato.videoeditor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sysato.Configure;
import com.sysato.image.LocalImageDecoder;
import com.sysato.thumb.VideoThumb;

import java.io.File;

public class VideoThumbnailImgDecoder extends LocalImageDecoder {

    private static final String IMAGE_CACHE_DIR = "videoeditor/thumb/";
    /**
     * Both directories are fixed when the class loads, so they use the Configure paths as they are
     * at that moment.
     */
    private static String sImageExtCacheDir = Configure.sExternalStoragePath + IMAGE_CACHE_DIR;
    private static String sImageIntCacheDir = Configure.sInternalStoragePath + IMAGE_CACHE_DIR;

    private static VideoThumbnailImgDecoder sDecoder;

    public static VideoThumbnailImgDecoder getInstance () {
        if (sDecoder == null) {
            sDecoder = new VideoThumbnailImgDecoder();
        }
        return sDecoder;
    }

    /**
     * The file name is the video's name plus per, so "/sd/clip.mp4" with per 5 gives
     * "clip.mp4_5.png" in the cache directory; quality is not part of the name, so calls that
     * differ only in quality share one file.
     */
    public static String getThumbPath (String videoPath, int per) {
        String name = (new File(videoPath)).getName();
        return getImageCacheDir() + name + "_" + per + ".png";
    }

    // The url has the form input:per:quality (see getVideoThumbnailUrl)
    public ThumbImgInfo getThumbInfo (String input) {
        String[] parts = input.split(File.pathSeparator);
        int length = parts.length;
        return new ThumbImgInfo (Integer.valueOf(parts[length-2]), Integer.valueOf(parts[length-1]), parts[length-3]);
    }

    protected VideoThumbnailImgDecoder() {

    }

    private class ThumbImgInfo {

        public int mPer;
        public int mQuality;
        public String mInput;

        public ThumbImgInfo (int per, int quality, String input) {
            mPer = per;
            mQuality = quality;
            mInput = input;
        }
    }

    public static String getVideoThumbnailUrl (int per, int quality, String input) {
        return input + File.pathSeparator + per + File.pathSeparator + quality;
    }

    @Override
    public Bitmap decodeImage(String uri) {

        ThumbImgInfo info = getThumbInfo(uri);
        String outPut = getThumbPath(info.mInput, info.mPer);
        Bitmap bitmap = decodePngImage(outPut);

        if (bitmap == null) {

            boolean ok = mkLocalDir();
            if (ok) {
                File file = new File(outPut);
                // A directory in the way of the output file must be removed first
                if (!file.exists() || file.isFile() || file.delete()) {
                    int result = VideoThumb.generateThumbnail(info.mPer, info.mQuality, info.mInput, outPut);
                    // Only a zero result counts as success; any other result returns null.
                    if (result == 0) {
                        bitmap = decodePngImage(outPut);
                    }
                }
            }
        }

        return bitmap;
    }

    public static String getImageCacheDir () {
        // Checked on every call, so the chosen directory follows the current value of
        // hasExternalStorage.
        return Configure.hasExternalStorage ? sImageExtCacheDir : sImageIntCacheDir;
    }

    @Override
    protected boolean mkLocalDir () {
        File dir = new File(getImageCacheDir());
        if (dir.exists() && dir.isDirectory()) {
            return true;
        } else {
            // If a plain file occupies the path, mkdirs fails and false is returned, which stops
            // decodeImage from generating.
            return dir.mkdirs();
        }
    }

    // Undecodable files are deleted so they get generated again
    public Bitmap decodePngImage (String uri) {

        Bitmap bmp = null;
        File file = new File(uri);
        // A missing file skips decoding and returns null.
        if (file.exists()) {
            bmp = BitmapFactory.decodeFile(uri);
            if (bmp == null) {
                file.delete();
            } else {
                return bmp;
            }
        }
        return null;
    }
}
