/*
 * Hands a loaded bitmap to a ThumbSeekBar as its thumb image and then calls seek on it, through
 * one shared, lazily created instance.
 */
package com.sysato.videoeditor.image;

import android.graphics.Bitmap;

import com.sysato.image.ImageLoader;
import com.sysato.videoeditor.widget.ThumbSeekBar;

public class ThumbViewDisplayer implements ImageLoader.ImageDisplayer {

    private static ThumbViewDisplayer sDisplayer;

    public static ThumbViewDisplayer getInstance() {
        if (sDisplayer == null) {
            sDisplayer = new ThumbViewDisplayer();
        }
        return sDisplayer;
    }

    /**
     * Protected rather than private, so subclasses and classes in this package can also construct
     * one.
     */
    protected ThumbViewDisplayer() {

    }

    @Override
    public void displayImage(Object object, Bitmap bitmap) {
        if (bitmap != null && object instanceof ThumbSeekBar) {
            ThumbSeekBar thumb = (ThumbSeekBar) object;
            // The bitmap is set before seek is called, so seek runs with the new thumb already in
            // place.
            thumb.setThumbBitmap(bitmap);
            thumb.seek();
        }
    }

    @Override
    public void displayImage(Object object, int resId) {

    }
}
