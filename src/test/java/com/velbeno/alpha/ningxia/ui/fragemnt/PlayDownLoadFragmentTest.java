/*
 * Drives the app through Robolectric to check downloads started from the player's download button,
 * with a fresh AppRunner per test instance and the Backend rule supplying server replies. Every
 * test goes through confirmDownload, which signs in, opens the player page with a Content bundle,
 * taps the download button and accepts the dialog. openPicker does the same for a series and then
 * waits for the episode picker. Results are read from the download database through row, from
 * files under DownloadManager.downloadDir, and from the per-episode mark image that mark finds.
 * Waits use runner.run and runner.runUntil with limits in milliseconds.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.nornezo.sdk.models.catalog.Content;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.ui.activity.DownLoadActivity;
import com.velbeno.alpha.ningxia.ui.activity.DownLoadingActivity;
import com.velbeno.alpha.ningxia.ui.activity.LoadManageActivity;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.DownloadManager;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Downloads from the player's download button: a film at once, a series through its episode picker (page 6). */
@RunWith(RobolectricTestRunner.class)
public class PlayDownLoadFragmentTest {

    /**
     * Built in the constructor rather than in a setup method; JUnit runs each test on a new
     * instance, so each test still gets its own runner.
     */
    private final AppRunner runner;

    public PlayDownLoadFragmentTest() throws Exception {
        runner = new AppRunner();
    }

    /**
     * Supplies the backend replies the app reads; JUnit applies the rule around every test method.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void pickedEpisodeIsSavedSegmentBySegmentAndAnnounced() throws Exception {
        // Both player switches are stored as "1" before the picker opens; the second test stores
        // neither and sees its new download paused instead of finished.
        PlayerPreferences.getInstance().putValue("isSwitchOn_lixian", "1");
        PlayerPreferences.getInstance().putValue("isSwitchOn_tongzhi", "1");
        // Mounted external storage plus registered StatFs figures let the picker read free space;
        // the second test registers neither and gets no figure and a storage toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2,000,000 free and available blocks of Robolectric's 4096-byte StatFs block come to
        // 8,192,000,000 bytes, which the picker must show as 8.1GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 2000000, 2000000);
        Activity picker = openPicker();

        List<String> texts = AppRunner.texts(picker);
        assertTrue(texts.toString(), texts.containsAll(List.of("1", "2", "3", "剩余8.1GB")));
        TextView current = AppRunner.find(picker, "1"), second = AppRunner.find(picker, "2");
        // Before any tap, the current episode "1" is drawn in a different colour from the others.
        assertNotEquals(current.getCurrentTextColor(), second.getCurrentTextColor());

        second.performClick();
        // Waits up to 10 s of app time for the episode-2 row to reach the finished status; while
        // no row exists, row returns an empty DownloadingDO whose process is null, so the check
        // stays false instead of throwing.
        assertTrue(runner.runUntil(() -> "下载已完成".equals(row("3000001102").process), 10000));

        DownloadingDO row = row("3000001102");
        // The code 3000001102 is the pcid 30000011 with 02 appended for the second episode; curr 4
        // and size 5 match the five segments 0 to 4 checked below.
        assertEquals(List.of("30000011", "第2集", "4", "5"), List.of(row.pcid, row.name, "" + row.curr, "" + row.size));
        List<String> lines = new ArrayList<>();
        // Only lines starting with "./" are kept, so HLS tag lines, which start with #, drop out
        // and the local segment paths remain in playlist order.
        for (String line : Files.readAllLines(new File(DownloadManager.downloadDir + "3000001102.m3u8").toPath())) {
            if (line.startsWith("./")) lines.add(line);
        }
        assertEquals(List.of("./3000001102/0", "./3000001102/1", "./3000001102/2", "./3000001102/3", "./3000001102/4"), lines);
        // Each of the five segment files must hold 188 bytes, the size of one MPEG-TS packet.
        for (int i = 0; i < 5; i++) {
            assertEquals(188, new File(DownloadManager.downloadDir + "3000001102/" + i).length());
        }
        // The finished episode's mark turns visible and shows ico_ok_p, checked through the
        // resource id Robolectric records when the drawable is created.
        ImageView mark = mark(picker, "2");
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(R.drawable.ico_ok_p, shadowOf(mark.getDrawable()).getCreatedFromResId());
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, and its text names the finished episode.
        List<Notification> all = shadowOf(notices).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("第2集下载完成!", shadowOf(all.get(0)).getContentText());
    }

    @Test
    public void pickerWarnsOfMissingStorageAndPausesANewDownloadOnMobileDataWithTheSwitchOff() throws Exception {
        // No storage state or StatFs figures are registered here, so the free-space label holds no
        // number.
        Activity picker = openPicker();
        assertTrue(AppRunner.texts(picker).contains("剩余GB"));
        assertEquals("手机存储空间不足，无法完成下载", ShadowToast.getTextOfLatestToast());

        AppRunner.find(picker, "1").performClick();
        // Half a second is enough for the row to be written with pause set to 1.
        runner.run(500);
        assertEquals(1, row("3000001101").pause);
        // Segment 0 may already be on its way when the pause comes; the chain stops after it.
        assertFalse(new File(DownloadManager.downloadDir + "3000001101/1").exists());
    }

    @Test
    public void deletingTheDownloadInTheDownloadingPageClearsItsMark() throws Exception {
        Activity picker = openPicker();
        // Starting episode 1 is enough to show its mark; the download need not finish.
        AppRunner.find(picker, "1").performClick();
        runner.run(500);
        assertEquals(View.VISIBLE, mark(picker, "1").getVisibility());

        // Goes from the picker to the downloads page, then through its top layout to the
        // downloading list, where the episode is ticked and deleted.
        AppRunner.find(picker, "查看缓存").performClick();
        Activity downloads = runner.runUntil(DownLoadActivity.class, 2000);
        downloads.findViewById(R.id.top_layout).performClick();
        Activity downloading = runner.runUntil(DownLoadingActivity.class, 2000);
        downloading.findViewById(R.id.topRightImg).performClick();
        AppRunner.item(downloading, "第1集").findViewById(R.id.item_check).performClick();
        AppRunner.find(downloading, "删除").performClick();
        runner.run(300);

        // Deleting removes the database row, so row falls back to an empty object with a null cid,
        // and removes the playlist file; the picker, still open underneath, must then hide the
        // mark.
        assertEquals(null, row("3000001101").cid);
        assertFalse(new File(DownloadManager.downloadDir + "3000001101.m3u8").exists());
        assertEquals(View.GONE, mark(picker, "1").getVisibility());
    }

    @Test
    public void playerDownloadsAFilmUnderItsCodeFromItsPlaylistOnMobileData() throws Exception {
        confirmDownload("30000001", "远山来信", "电影");

        DownloadingDO row = row("30000001");
        // A film's row carries its own code as pcid and the backend's playlist URL as path, and
        // the film becomes the first entry of the download list.
        assertEquals(List.of("30000001", "远山来信", "http://media.example/hls/30000001.m3u8"), List.of(row.pcid, row.name, row.path));
        assertEquals("30000001", DownloadManager.downloadList.get(0).getId());
        assertTrue(runner.runUntil(() -> "下载已完成".equals(row("30000001").process), 10000));
        // Once the film is finished, the segment file named 8 must exist under its folder.
        assertTrue(new File(DownloadManager.downloadDir + "30000001/8").exists());
    }

    /**
     * Finds the episode's text, then the img view in that text's parent, which holds that
     * episode's download mark.
     */
    private static ImageView mark(Activity picker, String episode) {
        return ((View) AppRunner.find(picker, episode).getParent()).findViewById(R.id.img);
    }

