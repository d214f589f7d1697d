/*
 * Exercises the update that the main activity offers when AppState.appVersionCode is below the
 * version the server reports. Setup saves the real version code and forces it to 0, and registers
 * storage stats for the external storage root; teardown stops the server and restores the code.
 * acceptTheOfferedUpdate starts the main activity, waits for the offer dialog, confirms it and
 * returns the UpdateActivity. One test mounts storage and follows the download through to the
 * installer intent. The other unmounts storage and expects an error dialog that leads back to
 * ActivityMain.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.sys.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import server.StandInServer;

/** The update the start offers when the stand-in's version is newer than the installed one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    /**
     * AppState is static, so the real version code is kept here and put back in stopBackend;
     * without that, later tests would run with version 0.
     */
    private int installed;

    @Before
    public void startBackend() throws Exception {
        StandInServer.start(80, 8090);
        installed = AppState.appVersionCode;
        AppState.appVersionCode = 0; // an older build is installed than the stand-in offers
        Environment.getExternalStorageDirectory().mkdirs();
        // Gives the storage root 10000 blocks in total, free and available, so StatFs queries on
        // it report space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
    }

    @After
    public void stopBackend() {
        StandInServer.stop();
        AppState.appVersionCode = installed;
    }

    private static Activity acceptTheOfferedUpdate(AppRunner runner) throws Exception {
        runner.startMain();
        runner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        assertTrue(AppRunner.clickInDialog("确定"));
        return runner.runUntil(UpdateActivity.class, 1000);
    }

    @Test
    public void anAcceptedUpdateIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity update = acceptTheOfferedUpdate(new AppRunner());
        // Polls up to 300 times, 10 ms apart (about 3 s), and idles the main looper on each turn
        // so work posted from the download reaches the UI; the loop ends early once UpdateActivity
        // is finishing.
        for (int i = 0; i < 300 && !update.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(100, ((ProgressBar) update.findViewById(R.id.pb)).getProgress());
        // The whole package, 65536 bytes, must be written under documents/acme/Upgrade/apk on
        // external storage.
        assertEquals(65536, new File(Environment.getExternalStorageDirectory(), "documents/acme/Upgrade/apk/app.apk").length());
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer receives a file-provider content URI, under the path name "upgrade",
        // rather than a file path, and the flags grant read permission on it.
        assertEquals("content://com.velbeno.alpha.ningxia.fileprovider/upgrade/apk/app.apk", installer.getDataString());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anOptionalUpdateThatCannotBeStoredReturnsToTheMainPage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AppRunner runner = new AppRunner();
        Activity update = acceptTheOfferedUpdate(runner);
        runner.destroyFinished();
        runner.run(100);
        // With storage unmounted the download cannot start, and this message is shown instead of
        // progress.
        assertEquals("存储卡不可用，无法下载更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(AppRunner.clickInDialog("确定"));
        Activity top = runner.runUntil(ActivityMain.class, 1000);

        // Confirming the dialog finishes UpdateActivity and leaves ActivityMain on top and still
        // running.
        assertTrue(update.isFinishing());
        assertTrue(top instanceof ActivityMain);
        assertFalse(top.isFinishing());
    }
}
