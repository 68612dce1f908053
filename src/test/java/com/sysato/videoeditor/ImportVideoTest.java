/*
 * Drives the video import screen with real clips that ffmpeg renders into the temporary folder.
 * pick() follows the path a user takes. The gallery button on the shoot screen starts a chooser
 * around an ACTION_GET_CONTENT request. A RESULT_OK carrying the clip's file URI is fed back, and
 * the import intent the shoot screen then starts is returned. The first test trims the clip with
 * the range bar and checks what reaches the filter screen. The second checks that a clip under
 * five seconds is refused. The third checks that the thumbnail decoder yields and writes a scaled
 * frame.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.sysato.videoeditor.image.VideoThumbnailImgDecoder;
import com.sysato.videoeditor.layout.VideoImpotLayout;
import com.sysato.videoeditor.widget.ShootBottom;
import com.yixia.camera.model.MediaObject;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImportVideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        Device.stopBackend();
    }

    /** A clip of the given length, as a phone's gallery would hold it. */
    static File clip(TemporaryFolder folder, int seconds, String size) throws Exception {
        // The file name holds only the length, and TemporaryFolder.newFile throws if the file
        // already exists, so one test cannot make two clips of the same length.
        File clip = folder.newFile("clip" + seconds + ".mp4");
        // Renders a test pattern at 25 fps with a sine tone for the given seconds as yuv420p;
        // ffmpeg must be on the PATH, and a nonzero exit fails the test at the check below.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc2=size=" + size + ":rate=25",
                "-f", "lavfi", "-i", "sine=frequency=500", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", clip.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        return clip;
    }

    /** Picks the clip in the gallery from the shoot screen, which hands it to the import screen. */
    private Intent pick(File clip) throws Exception {
        ShootActivity shoot = Robolectric.buildActivity(ShootActivity.class, ShootActivityTest.shootIntent(folder))
                .setup().get();
        ShootBottom bottom = shoot.findViewById(R.id.shoot_bottom);
        ((ImageButton) Device.field(bottom, "ibtn_Right")).performClick();
        // The click starts a chooser for a result; its EXTRA_INTENT holds the real request, and
        // the answer is delivered on the chooser intent itself.
        ShadowActivity.IntentForResult chooser = shadowOf(shoot).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(shoot).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent importing = Device.started(shoot, ImportVideoActivity.class, 1000);
        // The import screen receives the clip's plain file path under BUNDLE_URL, not the URI that
        // was picked.
        assertEquals(clip.getPath(), importing.getStringExtra("BUNDLE_URL"));
        return importing;
    }

    @Test
    public void aPickedClipIsTrimmedCroppedAndHandedToTheFilter() throws Exception {
        File clip = clip(folder, 12, "640x360");
        ImportVideoActivity importing = Robolectric.buildActivity(ImportVideoActivity.class, pick(clip)).setup().get();
        // Waits, reading the field by name, until mDuration turns positive before the strip and
        // range bar are examined.
        assertTrue("the video is prepared", Device.waitFor(() -> (int) Device.field(importing, "mDuration") > 0, 10000));
        VideoImpotLayout layout = Device.field(importing, "mLayout");
        HorizontalListView strip = layout.mSeekBg;
        ListAdapter thumbs = strip.getAdapter();
        // A twelve-second clip must give the strip at least five thumbnails.
        assertTrue(thumbs.getCount() >= 5);
        int whole = layout.mRangeSeekBar.getVideoImportDuration();
        // Drags at mid-height from x=5 to x=95, moving the start handle; the relayout and idle
        // that follow check that the trim survives a new layout, leaving a length of at least 5000
        // ms but below the untrimmed one.
        Device.drag(layout.mRangeSeekBar, 5, layout.mRangeSeekBar.getHeight() / 2f, 95, layout.mRangeSeekBar.getHeight() / 2f);
        layout.mRangeSeekBar.requestLayout();
        Device.idle();
        int length = layout.mRangeSeekBar.getVideoImportDuration();
        assertTrue("the trimmed start stays through a new layout", length >= 5000 && length < whole);

        ((android.view.View) Device.field(importing, "mBtnRight")).performClick();
        // The right button starts the export, and up to sixty seconds are allowed for the filter
        // screen to be started.
        Intent filter = Device.started(importing, FilterActivity.class, 60000);
        // FLAG_ACTIVITY_FORWARD_RESULT passes the filter screen's result straight back past the
        // import screen.
        assertTrue("a finished share reaches the shoot screen", (filter.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        String made = filter.getStringExtra("output");
        // The exported file's duration must match the trimmed length within 300 ms.
        assertEquals(length, PhoneState.durationMs(made), 300);
        MediaObject media = (MediaObject) filter.getSerializableExtra("extra_media_object");
        // The media object carries exactly one part, and equal width and height show that the
        // 640x360 source was cropped to a square.
        assertEquals(1, media.getMedaParts().size());
        com.sysato.thumb.VideoThumb square = new com.sysato.thumb.VideoThumb(made);
        assertEquals(square.getVideoWidth(), square.getVideoHeight());
    }

    @Test
    public void aClipShorterThanFiveSecondsIsRefused() throws Exception {
        File clip = clip(folder, 3, "320x320");
        ImportVideoActivity importing = Robolectric.buildActivity(ImportVideoActivity.class, pick(clip)).setup().get();
        // A three-second clip makes the activity finish itself, with the short-clip message as the
        // latest toast.
        assertTrue(Device.waitFor(importing::isFinishing, 10000));
        assertEquals(importing.getString(R.string.video_import_short), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thumbnailsOfARealClipAreMadeAtTheirPercent() throws Exception {
        File clip = clip(folder, 6, "320x240");
        Device.phone(new File("stubs/server/data"), folder.newFolder());
        // Asks for the frame at 50 percent with a width of 128; a 320x240 source keeps its 4:3
        // ratio, giving 128x96, and the frame is written to the path getThumbPath gives for that
        // clip and percent.
        Bitmap thumb = VideoThumbnailImgDecoder.getInstance().decodeImage(
                VideoThumbnailImgDecoder.getVideoThumbnailUrl(50, 128, clip.getPath()));
        assertEquals(128, thumb.getWidth());
        assertEquals(96, thumb.getHeight());
        assertTrue(new File(VideoThumbnailImgDecoder.getThumbPath(clip.getPath(), 50)).isFile());
    }
}