    /** A signed-in user's player of the content on mobile data, its download button tapped and confirmed. */
    private void confirmDownload(String code, String name, String type) throws Exception {
        // Signed in before the main page starts, so the player opens for a known user.
        runner.signIn("13800000000", "u1");
        runner.startMain();
        Content content = new Content();
        content.code = code;
        content.name = name;
        content.type = type;
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", content);
        bundle.putString("parent_code", "1002559");
        bundle.putString("position", "1");
        // The player page reads the Content under "content" plus the parent code and position
        // strings; it is opened as page 4.
        Activity player = runner.open(4, bundle);
        // Waits up to 5 s for the content's name to appear, showing the detail has loaded, before
        // the download button is tapped.
        runner.runUntil(() -> AppRunner.texts(player).contains(name), 5000);
        player.findViewById(R.id.btnDownP).performClick();
        runner.run(100);
        // Confirms the dialog raised by the download tap through its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        runner.run(500);
    }

    private Activity openPicker() throws Exception {
        // The series 30000011, of type 电视剧, leads to the episode picker, LoadManageActivity,
        // instead of downloading at once.
        confirmDownload("30000011", "长河", "电视剧");
        return runner.runUntil(LoadManageActivity.class, 2000);
    }

    private static DownloadingDO row(String cid) throws Exception {
        // Takes the first DownloadingDO with a matching cid; a missing row yields an empty object,
        // so callers read its fields without a null check.
        DownloadingDO row = DbHelper.getDb(RuntimeEnvironment.getApplication()).findFirst(Selector.from(DownloadingDO.class).where("cid", "=", cid));
        return row == null ? new DownloadingDO() : row;
    }
}
