/*
 * Seeds DownloadingDO rows before the app starts, writing segment files and a local playlist for
 * the finished ones, then checks how the app restores, queues, pauses, resumes, deletes and plays
 * them. Rows are read back by cid through row, which returns an empty DownloadingDO when none
 * matches, so a deleted row reads with a null cid. As the tests use them, pause 0 marks the
 * running download, 2 a waiting one and 1 a paused one; curr is the index of the segment reached,
 * and process holds the completion text. runUntilSaved steps the main looper until a download has
 * reached a given segment, so a pause or delete can land mid-download.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.nornezo.sdk.models.catalog.Content;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.ui.wasuplayer.VideoPlayerActivity;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.DownloadManager;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Downloads kept from an earlier session: restored at start, managed in pages 15, 16 and 17, played off line. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh runner.
     */
    private final AppRunner runner;

    public DownloadsTest() throws Exception {
        runner = new AppRunner();
    }

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void startRestoresUnfinishedDownloadsAndRunsThemOneAtATime() throws Exception {
        // With both preferences set to "1", the test expects start to resume the unfinished rows
        // on its own.
        PlayerPreferences.getInstance().putValue("isSwitchOn_zidong", "1");
        PlayerPreferences.getInstance().putValue("isSwitchOn_lixian", "1");
        // Two unfinished films, one paused episode and one finished episode of the same parent;
        // sizes are segment counts.
        save("30000002", "北极星航线", 11, 0, false);
        save("30000001", "远山来信", 9, 0, false);
        save("3000001101", "第1集", 5, 1, false);
        save("3000001102", "第2集", 5, 0, true);
        runner.startMain();

        // Only one runs: the first saved unfinished row gets 0, the second waits at 2, and the
        // paused episode stays at 1.
        assertEquals(List.of(0, 2, 1), List.of(row("30000002").pause, row("30000001").pause, row("3000001101").pause));
        // The finished episode is not among the three queued entries.
        assertEquals(3, DownloadManager.downloadList.size());
        // The second film finishing implies the first already had, since the queue runs one
        // download at a time.
        assertTrue(runner.runUntil(() -> "下载已完成".equals(row("30000001").process), 10000));
        assertEquals("下载已完成", row("30000002").process);
        // Segments are files named by index in the cid's folder; 8 is the last of 9.
        assertTrue(new File(DownloadManager.downloadDir + "30000001/8").exists());
        // The paused episode was never started, so its curr stays 0.
        assertEquals(List.of(1, 0), List.of(row("3000001101").pause, row("3000001101").curr));
    }

    @Test
    public void downloadingPageQueuesPausesAndResumesRowsAndDeletesOnlyTheSelectedOne() throws Exception {
        save("30000002", "北极星航线", 11, 1, false);
        save("30000001", "远山来信", 9, 1, false);
        save("3000001101", "第1集", 5, 1, false);
        runner.startMain();
        Activity page = runner.open(16, null);

        // A tap on item_img of a paused row starts it if nothing runs, otherwise it makes the row
        // wait.
        AppRunner.item(page, "北极星航线").findViewById(R.id.item_img).performClick();
        AppRunner.item(page, "远山来信").findViewById(R.id.item_img).performClick();
        assertEquals(List.of(0, 2), List.of(row("30000002").pause, row("30000001").pause));
        // Lets the running film reach segment 2, so there is progress to pause at.
        runUntilSaved("30000002", 2);
        AppRunner.item(page, "北极星航线").findViewById(R.id.item_img).performClick();
        // Pausing the running row starts the waiting one.
        assertEquals(List.of(1, 0), List.of(row("30000002").pause, row("30000001").pause));
        int pausedAt = row("30000002").curr;

        // topRightImg enters edit mode, in which item_check ticks rows for deletion.
        page.findViewById(R.id.topRightImg).performClick();
        AppRunner.item(page, "第1集").findViewById(R.id.item_check).performClick();
        // The second film must be running mid-download when the delete is pressed.
        runUntilSaved("30000001", 1);
        AppRunner.find(page, "删除").performClick();
        assertTrue(runner.runUntil(() -> "下载已完成".equals(row("30000001").process), 10000));
        assertEquals(1, row("30000002").pause);
        assertTrue("only the segment on its way lands", row("30000002").curr <= pausedAt + 1);
        // The ticked episode's row is gone, so row returns its empty object, and its folder is
        // removed.
        assertEquals(null, row("3000001101").cid);
        assertFalse(new File(DownloadManager.downloadDir + "3000001101").exists());

        AppRunner.item(page, "北极星航线").findViewById(R.id.item_img).performClick();
        AppRunner.item(page, "北极星航线").findViewById(R.id.item_check).performClick();
        // The resumed and ticked film is deleted once it passes pausedAt + 2, and its folder must
        // go too.
        runUntilSaved("30000002", pausedAt + 2);
        AppRunner.find(page, "删除").performClick();
        runner.run(500);
        assertFalse(new File(DownloadManager.downloadDir + "30000002").exists());
    }

    @Test
    public void deletingTheSelectionAfterASelectedDownloadFinishedDeletesTheOthers() throws Exception {
        save("30000001", "远山来信", 9, 1, false);
        save("3000001101", "第1集", 5, 1, false);
        runner.startMain();
        Activity page = runner.open(16, null);
        // Starts the episode, then ticks it together with the film; once the episode finishes, the
        // delete removes only the unfinished film and keeps the finished episode's row.
        AppRunner.item(page, "第1集").findViewById(R.id.item_img).performClick();
        page.findViewById(R.id.topRightImg).performClick();
        AppRunner.item(page, "第1集").findViewById(R.id.item_check).performClick();
        AppRunner.item(page, "远山来信").findViewById(R.id.item_check).performClick();
        assertTrue(runner.runUntil(() -> "下载已完成".equals(row("3000001101").process), 10000));

        AppRunner.find(page, "删除").performClick();
        assertEquals(null, row("30000001").cid);
        assertEquals("下载已完成", row("3000001101").process);
    }

    @Test
    public void aResumedDownloadWhosePlaylistIsGoneIsPausedAndLetsAnotherStart() throws Exception {
        save("30009999", "已下架", 5, 1, false);
        save("30000001", "远山来信", 9, 1, false);
        runner.startMain();
        Activity page = runner.open(16, null);
        AppRunner.item(page, "已下架").findViewById(R.id.item_img).performClick();
        // This row's playlist cannot be fetched, so resuming it must end with the row paused
        // again.
        assertTrue(runner.runUntil(() -> row("30009999").pause == 1, 3000));

        AppRunner.item(page, "远山来信").findViewById(R.id.item_img).performClick();
        // With the failed row paused, the next resumed row starts at once instead of waiting.
        assertEquals(0, row("30000001").pause);
    }

    @Test
    public void theNextWaitingDownloadStartsOnceWhenOneFinishesWithTheDownloadingPageOpen() throws Exception {
        PlayerPreferences.getInstance().putValue("isSwitchOn_zidong", "1");
        PlayerPreferences.getInstance().putValue("isSwitchOn_lixian", "1");
        save("30000002", "北极星航线", 11, 0, false);
        save("30000001", "远山来信", 9, 0, false);
        runner.startMain();
        runner.open(16, null);

        // With the downloading page open as the first film finishes, the next one must start once;
        // all nine of its segments must then exist.
        assertTrue(runner.runUntil(() -> "下载已完成".equals(row("30000001").process), 10000));
        for (int i = 0; i < 9; i++) {
            assertTrue("segment " + i, new File(DownloadManager.downloadDir + "30000001/" + i).exists());
        }
    }

    @Test
    public void onWifiTheDownloadingPagePausesEveryDownloadAndRefusesOneResumed() throws Exception {
        save("30000002", "北极星航线", 11, 2, false);
        save("30000001", "远山来信", 9, 1, false);
        runner.startMain();
        Activity page = runner.open(16, null);
        AppRunner.network(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The connectivity broadcast announces the switch to Wi-Fi, and the page must react within
        // the 3100 ms run.
        runner.run(3100);
        // This toast ends with a full stop while the one refusing a resume does not, which tells
        // the two sources apart.
        assertEquals("本产品仅针对3G/4G用户开放，请切换网络后进行下载。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, row("30000002").pause);

        AppRunner.item(page, "远山来信").findViewById(R.id.item_img).performClick();
        runner.run(500);
        assertEquals("本产品仅针对3G/4G用户开放，请切换网络后进行下载", ShadowToast.getTextOfLatestToast());
        assertEquals(1, row("30000001").pause);
        // No first segment file exists, so the refused resume downloaded nothing.
        assertFalse(new File(DownloadManager.downloadDir + "30000001/0").exists());
    }

    @Test
    public void downloadsPageGroupsFinishedEpisodesPlaysThemLocallyAndDeletesTheSelectedGroup() throws Exception {
        save("3000001101", "第1集", 5, 0, true);
        save("3000001102", "第2集", 5, 0, true);
        save("30000001", "远山来信", 9, 0, true);
        runner.startMain();
        Activity downloads = runner.open(15, null);
        List<String> texts = AppRunner.texts(downloads);
        // Both episodes share the pcid 30000001, so they form one group shown under 第2集 with a
        // count of 2, while the film stands alone.
        assertTrue(texts.toString(), texts.containsAll(List.of("远山来信", "第2集")) && !texts.contains("第1集"));
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("2个视频/")));

        // Tapping the group opens its episodes; tapping an episode plays its local playlist.
        AppRunner.item(downloads, "第2集").performClick();
        Activity episodes = runner.runUntil(DownLoadedActivity.class, 1000);
        assertTrue(AppRunner.texts(episodes).containsAll(List.of("第1集", "第2集")));
        AppRunner.item(episodes, "第1集").performClick();
        Activity player = runner.runUntil(VideoPlayerActivity.class, 1000);
        runner.run(500);
        // tv_URL shows the address played: downloadDir plus cid plus .m3u8, the file save wrote.
        assertEquals(DownloadManager.downloadDir + "3000001101.m3u8", ((TextView) player.findViewById(R.id.tv_URL)).getText().toString());

        downloads.findViewById(R.id.topRightImg).performClick();
        AppRunner.item(downloads, "远山来信").findViewById(R.id.item_check).performClick();
        AppRunner.find(downloads, "删除").performClick();
        assertEquals(null, row("30000001").cid);
        // Both the film's segment folder and its local playlist are removed.
        assertFalse(new File(DownloadManager.downloadDir + "30000001").exists() || new File(DownloadManager.downloadDir + "30000001.m3u8").exists());
        assertEquals("下载已完成", row("3000001101").process);
        // The episodes' files are untouched by deleting the film.
        assertTrue(new File(DownloadManager.downloadDir + "3000001101/4").exists());
    }

    @Test
    public void downloadsPageListsAFinishedDownloadWithoutParentBeforeAnEpisode() throws Exception {
        save("3000001101", "第1集", 5, 0, true);
        save("30000001", "远山来信", 9, 0, true);
        DownloadingDO film = row("30000001");
        // Clearing pcid leaves the film without a parent; the page must still list it next to the
        // episode.
        film.pcid = null;
        DbHelper.getDb(RuntimeEnvironment.getApplication()).update(film);
        runner.startMain();
        Activity downloads = runner.open(15, null);
        assertTrue(AppRunner.texts(downloads).containsAll(List.of("远山来信", "第1集")));
    }

    @Test
    public void offLineThePlayerPlaysTheFinishedDownload() throws Exception {
        save("30000001", "远山来信", 9, 0, true);
        runner.startMain();
        // Switched after start, so the player opens with network type -1, the case the test treats
        // as off line.
        AppRunner.network(-1);
        Content film = new Content();
        film.code = "30000001";
        film.name = "远山来信";
        film.type = "电影";
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", film);
        Activity player = runner.open(4, bundle);
        runner.run(500);
        assertEquals(DownloadManager.downloadDir + "30000001.m3u8", ((TextView) player.findViewById(R.id.tv_URL)).getText().toString());
    }

    /** Runs the main looper's tasks one at a time until the download has saved the segment, the next one on its way. */
    private static void runUntilSaved(String cid, int segment) throws Exception {
        // At most 10000 single tasks with a 1 ms sleep each, so it gives up after about 10 s
        // without failing; the callers' later assertions catch a stall.
        for (int i = 0; i < 10000 && row(cid).curr < segment; i++) {
            // The sleep gives work running outside the main looper time to progress between tasks.
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** A download of the stand-in's playlist of the code; a finished one has its segments and local playlist. */
    private static void save(String cid, String name, int size, int pause, boolean finished) throws Exception {
        DownloadingDO row = new DownloadingDO();
        row.cid = cid;
        // pcid is the first 8 characters, so 3000001101 and 3000001102 share the parent 30000001;
        // a cid shorter than 8 characters would throw.
        row.pcid = cid.substring(0, 8);
        row.name = name;
        row.size = size;
        row.pause = pause;
        row.path = "http://media.example/hls/" + cid + ".m3u8";
        row.localUrl = DownloadManager.downloadDir + cid;
        row.process = finished ? "下载已完成" : "";
        // A finished row has curr = size - 1, the last segment's index (8 for 9 segments); an
        // unfinished one starts at 0.
        row.curr = finished ? size - 1 : 0;
        if (finished) {
            new File(row.localUrl).mkdirs();
            for (int i = 0; i < size; i++) {
                // Each segment is 188 zero bytes, and the local playlist holds only the #EXTM3U
                // header line.
                java.nio.file.Files.write(new File(row.localUrl, "" + i).toPath(), new byte[188]);
            }
            java.nio.file.Files.write(new File(row.localUrl + ".m3u8").toPath(), "#EXTM3U\n".getBytes());
        }
        DbHelper.getDb(RuntimeEnvironment.getApplication()).save(row);
    }

    private static DownloadingDO row(String cid) throws Exception {
        // findFirst yields null when nothing matches; returning an empty DownloadingDO instead
        // lets callers read fields without a null check.
        DownloadingDO row = DbHelper.getDb(RuntimeEnvironment.getApplication()).findFirst(Selector.from(DownloadingDO.class).where("cid", "=", cid));
        return row == null ? new DownloadingDO() : row;
    }
}
