/*
 * Decodes a video thumbnail for an encoded url, first through the inherited local decoder and,
 * when that yields nothing, by having VideoThumb generate the image file and decoding that. The
 * url packs the video input, a per value and a quality; getVideoThumbnailUrl builds it and
 * getThumbInfo takes it apart.
 */
package com.sysato.videoeditor.image;

import android.graphics.Bitmap;

import com.sysato.image.LocalImageDecoder;
import com.sysato.thumb.VideoThumb;

import java.io.File;

public class ThumbnailCacheDecoder extends LocalImageDecoder {

    private static ThumbnailCacheDecoder sDecoder;

    public static ThumbnailCacheDecoder getInstance () {
        if (sDecoder == null) {
            sDecoder = new ThumbnailCacheDecoder();
        }
        return sDecoder;
    }

    // The url has the form input:per:quality (see getVideoThumbnailUrl)
    public ThumbImgInfo getThumbInfo (String input) {
        // Only the last three segments are read, so "/a/clip.mp4:10:80" gives per 10, quality 80
        // and input "/a/clip.mp4"; fewer than three segments, or a per or quality that is not an
        // integer, throws.
        String[] parts = input.split(File.pathSeparator);
        int length = parts.length;
        return new ThumbImgInfo (Integer.valueOf(parts[length-2]), Integer.valueOf(parts[length-1]), parts[length-3]);
    }

    protected ThumbnailCacheDecoder () {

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
        String outPut = getLocalPath(uri);
        Bitmap bitmap = super.decodeImage(uri);

        if (bitmap == null) {

            boolean ok = mkLocalDir();
            if (ok) {
                File file = new File(outPut);
                // A directory in the way of the output file must be removed first
                if (!file.exists() || file.isFile() || file.delete()) {
                    // A nonzero result leaves bitmap null, as does a failed directory creation or
                    // a blocking directory that cannot be deleted, and null is what the caller
                    // receives.
                    int result = VideoThumb.generateThumbnail(info.mPer, info.mQuality, info.mInput, outPut);
                    if (result == 0) {
                        bitmap = super.decodeImage(outPut);
                    }
                }
            }
        }

        return bitmap;
    }
}
