/*
 * Deletes everything under the directory named by ImageConfigure.getImageCacheDir. With a
 * listener, the deletion runs as a task under the "image_task" tag and finishImageClean is called
 * afterwards. With null, it runs at once on the calling thread.
 */
package com.sysato.image;

import com.sysato.task.AbstractTask;
import com.sysato.task.TaskUtils;

import java.io.File;

public class ImageCleaner {

    public static void clearImageCache(final ImageCleanerListener l) {
        if (l != null) {
            ClearCache task = new ClearCache(l);
            TaskUtils.executeTask("image_task", task);
        } else {
            clearCache();
        }
    }

    private static void clearCache() {
        String path = ImageConfigure.getImageCacheDir();

        delFile(new File(path));
    }

    /**
     * Depth-first: children go before their directory because File.delete fails on a non-empty
     * directory. A missing file counts as success, and only the final delete's result is returned.
     */
    private static boolean delFile(final File file) {
        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delFile(child);
            }
        }

        return file.delete();
    }

    private static class ClearCache extends AbstractTask {
        ImageCleanerListener l;

        ClearCache(final ImageCleanerListener l) {
            this.l = l;
        }

        @Override
        public void work() {
            ImageCleaner.clearCache();

            if (l != null) {
                l.finishImageClean();
            }
        }
    }

    public interface ImageCleanerListener {
        public void finishImageClean();
    }
}
