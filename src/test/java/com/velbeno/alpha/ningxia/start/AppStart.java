package com.velbeno.alpha.ningxia.start;

import android.app.Activity;

import com.velbeno.alpha.ningxia.ui.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's run under Robolectric, started by AppLauncher: from the launcher to ActivityMain
 * with its Home tab filled, then the screen's texts printed and a PNG of it written (path in the
 * system property app.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void run() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        Activity screen = runner.runUntil(ActivityMain.class, 30000);
        runner.run(3000);
        for (Activity visited : runner.visited) {
            System.out.println("screen: " + visited.getClass().getName());
        }
        for (String text : AppRunner.texts(screen)) {
            System.out.println("  " + text);
        }
        File png = new File(System.getProperty("app.png", "target/start.png"));
        AppRunner.savePng(screen, png);
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
