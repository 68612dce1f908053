/*
 * Places a loaded bitmap into the cover image view held by a HomeItem, through a single lazily
 * created displayer instance.
 */
package com.sysato.videoeditor.image;

import android.graphics.Bitmap;

import com.sysato.image.ImageLoader;
import com.sysato.videoeditor.widget.HomeItem;

public class HomeCoverDisplayer implements ImageLoader.ImageDisplayer {

    private static HomeCoverDisplayer sDisplayer;

    public static HomeCoverDisplayer getInstance() {
        if (sDisplayer == null) {
            sDisplayer = new HomeCoverDisplayer();
        }
        return sDisplayer;
    }

    @Override
    public void displayImage(Object object, Bitmap bitmap) {
        // Only a non-null bitmap with a HomeItem target is shown, and it goes into the item's
        // iv_Cover view rather than the item itself.
        if (bitmap != null && object instanceof HomeItem) {
            HomeItem item = (HomeItem) object;
            item.iv_Cover.setImageBitmap(bitmap);
        }
    }

    @Override
    public void displayImage(Object object, int resId) {

    }

}
