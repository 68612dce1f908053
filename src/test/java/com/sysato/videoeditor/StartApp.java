package com.sysato.videoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sysato.videoeditor.global.Setting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: boots the app as a phone would, with the backend replacement behind its hosts, opens
 * the launcher activity and follows each activity it starts, saving each screen under
 * target/screens/ and printing the texts on it. It clicks nothing.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final long SCREEN_TIME_MS = 6000;

    @After
    public void tearDown() {
        Device.stopBackend();
    }

    @Test
    public void start() throws Exception {
        Device.phone(new File("stubs/server/data"), new File("target/server-data"));

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Device.run(SCREEN_TIME_MS);
            File png = new File(String.format("target/screens/%02d-%s.png", screen, type.getSimpleName()));
            Device.screenshot(activity, png);
            List<String> texts = new ArrayList<>();
            Device.texts(activity.getWindow().getDecorView(), texts);
            System.out.println(png + ": " + texts);
            System.out.println("  settings: theme number " + Setting.getThemeNumber() + ", family apps "
                    + Setting.getHasFamily());
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
