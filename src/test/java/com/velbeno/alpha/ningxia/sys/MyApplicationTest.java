/*
 * Robolectric creates MyApplication from the manifest before the test, so the test only reads what
 * its startup left. That is AppState's version and screen width, a download directory ending in
 * "/", the push API key, and POIService as the first service started.
 */
package com.velbeno.alpha.ningxia.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.buriedpoint.api.service.POIService;
import com.baidu.android.pushservice.PushManager;
import com.velbeno.alpha.ningxia.utils.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startFromTheManifestFillsAppStateAndStartsTheStatisticsService() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(1, AppState.appVersionCode);
        assertTrue(AppState.screenWidth > 0);
        assertTrue(DownloadManager.downloadDir.endsWith("/"));
        assertEquals("local-push-api-key", PushManager.getApiKey());
        // getNextStartedService returns the earliest started service not yet taken.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(POIService.class.getName(), started.getComponent().getClassName());
    }
}
