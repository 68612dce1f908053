package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sysato.Configure;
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
        assertNotNull("App.onCreate initialises the settings", Setting.sExternalStoragePath);
        assertEquals("1.0", Configure.version);

        WelcomeActivity splash = splashWith("{\"theme_num\": \"7\", \"has_family\": \"true\"}");
        assertTrue(Device.waitFor(() -> Setting.getThemeNumber() == 7, 10000));
        assertTrue(Setting.getHasFamily());
        Device.run(3100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        splashWith("{\"theme_num\": 3, \"has_family\": \"false\"}");
        assertTrue(Device.waitFor(() -> Setting.getThemeNumber() == 3, 10000));
        assertFalse(Setting.getHasFamily());
    }
}
