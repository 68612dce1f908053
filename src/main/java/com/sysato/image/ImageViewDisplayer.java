package com.sysato.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageViewDisplayer implements ImageLoader.ImageDisplayer {

    private static ImageViewDisplayer sDisplayer;

    public static ImageViewDisplayer getInstance() {
        if (sDisplayer == null) {
            sDisplayer = new ImageViewDisplayer();
        }
        return sDisplayer;
    }

    protected ImageViewDisplayer() {
    }

    @Override
    public void displayImage(Object target, Bitmap bitmap) {
        if (bitmap != null && target instanceof ImageView) {
            ((ImageView) target).setImageBitmap(bitmap);
        }
    }

    @Override
    public void displayImage(Object target, int resId) {
        if (resId != 0 && target instanceof ImageView) {
            ((ImageView) target).setImageResource(resId);
        }
    }
}
