// Stand-in for UMeng analytics (not served by any registry). Nothing is reported to an
// analytics service: the page calls are accepted and do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
