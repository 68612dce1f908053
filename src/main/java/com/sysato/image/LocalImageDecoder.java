package com.sysato.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Decodes the copy of a url that is kept in the image cache dir, under the MD5 of the url.
 */
public class LocalImageDecoder implements ImageLoader.ImageDecoder {

    protected LocalImageDecoder() {
    }

    @Override
    public Bitmap decodeImage(String url) {
        String path = getLocalPath(url);
        if (new File(path).isFile()) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    protected boolean mkLocalDir() {
        File dir = new File(ImageConfigure.getImageCacheDir());
        return dir.isDirectory() || dir.mkdirs();
    }

    protected String getLocalPath(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return ImageConfigure.getImageCacheDir() + String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
