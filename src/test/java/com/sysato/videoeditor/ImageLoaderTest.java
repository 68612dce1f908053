/*
 * Checks the image loader against the stub backend. In the first test one URL is loaded into two
 * views, a placeholder shows at once, both views get the decoded bitmap, and a third load of the
 * same URL shows at once with no new decode. The second test waits for a decoder to report a
 * failed fetch and checks that the placeholder stays. It also checks that a view given two URLs in
 * a row ends up showing the later one. Each test starts the backend with Device.phone, and
 * tearDown stops it so the next test starts a fresh one.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sysato.image.HttpImageTmpDecoder;
import com.sysato.image.ImageLoader;
import com.sysato.image.ImageViewDisplayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * The one URL that all three views of the first test ask for, so the third load can be checked
     * as a hit on what the first two left behind.
     */
    private static final String COVER = "http://api.example/covers/1.png";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        Device.stopBackend();
    }

    private static Bitmap shown(ImageView view) {
        // Gives null when the view holds no drawable or a drawable of another kind, so callers can
        // poll until a bitmap appears.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void anHttpImageReachesItsViewsAndALaterLoadComesFromMemory() throws Exception {
        Device.phone(new File("stubs/server/data"), folder.newFolder());
        AtomicInteger decodes = new AtomicInteger();
        // Wraps the real HTTP decoder and counts its calls, so the test can tell a load served
        // from memory (count unchanged) from a new fetch.
        ImageLoader.ImageDecoder counting = url -> {
            decodes.incrementAndGet();
            return HttpImageTmpDecoder.getInstance().decodeImage(url);
        };
        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        // With a placeholder resource given, the next assertion checks that the resource is in the
        // view straight away, before any decode can finish.
        ImageLoader.loadImage(COVER, counting, ImageViewDisplayer.getInstance(), first, R.drawable.home_listitem_bg);
        assertEquals(R.drawable.home_listitem_bg, shadowOf(first.getDrawable()).getCreatedFromResId());
        // The second view asks for the same URL and passes 0 as its placeholder id.
        ImageLoader.loadImage(COVER, counting, ImageViewDisplayer.getInstance(), second, 0);
        // Polls for up to ten seconds until both views show a bitmap; the expected width of 160 is
        // what the decoder yields for this cover.
        assertTrue(Device.waitFor(() -> shown(first) != null && shown(second) != null, 10000));
        assertEquals(160, shown(first).getWidth());

        // The decode count is taken after both loads, and the third load must leave it unchanged.
        int before = decodes.get();
        ImageView third = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.loadImage(COVER, counting, ImageViewDisplayer.getInstance(), third, 0);
        // No wait comes before this check, so the bitmap must already be in the view when
        // loadImage returns.
        assertNotNull("shown at once", shown(third));
        assertEquals(before, decodes.get());
    }

    @Test
    public void aFailedUrlLeavesThePlaceholderAndARecycledViewShowsItsLastUrl() throws Exception {
        Device.phone(new File("stubs/server/data"), folder.newFolder());
        AtomicBoolean failed = new AtomicBoolean();
        // Records whether the last decode returned null, so the test waits on the end of the
        // failed fetch instead of sleeping.
        ImageLoader.ImageDecoder watched = url -> {
            Bitmap bitmap = HttpImageTmpDecoder.getInstance().decodeImage(url);
            failed.set(bitmap == null);
            return bitmap;
        };
        ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.loadImage("http://api.example/covers/404.png", watched, ImageViewDisplayer.getInstance(), missing,
                R.drawable.home_listitem_bg);
        assertTrue(Device.waitFor(failed::get, 10000));
        ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
        // Two URLs are loaded into one view back to back, as a reused list row would be, through
        // the overload without a decoder or displayer.
        ImageLoader.loadImage("http://api.example/covers/2.png", recycled, 0);
        ImageLoader.loadImage("http://api.example/covers/3.png", recycled, 0);
        // Decodes cover 3 directly as the reference; sameAs compares pixels, so the wait ends only
        // when the view shows cover 3, not cover 2.
        Bitmap third = HttpImageTmpDecoder.getInstance().decodeImage("http://api.example/covers/3.png");
        assertTrue(Device.waitFor(() -> shown(recycled) != null && third.sameAs(shown(recycled)), 10000));
        // Once its fetch has failed, the missing view still holds the placeholder resource it was
        // given.
        assertEquals(R.drawable.home_listitem_bg, shadowOf(missing.getDrawable()).getCreatedFromResId());
    }
}
