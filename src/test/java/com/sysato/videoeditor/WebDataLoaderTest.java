package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.sysato.videoeditor.model.GetVideoDetailModel;
import com.sysato.videoeditor.model.NewFileKeyModel;
import com.sysato.videoeditor.model.NewVideoResultModel;
import com.sysato.videoeditor.model.ThemeNumberModel;
import com.sysato.videoeditor.model.WebServiceBaseModel;
import com.sysato.videoeditor.webservice.UploadWebService;
import com.sysato.videoeditor.webservice.UserWebService;
import com.sysato.videoeditor.webservice.VideoWebService;
import com.sysato.web.HttpRequest;
import com.sysato.web.WebDataLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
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
        assertSame(params, notJson[1]);
        assertEquals(true, notJson[2]);

        Device.stopBackend();
        Object[] down = load(HttpRequest.createDefaultRequest(
                "http://config.example/api/configurations/video_editor_configuration.json"), ThemeNumberModel.class, null);
        assertNull(down[0]);
        assertEquals(true, down[2]);
    }

    @Test
    public void formQueriesRawBodiesAndMultipartPartsArriveAsSent() throws Exception {
        Device.startBackend(new File("stubs/server/data"), folder.newFolder());
        AtomicReference<Object> reply = new AtomicReference<>();
        UserWebService.userLogin("77", "http://a/77.png", "Zoë", "t", (id, b, data) -> reply.set(data));
        assertTrue(Device.waitFor(() -> reply.get() != null, 10000));
        assertTrue(((WebServiceBaseModel) reply.get()).isSuccess());

        reply.set(null);
        UploadWebService.getNewFileKey("mp4", (id, b, data) -> reply.set(data));
        assertTrue(Device.waitFor(() -> reply.get() != null, 10000));
        String key = ((NewFileKeyModel) reply.get()).key;
        byte[] video = Files.readAllBytes(new File("stubs/server/data/files/family/puzzle.png").toPath());
        byte[] chunk = new byte[video.length + 10];
        System.arraycopy(video, 0, chunk, 0, video.length);
        assertTrue(UploadWebService.uploadFile(key, 0, video.length, chunk).isSuccess());

        File cover = folder.newFile("cover.png");
        Files.write(cover.toPath(), video);
        reply.set(null);
        UserWebService.shareVideo(key, "77", "我的视频 ok", "Sunny", 1.5f, cover.getPath(), (id, b, data) -> reply.set(data));
        assertTrue(Device.waitFor(() -> reply.get() != null, 10000));
        NewVideoResultModel created = (NewVideoResultModel) reply.get();
        assertTrue(created.message, created.isSuccess());
        assertEquals("我的视频 ok", created.data.title);

        reply.set(null);
        VideoWebService.getViewDetail("", created.data.id, (id, b, data) -> reply.set(data));
        assertTrue(Device.waitFor(() -> reply.get() != null, 10000));
        GetVideoDetailModel detail = (GetVideoDetailModel) reply.get();
        assertEquals("Zoë", detail.data.username);
        assertEquals("http://a/77.png", detail.data.avata);
        assertEquals(com.sysato.util.MD5Utils.md5sum(cover), detail.data.file_md5);
        assertTrue(detail.data.cover.startsWith("http://api.example/covers/"));
    }
}
