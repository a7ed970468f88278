package de.hr.hrradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import de.hr.hrradio.base.view.RootActivity;
import stubs.ServiceStub;

/**
 * Starts the app for a person:  mvn -q test -Dtest=LaunchApp
 * Starts the stub server (unless one runs), launches RootActivity, opens the big player and plays.
 * Writes target/launch/RootActivity.png, target/launch/BigPlayer.png and target/launch/texts.txt.
 * The class name matches none of Surefire's default includes, so a plain "mvn test" skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        try {
            ServiceStub.start(ServiceStub.DEFAULT_PORT);
        } catch (BindException alreadyRunning) {
            System.out.println("Using the stub server that runs on port " + ServiceStub.DEFAULT_PORT);
        }
        // The device's audio output: every stream plays an hour-long window.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 500));

        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        Await.until(() -> root.getCurrentFragment() != null && root.getCurrentFragment().getView() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().dismiss();
        List<String> texts = new ArrayList<>(shot(root.getWindow().getDecorView(), "RootActivity"));

        root.findViewById(R.id.miniPlayer).performClick();
        Dialog bigPlayer = ShadowDialog.getLatestDialog();
        bigPlayer.findViewById(R.id.bigPlayerPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        texts.addAll(shot(bigPlayer.getWindow().getDecorView(), "BigPlayer"));

        Files.write(new File("target/launch/texts.txt").toPath(), texts);
    }

    private static List<String> shot(View view, String name) throws Exception {
        File png = Screenshots.writePng(Screenshots.capture(view), "target/launch/" + name + ".png");
        List<String> texts = Screenshots.visibleTexts(view);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Visible texts (" + name + "):\n  " + String.join("\n  ", texts));
        texts.add(0, "# " + name);
        return texts;
    }
}
