/*
 * Calls library code directly rather than through a screen. It covers the script runner that turns
 * a site script into video URLs, the media-format probe with its stored answer, and the billing
 * result message. It also covers the round-corner image converters, the media store thumbnail
 * decoder, the uid kept in a properties file, and the XML element's rule against binding a field.
 * The SITE script is run first synchronously and then through getUrls with a listener. Tests that
 * need the stub backend start it with Device.phone, and tearDown stops it.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;

import com.sysato.fastxml.XMLElement;
import com.sysato.image.RoundSquareImageConvert;
import com.sysato.image.RoundSquareStrokeConvert;
import com.sysato.image.VideoThumbnailDecoder;
import com.sysato.payment.IabResult;
import com.sysato.script.ScriptListener;
import com.sysato.script.ScriptUtils;
import com.sysato.script.VideoUrls;
import com.sysato.util.MediaFormatUtils;
import com.sysato.util.PropertyUtils;
import com.sysato.util.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The framework's calls that no screen makes, each run by a caller of its own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    /**
     * get_urls returns three values: a URL list whose second entry is the pending marker,
     * durations given once as a string and once as a number, and a suffix that is m3u8 when its
     * third argument is true and mp4 otherwise. get_segment_url adds ?g only when the global ghttp
     * is set.
     */
    private static final String SITE = "headers = {'Referer', 'http://site.example/'}\n"
            + "function get_urls(autoswitch, flv, m3u8)\n"
            + "  local suffix = m3u8 and 'm3u8' or 'mp4'\n"
            + "  return {'http://cdn.example/a.' .. suffix, '" + VideoUrls.PENDING_URL + "'}, {'12.5', 30}, suffix\n"
            + "end\n"
            + "function get_segment_url(i) return 'http://cdn.example/part' .. i .. (ghttp and '?g' or '') end\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        Device.stopBackend();
    }

    @Test
    public void aSiteScriptGivesItsUrlsDurationsSuffixHeadersAndSegments() throws Exception {
        // An empty script gives null, not an empty result.
        assertNull(ScriptUtils.getUrlsSync("", false));
        VideoUrls video = ScriptUtils.getUrlsSync(SITE, false);
        assertEquals(List.of("http://cdn.example/a.mp4", VideoUrls.PENDING_URL), List.of(video.urls));
        // The string "12.5" becomes 12500 and the number 30 becomes 30000, so durations come back
        // in milliseconds whichever type the script used.
        assertEquals(12500, video.durations[0]);
        assertEquals(30000, video.durations[1]);
        assertEquals("mp4", video.suffix);
        // The headers table comes back as a flat array of name then value.
        assertEquals(List.of("Referer", "http://site.example/"), List.of(video.headers));
        // The ?g suffix shows that ghttp is set when a segment is resolved, and the resolved URL
        // is written back into the pending slot urls[1].
        assertEquals("http://cdn.example/part1?g", ScriptUtils.getSegmentUrlSync(video, 1));
        assertEquals("the resolved url replaces the pending one", "http://cdn.example/part1?g", video.urls[1]);
        // After closeScript, lua_state is zero and any later segment request on that result
        // returns null.
        ScriptUtils.closeScript(video);
        assertEquals(0, video.lua_state);
        assertNull("a closed script resolves nothing", ScriptUtils.getSegmentUrlSync(video, 0));

        // With this format support set first and true passed to getUrls, the listener's result
        // carries the m3u8 suffix.
        ScriptUtils.setMediaFormatSupport(true, false);
        List<VideoUrls> got = new CopyOnWriteArrayList<>();
        ScriptUtils.getUrls(SITE, true, new ScriptListener() {
            public boolean onGetVideoUrls(VideoUrls urls, Bundle bundle) {
                got.add(urls);
                // Returning false declines the result, and the test expects lua_state to be zero
                // afterwards without any call to closeScript.
                return false;
            }

            public boolean onGetSegmentUrl(String url, Bundle bundle) {
                return false;
            }
        }, null);
        assertTrue(Device.waitFor(() -> !got.isEmpty(), 10000));
        assertEquals("m3u8", got.get(0).suffix);
        assertEquals("a declining listener frees the script", 0, got.get(0).lua_state);
    }

    @Test
    public void mediaFormatChecksAnswerFromThePlayerThenFromTheStoredResult() throws Exception {
        Device.phone(new File("stubs/server/data"), folder.newFolder());
        List<String> results = new CopyOnWriteArrayList<>();
        // Probes an mp4 that the stub backend serves; the callback gets the suffix and a support
        // flag, and for the flv path that the backend does not serve the flag is false.
        MediaFormatUtils.checkMediaSupport("http://api.example/files/20260101/000000abc001.mp4", "mp4",
                (suffix, supported) -> results.add(suffix + " " + supported));
        assertTrue(Device.waitFor(() -> results.contains("mp4 true"), 10000));
        MediaFormatUtils.checkMediaSupport("http://api.example/files/none.flv", "flv",
                (suffix, supported) -> results.add(suffix + " " + supported));
        assertTrue("a source the player refuses counts as unsupported", Device.waitFor(() -> results.contains("flv false"), 10000));

        // The first asset check is answered asynchronously, so the test waits for it.
        MediaFormatUtils.checkMediaSupportAssets("Music/Pop/Beat.mp3", "mp3", (suffix, supported) -> results.add(suffix + " " + supported));
        assertTrue(Device.waitFor(() -> results.contains("mp3 true"), 10000));
        // The second check of the same asset and suffix is read from the list's last entry with no
        // wait, so its callback must already have run before the call returns.
        MediaFormatUtils.checkMediaSupportAssets("Music/Pop/Beat.mp3", "mp3", (suffix, supported) -> results.add("stored " + supported));
        assertEquals("answered at once from the stored result", "stored true", results.get(results.size() - 1));
    }

    @Test
    public void aBillingResultDescribesItsCode() {
        // The message is the text followed by " (response: code:description)"; with a null text
        // only "code:description" remains, and a code with no description gives "Unknown".
        assertEquals("No billing (response: 3:Billing Unavailable)", new IabResult(3, "No billing").getMessage());
        assertEquals("42:Unknown", new IabResult(42, null).getMessage());
    }

    @Test
    public void imagesAreRoundedAndAMediaStoreThumbnailDecodes() {
        Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // Both converters get a solid red 200x200 square: the corner pixel must become fully
        // transparent and the centre must stay red; the stroke variant is built with a context.
        for (Bitmap rounded : new Bitmap[] {RoundSquareImageConvert.getInstance().convertImage(square),
                RoundSquareStrokeConvert.getInstance(RuntimeEnvironment.getApplication()).convertImage(square)}) {
            assertEquals("a corner is cut away", 0, Color.alpha(rounded.getPixel(0, 0)));
            assertEquals(Color.RED, rounded.getPixel(rounded.getWidth() / 2, rounded.getHeight() / 2));
        }

        Bitmap thumb = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // Robolectric's media store shadow hands out this stub bitmap for thumbnails, and
        // assertSame shows the decoder returns that very object for a content URI.
        org.robolectric.shadows.ShadowMediaStore.setStubBitmapForThumbnails(thumb);
        assertSame("the media store's thumbnail of the video", thumb, VideoThumbnailDecoder.getInstance(
                RuntimeEnvironment.getApplication()).decodeImage("content://media/external/video/media/42"));
    }

    @Test
    public void aUidIsMadeOnceAndKeptInTheProperties() throws Exception {
        // Seeds sysato/data.properties under external storage with uid=NULL; getUid must then make
        // a 36-character uid, write it to the file and the property store, and return the same
        // value on the next call.
        File file = new File(Environment.getExternalStorageDirectory(), "sysato/data.properties");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "uid=NULL\n".getBytes("UTF-8"));
        String uid = Utils.getUid(RuntimeEnvironment.getApplication());
        assertEquals(36, uid.length());
        assertEquals(uid, PropertyUtils.getProperty("uid"));
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("uid=" + uid));
        assertEquals("the same uid again", uid, Utils.getUid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anXmlElementWithChildrenTakesNoField() throws Exception {
        XMLElement video = new XMLElement();
        // The public suffix field of VideoUrls serves only as some field to bind, whatever its
        // local name.
        java.lang.reflect.Field title = VideoUrls.class.getField("suffix");
        video.addElement("cover", new XMLElement());
        // Adding a child first makes setField throw IllegalArgumentException and leaves field
        // null; if no exception is thrown, the AssertionError fails the test.
        try {
            video.setField(title);
            throw new AssertionError("an element with children takes no field");
        } catch (IllegalArgumentException expected) {
            assertNull(video.field);
        }
    }
}
