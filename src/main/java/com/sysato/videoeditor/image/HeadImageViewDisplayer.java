/*
 * Sets a loaded bitmap on a HeadImageView when the image loader hands one over, through one lazily
 * created shared instance.
 */
package com.sysato.videoeditor.image;

import android.graphics.Bitmap;

import com.sysato.image.ImageLoader;
import com.sysato.videoeditor.widget.HeadImageView;

public class HeadImageViewDisplayer implements ImageLoader.ImageDisplayer {

    private static HeadImageViewDisplayer sDisplayer;

    /**
     * The first call creates the instance; later calls return the same object.
     */
    public static HeadImageViewDisplayer getInstance() {
        if (sDisplayer == null) {
            sDisplayer = new HeadImageViewDisplayer();
        }
        return sDisplayer;
    }

    @Override
    public void displayImage(Object object, Bitmap bitmap) {
        // Null bitmaps and targets that are not a HeadImageView are skipped without error.
        if (bitmap != null && object instanceof HeadImageView) {
            HeadImageView head = (HeadImageView) object;
            head.setImageBitmap(bitmap);
        }
    }

    @Override
    public void displayImage(Object object, int resId) {

    }
}
