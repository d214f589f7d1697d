// Stand-in for the player SDK's voLog (com.telvinex.OSMPUtils, not served by any registry):
// logging to Android's log; with arguments the message is a String.format pattern.
package com.telvinex.OSMPUtils;

import android.util.Log;

public final class voLog {

    private voLog() {
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
