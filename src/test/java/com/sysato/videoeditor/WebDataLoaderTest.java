/*
 * Checks that WebDataLoader.loadWebData gives a failed load to its listener as null data on the
 * main looper. The first request asks for an HTML page as a ThemeNumberModel, and the second is
 * made after the backend has been stopped. load records the listener's arguments and waits up to
 * 10 s for them.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.sysato.videoeditor.model.ThemeNumberModel;
import com.sysato.web.HttpRequest;
import com.sysato.web.WebDataLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WebDataLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        Device.stopBackend();
    }

    /** What a listener got: {model, bundle, thread-was-main}. */
    private Object[] load(HttpRequest request, Class<?> model, Bundle params) {
        AtomicReference<Object[]> got = new AtomicReference<>();
        // The id 42 and the Bundle are passed through. The listener stores the data, the bundle it
        // got back and whether it ran on the main looper.
        WebDataLoader.loadWebData(request, model, (id, bundle, data) -> got.set(new Object[] {data, bundle,
                Looper.myLooper() == Looper.getMainLooper()}), 42, params);
        assertTrue(Device.waitFor(() -> got.get() != null, 10000));
        return got.get();
    }

    @Test
    public void aFailedRequestReachesTheListenerAsNullOnTheMainThread() throws Exception {
        Device.startBackend(new File("stubs/server/data"), folder.newFolder());
        Bundle params = new Bundle();
        Object[] notJson = load(new HttpRequest("http://games.example/files/family/editor.html"),
                ThemeNumberModel.class, params);
        assertNull(notJson[0]);
        // assertSame requires the very Bundle passed in, not an equal copy.
        assertSame(params, notJson[1]);
        assertEquals(true, notJson[2]);

        // Stopping the backend here leaves the second request nothing to connect to.
        Device.stopBackend();
        // The params are null here, so only the data and the thread are checked.
        Object[] down = load(HttpRequest.createDefaultRequest(
                "http://config.example/api/configurations/video_editor_configuration.json"), ThemeNumberModel.class, null);
        assertNull(down[0]);
        assertEquals(true, down[2]);
    }
}
