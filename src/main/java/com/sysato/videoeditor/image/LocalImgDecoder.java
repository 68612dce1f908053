package com.sysato.videoeditor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sysato.image.ImageLoader;

/** Decodes an image file given by its local path. */
public class LocalImgDecoder implements ImageLoader.ImageDecoder {

    private static LocalImgDecoder sDecoder;

    public static LocalImgDecoder getInstance() {
        if (sDecoder == null) {
            sDecoder = new LocalImgDecoder();
        }
        return sDecoder;
    }

    @Override
    public Bitmap decodeImage(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
