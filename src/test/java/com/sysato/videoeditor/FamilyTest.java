/*
 * Drives the family screen end to end under Robolectric: each test copies the stub server data
 * into a temporary folder, starts the local backend over it through Device, sets the family flag,
 * and opens the screen from the main activity's family button or builds it directly. The
 * assertions then read the built views, the intents the screen starts, the notifications it posts
 * and the backend's request log. The backend stays up for the whole test until tearDown stops it,
 * and a test can also stop it partway to begin again.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravovio.family.FamilyActivity;
import com.sysato.Configure;
import com.sysato.videoeditor.global.Setting;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FamilyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File data;
    /**
     * Set by open() or by a test that builds the screen itself. app(), installer() and
     * failedNotice() all read it, so it must be set before any of them runs.
     */
    private FamilyActivity family;

    /**
     * Stops the backend that Device keeps in a static field, so one test's server does not carry
     * over into the next.
     */
    @After
    public void tearDown() {
        Device.stopBackend();
    }

    /**
     * Each call takes a fresh temporary folder as the server's copy of the data, so files a test
     * changes under data are the ones the backend serves. The flag is stored as the text of the
     * boolean.
     */
    private MainActivity main(boolean hasFamily) throws Exception {
        data = folder.newFolder();
        Device.phone(new File("stubs/server/data"), data);
        Setting.setHasFamily(RuntimeEnvironment.getApplication(), String.valueOf(hasFamily));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void open() throws Exception {
        MainActivity main = main(true);
        main.findViewById(R.id.family).performClick();
        // The screen is built from the intent the button actually started, waited for up to one
        // second, so it gets the same extras a real launch would.
        family = Robolectric.buildActivity(FamilyActivity.class, Device.started(main, FamilyActivity.class, 1000))
                .setup().get();
    }

    private long requests(String part) {
        // Counts logged backend requests whose text contains part. A request that matches two
        // different parts counts toward both.
        return Device.server().requests().stream().filter(r -> r.contains(part)).count();
    }

    /** The app grid's items, then the suggestion cards. */
    private View app(int i) {
        LinearLayout container = family.findViewById(R.id.ll_qx_family_container);
        // The container's first child holds the tiles, and i counts only within that child.
        return ((ViewGroup) container.getChildAt(0)).getChildAt(i);
    }

    private Intent installer() {
        Intent[] found = new Intent[1];
        assertTrue(Device.waitFor(() -> {
            // Each poll drains every started activity and keeps the last one aimed at the package
            // installer. Earlier starts for other packages are skipped, not returned.
            for (Intent i = shadowOf(family).getNextStartedActivity(); i != null; i = shadowOf(family).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getPackageName().equals("com.android.packageinstaller")) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /** Whether the notification that a download failed is shown. */
    private boolean failedNotice(NotificationManager nm) {
        // Compares each notification's main text with the screen's download-failed string. Any one
        // posted notification that matches is enough.
        return shadowOf(nm).getAllNotifications().stream().anyMatch(n -> family.getString(R.string.qx_family_download_failed)
                .equals(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString()));
    }

    @Test
    public void theFamilyButtonFollowsTheConfiguration() throws Exception {
        assertEquals(View.VISIBLE, main(true).findViewById(R.id.family).getVisibility());
        // Stops the first backend before main(false) copies the data into a new folder and starts
        // another.
        tearDown();
        assertEquals(View.GONE, main(false).findViewById(R.id.family).getVisibility());
    }

    @Test
    public void theScreenListsTheServersAppsAndTheirTapsLaunchOpenOrInstall() throws Exception {
        ComponentName paintMain = new ComponentName("com.example.paint", "com.example.paint.Main");
        // Registering a launcher activity for the package makes the package manager report the app
        // as installed. That decides what its tile does when tapped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(paintMain);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(paintMain,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        open();
        // Two children in the container means both parts of the screen have been built from the
        // server's answers.
        assertTrue(Device.waitFor(() -> ((LinearLayout) family.findViewById(R.id.ll_qx_family_container)).getChildCount() == 2, 10000));
        assertEquals(View.GONE, family.findViewById(R.id.error_text).getVisibility());
        // An installed app's tile is tagged with its package name. A tile for an app that is not
        // installed is tagged with the server's model object.
        assertEquals("an installed app launches", "com.example.paint", app(2).getTag());
        assertTrue("an app not installed offers itself", app(1).getTag() instanceof com.bravovio.family.model.FamilyApps.FamilyApp);

        app(2).performClick();
        Intent launched = shadowOf(family).getNextStartedActivity();
        // The launch intent may name a component or only a package, so either one is accepted.
        assertEquals("com.example.paint", launched.getComponent() != null ? launched.getComponent().getPackageName()
                : launched.getPackage());

        app(1).performClick();
        // The download lands under the app's external storage path with the server's file name.
        // The installer must get that file as a file URI, and matching lengths show that the whole
        // served file arrived.
        File apk = new File(Configure.sExternalStoragePath, "puzzle.apk");
        Intent installer = installer();
        assertEquals("com.android.packageinstaller.PackageInstallerActivity", installer.getComponent().getClassName());
        assertEquals("file://" + apk.getPath(), installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(new File(data, "files/family/puzzle.apk").length(), apk.length());
    }

    @Test
    public void aDownloadWhoseMd5DiffersEndsInTheFailedNotification() throws Exception {
        open();
        assertTrue(Device.waitFor(() -> ((LinearLayout) family.findViewById(R.id.ll_qx_family_container)).getChildCount() == 2, 10000));
        // Here no launcher is registered for the package, so the same tile opens the link the
        // server gives instead.
        app(2).performClick();
        assertEquals("an app with no package to install opens its link", "http://games.example/files/family/paint.html",
                shadowOf(family).getNextStartedActivity().getDataString());

        // Overwriting the served file keeps the download working, but its content, and so its MD5,
        // no longer matches what the listing declares.
        Files.write(new File(data, "files/family/puzzle.apk").toPath(), "changed on the server".getBytes("UTF-8"));
        app(1).performClick();
        NotificationManager nm = (NotificationManager) family.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Device.waitFor(() -> failedNotice(nm), 10000));

        // Cancelling the first notice is needed, or the next wait would pass on the old one.
        // Deleting the file then makes the second download fail on the server side.
        nm.cancelAll();
        new File(data, "files/family/puzzle.apk").delete();
        app(1).performClick();
        assertTrue("a download that breaks off says so", Device.waitFor(() -> failedNotice(nm), 10000));
    }

    @Test
    public void theGridFitsTheWidthTheScreenIsMadeAgainAt() throws Exception {
        // The screen is made first at a landscape width, then again at a portrait width, as after
        // a rotation. The second activity is built without an intent, and the tile position is
        // checked after the portrait build.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp");
        open();
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> ((LinearLayout) family.findViewById(R.id.ll_qx_family_container)).getChildCount() == 2, 10000));
        assertTrue("the first app starts inside the screen", app(0).getLeft() > 0);
    }

    @Test
    public void aFailedLoadShowsTheErrorAndATapRetriesOnlyWhatFailed() throws Exception {
        data = folder.newFolder();
        // The stub data is copied and its suggestions file removed, so the suggestions request
        // fails while the apps request succeeds. phone() then copies this folder again into
        // another one for the backend.
        Device.copyTree(new File("stubs/server/data").toPath(), data.toPath());
        new File(data, "family_suggestions.json").delete();
        Device.phone(data, folder.newFolder());
        Setting.setHasFamily(RuntimeEnvironment.getApplication(), "true");
        family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        View error = family.findViewById(R.id.error_text);
        assertTrue(Device.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
        error.performClick();
        // The error hides as soon as the retry starts, before the retried load comes back.
        assertEquals("the retry is loading", View.GONE, error.getVisibility());
        assertTrue("the retried load failed again", Device.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
        // One apps request and two suggestions requests show that the retry asked only for the
        // part that failed.
        assertEquals(1, requests("familyApps/apps"));
        assertEquals(2, requests("familyApps/suggestions"));

        // The back button must finish the screen.
        family.findViewById(R.id.iv_back_view).performClick();
        assertTrue(family.isFinishing());
    }
}
