/*
 * Builds a bitmap for a point in a video from raw frame data returned by the shared VideoThumb,
 * with the time carried at the end of a url made by getVideoThumbnailUrl. The frame bytes are
 * copied into an RGB_565 bitmap, which is rotated when the frame reports a rotation.
 */
package com.sysato.videoeditor.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.sysato.image.LocalImageDecoder;
import com.sysato.thumb.ThumbBmp;
import com.sysato.thumb.VideoThumb;

import java.io.File;
import java.nio.ByteBuffer;

public class VideoThumbnailDecoder extends LocalImageDecoder {

    private static VideoThumb sThumb;
    private static VideoThumbnailDecoder sDecoder;

    /**
     * Each call replaces the shared VideoThumb, so every decode uses the thumb passed most
     * recently, even through an instance obtained earlier.
     */
    public static VideoThumbnailDecoder getInstance (VideoThumb thumb) {

        sThumb = thumb;

        if (sDecoder == null) {
            sDecoder = new VideoThumbnailDecoder();
        }
        return sDecoder;
    }

    protected VideoThumbnailDecoder () {
    }

    private class ThumbInfo {

        public String path;
        public float duration;

        public ThumbInfo (String path, float duration) {
            this.path = path;
            this.duration = duration;
        }
    }

    public static String getVideoThumbnailUrl (String videoPath, float duration) {
        return videoPath + File.separator + duration;
    }

    // The duration follows the last separator of the url
    public ThumbInfo getThumbInfo (String input) {
        // For "/v/clip.mp4/2.5" the last separator splits off duration 2.5 and path "/v/clip.mp4";
        // a trailing part that is not a number throws.
        int index = input.lastIndexOf(File.separator);
        float duration = Float.valueOf(input.substring(index+1));
        String url = input.substring(0, index);
        return new ThumbInfo(url, duration);
    }

    @Override
    public Bitmap decodeImage(String uri) {

        ThumbInfo info = getThumbInfo(uri);
        ThumbBmp thumbBmp = sThumb.generateThumbnail(info.duration);

        ByteBuffer outputBuffer = ByteBuffer.allocate(thumbBmp.width * 4 * thumbBmp.height);
        Bitmap bitmap = Bitmap.createBitmap(thumbBmp.width, thumbBmp.height, Bitmap.Config.RGB_565);
        outputBuffer.rewind();
        outputBuffer.put(thumbBmp.frameData, 0, thumbBmp.frameData.length);
        // The second rewind is needed because put advanced the position, and copyPixelsFromBuffer
        // reads from the current position.
        outputBuffer.rewind();
        bitmap.copyPixelsFromBuffer(outputBuffer);

        if (thumbBmp.rotate != 0) {
            Matrix m = new Matrix();
            m.reset();
            m.setRotate(thumbBmp.rotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }
}
