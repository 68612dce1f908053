/*
 * Tests the shoot screen, which records a clip in parts while the shoot button is held.
 * shootIntent signs in on the main screen and returns the intent it starts. The other tests drive
 * the recorder with touches and simulated time through Device.frames, and read its MediaObject of
 * parts. Pressing done joins the parts and starts FilterActivity, and the joined file's length is
 * measured with ffprobe through PhoneState.durationMs. recordedClip is static so other tests can
 * begin from a recorded clip.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.sysato.videoeditor.widget.MainBottom;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Native graphics and a 720x1280 pixel screen give the camera preview a real size, which the focus
 * test needs to convert a touch point.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShootActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShootActivity shoot;
    private ShootBottom bottom;

    @After
    public void tearDown() {
        Device.stopBackend();
    }

    /** Signs in on the main screen and taps shoot, as a user starts it. */
    static Intent shootIntent(TemporaryFolder folder) throws Exception {
        Device.phone(new File("stubs/server/data"), folder.newFolder());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom).findViewById(MainBottom.SHOOT_BTN_ID).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook_login).performClick();
        assertTrue(Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        main.findViewById(R.id.main_bottom).findViewById(MainBottom.SHOOT_BTN_ID).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Records a clip of about six seconds and returns the intent that opens the filter screen. */
    static Intent recordedClip(TemporaryFolder folder) throws Exception {
        ShootActivity shoot = Robolectric.buildActivity(ShootActivity.class, shootIntent(folder)).setup().get();
        // The shoot button is a private field of the bottom bar. A press and release around 6000
        // ms of frames records one part.
        ImageButton button = Device.field(shoot.findViewById(R.id.shoot_bottom), "ibtn_Shoot");
        Device.touch(button, MotionEvent.ACTION_DOWN);
        Device.frames(shoot, 6000);
        Device.touch(button, MotionEvent.ACTION_UP);
        ((ImageButton) Device.field(shoot.findViewById(R.id.shoot_bottom), "ibtn_Right")).performClick();
        // Done joins the parts, which may take a while. Up to 60 s is allowed before the filter
        // screen must have started.
        return Device.started(shoot, FilterActivity.class, 60000);
    }

    private void open() throws Exception {
        shoot = Robolectric.buildActivity(ShootActivity.class, shootIntent(folder)).setup().get();
        bottom = shoot.findViewById(R.id.shoot_bottom);
    }

    private MediaObject media() {
        return Device.field(shoot, "mMediaObject");
    }

    /**
     * Records one part. Idling after the release lets the recorder close the part before the test
     * counts parts.
     */
    private void hold(long ms) {
        ImageButton button = Device.field(bottom, "ibtn_Shoot");
        Device.touch(button, MotionEvent.ACTION_DOWN);
        Device.frames(shoot, ms);
        Device.touch(button, MotionEvent.ACTION_UP);
        Device.idle();
    }

    private Intent waitForFilter() {
        return Device.started(shoot, FilterActivity.class, 60000);
    }

    @Test
    public void holdingRecordsPartsDeleteDropsTheLastAndDoneJoinsThemForTheFilter() throws Exception {
        open();
        hold(2000);
        // One hold of 2000 ms gives exactly one part.
        assertEquals(1, media().getMedaParts().size());
        ((ImageButton) Device.field(bottom, "ibtn_Right")).performClick();
        // Done at 2 s is ignored, with no progress dialog, because the clip is shorter than the 5
        // s minimum.
        assertFalse("done waits for 5 s", ((android.app.ProgressDialog) Device.field(shoot, "progress")).isShowing());

        hold(1500);
        ((ImageButton) Device.field(bottom, "ibtn_Left")).performClick();
        assertEquals("delete drops the last part", 1, media().getMedaParts().size());
        hold(4000);
        // The kept length, 2000 ms from the first hold plus 4000 ms from the last, must reach at
        // least 6000 ms.
        int kept = media().getCutDuration();
        assertTrue(kept >= 6000);

        ((ImageButton) Device.field(bottom, "ibtn_Right")).performClick();
        Intent filter = waitForFilter();
        MediaObject recorded = (MediaObject) filter.getSerializableExtra("extra_media_object");
        assertNotNull(recorded);
        String joined = filter.getStringExtra("output");
        // The joined file must be as long as the parts kept, within 300 ms, as measured by
        // ffprobe.
        assertEquals("the clip is as long as the parts kept", kept, PhoneState.durationMs(joined), 300);
        assertTrue(new File(recorded.getObjectFilePath()).getParentFile().isDirectory());
    }

    @Test
    public void recordingEndsByItselfAtThirtySeconds() throws Exception {
        open();
        ImageButton button = Device.field(bottom, "ibtn_Shoot");
        Device.touch(button, MotionEvent.ACTION_DOWN);
        // The button is never released. Recording must stop by itself and start the filter screen
        // with a clip of about 30000 ms, within 1500 ms.
        Device.frames(shoot, 30500);
        Intent filter = waitForFilter();
        assertEquals(30000, PhoneState.durationMs(filter.getStringExtra("output")), 1500);
    }

    @Test
    public void torchSwitchFocusAndCloseWork() throws Exception {
        open();
        Object recorder = Device.field(shoot, "mMediaRecorder");
        ImageButton torch = shoot.findViewById(R.id.shoot_torch);
        torch.performClick();
        // The torch button's drawable shows the torch is on.
        assertEquals("the torch shows it is on", R.drawable.shoot_light_open, shadowOf(torch.getDrawable()).getCreatedFromResId());

        shoot.findViewById(R.id.shoot_orientation).performClick();
        // Switching moves to camera 1, set up in PhoneState as front-facing, so the torch button
        // is hidden.
        assertEquals("the front camera has no torch", android.view.View.GONE, torch.getVisibility());

        android.view.View preview = shoot.findViewById(R.id.shoot_camerapreview);
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        // The touch is centred at (200, 200) with a size of 40, so the focus area spans 180 to 220
        // on both axes in preview pixels.
        at.x = 200;
        at.y = 200;
        at.touchMajor = 40;
        at.touchMinor = 40;
        long now = android.os.SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[] {finger}, new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(android.view.View.VISIBLE, shoot.findViewById(R.id.shoot_focusing).getVisibility());
        android.hardware.Camera camera = Device.field(recorder, "mCamera");
        android.graphics.Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        // Each axis maps preview pixels to the camera's -1000 to 1000 with integer division. On a
        // preview 720 pixels wide, 180 * 2000 / 720 - 1000 = -500.
        assertEquals("the touch in the camera's -1000 to 1000", new android.graphics.Rect(180 * 2000 / preview.getWidth() - 1000,
                180 * 2000 / preview.getHeight() - 1000, 220 * 2000 / preview.getWidth() - 1000,
                220 * 2000 / preview.getHeight() - 1000), area);
        // A successful auto-focus callback must hide the focusing indicator again.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(android.view.View.GONE, shoot.findViewById(R.id.shoot_focusing).getVisibility());

        shoot.findViewById(R.id.shoot_close).performClick();
        assertTrue(shoot.isFinishing());
    }
}
