package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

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

import java.io.File;

import tv.danmaku.ijk.media.widget.VideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayVideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PlayVideoActivity player;

    @After
    public void tearDown() {
        Device.stopBackend();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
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
        player = Robolectric.buildActivity(PlayVideoActivity.class, Device.started(main, PlayVideoActivity.class, 1000))
                .setup().get();
        File cached = new File(Setting.getDownloadPath(), "000000abc00a.mp4");
        assertTrue(Device.waitFor(() -> cached.isFile(), 20000));
        assertEquals(MD5Utils.md5sum(new File(data, "uploads/20260101/000000abc00a.mp4")), MD5Utils.md5sum(cached));
        assertEquals("PAL bars", text(R.id.playvideo_description));
        assertEquals("Ann", text(R.id.playvideo_nickname));
        assertEquals("0", text(R.id.playvideo_favourite_number));
        VideoView video = player.findViewById(R.id.video_view);
        assertTrue(Device.waitFor(video::isPlaying, 10000));

        player.findViewById(R.id.playvideo_video_frame).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.playvideo_play).getVisibility());
        player.findViewById(R.id.playvideo_video_frame).performClick();
        assertTrue(Device.waitFor(video::isPlaying, 10000));
    }
}
