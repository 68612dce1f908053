/*
 * Tests the share screen that follows the filter screen, against the stub backend. Each test opens
 * ShareVideoActivity with a clip encoded by FilterActivityTest, then checks the upload and
 * publish, the local studio database (ShareDataUtils) and the server's files and state.json. Some
 * tests control the server's request log and cut uploads off, so resumed uploads can be checked
 * from a studio player. A cover is also picked through GetCoverActivity and its result fed back.
 * The backend is stopped after every test.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.sysato.util.MD5Utils;
import com.sysato.videoeditor.db.ShareDataUtils;
import com.sysato.videoeditor.layout.ShareLayout;
import com.sysato.videoeditor.model.ShareVideoModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.BackendServer;

/**
 * Native graphics and a 720x1280 pixel xhdpi screen let thumbnails decode and the seek bar measure
 * to a real width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareVideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShareVideoActivity share;
    /**
     * The share screen's layout object, read from the activity's mLayout field to reach its
     * editor, share button and cover view.
     */
    private ShareLayout layout;

    @After
    public void tearDown() {
        // Stops the backend after each test, so the next one starts from fresh seed data.
        Device.stopBackend();
    }

    private void open() throws Exception {
        // The screen counts as ready only once the cover thumbnail has a drawable, because the
        // tests rely on the clip being read.
        share = Robolectric.buildActivity(ShareVideoActivity.class, FilterActivityTest.encodedClip(folder)).setup().get();
        layout = Device.field(share, "mLayout");
        assertTrue("the cover thumbnail shows", Device.waitFor(() -> ((ImageView) layout.mGetCover).getDrawable() != null, 10000));
    }

    private BackendServer server() {
        return Device.server();
    }

    /**
     * The folder that Device.phone gave the server, read from its mData field. Uploads, covers and
     * state.json are all kept there.
     */
    private File serverData() {
        return Device.field(server(), "mData");
    }

    /**
     * The IOException is rethrown unchecked, so state() can be called inside waitFor lambdas.
     */
    private String state() {
        try {
            return new String(Files.readAllBytes(new File(serverData(), "state.json").toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void aSharedVideoIsUploadedCreatedPublishedAndPlayed() throws Exception {
        open();
        // Facebook is selected by default, so publishing also shares to Facebook without a tap.
        assertTrue(layout.mFacebook.isSelected());
        File video = new File(share.getIntent().getStringExtra("filePath"));
        // The MD5 is taken before sharing, so it can later be compared with the uploaded copy and
        // with the file the studio moved.
        String md5 = MD5Utils.md5sum(video);
        ((EditText) layout.mShareEditor).setText("My first clip");
        layout.mShareBth.performClick();

        // Waits up to 20 s for the share screen to start the player. The video id the server
        // created comes from that intent.
        Intent player = Device.started(share, PlayVideoActivity.class, 20000);
        String id = player.getStringExtra("video_data");
        assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // 100001 is the result code the screen sets when it closes after sharing, and also when it
        // saves a draft. The two tests expect the same code.
        assertEquals(100001, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());

        List<ShareVideoModel> studio = ShareDataUtils.queryShareVideoFileData();
        ShareVideoModel row = studio.get(0);
        assertEquals(1, row.getIsShared());
        String key = row.getKey();
        File uploaded = new File(serverData(), "uploads/" + key);
        // The key is the file's path under the server's uploads folder, so this compares the
        // stored upload with the local clip.
        assertEquals(md5, MD5Utils.md5sum(uploaded));
        assertEquals("the moved file is where the studio says", md5, MD5Utils.md5sum(new File(row.getFilePath())));
        // The studio's file name is the key after its first slash, for example "a/b.mp4" gives
        // "b.mp4".
        assertEquals(key.substring(key.indexOf('/') + 1), row.getFileName());
        // Sharing to Facebook is recorded a little after the share itself, so this is polled. The
        // strings match state.json's spacing of "key": value.
        assertTrue("the share is tracked", Device.waitFor(() -> state().contains("\"sharedToFacebook\": true"), 10000));
        String state = state();
        assertTrue(state.contains("\"title\": \"My first clip\""));
        assertTrue(state.contains("\"mvId\": \"Empty\""));
        assertTrue(state.contains("\"speed\": \"1.0\""));
        assertTrue(new File(serverData(), "covers/" + id + ".png").isFile());
    }

    @Test
    public void anEmptyCaptionIsRefusedAndADraftStaysInTheStudio() throws Exception {
        open();
        // Sharing with no caption is refused with a toast before any upload request reaches the
        // server.
        layout.mShareBth.performClick();
        assertEquals(share.getString(R.string.share_content_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server().requests().stream().noneMatch(r -> r.contains("/fileUpload/")));

        ((android.view.View) Device.field(share, "mBtnRight")).performClick();
        assertEquals(100001, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
        List<ShareVideoModel> studio = ShareDataUtils.queryShareVideoFileData();
        assertEquals(1, studio.size());
        assertEquals(0, studio.get(0).mIsFromNet);
        assertTrue(new File(studio.get(0).getFilePath()).isFile());
    }

    /**
     * True when the first count children of the strip all have a drawable. A count of 0 passes, so
     * the caller also checks there are ten children.
     */
    private static boolean shown(android.view.ViewGroup strip, int count) {
        for (int i = 0; i < count; i++) {
            if (((ImageView) strip.getChildAt(i)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void aCoverPickedFromTenThumbnailsBecomesTheVideosCover() throws Exception {
        open();
        // Tapping the cover starts GetCoverActivity for a result. The test builds it from that
        // intent, since Robolectric does not start it by itself.
        layout.mGetCover.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(GetCoverActivity.class.getName(), pick.intent.getComponent().getClassName());
        GetCoverActivity cover = Robolectric.buildActivity(GetCoverActivity.class, pick.intent).setup().get();
        // The cover screen is ready once it knows the clip's duration. The ten frames are spread
        // over that length.
        assertTrue("the video is prepared", Device.waitFor(() -> (int) Device.field(cover, "mDuration") > 0, 10000));
        HorizontalListView thumbs = Device.field(cover, "mListView");
        assertEquals(10, thumbs.getAdapter().getCount());
        assertTrue("the strip shows its frames", Device.waitFor(() -> thumbs.getChildCount() == 10
                && shown(thumbs, thumbs.getChildCount()), 30000));
        // Ten views are made again with no recycled view, so frames must also load for brand-new
        // views and not only for the ones already on screen.
        List<View> again = new java.util.ArrayList<>();
        for (int i = 0; i < 10; i++) {
            again.add(thumbs.getAdapter().getView(i, null, thumbs));
        }
        assertTrue("the same ten frames over the clip once the video is prepared",
                Device.waitFor(() -> again.stream().allMatch(v -> ((ImageView) v).getDrawable() != null), 10000));
        View seek = Device.field(cover, "mThumbSeekBar");
        // Drags the seek bar's thumb from the middle to 90% of its width. The relayout and idle
        // that follow check the choice survives a new layout pass.
        Device.drag(seek, seek.getWidth() / 2f, seek.getHeight() / 2f, seek.getWidth() * 0.9f, seek.getHeight() / 2f);
        seek.requestLayout();
        Device.idle();
        ((android.view.View) Device.field(cover, "mBtnRight")).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        // The picked position comes back as a percent under the extra "BUNDLE_PRECENT". A drag to
        // 90% must give between 70 and 100.
        int percent = shadowOf(cover).getResultIntent().getIntExtra("BUNDLE_PRECENT", -1);
        assertTrue("the dragged frame stays through a new layout: " + percent, percent >= 70 && percent <= 100);

        // Hands the cover screen's result back to the share screen. The share screen then saves a
        // cover whose file name ends in "_" plus the percent, for example "_90.png".
        shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cover).getResultIntent());
        String chosen = ShareDataUtils.queryShareVideoFileData().get(0).getCoverPath();
        assertTrue(chosen.endsWith("_" + percent + ".png"));
        assertTrue(Device.waitFor(() -> new File(chosen).isFile(), 10000));
    }

    /** A share whose upload breaks off after the first chunk; the row keeps its key. */
    private ShareVideoModel cutShare() throws Exception {
        open();
        // The server breaks uploads off after 100000 bytes. The client must show the network-error
        // toast, and the cut is lifted so later requests go through.
        server().cutUploadsAt(100000);
        ((EditText) layout.mShareEditor).setText("cut");
        layout.mShareBth.performClick();
        assertTrue(Device.waitFor(() -> share.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()), 20000));
        server().cutUploadsAt(-1);
        return ShareDataUtils.queryShareVideoFileData().get(0);
    }

    /** The next share: my studio's player shares the video that kept its key. */
    private void shareFromStudio(ShareVideoModel row) {
        // My studio's player takes the whole studio row in "video_data", including the key kept
        // from the cut upload.
        MyStudioPlayVideoActivity studio = Robolectric.buildActivity(MyStudioPlayVideoActivity.class,
                new Intent().putExtra("video_data", row)).setup().get();
        studio.findViewById(R.id.playvideo_share).performClick();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("resumed");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.waitFor(() -> studio.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void anUploadCutOffMidwayResumesFromTheServersSize() throws Exception {
        ShareVideoModel row = cutShare();
        File uploaded = new File(serverData(), "uploads/" + row.getKey());
        // The server keeps only the first whole chunk below the 100000-byte cut, which is 65536
        // bytes.
        assertEquals(65536, uploaded.length());
        shareFromStudio(row);
        assertTrue(state().contains("\"title\": \"resumed\""));
        assertEquals(MD5Utils.md5sum(new File(row.getFilePath())), MD5Utils.md5sum(uploaded));
        // The resumed upload must start at the size the server already holds, 65536. Only the
        // first attempt may ask for offset 0.
        assertTrue(server().requests().stream().anyMatch(r -> r.contains("receive.json") && r.contains("offset=65536")));
        assertEquals("resumed, not restarted", 1, server().requests().stream()
                .filter(r -> r.contains("receive.json") && r.contains("offset=0")).count());
    }

    @Test
    public void aResumeThatFindsTheWholeFileOnTheServerShares() throws Exception {
        ShareVideoModel row = cutShare();
        // Puts the whole file on the server before resuming. Finding the upload already complete
        // must still lead to a successful share.
        Files.copy(new File(row.getFilePath()).toPath(), new File(serverData(), "uploads/" + row.getKey()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shareFromStudio(row);
        assertTrue(state().contains("\"title\": \"resumed\""));
    }
}
