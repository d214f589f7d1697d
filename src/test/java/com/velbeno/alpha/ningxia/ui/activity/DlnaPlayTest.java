/*
 * Casts a film from the player to a UPnP renderer found on a Wi-Fi network, then controls it from
 * the DlnaPlay page. openFilmOnWifi signs in, sets the network type, registers UpnpService's
 * binder for the app's bind call, starts the app and opens the film's player. The menu's last
 * entry scans for renderers; picking the one found finishes the player and opens DlnaPlay. Its
 * title, duration, seek and exit are then checked against the transport state the renderer reports
 * through a cling GetTransportInfo call. The second test registers no duration and checks that the
 * elapsed time still advances while the seek bar stays at 0.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.nornezo.sdk.models.catalog.Content;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.dlna.tool.DeviceManager;
import com.velbeno.alpha.ningxia.dlna.tool.TvHelperManager;
import com.velbeno.alpha.ningxia.dlna.tool.UpnpService;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;

/** Casting from the player to a renderer on the Wi-Fi network. */
@RunWith(RobolectricTestRunner.class)
public class DlnaPlayTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void thePlayerCastsToTheRendererItFindsWhichPlaysSeeksAndStops() throws Exception {
        AppRunner runner = new AppRunner();
        Activity player = openFilmOnWifi(runner);

        player.findViewById(R.id.btnDLnaP).performClick();
        assertEquals(2, menu().getCount()); // caption and scan
        // The last entry scans; afterwards the found renderer sits at index 1, after the caption,
        // so the menu grows to three entries.
        tap(runner, menu().getCount() - 1);
        assertEquals(3, menu().getCount());
        assertEquals("Stand-in media renderer", ((TextView) menu().getAdapter().getView(1, null, menu())
                .findViewById(R.id.textView_menuitem_title)).getText().toString());
        // Picks the renderer at index 1, which finishes the player and starts DlnaPlay.
        tap(runner, 1);

        DlnaPlay cast = (DlnaPlay) runner.top();
        assertTrue(player.isFinishing());
        // the renderer reads the length of the media it is given
        ShadowMediaMetadataRetriever.addMetadata(cast.getIntent().getStringExtra("playUrl"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3723000");
        // 3723000 ms is 1 h 2 min 3 s, shown as 01:02:03.
        runner.runUntil(() -> "01:02:03".equals(cast.durationView.getText().toString()), 3000);
        assertEquals("远山来信", cast.titleView.getText().toString());
        // playState is a static field, so it is read from the class rather than from the page.
        assertEquals(2, DlnaPlay.playState);
        assertEquals(TransportState.PLAYING, rendererState());

        cast.seekBar.setProgress(50);
        // setProgress does not call onStopTrackingTouch, so it is called by hand to send the seek.
        // The expected 00:31:0x matches half of 3723 s, 1861.5 s or 31 min 1 s, plus a second or
        // so of play.
        shadowOf(cast.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(cast.seekBar);
        runner.run(1000);
        assertTrue(cast.currentTimeView.getText().toString(), cast.currentTimeView.getText().toString().startsWith("00:31:0"));

        cast.exitView.performClick();
        // Stopping reaches the renderer after the click, so its state is polled for up to 2 s.
        runner.runUntil(() -> rendererState() == TransportState.STOPPED, 2000);
        assertEquals(TransportState.STOPPED, rendererState());
        assertTrue(cast.isFinishing());
    }

    @Test
    public void castingMediaWhoseLengthTheRendererCannotReadKeepsItsTimeRunning() throws Exception {
        AppRunner runner = new AppRunner();
        Activity player = openFilmOnWifi(runner);
        player.findViewById(R.id.btnDLnaP).performClick();
        tap(runner, menu().getCount() - 1);
        tap(runner, 1);

        DlnaPlay cast = (DlnaPlay) runner.top();
        // No duration is registered for this URL, yet the elapsed time must reach 00:00:03 within
        // 5 s.
        assertTrue(runner.runUntil(() -> "00:00:03".equals(cast.currentTimeView.getText().toString()), 5000));
        assertEquals(0, cast.seekBar.getProgress());
    }

    /** Signs in on Wi-Fi, starts the app and opens a film's player, its sign-in prompt closed. */
    private static Activity openFilmOnWifi(AppRunner runner) throws Exception {
        runner.signIn("13800000004", "open-d");
        AppRunner.network(ConnectivityManager.TYPE_WIFI);
        // The host creates no bound service: hand it the binder UpnpService gives
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, UpnpService.class);
        // Builds and creates UpnpService once and registers its onBind binder for bindService
        // calls naming that class, so the app's bind succeeds with a live connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpnpService.class),
                Robolectric.buildService(UpnpService.class, bind).create().get().onBind(bind));

        runner.startMain();
        Content content = new Content();
        content.code = "30000001";
        content.type = "电影";
        Bundle params = new Bundle();
        params.putSerializable("content", content);
        Activity player = runner.open(4, params);
        // The 2000 ms run lets the player show its prompt before its negative button is clicked.
        runner.run(2000);
        player.findViewById(R.id.flow_negativeButton).performClick();
        runner.run(500);
        return player;
    }

    private static ListView menu() {
        // Re-read on every call, so after a scan it returns the latest popup's list.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_menu);
    }

    private static void tap(AppRunner runner, int position) throws Exception {
        // Even with a null view, performItemClick runs the list's item click listener with the
        // position.
        menu().performItemClick(null, position, 0);
        runner.run(500);
    }

    /** The transport state the renderer reports. */
    private static TransportState rendererState() {
        DeviceManager devices = TvHelperManager.getInstance().getUpnpConnection();
        // A one-element array lets the anonymous callback hand the result back.
        TransportState[] state = {null};
        // Asks device 0's AVTransport service about instance 0; state[0] is read right after
        // execute, so it is non-null only if the callback has already run, and callers poll where
        // that matters.
        devices.getUpnpService().getControlPoint().execute(new GetTransportInfo(new UnsignedIntegerFourBytes(0),
                devices.getDevice(0).getDevice().findService(new UDAServiceType("AVTransport"))) {
            public void received(ActionInvocation invocation, TransportInfo info) {
                state[0] = info.getCurrentTransportState();
            }

            // A failure leaves the state null.
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
            }
        });
        return state[0];
    }
}
