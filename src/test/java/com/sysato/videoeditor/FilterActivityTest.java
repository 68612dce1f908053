/*
 * Tests the filter screen that follows shooting. It is opened on a recorded clip; a theme, speed
 * and music are chosen through screens it starts for results; and its next button encodes the clip
 * and opens the share screen. The speed and music screens are built as real activities, and their
 * results are handed back with receiveResult, because Robolectric does not deliver them by itself.
 * The encoded file is checked with ffprobe and PhoneState, and the studio database is checked for
 * the saved entry. ready() and encodedClip() are static so other tests can reuse them.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sysato.videoeditor.db.ShareDataUtils;
import com.sysato.videoeditor.model.ChioceMusicModel;
import com.sysato.videoeditor.model.ShareVideoModel;
import com.sysato.videoeditor.po.POThemeSingle;
import com.sysato.videoeditor.widget.FilterRelativeLayout;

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

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FilterActivity filter;

    @After
    public void tearDown() {
        Device.stopBackend();
    }

    private LinearLayout themes() {
        return filter.findViewById(R.id.filters);
    }

    /** Waits until the filter has built its themes and said that the preview is ready. */
    static void ready(FilterActivity filter) {
        LinearLayout themes = filter.findViewById(R.id.filters);
        // progressDialog is private, so it is read by reflection. The screen counts as ready only
        // once themes exist and that dialog is hidden, waited for up to 20 seconds.
        ProgressDialog progress = Device.field(filter, "progressDialog");
        assertTrue(Device.waitFor(() -> themes.getChildCount() > 0 && !progress.isShowing(), 20000));
    }

    /** A shot clip through the filter's next, with the theme it opens on: the share screen's intent. */
    static Intent encodedClip(TemporaryFolder folder) throws Exception {
        // Encoding can take a long time, so the share screen's start is awaited for up to a
        // minute.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, ShootActivityTest.recordedClip(folder))
                .setup().get();
        ready(filter);
        filter.findViewById(R.id.filter_next).performClick();
        return Device.started(filter, ShareVideoActivity.class, 60000);
    }

    /**
     * Takes the next activity started for a result and checks its request code and target class.
     * The screen argument is used only for its class name.
     */
    private Intent result(int request, Activity screen) {
        ShadowActivity.IntentForResult started = shadowOf(filter).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        assertEquals(screen.getClass().getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    @Test
    public void aThemeWithMusicSpeedAndMuteIsEncodedIntoTheStudioThenShared() throws Exception {
        filter = Robolectric.buildActivity(FilterActivity.class, ShootActivityTest.recordedClip(folder)).setup().get();
        ready(filter);
        // The first tile is the empty theme, followed by one tile for each server theme.
        assertEquals("Empty and the server's five themes", 6, themes().getChildCount());

        themes().getChildAt(3).performClick();
        POThemeSingle forest = ((FilterRelativeLayout) themes().getChildAt(3)).getTheme();
        assertEquals("Forest", forest.themeName);

        filter.findViewById(R.id.filter_speed).performClick();
        // Tapping the widget's child with id 0 picks speed 2.0, which comes back with result code
        // 2. The filter then receives it as if the speed screen had finished.
        Intent speed = result(FilterActivity.SPEED_RESULT_CODE, new TimeLpapseActivity());
        TimeLpapseActivity speeds = Robolectric.buildActivity(TimeLpapseActivity.class, speed).setup().get();
        com.sysato.videoeditor.widget.TimelpapseWidget widget = speeds.findViewById(R.id.timelpapse_widget);
        widget.findViewById(0).performClick();
        assertEquals(2, shadowOf(speeds).getResultCode());
        float chosen = shadowOf(speeds).getResultIntent().getFloatExtra("speed", 0);
        assertEquals(2.0f, chosen, 0.001);
        shadowOf(filter).receiveResult(speed, 2, shadowOf(speeds).getResultIntent());

        filter.findViewById(R.id.filter_music).performClick();
        Intent music = result(FilterActivity.MUSIC_RESULT_CODE, new ChioceMusicActivity());
        // The music screen is given the current music name, which here is the chosen theme's name.
        assertEquals("Forest", music.getStringExtra(FilterActivity.CURRENT_MUSIC_NAME));
        ChioceMusicActivity chooser = Robolectric.buildActivity(ChioceMusicActivity.class, music).setup().get();
        ListView list = chooser.findViewById(R.id.music_list);
        assertEquals("no music, and the styles' tracks", 12, list.getAdapter().getCount());
        // Entry 0 is no music. Confirming returns result code 1 with a model whose path is empty.
        list.getAdapter().getView(0, null, list).performClick();
        chooser.findViewById(R.id.common_right).performClick();
        assertEquals(1, shadowOf(chooser).getResultCode());
        ChioceMusicModel none = (ChioceMusicModel) shadowOf(chooser).getResultIntent().getSerializableExtra("music_model");
        assertEquals("", none.getMusicPath());
        shadowOf(filter).receiveResult(music, 1, shadowOf(chooser).getResultIntent());

        // Muting on top of no music must leave the encoded video without any audio stream, as
        // checked below.
        filter.findViewById(R.id.filter_mute).performClick();

        filter.findViewById(R.id.filter_next).performClick();
        Intent share = Device.started(filter, ShareVideoActivity.class, 60000);
        String video = share.getStringExtra("filePath");
        // The file sits in a folder named as a year-month-day date, and its all-digit name ends in
        // 3 before .mp4.
        assertTrue(video.matches(".*/\\d{4}-\\d{2}-\\d{2}/\\d+3\\.mp4"));
        assertEquals(new File(video).getName(), share.getStringExtra("fileName"));
        assertEquals("Forest", share.getStringExtra("video_theme_name"));
        assertEquals("the speed it is encoded at", 2.0f, share.getFloatExtra("video_speed", 0), 0.001);
        // Durations are in milliseconds, with 300 ms of leeway. For example, a 4000 ms recording
        // encoded at speed 2.0 must come out between 1700 and 2300 ms.
        int recorded = PhoneState.durationMs(((com.yixia.camera.model.MediaObject) filter.getIntent()
                .getSerializableExtra("extra_media_object")).getOutputTempVideoPath());
        assertEquals("twice as fast", recorded / 2, PhoneState.durationMs(video), 300);
        assertFalse("no music and muted: no sound", hasSound(video));

        // The share step must have saved exactly one studio row, whose date is the name of the
        // video's folder.
        List<ShareVideoModel> studio = ShareDataUtils.queryShareVideoFileData();
        assertEquals(1, studio.size());
        assertEquals(new File(video).getName(), studio.get(0).getFileName());
        assertEquals(new File(video).getParentFile().getName(), studio.get(0).getDate());
    }

    static boolean hasSound(String video) throws Exception {
        // ffprobe must be on the host's path. It prints one index per audio stream, so empty
        // output means the file has no audio.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index",
                "-of", "csv=p=0", video).start();
        // Standard output is read fully before waiting, so the process cannot stall on a full
        // pipe.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return !out.isEmpty();
    }
}
