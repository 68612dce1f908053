/*
 * Opens the studio player directly with a ShareVideoModel under video_data and checks playback and
 * sharing. row() stores the model through ShareDataUtils before the activity is built, so the
 * screen gets a row that also exists in the store. The tests expect a row with an id to be
 * downloaded into the download folder and then played. A row without an id plays its own file, and
 * is removed when that file is missing. Sharing a local row needs sign-in first, and a row already
 * marked shared only gets a toast.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sysato.videoeditor.db.ShareDataUtils;
import com.sysato.videoeditor.global.Setting;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import tv.danmaku.ijk.media.widget.VideoView;

/** The studio's player, opened as a tap in my studio opens it, with the row it was given. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyStudioPlayVideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        Device.stopBackend();
    }

    /**
     * Passing a null id makes a local row, and shared sets the isShared flag; the cover path names
     * a cover.png in the folder root that these tests do not write.
     */
    private ShareVideoModel row(String id, File file, int shared) throws Exception {
        ShareVideoModel model = new ShareVideoModel();
        model.setId(id);
        model.setFileName(file.getName());
        model.setFilePath(file.getPath());
        model.setCoverPath(new File(folder.getRoot(), "cover.png").getPath());
        model.setCreate_at("2026-01-05 10:00:00");
        model.setDate("2026-01-05");
        model.setIsShared(shared);
        ShareDataUtils.addShareVideoFileData(model);
        return model;
    }

    private MyStudioPlayVideoActivity play(ShareVideoModel model) {
        // setup takes the activity through creation to a resumed, visible state before it is
        // returned.
        return Robolectric.buildActivity(MyStudioPlayVideoActivity.class, new Intent().putExtra("video_data", model))
                .setup().get();
    }

    @Test
    public void aServerVideoPlaysAfterItsDownloadAndALocalOneFromItsFile() throws Exception {
        File data = folder.newFolder();
        Device.phone(new File("stubs/server/data"), data);
        // Row with id 2 and a file path that does not exist; the test waits up to twenty seconds
        // for the server's file to be downloaded under its own name, then for playback, then
        // checks the description from the server's data.
        MyStudioPlayVideoActivity server = play(row("2", new File(Setting.getDownloadPath(), "x.mp4"), 1));
        File cached = new File(Setting.getDownloadPath(), "000000abc002.mp4");
        assertTrue(Device.waitFor(cached::isFile, 20000));
        VideoView video = server.findViewById(R.id.video_view);
        assertTrue(Device.waitFor(video::isPlaying, 10000));
        assertEquals("Color bars", ((TextView) server.findViewById(R.id.playvideo_description)).getText().toString());

        // A five-second local clip with no id plays straight from its file.
        File local = ImportVideoTest.clip(folder, 5, "320x320");
        MyStudioPlayVideoActivity draft = play(row(null, local, 0));
        VideoView localVideo = draft.findViewById(R.id.video_view);
        assertTrue(Device.waitFor(localVideo::isPlaying, 10000));
    }

    @Test
    public void aLocalVideoWhoseFileIsGoneIsRemoved() throws Exception {
        Device.phone(new File("stubs/server/data"), folder.newFolder());
        // The file is never created, so during setup the activity shows the error toast, finishes,
        // and deletes the row from the store.
        MyStudioPlayVideoActivity gone = play(row(null, new File(folder.getRoot(), "gone.mp4"), 0));
        assertEquals(gone.getString(R.string.playvideo_error), ShadowToast.getTextOfLatestToast());
        assertTrue(gone.isFinishing());
        assertFalse(ShareDataUtils.isExitsFile("gone.mp4"));
    }

    @Test
    public void sharingALocalVideoOpensTheShareScreenAndAnAlreadySharedOneSaysSo() throws Exception {
        Device.phone(new File("stubs/server/data"), folder.newFolder());
        File local = ImportVideoTest.clip(folder, 5, "320x320");
        MyStudioPlayVideoActivity draft = play(row(null, local, 0));
        // The first share tap while signed out shows the sign-in dialog; after it closes, the
        // second tap starts the share screen with the clip's path under filePath.
        draft.findViewById(R.id.playvideo_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook_login).performClick();
        assertTrue(Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        draft.findViewById(R.id.playvideo_share).performClick();
        Intent share = Device.started(draft, ShareVideoActivity.class, 1000);
        assertEquals(local.getPath(), share.getStringExtra("filePath"));

        File other = folder.newFile("shared.mp4");
        // A copy under another name gives the shared row a file of its own, and its share tap only
        // shows the already-shared toast.
        Files.copy(local.toPath(), other.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        MyStudioPlayVideoActivity shared = play(row(null, other, 1));
        shared.findViewById(R.id.playvideo_share).performClick();
        assertEquals(shared.getString(R.string.has_shared_video_already), ShadowToast.getTextOfLatestToast());
    }
}
