/*
 * Runs WelcomeActivity against a backend serving a copy of the stubs' server data whose
 * configuration.json is replaced by each test's JSON. The first test waits until Setting reflects
 * theme_num and has_family, then expects MainActivity to start and the splash to finish. The
 * second recreates the splash while it loads and counts MainActivity starts.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sysato.videoeditor.global.Setting;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    private org.robolectric.android.controller.ActivityController<WelcomeActivity> splashWith(String configuration)
            throws Exception {
        // Each test gets a fresh folder, so overwriting configuration.json leaves the shared stubs
        // data untouched.
        File data = folder.newFolder();
        Device.copyTree(new File("stubs/server/data").toPath(), data.toPath());
        Files.write(new File(data, "configuration.json").toPath(), configuration.getBytes("UTF-8"));
        Device.startBackend(data);
        // setup() runs the activity through create, start and resume, so the splash starts its
        // loading before the test checks anything.
        return Robolectric.buildActivity(WelcomeActivity.class).setup();
    }

    @Test
    public void splashStoresTheServersConfigurationThenOpensMain() throws Exception {
        WelcomeActivity splash = splashWith("{\"theme_num\": \"7\", \"has_family\": \"true\"}").get();
        // theme_num is the JSON string "7", yet Setting gives back the int 7.
        assertTrue(Device.waitFor(() -> Setting.getThemeNumber() == 7, 10000));
        assertTrue(Setting.getHasFamily());
        Intent next = Device.started(splash, MainActivity.class, 10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void turningThePhoneDuringTheSplashOpensMainOnce() throws Exception {
        org.robolectric.android.controller.ActivityController<WelcomeActivity> splash = splashWith("{\"theme_num\": \"7\", \"has_family\": \"true\"}");
        // The recreation can happen while the configuration request from the first instance is
        // still pending.
        splash.recreate();
        assertTrue(Device.waitFor(() -> splash.get().isFinishing(), 10000));
        int opened = 0;
        // Drains every intent the application recorded, counting those aimed at MainActivity.
        // Exactly 1 means the old and the recreated splash together opened it once.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened += MainActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, opened);
    }
}
