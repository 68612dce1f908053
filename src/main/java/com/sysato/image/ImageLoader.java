package com.sysato.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by url: the placeholder resource is shown first, the url is decoded off the main
 * thread (once, however many targets ask for it at the same time), kept in memory, and shown on
 * the main thread in each target that is still bound to that url, since adapters recycle views.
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

    /** The targets waiting for each decode in progress, with their displayers. */
    private static final Map<String, List<Object[]>> sPending = new HashMap<String, List<Object[]>>();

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

    public static void loadImage(final String url, final ImageDecoder decoder, ImageDisplayer displayer,
            Object target, int resId) {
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
        synchronized (sPending) {
            List<Object[]> waiting = sPending.get(key);
            boolean started = waiting != null;
            if (!started) {
                waiting = new ArrayList<Object[]>();
                sPending.put(key, waiting);
            }
            if (displayer != null) {
                waiting.add(new Object[] {displayer, target});
            }
            if (started) {
                return;
            }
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
                if (bitmap != null) {
                    sMemoryCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<Object[]> waiting;
                        synchronized (sPending) {
                            waiting = sPending.remove(key);
                        }
                        if (result == null) {
                            return;
                        }
                        for (Object[] w : waiting) {
                            String bound;
                            synchronized (sBindings) {
                                bound = sBindings.get(w[1]);
                            }
                            if (url.equals(bound)) {
                                ((ImageDisplayer) w[0]).displayImage(w[1], result);
                            }
                        }
                    }
                });
            }
        });
    }
}
