/*
 * Loads MediaStore mini thumbnails for videos addressed by a url that ends in a numeric id. The id
 * is the text after the last '/', so a url ending in "/media/42" queries id 42. The single shared
 * instance keeps the Context from its first creation. Any exception, and any platform below
 * Eclair, gives null.
 */
package com.sysato.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;

public class VideoThumbnailDecoder implements ImageLoader.ImageDecoder {
    private static VideoThumbnailDecoder sDecoder;

    private Context mContext;

    public static VideoThumbnailDecoder getInstance(final Context context) {
        if (sDecoder == null) {
            sDecoder = new VideoThumbnailDecoder(context);
        }

        return sDecoder;
    }

    protected VideoThumbnailDecoder(final Context context) {
        this.mContext = context;
    }

    @Override
    public Bitmap decodeImage(final String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                String queryId = url.substring(url.lastIndexOf('/') + 1);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A sample size of 4 decodes at about a quarter of each dimension, in ARGB_8888
                // without dithering.
                options.inSampleSize = 4;

                return MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(),
                        getInt(queryId), MediaStore.Video.Thumbnails.MINI_KIND, options);
            } catch (Exception e) {

            }
        }

        return null;
    }

    /**
     * Non-numeric text parses to 0 instead of throwing, so the thumbnail query then asks for id 0.
     */
    private static int getInt(final String num) {
        int retValue = 0;
        try {
            retValue = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            retValue = 0;
        }

        return retValue;
    }
}
