/*
 * Pushes a loaded bitmap into a MyStudioCover as the image loader's displayer callback, shared as
 * one lazily created instance.
 */
package com.sysato.videoeditor.image;

import android.graphics.Bitmap;

import com.sysato.image.ImageLoader;
import com.sysato.videoeditor.widget.MyStudioCover;

public class CoverViewDisplayer implements ImageLoader.ImageDisplayer {

    private static CoverViewDisplayer sDisplayer;

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static CoverViewDisplayer getInstance() {
        if (sDisplayer == null) {
            sDisplayer = new CoverViewDisplayer();
        }
        return sDisplayer;
    }


    @Override
    public void displayImage(Object object, Bitmap bitmap) {
        // A null bitmap, or any target that is not a MyStudioCover, is ignored and the cover keeps
        // its current image.
        if (bitmap != null && object instanceof MyStudioCover) {
            MyStudioCover cover = (MyStudioCover) object;
            cover.setCoverImageBitmap(bitmap);
        }
    }

    @Override
    public void displayImage(Object object, int resId) {

    }

}
