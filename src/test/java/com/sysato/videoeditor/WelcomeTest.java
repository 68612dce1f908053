package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sysato.videoeditor.global.Setting;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The start: the app boots, reads the server's configuration on the splash, and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        Device.stopBackend();
    }

    private WelcomeActivity splashWith(String configuration) throws Exception {
        File data = folder.newFolder();
        Device.copyTree(new File("stubs/server/data").toPath(), data.toPath());
        Files.write(new File(data, "configuration.json").toPath(), configuration.getBytes("UTF-8"));
        Device.startBackend(data);
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void splashStoresTheServersConfigurationThenOpensMain() throws Exception {
        WelcomeActivity splash = splashWith("{\"theme_num\": \"7\", \"has_family\": \"true\"}");
        assertTrue(Device.waitFor(() -> Setting.getThemeNumber() == 7, 10000));
        assertTrue(Setting.getHasFamily());
        Intent next = Device.started(splash, MainActivity.class, 10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
