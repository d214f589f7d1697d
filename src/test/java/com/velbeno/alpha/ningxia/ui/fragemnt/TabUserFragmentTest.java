/*
 * Checks the main page's user tab through Robolectric, with each test building its own AppRunner
 * over the Backend rule's replies. One test signs in, logs out and follows the header text, the
 * stored user info and AppState.notLoggedIn, then taps the avatar to reach the login page. Another
 * seeds two download rows through save and checks that only the finished one is listed and that it
 * opens the player on its local playlist. The last seeds a favourite and a history entry, changes
 * the network, posts a FlagState and a BoolHolder, and checks that both lists stay shown with
 * their titles.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.model.enums.PlayFrom;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.state.BoolHolder;
import com.velbeno.alpha.ningxia.state.FlagState;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.activity.LoginActivity;
import com.velbeno.alpha.ningxia.ui.wasuplayer.VideoPlayerActivity;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

/** The "my" tab of the main page. */
@RunWith(RobolectricTestRunner.class)
public class TabUserFragmentTest {

    /**
     * Supplies backend replies; JUnit wraps each test in the rule.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void logoutRedrawsTheTabThroughTheEventBusAndTheHeaderThenOpensTheLogin() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("13800000003", "open-c");
        Activity main = runner.startMain();
        // The tab is shown by tapping its label, and 200 ms pass for its views to fill.
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(200);
        TextView user = main.findViewById(R.id.tv_user);
        assertEquals("欢迎你,13800000003", user.getText().toString());

        // Logout must clear the stored UserInfo to an empty string, set AppState.notLoggedIn and
        // redraw the header text, all without reopening the tab.
        main.findViewById(R.id.tv_logout).performClick();
        runner.run(200);
        assertEquals("点击登录", user.getText().toString());
        assertEquals("", PlayerPreferences.getInstance().getString("UserInfo"));
        assertTrue(AppState.notLoggedIn);

        // With no user signed in, tapping the avatar must bring LoginActivity to the top.
        main.findViewById(R.id.img_user).performClick();
        runner.run(200);
        assertTrue(runner.top() instanceof LoginActivity);
    }

    @Test
    public void aFinishedDownloadOfTheStripOpensItsLocalCopy() throws Exception {
        AppRunner runner = new AppRunner();
        // Two rows share one name, one still downloading and one finished; both are saved before
        // the main page starts, so the tab reads both.
        save("30000002", "下载中", "/sdcard/dl/30000002");
        save("30000001", "下载已完成", "/sdcard/dl/30000001");
        Activity main = runner.startMain();
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(200);

        RecyclerView strip = main.findViewById(R.id.down_listview);
        // The strip's adapter counts only the finished row.
        assertEquals(1, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_img).performClick();
        runner.run(200);
        Activity player = runner.top();
        assertTrue(player instanceof VideoPlayerActivity);
        // The player receives the row's localUrl with .m3u8 appended as loadPath, and the value of
        // PlayFrom.Load as from.
        assertEquals("/sdcard/dl/30000001.m3u8", player.getIntent().getStringExtra("loadPath"));
        assertEquals(PlayFrom.Load.value(), player.getIntent().getIntExtra("from", -1));
    }

    @Test
    public void aFailedRefreshKeepsTheFavouritesAndHistoryShown() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("13800001111", "open1");
        // One favourite and one history entry are seeded for open1, the user signed in above,
        // before the main page starts.
        AppRunner.addToUserCentre("addCollection", "open1", "30000001", "远山来信", 30, 200);
        AppRunner.addToUserCentre("addHistory", "open1", "30000002", "北极星航线", 61, 120);
        Activity main = runner.startMain();
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(200);
        RecyclerView favourites = main.findViewById(R.id.fav_listview);
        RecyclerView history = main.findViewById(R.id.history_listview);
        // Waits until both lists have adapters, meaning the first replies have been drawn, before
        // the network is changed.
        runner.runUntil(() -> favourites.getAdapter() != null && history.getAdapter() != null, 5000);

        // the player changed both lists, then the device went off line before the tab came back
        AppRunner.network(-1);
        // Both events are posted after the network change, and the tab is left and shown again so
        // it handles them on its return.
        EventBus.getDefault().post(new FlagState(true));
        EventBus.getDefault().post(new BoolHolder(true));
        main.findViewById(R.id.tab_tv_main).performClick();
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(500);

        // The failed reload must neither hide the lists nor empty them: each keeps its single
        // seeded title.
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(Arrays.asList("远山来信"), AppRunner.texts(favourites));
        assertEquals(Arrays.asList("北极星航线"), AppRunner.texts(history));
    }

    /**
     * Writes a download row straight into the app's database, with a fixed name and the given
     * status and local path.
     */
    private static void save(String cid, String process, String localUrl) throws Exception {
        DownloadingDO download = new DownloadingDO();
        download.cid = cid;
        download.name = "远山来信";
        download.process = process;
        download.localUrl = localUrl;
        DbHelper.getDb(RuntimeEnvironment.getApplication()).save(download);
    }
}
