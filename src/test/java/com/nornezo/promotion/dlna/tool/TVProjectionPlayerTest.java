/*
 * Starts the UPnP device search on a connected Wi-Fi network, takes the first device found, and
 * sends the set-URI, play and position requests through the TVProjectionPlayer singleton. Each
 * request returns true at once when it is sent. Its outcome comes later on the callback, which the
 * test records in a map keyed by action type. The test waits for each key before it sends the next
 * request, so the three calls run in that order, each after the one before it has answered.
 */
package com.nornezo.promotion.dlna.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.velbeno.alpha.ningxia.dlna.tool.DeviceManager;
import com.velbeno.alpha.ningxia.dlna.tool.TvHelperManager;
import com.velbeno.alpha.ningxia.dlna.tool.UpnpService;
import com.velbeno.alpha.ningxia.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.teleal.cling.support.model.PositionInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Projection to the TV that the main app's device list found: set the URI, play, read the position. */
@RunWith(RobolectricTestRunner.class)
public class TVProjectionPlayerTest {
    private static final String PLAY = "http://media.example/hls/30000001.m3u8";

    @Test
    public void setUriThenPlayReportsEachResultAndThePositionOfThePlayingUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as connected before the device manager starts its search.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the system's binding of the UPnP service that the manifest declares
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpnpService.class),
                new ComponentName(app, UpnpService.class), Robolectric.buildService(UpnpService.class).create().get().onBind(null));
        // Created after the service binding is registered, so the bind made during start gets that
        // binder.
        AppRunner runner = new AppRunner();
        DeviceManager devices = TvHelperManager.getInstance().getUpnpConnection();
        // The handler is built on the test thread, which is the main looper thread under
        // Robolectric.
        devices.init(new Handler(), app);
        devices.start();
        // Waits up to five seconds for the search to find at least one device.
        assertTrue(runner.runUntil(() -> devices.getDeviceCount() > 0, 5000));
        // The first device found becomes the target of every request that follows.
        devices.setCurrentDevice(devices.getDevice(0));

        // A concurrent map, since the test thread polls it while callbacks write to it.
        Map<Integer, Object[]> results = new ConcurrentHashMap<Integer, Object[]>();
        TVProjectionPlayer tv = TVProjectionPlayer.getInstance();
        // Each callback replaces the entry for its type with the success flag and the data; the
        // error argument is dropped.
        tv.setCallBack((type, ok, error, data) -> results.put(type, new Object[] {ok, data}));
        // TV mode is switched on before the URI is set.
        tv.setTVMode(true);
        assertTrue(tv.setMultimediaURI(PLAY, "", TVProjectionPlayer.MEDIATYPEID_VIDEO));
        assertTrue(runner.runUntil(() -> results.containsKey(TVProjectionPlayer.SET_MULTIMEDIAURI_ACTION), 5000));
        // Entry 0 is the success flag that the callback recorded for that action.
        assertEquals(true, results.get(TVProjectionPlayer.SET_MULTIMEDIAURI_ACTION)[0]);
        assertTrue(tv.play());
        assertTrue(runner.runUntil(() -> results.containsKey(TVProjectionPlayer.PLAY_ACTION), 5000));
        assertEquals(true, results.get(TVProjectionPlayer.PLAY_ACTION)[0]);
        assertTrue(tv.getPositionInfo());
        assertTrue(runner.runUntil(() -> results.containsKey(TVProjectionPlayer.GET_POSITIONINFO_ACTION), 5000));
        Object[] position = results.get(TVProjectionPlayer.GET_POSITIONINFO_ACTION);
        assertEquals(true, position[0]);
        // The relative time must have the form of two digits, colon, two digits, colon, two
        // digits, for example 00:01:05.
        assertTrue(((PositionInfo) position[1]).getRelTime().matches("\\d\\d:\\d\\d:\\d\\d"));
    }
}
