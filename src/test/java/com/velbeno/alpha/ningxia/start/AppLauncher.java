package com.velbeno.alpha.ningxia.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.StandInServer;

/**
 * The README's start: the stand-in backend of stubs/ on ports 80 and 8090 of this machine, then
 * the app in Robolectric, the Android host here (AppStart). Argument: where to write the PNG.
 */
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        System.setProperty("app.png", args.length > 0 ? args[0] : "target/start.png");
        StandInServer.start(80, 8090);
        Result result;
        try {
            result = JUnitCore.runClasses(AppStart.class);
        } finally {
            StandInServer.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
