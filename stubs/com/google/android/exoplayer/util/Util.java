// Stand-in for ExoPlayer 1.x's util.Util (not served by any registry): only getUserAgent, as
// com.media.exoplayer.WasuExoPlayer calls it.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /**
     * "name/appVersion (Linux;Android release) ExoPlayerLib/1", the version being that of the
     * package of the context ("?" when the package manager does not know it).
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/1";
    }
}
