/*
 * Tests the video player screen against a stub backend. Each test seeds the phone and server from
 * stubs/server/data into a new temporary folder through Device.phone, then opens PlayVideoActivity
 * with a video id. It then waits on the screen or on the server's records for the outcome. Likes,
 * sharing, resumed and failed downloads, and playback from the home feed are judged by what the
 * user sees (texts, toasts, the screen finishing) and by what the server keeps (state.json and its
 * request log). Device.waitFor bounds every wait with a timeout in ms.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysato.download.services.DownloadTask;
import com.sysato.util.MD5Utils;
import com.sysato.videoeditor.global.Setting;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import tv.danmaku.ijk.media.widget.VideoView;

/**
 * Native graphics lets bitmaps really decode and draw. The qualifiers give a 360x640 dp screen at
 * xhdpi, which is 720x1280 pixels, so layouts measure to real sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayVideoTest {

    /**
     * Each test gets its own server data folder here, so a test never sees another's uploads or
     * state.json.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The screen under test, kept in a field so text() can read its views from inside waitFor
     * lambdas.
     */
    private PlayVideoActivity player;

    @After
    public void tearDown() {
        // The backend started by Device.phone is stopped after every test, so the next test's
        // Device.phone starts again from the seed data.
        Device.stopBackend();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Opens the player for a video id given in the "video_data" extra, much as a tap in a list
     * would.
     */
    private PlayVideoActivity open(String id) {
        PlayVideoActivity screen = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent().putExtra("video_data", id)).setup().get();
        // The description is filled only once the video's details arrive from the server. Waiting
        // for it means later clicks act on a loaded video.
        assertTrue(Device.waitFor(() -> ((TextView) screen.findViewById(R.id.playvideo_description)).length() > 0, 10000));
        return screen;
    }

    /**
     * Taps a button that needs a signed-in user. The app answers with a login dialog, and its
     * Facebook button signs in. The caller taps the button again to perform the action itself.
     */
    private void signIn(PlayVideoActivity screen, int button) {
        screen.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook_login).performClick();
        assertTrue(Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
    }

    @Test
    public void aLikeRaisesTheCountAndTheSameDeviceIsRefusedASecondOne() throws Exception {
        File data = folder.newFolder();
        Device.phone(new File("stubs/server/data"), data);
        // Two screens on the same video: the first one likes it, then the second is refused as
        // coming from the same device.
        player = open("3");
        PlayVideoActivity other = open("3");
        signIn(player, R.id.playvideo_favourite_frame);
        player.findViewById(R.id.playvideo_favourite_frame).performClick();
        assertTrue(Device.waitFor(() -> "1".equals(text(R.id.playvideo_favourite_number)), 10000));
        // Index 2 of the server's videos array is checked to be id 3 before its likes are read, so
        // a reordered seed fails loudly rather than checking the wrong video.
        com.google.gson.JsonObject video = com.google.gson.JsonParser.parseString(new String(Files.readAllBytes(
                new File(data, "state.json").toPath()), "UTF-8")).getAsJsonObject().getAsJsonArray("videos").get(2)
                .getAsJsonObject();
        assertEquals(3, video.get("id").getAsInt());
        // A one-entry likes array shows that the server recorded exactly one like for this video.
        assertEquals("the server holds this device's like", "[\"\"]", video.get("likes").toString());

        // The second screen was opened before the like, so its own count is stale. The refusal
        // must come from the server's reply.
        other.findViewById(R.id.playvideo_favourite_frame).performClick();
        assertTrue(Device.waitFor(() -> "already liked".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void shareAsksForATitleAndPublishes() throws Exception {
        Device.phone(new File("stubs/server/data"), folder.newFolder());
        player = open("4");
        signIn(player, R.id.playvideo_share);
        player.findViewById(R.id.playvideo_share).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share", shadowOf(ask).getTitle().toString());
        ((EditText) shadowOf(ask).getView()).setText("Look");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.waitFor(() -> "Share To Facebook Succeed".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void aDownloadCutOffMidwayResumesWithRangeAndCountsToTheWholeFile() throws Exception {
        File data = folder.newFolder();
        Device.phone(new File("stubs/server/data"), data);
        File source = new File(data, "uploads/20260101/000000abc005.mp4");
        byte[] whole = Files.readAllBytes(source.toPath());
        Files.write(new File(Setting.getDownloadPath(), "000000abc005.tmp").toPath(), Arrays.copyOf(whole, 1000));
        Device.server().holdFilesAt(whole.length - 1000 - 1);
        player = open("5");
        assertTrue(Device.waitFor(() -> player.findViewById(R.id.playvideo_circel_bar).isShown()
                && ((DownloadTask) Device.field(player, "mTask")).getDownloadSize() == whole.length - 1, 20000));
        // One byte short of the whole file must still report 99 percent, not 100.
        assertEquals("a byte short of the whole file", 99, ((DownloadTask) Device.field(player, "mTask")).getDownloadPercent());

        // Releasing the hold lets the last byte through. The .tmp file must then become the .mp4
        // with the server's exact content.
        Device.server().holdFilesAt(-1);
        File cached = new File(Setting.getDownloadPath(), "000000abc005.mp4");
        assertTrue(Device.waitFor(() -> cached.isFile(), 20000));
        assertEquals(MD5Utils.md5sum(source), MD5Utils.md5sum(cached));
        // The logged request shows a range starting at byte 1000, the size of the .tmp file, so
        // the download resumed rather than restarting.
        assertTrue(Device.server().requests().stream().anyMatch(r -> r.endsWith("000000abc005.mp4?null bytes=1000-")));
    }

    @Test
    public void onMobileDataTheWifiOnlyDownloadStopsAndThePlayerSaysItFailed() throws Exception {
        Device.phone(new File("stubs/server/data"), folder.newFolder());
        Device.connectMobile();
        player = open("6");
        assertTrue(Device.waitFor(() -> player.isFinishing(), 20000));
        assertEquals(player.getString(R.string.error_download), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Setting.getDownloadPath(), "000000abc006.mp4").exists());
    }

    @Test
    public void aFileThatNeverMatchesItsMd5IsFetchedOnceMoreThenFails() throws Exception {
        File data = folder.newFolder();
        Device.phone(new File("stubs/server/data"), data);
        Device.server().holdFilesAt(100);
        player = open("5");
        // The details carry the MD5 of the file as it was; the file changes under the download.
        File source = new File(data, "uploads/20260101/000000abc005.mp4");
        byte[] changed = Files.readAllBytes(source.toPath());
        for (int i = 0; i < changed.length; i++) {
            changed[i] ^= 1;
        }
        Files.write(source.toPath(), changed);
        Device.server().holdFilesAt(-1);
        assertTrue(Device.waitFor(() -> player.isFinishing(), 20000));
        assertEquals(player.getString(R.string.error_download), ShadowToast.getTextOfLatestToast());
        // Exactly two requests for the file are expected: the first download and one retry after
        // the MD5 check fails, and then the screen gives up.
        assertEquals(2, Device.server().requests().stream().filter(r -> r.contains("000000abc005.mp4")).count());
    }

    @Test
    public void aFeedVideoDownloadsChecksAndPlays() throws Exception {
        File data = folder.newFolder();
        Device.phone(new File("stubs/server/data"), data);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.ListView feed = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                main.findViewById(R.id.main_home_list)).getRefreshableView();
        assertTrue(Device.waitFor(() -> feed.getChildCount() > 0, 10000));
        ((com.sysato.videoeditor.widget.HomeItem) feed.getChildAt(0).findViewById(R.id.home_listitem_sec))
                .iv_Cover.performClick();
        // Device.started waits up to 1000 ms for MainActivity to start the player, and returns the
        // intent that the player is built from.
        player = Robolectric.buildActivity(PlayVideoActivity.class, Device.started(main, PlayVideoActivity.class, 1000))
                .setup().get();
        File cached = new File(Setting.getDownloadPath(), "000000abc00a.mp4");
        assertTrue(Device.waitFor(() -> cached.isFile(), 20000));
        assertEquals(MD5Utils.md5sum(new File(data, "uploads/20260101/000000abc00a.mp4")), MD5Utils.md5sum(cached));
        // These texts come from the seed data for this video: its description, its uploader's
        // nickname and no likes yet.
        assertEquals("PAL bars", text(R.id.playvideo_description));
        assertEquals("Ann", text(R.id.playvideo_nickname));
        assertEquals("0", text(R.id.playvideo_favourite_number));
        VideoView video = player.findViewById(R.id.video_view);
        assertTrue(Device.waitFor(video::isPlaying, 10000));

        // A tap on the video frame pauses at once and shows the play button. A second tap resumes,
        // which may take time to report as playing.
        player.findViewById(R.id.playvideo_video_frame).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.playvideo_play).getVisibility());
        player.findViewById(R.id.playvideo_video_frame).performClick();
        assertTrue(Device.waitFor(video::isPlaying, 10000));
    }
}
