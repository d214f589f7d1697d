// Stand-in for ShareSDK (not served by any registry): hands out a Platform by name. There are no
// accounts, keys or apps to set up, so initSDK has nothing to do.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    /** Returns the platform of that name, or null for an empty name. */
    public static Platform getPlatform(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        return new Platform(name);
    }
}
