/*
 * Robolectric tests of the About screen and the version check. Each test goes through offer, which
 * copies stubs/server/data into a fresh folder, writes the given version.json, passes it to
 * Device.phone, launches MainActivity, and waits for Setting.sVersionInfo. about() clicks a button
 * on the main screen and builds AboutActivity from what Device.started returns. Assertions read
 * dialogs from ShadowAlertDialog, toasts, notifications, and the request log of Device.server().
 * tearDown calls Device.stopBackend after every test.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.sysato.Configure;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.layout.AboutLayout;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The qualifiers fix a 360x640dp screen at xhdpi, which is density 2.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutTest {

    /**
     * Gives new folders in each test and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;

    @After
    public void tearDown() {
        Device.stopBackend();
    }

    /** The backend offers this version; then the main screen opens. */
    private void offer(String version) throws Exception {
        // A new folder per call, so one test's version.json doesn't reach another.
        File data = folder.newFolder();
        Device.copyTree(new File("stubs/server/data").toPath(), data.toPath());
        Files.write(new File(data, "version.json").toPath(), version.getBytes("UTF-8"));
        Device.phone(data, folder.newFolder());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for up to 10000 ms; the tests depend on the check having answered before they go
        // on.
        assertTrue("the version check is answered", Device.waitFor(() -> Setting.sVersionInfo != null, 10000));
    }

    private AboutActivity about() {
        android.view.ViewGroup buttons = (android.view.ViewGroup) main.findViewById(R.id.family).getParent();
        // The child at index 1 in the container that holds R.id.family is the one clicked to reach
        // About.
        buttons.getChildAt(1).performClick();
        return Robolectric.buildActivity(AboutActivity.class, Device.started(main, AboutActivity.class, 1000))
                .setup().get();
    }

    /** The title of the latest dialog with buttons that was shown, or null. */
    private static String title() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Both "no dialog" and "dialog without a title" give null, and callers compare with the
        // expected string on the left, so null is safe.
        return latest == null || shadowOf(latest).getTitle() == null ? null : shadowOf(latest).getTitle().toString();
    }

    @Test
    public void aboutShowsTheVersionAndBackClosesIt() throws Exception {
        // versioncode 0 with an empty version; the About label still reads "Version:1.0".
        offer("{\"versioncode\": \"0\", \"version\": \"\"}");
        AboutActivity about = about();
        AboutLayout layout = Device.field(about, "mLayout");
        assertEquals("Version:1.0", layout.mVersion.getText().toString());
        ((TextView) Device.field(about, "mBtnLeft")).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void checkingForAnUpdateSaysWhatTheServerOffers() throws Exception {
        // Version "1.0" at versioncode 0 should produce the no_need_update dialog.
        offer("{\"versioncode\": \"0\", \"version\": \"1.0\"}");
        AboutActivity about = about();
        ((AboutLayout) Device.field(about, "mLayout")).mUpdate.performClick();
        assertTrue(Device.waitFor(() -> about.getString(R.string.no_need_update).equals(title()), 10000));

        // Rewrites version.json in the running server's mData folder, read through Device.field,
        // so the next check sees versioncode 2 without a restart.
        Files.write(new File((File) Device.field(Device.server(), "mData"), "version.json").toPath(),
                "{\"versioncode\": \"2\", \"version\": \"2.0\", \"whatisnew\": \"Faster\"}".getBytes("UTF-8"));
        // Clears the earlier dialog so it can't satisfy the next wait.
        ShadowAlertDialog.reset();
        AboutActivity again = about();
        ((AboutLayout) Device.field(again, "mLayout")).mUpdate.performClick();
        assertTrue(Device.waitFor(() -> "2.0".equals(title()), 10000));
        assertEquals("Faster", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theMainScreensCheckOffersTheMarketOrTheServedApk() throws Exception {
        // An empty downurl makes the positive button open the store listing for the package.
        offer("{\"versioncode\": \"2\", \"version\": \"2.0\", \"whatisnew\": \"New\", \"downurl\": \"\"}");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.0", shadowOf(update).getTitle().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending work so the started intent is recorded before it is read.
        Device.idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.sysato.videoeditor", market.getDataString());

        // Each case edits the shared Setting.sVersionInfo and clicks the same dialog's positive
        // button again.
        Setting.sVersionInfo.mDownloadUrl = "http://config.example/files/update/videoeditor-2.0.apk";
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Passes once the server has logged the apk path and no notification is left.
        assertTrue("the download ends, and its notification with it", Device.waitFor(() -> Device.server().requests()
                .stream().anyMatch(r -> r.startsWith("config.example/files/update/videoeditor-2.0.apk"))
                && shadowOf(notifications).getAllNotifications().isEmpty(), 10000));
        // No installer is started and no file is kept at the external storage path for the stub
        // apk.
        assertNull("an APK not signed like the installed app goes to no installer", shadowOf(main).getNextStartedActivity());
        assertFalse(new File(Configure.sExternalStoragePath, "videoeditor-2.0.apk").exists());

        // A path without a host is requested under the api host's api/ path.
        Setting.sVersionInfo.mDownloadUrl = "files/update/videoeditor-3.0.apk";
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("a relative path is fetched from the api", Device.waitFor(() -> Device.server().requests()
                .stream().anyMatch(r -> r.startsWith("api.example/api/files/update/videoeditor-3.0.apk")), 10000));
        // For the http case the log holds host and path only; here the logged request keeps the
        // full https address.
        Setting.sVersionInfo.mDownloadUrl = "https://config.example/files/update/videoeditor-2.0.apk";
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("a secure address is fetched as given", Device.waitFor(() -> Device.server().requests()
                .stream().anyMatch(r -> r.startsWith("https://config.example/files/update/videoeditor-2.0.apk")), 10000));
    }

    @Test
    public void cancellingAForcedUpdateClosesTheApp() throws Exception {
        // With forceupdate set, the negative button finishes the main screen.
        offer("{\"forceupdate\": \"true\", \"versioncode\": \"2\", \"version\": \"2.0\", \"whatisnew\": \"Must\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cleaningTheCacheEmptiesTheDownloadFolder() throws Exception {
        offer("{\"versioncode\": \"0\", \"version\": \"\"}");
        // A file placed in Setting.getDownloadPath must be gone after the cleaning toast appears.
        File cached = new File(Setting.getDownloadPath(), "old.mp4");
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        AboutActivity about = about();
        ((AboutLayout) Device.field(about, "mLayout")).mCleanCache.performClick();
        assertTrue(Device.waitFor(() -> about.getString(R.string.cleaning_cache_success)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(cached.exists());
    }
}
