package com.sysato.image;

import com.sysato.Configure;

public class ImageConfigure {

    private static final String IMAGE_CACHE_DIR = "image/";

    /** Where downloaded images are kept, on external storage when it is there; ends in "/". */
    public static String getImageCacheDir() {
        return (Configure.hasExternalStorage ? Configure.sExternalStoragePath : Configure.sInternalStoragePath)
                + IMAGE_CACHE_DIR;
    }
}
