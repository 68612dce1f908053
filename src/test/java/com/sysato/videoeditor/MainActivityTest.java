/*
 * Exercises the main screen against the stub backend. It covers the home feed loading, paging and
 * refreshing, and the shoot button asking for sign-in before it starts the shoot screen. It covers
 * my studio merging the server's videos with locally stored ones into rows grouped by date,
 * deleting by long press, and back asking before the app closes. openMain must run first in each
 * test: it starts the backend with a fresh data folder, builds the activity, waits for the first
 * feed page, and sets the server, data and main fields the helpers rely on. The user id system
 * property, cleared in tearDown, selects which user the sign-in reports.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sysato.videoeditor.db.ShareDataUtils;
import com.sysato.videoeditor.dialog.FacebookLoginDialog;
import com.sysato.videoeditor.global.AccountKeeper;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.model.ShareVideoModel;
import com.sysato.videoeditor.widget.MainBottom;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * The id the sign-in yields when the user id property is not set; the tests expect it in the
     * signed-in setting and in the studio request.
     */
    private static final String LOCAL_USER = "100000000000001";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendServer server;
    private File data;
    private MainActivity main;

    @After
    public void tearDown() {
        System.clearProperty("facebook.user.id");
        Device.stopBackend();
    }

    private MainActivity openMain() throws Exception {
        data = folder.newFolder();
        server = Device.phone(new File("stubs/server/data"), data);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> homeList().getAdapter() != null && homeList().getAdapter().getCount() > 0, 10000));
        return main;
    }

    private ListView homeList() {
        return ((PullToRefreshListView) main.findViewById(R.id.main_home_list)).getRefreshableView();
    }

    private ListView studioList() {
        return ((PullToRefreshListView) main.findViewById(R.id.main_mystudio_list)).getRefreshableView();
    }

    /** How many requests the backend had for the path, with the query part when one is given. */
    private long requests(String path) {
        // Splits at the question mark. A logged request counts when it starts with the path plus
        // "?" and, if a query was given, contains that query anywhere. For example, path?page=1
        // counts requests to that path whose query holds page=1. Requests logged without a query
        // are never counted.
        String[] parts = path.split("\\?");
        return server.requests().stream()
                .filter(r -> r.startsWith(parts[0] + "?") && (parts.length == 1 || r.contains(parts[1]))).count();
    }

    private void tapBottom(int id) {
        // Finds the button inside the bottom bar by id, then idles so that dialogs and started
        // activities are in place for the assertions.
        main.findViewById(R.id.main_bottom).findViewById(id).performClick();
        Device.idle();
    }

    private void signIn() {
        // While signed out, the shoot button shows the sign-in dialog; clicking its login button
        // and waiting for the dialog to close completes the sign-in.
        tapBottom(MainBottom.SHOOT_BTN_ID);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FacebookLoginDialog);
        dialog.findViewById(R.id.facebook_login).performClick();
        assertTrue(Device.waitFor(() -> !dialog.isShowing(), 10000));
    }

    @Test
    public void theFeedPagesToItsEnd() throws Exception {
        openMain();
        // Ten feed videos two per row make five rows; two drags up reach the end and load one more
        // page, giving six rows, with page 1 fetched exactly once.
        assertEquals("ten videos in rows of two", 5, homeList().getAdapter().getCount());
        Device.drag(homeList(), 100, 1000, 100, 0);
        Device.drag(homeList(), 100, 1000, 100, 0);
        assertTrue(Device.waitFor(() -> homeList().getAdapter().getCount() == 6, 10000));
        assertEquals(1, requests("api.example/api/video.json?page=1"));
        // Builds the last row's view fresh to check its loading footer; two more drags must not
        // request page 2.
        View last = homeList().getAdapter().getView(5, null, homeList());
        assertEquals("the last page drops the footer", View.GONE, last.findViewById(R.id.home_listitem_loading_more).getVisibility());
        Device.drag(homeList(), 100, 1000, 100, 0);
        Device.drag(homeList(), 100, 1000, 100, 0);
        assertEquals("the last page stops the loading", 0, requests("api.example/api/video.json?page=2"));
    }

    @Test
    public void pullingDownRefreshesAndAFailedLoadShowsTheFooter() throws Exception {
        openMain();
        PullToRefreshListView pull = main.findViewById(R.id.main_home_list);
        // A downward drag from near the top refreshes, so page 0 is requested a second time.
        Device.drag(pull, 100, 10, 100, 600);
        assertTrue(Device.waitFor(() -> requests("api.example/api/video.json?page=0") == 2, 10000));

        // With the backend stopped, scrolling to the end makes the next page fail; the last
        // attached child's prompt must become visible and actually shown.
        Device.stopBackend();
        Device.drag(homeList(), 100, 1000, 100, 0);
        Device.drag(homeList(), 100, 1000, 100, 0);
        assertTrue(Device.waitFor(() -> {
            View footer = homeList().getChildAt(homeList().getChildCount() - 1).findViewById(R.id.home_listitem_prompt);
            return footer.getVisibility() == View.VISIBLE && footer.isShown();
        }, 10000));
    }

    @Test
    public void shootAsksForSignInFirstAndTheServerAcceptsTheUser() throws Exception {
        openMain();
        signIn();
        // A sign-in stores the id and shows the success toast, and the login request must be
        // counted once under the https scheme.
        assertEquals(LOCAL_USER, Setting.sFacebookId);
        assertEquals(main.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("the sign-in goes over TLS", 1, requests("https://api.example/api/users/login.json"));

        tapBottom(MainBottom.SHOOT_BTN_ID);
        // Once signed in, the same button starts ShootActivity instead of the dialog.
        assertEquals(ShootActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignInTheServerRefusesClearsTheAccount() throws Exception {
        // An empty id makes the server refuse the sign-in. The stored user id is left empty, and a
        // later shoot tap shows the sign-in dialog again and starts nothing.
        System.setProperty("facebook.user.id", "");
        openMain();
        tapBottom(MainBottom.SHOOT_BTN_ID);
        Dialog refused = ShadowDialog.getLatestDialog();
        refused.findViewById(R.id.facebook_login).performClick();
        assertTrue(Device.waitFor(() -> "facebook_id is missing".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("", AccountKeeper.readUserId(main));
        refused.dismiss();
        tapBottom(MainBottom.SHOOT_BTN_ID);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue("still signed out: sign-in shows again", again instanceof FacebookLoginDialog && again.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Writes an empty video file and a copy of stub cover 1 into dir, and takes the date as the
     * first ten characters of the creation time before storing the row. Files.copy throws if the
     * cover already exists, so each name must be new in dir.
     */
    private static ShareVideoModel local(String name, String createAt, File dir) throws Exception {
        ShareVideoModel model = new ShareVideoModel();
        File video = new File(dir, name);
        video.createNewFile();
        model.setFileName(name);
        model.setFilePath(video.getPath());
        File cover = new File(dir, name + ".png");
        java.nio.file.Files.copy(new File("stubs/server/data/covers/1.png").toPath(), cover.toPath());
        model.setCoverPath(cover.getPath());
        model.setCreate_at(createAt);
        model.setDate(createAt.substring(0, 10));
        ShareDataUtils.addShareVideoFileData(model);
        return model;
    }

    /** Each row's file names, with its date label when it shows one. */
    private List<String> studioRows() {
        // Builds each row's view fresh and counts its visible slots out of three; a labelled full
        // row reads as its date and 3, an unlabelled one-video row as just 1.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < studioList().getAdapter().getCount(); i++) {
            View row = studioList().getAdapter().getView(i, null, studioList());
            TextView date = row.findViewById(R.id.listitem_mystudio_date);
            int shown = 0;
            for (int id : new int[] {R.id.listitem_mystudio_first, R.id.listitem_mystudio_second, R.id.listitem_mystudio_third}) {
                shown += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            rows.add((date.getVisibility() == View.VISIBLE ? date.getText() + " " : "") + shown);
        }
        return rows;
    }

    @Test
    public void myStudioMergesTheServersVideosWithTheStoreInRowsOfOneDate() throws Exception {
        openMain();
        File dir = folder.newFolder();
        // Three local videos of one day, minutes apart; signing in and opening my studio then
        // fetches the server's list for this user.
        local("a.mp4", "2026-01-02 09:01:00", dir);
        local("b.mp4", "2026-01-02 09:02:00", dir);
        local("c.mp4", "2026-01-02 09:03:00", dir);
        signIn();
        tapBottom(MainBottom.MY_STUDIO_BTN_ID);
        assertTrue(Device.waitFor(() -> studioList().getAdapter().getCount() == 3, 10000));
        // server video 5 is of 2026-01-02 10:05 and video 2 of 2026-01-01
        assertEquals(List.of("2026-01-02 3", "1", "2026-01-01 1"), studioRows());
        assertEquals("Local User", ((TextView) main.findViewById(R.id.main_mystudio_nickname)).getText().toString());
        // The store ends up with five rows after the merge: three local ones plus two from the
        // server, whose list is fetched exactly once.
        assertEquals(5, ShareDataUtils.queryShareVideoFileData().size());
        assertEquals(1, requests("api.example/api/video/mine.json?facebook_id=" + LOCAL_USER));
    }

    @Test
    public void anEmptyStudioSaysSo() throws Exception {
        // An id for which the stub server holds no videos, so my studio shows the empty prompt as
        // a toast.
        System.setProperty("facebook.user.id", "100000000000009");
        openMain();
        signIn();
        tapBottom(MainBottom.MY_STUDIO_BTN_ID);
        assertTrue(Device.waitFor(() -> main.getString(R.string.no_share_video_prompt)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void aLongPressDeletesAVideoTheDatesStayWithTheirRowsAndATapPlaysIt() throws Exception {
        openMain();
        File dir = folder.newFolder();
        ShareVideoModel alone = local("a.mp4", "2026-01-02 09:01:00", dir);
        local("b.mp4", "2026-01-02 09:02:00", dir);
        local("c.mp4", "2026-01-02 09:03:00", dir);
        signIn();
        tapBottom(MainBottom.MY_STUDIO_BTN_ID);
        assertTrue(Device.waitFor(() -> studioList().getAdapter().getCount() == 3, 10000));

        // Row 1's first slot holds a.mp4, and a tap starts the player with that model under
        // video_data.
        View second = studioList().getAdapter().getView(1, null, studioList()).findViewById(R.id.listitem_mystudio_first);
        second.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MyStudioPlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("a.mp4", ((ShareVideoModel) play.getSerializableExtra("video_data")).getFileName());

        // a finger held on the cover: the delete question, and no player
        ListView list = studioList();
        // The held view is taken from the list's attached children rather than a fresh adapter
        // view, so touches reach a real view; the child index adds the header count and subtracts
        // the first visible position.
        View held = list.getChildAt(1 + list.getHeaderViewsCount() - list.getFirstVisiblePosition())
                .findViewById(R.id.listitem_mystudio_first);
        // Down, then the main looper is advanced 100 ms past the long-press timeout, then up: this
        // counts as a long press, so no player starts and the delete question appears.
        Device.touch(held, android.view.MotionEvent.ACTION_DOWN);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                android.view.ViewConfiguration.getLongPressTimeout() + 100));
        Device.touch(held, android.view.MotionEvent.ACTION_UP);
        Device.idle();
        assertNull("a long press opens no player", shadowOf(main).getNextStartedActivity());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.confirm_delete_video), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // Confirming removes both the store row and the file, and the remaining same-day videos
        // fill one labelled row.
        assertFalse(ShareDataUtils.isExitsFile("a.mp4"));
        assertFalse(new File(alone.getFilePath()).exists());
        assertEquals(List.of("2026-01-02 3", "2026-01-01 1"), studioRows());

        // the server's video 5 leads the list
        View server = studioList().getAdapter().getView(0, null, studioList()).findViewById(R.id.listitem_mystudio_first);
        server.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.waitFor(() -> ShareDataUtils.queryShareVideoFileData().size() == 3, 10000));
        assertEquals(List.of("2026-01-02 2", "2026-01-01 1"), studioRows());
        assertFalse(server().contains("\"id\": 5,"));
    }

    /**
     * Reads the backend's state.json from the data folder that openMain handed to it.
     */
    private String server() throws Exception {
        return new String(java.nio.file.Files.readAllBytes(
                new File(data, "state.json").toPath()), "UTF-8");
    }

    @Test
    public void backAsksBeforeTheAppCloses() throws Exception {
        openMain();
        // A back key shows the exit question and leaves the activity running until the positive
        // button is clicked.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Device.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertEquals(main.getString(R.string.confirm_exit), shadowOf(confirm).getTitle().toString());
        assertFalse(main.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(main.isFinishing());
    }
}
