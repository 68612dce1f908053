package com.sysato.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by url: the placeholder resource is shown first, the url is decoded off the main
 * thread, kept in memory, and shown on the main thread in the target if it is still bound to that
 * url, since adapters recycle views.
 */
public class ImageLoader {

    public interface ImageDisplayer {
        void displayImage(Object target, Bitmap bitmap);

        void displayImage(Object target, int resId);
    }

    public interface ImageDecoder {
        Bitmap decodeImage(String url);
    }

    public interface ImageConverter {
        Bitmap convertImage(Bitmap bitmap);
    }

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final LruCache<String, Bitmap> sMemoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    /** The url each target waits for. */
    private static final Map<Object, String> sBindings = new WeakHashMap<Object, String>();

    public static void loadImage(String url, ImageView view, int resId) {
        loadImage(url, ImageViewDisplayer.getInstance(), view, resId);
    }

    public static void loadImage(String url, ImageDisplayer displayer, Object target, int resId) {
        loadImage(url, HttpImageTmpDecoder.getInstance(), displayer, target, resId);
    }

    /** Decodes the url into the memory cache, showing it nowhere. */
    public static void loadImage(String url, ImageDecoder decoder) {
        loadImage(url, decoder, null, null, 0);
    }

    public static void loadImage(final String url, final ImageDecoder decoder, final ImageDisplayer displayer,
            final Object target, int resId) {
        if (displayer != null && resId != 0) {
            displayer.displayImage(target, resId);
        }
        if (target != null) {
            synchronized (sBindings) {
                sBindings.put(target, url);
            }
        }
        if (url == null) {
            return;
        }
        final String key = decoder.getClass().getName() + "|" + url;
        Bitmap cached = sMemoryCache.get(key);
        if (cached != null) {
            if (displayer != null) {
                displayer.displayImage(target, cached);
            }
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decoder.decodeImage(url);
                } catch (RuntimeException e) {
                    bitmap = null;
                }
                if (bitmap == null) {
                    return;
                }
                sMemoryCache.put(key, bitmap);
                if (displayer == null) {
                    return;
                }
                final Bitmap result = bitmap;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String bound;
                        synchronized (sBindings) {
                            bound = sBindings.get(target);
                        }
                        if (url.equals(bound)) {
                            displayer.displayImage(target, result);
                        }
                    }
                });
            }
        });
    }
}
