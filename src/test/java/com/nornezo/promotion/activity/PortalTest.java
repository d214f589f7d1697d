/*
 * Launches the app from LoadActivity's launcher intent under Robolectric against StandInServer,
 * using AppRunner to let the app's queued work proceed until a screen or condition is reached or a
 * time passes, and reading the screens it recorded in visited. The tests cover the guide on first
 * start, the no-network and failed-init dialogs, search and link handling in MainWebActivity's
 * WebView, the JavaScript interface named demo, the optional update through UpdateService, and
 * push registration. Each test starts the server and drops WasuWebUtils' kept connection before
 * running, and stops the server after.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;

import com.nornezo.platform.bean.SysInfo;
import com.nornezo.platform.bean.UpdateFile;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.velbeno.alpha.anhui.R;
import com.velbeno.alpha.anhui.service.UpdateService;
import com.velbeno.alpha.anhui.service.WasuPushMessageReceiver;
import com.velbeno.alpha.anhui.service.WasuPushMessageService21;
import com.velbeno.alpha.ningxia.start.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/** The other version of the app from its launcher entry, LoadActivity, against the stand-in platform and portal. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    /**
     * Robolectric gives each test a fresh application, so state saved by an earlier test does not
     * carry into this one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppRunner runner;

    @Before
    public void startBackend() throws Exception {
        StandInServer.start(80, 8090);
        WasuWebUtils.release(); // no connection kept from a server of an earlier test
        // A fresh runner per test, so visited starts empty.
        runner = new AppRunner();
    }

    @After
    public void stopBackend() {
        StandInServer.stop();
    }

    /** Starts LoadActivity as the launcher does and follows the screens until MainWebActivity is on top. */
    private MainWebActivity start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadActivity.class);
        // setup runs create, start and resume at once; the activity is added by hand, since
        // visited() reads the runner's list and the runner did not start this one.
        runner.visited.add(Robolectric.buildActivity(LoadActivity.class, main).setup().get());
        // 20000 ms is the limit for MainWebActivity to come on top.
        return (MainWebActivity) runner.runUntil(MainWebActivity.class, 20000);
    }

    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    private List<Class<?>> visited() {
        List<Class<?>> out = new ArrayList<Class<?>>();
        for (Activity activity : runner.visited) {
            out.add(activity.getClass());
        }
        return out;
    }

    @Test
    public void firstStartShowsTheGuideThenThePortalAndALaterStartGoesStraightToIt() throws Exception {
        MainWebActivity main = start();

        // On first start the guide sits between the load screen and the portal, and the portal URL
        // carries the profile parameter.
        assertEquals(Arrays.<Class<?>>asList(LoadActivity.class, GuideActivity.class, MainWebActivity.class), visited());
        assertEquals("http://portal.example/?profile=ahClientH5_cj", shadowOf(web(main)).getLastLoadedUrl());

        // A new runner but the same application, so whatever recorded that the guide was seen
        // remains, and the second start goes straight to the portal.
        runner = new AppRunner();
        start();
        assertEquals(Arrays.<Class<?>>asList(LoadActivity.class, MainWebActivity.class), visited());
    }

    @Test
    public void withoutNetworkTheStartAsksToRefreshAndAFailedInitOffersARetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is kept aside and removed, so LoadActivity sees none and shows its
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadActivity.class);
        runner.visited.add(Robolectric.buildActivity(LoadActivity.class, launcher).setup().get());

        AlertDialog noNetwork = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前无网络连接！", shadowOf(noNetwork).getMessage().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Network back but server stopped before the retry, so init fails and the second dialog
        // appears.
        StandInServer.stop();
        noNetwork.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a dialog other than the no-network one is the latest.
        runner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != noNetwork, 10000);

        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_title), shadowOf(failed).getTitle().toString());
        assertEquals("网络连接失败，请检查网络后重试", shadowOf(failed).getMessage().toString());
        // No later screen was started; the app stays on LoadActivity.
        assertEquals(LoadActivity.class, runner.top().getClass());
    }

    @Test
    public void typedSearchLoadsTheSearchPageOfTheBase64Word() throws Exception {
        MainWebActivity main = start();
        // The page-finished callback is fired by hand, since the shadow WebView loads nothing by
        // itself.
        shadowOf(web(main)).getWebViewClient().onPageFinished(web(main), "http://portal.example/?profile=ahClientH5_cj");
        runner.run(100);
        ((EditText) main.findViewById(R.id.edit_search)).setText("远山");
        main.findViewById(R.id.img_searchbtn).performClick();

        // The expected word is Base64 of the UTF-8 bytes with no line wrap, the same encoding
        // RequestSigner uses.
        String word = Base64.encodeToString("远山".getBytes("UTF-8"), Base64.NO_WRAP);
        String url = shadowOf(web(main)).getLastLoadedUrl();
        assertEquals("http://portal.example/search/?word=" + word + "&profile=ahClientH5_cj", url);
        // Fetching the URL from the server shows the search page answers for that word.
        assertTrue(WasuWebUtils.doGet(url, null).contains("远山来信"));
    }

    @Test
    public void portalLinksOpenTheirScreensAndAFailedPageShowsTheErrorPage() throws Exception {
        MainWebActivity main = start();
        WebView web = web(main);
        String[] links = {"http://portal.example/content/1", "http://portal.example/history", "http://portal.example/collection"};
        Class<?>[] screens = {WasuDetailPlayer.class, PlayRecordActivity.class, MyCollection.class};

        for (int i = 0; i < links.length; i++) {
            // Returning true means the WebView does not load the link itself; a screen is started
            // instead, and getNextStartedActivity takes them in the order started.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links[i]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 0) {
                // The detail screen gets the link with the profile parameter appended as its
                // query.
                assertEquals(links[0] + "?profile=ahClientH5_cj", started.getStringExtra("detail_url"));
            }
        }

        // A load error for a column URL; once the posted work runs, the WebView shows the bundled
        // 404 page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", "http://portal.example/column/none");
        runner.run(100);
        assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPageAskingForTheMobileNumberGetsItsPromptAlsoWithoutOrderInfo() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // on the mobile network
        MainWebActivity main = start();
        Object demo = shadowOf(web(main)).getJavascriptInterface("demo");
        Thread bridge = new Thread(() -> { // the WebView calls the page's interface on a thread of its own
            try {
                demo.getClass().getMethod("mobile_num", String.class).invoke(demo, "13800000000");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        // join makes sure the interface call has finished, and posted any work, before run lets
        // the main looper handle it.
        bridge.join();
        runner.run(100);

        // The latest dialog must be showing with the prompt's title, though no order info was set
        // up in this test.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("提示", shadowOf(prompt).getTitle().toString());
    }

    @Test
    public void aSiteOffThePortalOpenedFromALinkCannotSetTheLoginPageButThePortalCan() throws Exception {
        MainWebActivity main = start();
        WebView web = web(main);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // each load starts and finishes its page
        Object demo = shadowOf(web).getJavascriptInterface("demo");
        // login_url is static on MainWebActivity, so the value before is kept to show the
        // off-portal call leaves it alone.
        String before = MainWebActivity.login_url;

        // After following a link off the portal, getlogin_url from that page must not change
        // login_url.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other-site.example/news"));
        runner.run(100);
        demo.getClass().getMethod("getlogin_url", String.class).invoke(demo, "http://other-site.example/login");
        assertEquals(before, MainWebActivity.login_url);

        main.findViewById(R.id.topbar_logo).performClick(); // back to the portal's home page
        runner.run(100);
        // Back on the portal, the same call does set login_url.
        demo.getClass().getMethod("getlogin_url", String.class).invoke(demo, "http://portal.example/login");
        assertEquals("http://portal.example/login", MainWebActivity.login_url);
    }

    @Test
    public void anOptionalUpdateIsDownloadedInTheBackgroundAndInstalledFromItsNotice() throws Exception {
        // An installed version below the one the server offers makes the start show an update
        // prompt.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadActivity.class);
        runner.visited.add(Robolectric.buildActivity(LoadActivity.class, launcher).setup().get());
        runner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("发现新版本"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.run(100);
        Intent update = null;
        // Drains every started service, keeping the last UpdateService intent among them.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(UpdateService.class.getName())) {
                update = started;
            }
        }
        assertEquals("http://platform.example/platform/app.apk", ((UpdateFile) update.getSerializableExtra("updateFile")).getSoftwareurl());
        // Accepting the optional update does not hold up the start; the app still reaches the
        // portal.
        assertEquals(MainWebActivity.class, runner.runUntil(MainWebActivity.class, 10000).getClass());

        // External storage is mounted and given free blocks, so the service has room to save the
        // download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The download lands under a folder named by SysInfo.sw_rel_ver, in the file 1.0.apk.
        File apk = new File(Environment.getExternalStorageDirectory(), "documents/wasu/Upgrade/" + SysInfo.sw_rel_ver + "/1.0.apk");
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        NotificationManager notices = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The service stopping itself marks the end of the download.
        runner.runUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 10000);

        // 65536 bytes is the size the test expects the whole download to have.
        assertEquals(65536, apk.length());
        // Notification 101's content intent holds the install intent, whose data is a content URI
        // rather than a file path.
        Intent install = shadowOf(shadowOf(notices).getNotification(101).contentIntent).getSavedIntent();
        assertEquals("content", install.getData().getScheme());
        service.startCommand(0, 2); // a second update of the same service
        // No assertion follows, so the second start only has to run for a second without throwing.
        runner.run(1000);
    }

    @Test
    public void startRegistersTheDeviceForPushAndBootStartsThePushService() throws Exception {
        start();

        // Exactly one registration reached the server during start; its system-id and model are
        // checked.
        assertEquals(1, StandInServer.registrations.size());
        Map<String, String> device = StandInServer.registrations.get(0);
        assertEquals("1060", device.get("system-id"));
        assertEquals(SysInfo.model, device.get("model"));
        // The first log under this tag is the posted body, which must declare function 1001.
        String sent = ShadowLog.getLogsForTag("PushMessageRegister").get(0).msg; // the registration as posted
        assertTrue(sent, sent.contains("<function func-id=\"1001\" func-name=\"视频业务\""));

        // Empties the started-service queue, so the next entry can come only from the boot
        // broadcast.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        new WasuPushMessageReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(WasuPushMessageService21.class.getName(), push.getComponent().getClassName());
        ServiceController<WasuPushMessageService21> service = Robolectric.buildService(WasuPushMessageService21.class, push).create().startCommand(0, 1);
        // The push service stops itself after its first start command.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
