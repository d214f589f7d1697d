/*
 * Posts a folder query in two cases. Against the backend on port 80, exactly one success message
 * must come back, and its XML must parse into four folders with codes and visible flags in order.
 * Against a local socket that accepts the connection but never writes, exactly one failure message
 * must come back. Both tests idle the main looper every 20 ms until a reply arrives or the
 * deadline passes, so a missing reply shows up as a count assertion rather than a hang.
 */
package com.nornezo.sdk.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nornezo.sdk.models.catalog.Folder;
import com.nornezo.sdk.models.catalog.FoldersResponse;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/**
 * The catalog folder list job: a RELATIVE_FOLDER_QUERY built by RequestBuilder, posted by
 * OkHttpHelper to the catalog host (the stand-in backend, through stubs/hosts), its reply handed
 * to the caller's Handler and parsed by BeanConverter.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogFolderListTest {

    @Before
    public void startBackend() throws Exception {
        StandInServer.start(80);
    }

    @After
    public void stopBackend() {
        StandInServer.stop();
    }

    @Test
    public void liveCategoryListsItsSubFolders() throws Exception {
        final List<Message> replies = new ArrayList<>();
        // The callback returns the result of add, which is true, so the message counts as handled;
        // a copy is kept since Android recycles the original.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> replies.add(Message.obtain(msg)));

        OkHttpHelper.getInstance();
        OkHttpHelper.postXml(RuntimeEnvironment.getApplication(), handler, "http://catalog.example/catalog",
                RequestBuilder.buildRelativeFolderQuery("1002531"), 2000);
        // The loop ends at the first reply or after ten seconds, idling the looper between 20 ms
        // sleeps.
        for (long end = System.currentTimeMillis() + 10000; replies.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20))
            Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, replies.size());
        assertEquals(2000, replies.get(0).what);
        assertEquals(ResponseResult.SUCCESS, ResponseResult.fromValue(replies.get(0).arg1));
        // The reply's obj holds the answer body, parsed here as XML.
        FoldersResponse response = BeanConverter.fromXml(replies.get(0).obj.toString(), FoldersResponse.class);
        assertTrue(response.isSuccess());
        List<String> codes = new ArrayList<>();
        for (Folder folder : response.getContents())
            codes.add(folder.code + ":" + folder.visible);
        // The list holds "code:visible" pairs; the last folder has visible 0 and is still listed,
        // so the parse keeps hidden folders.
        assertEquals(Arrays.asList("1002532:1", "1002533:1", "1002535:1", "1002536:0"), codes);
    }

    @Test
    public void aCatalogHostThatNeverAnswersFailsWithinSeconds() throws Exception {
        final List<Message> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> replies.add(Message.obtain(msg)));

        // takes the connection but sends no reply
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            OkHttpHelper.getInstance();
            OkHttpHelper.postXml(RuntimeEnvironment.getApplication(), handler, "http://localhost:" + silent.getLocalPort() + "/catalog",
                    RequestBuilder.buildRelativeFolderQuery("1002531"), 2000);
            // Waits up to 30 seconds, so the test ends even if no failure is ever delivered.
            for (long end = System.currentTimeMillis() + 30000; replies.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20))
                Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        // Even on failure, the handler gets exactly one message.
        assertEquals(1, replies.size());
        assertEquals(ResponseResult.FAILURE, ResponseResult.fromValue(replies.get(0).arg1));
    }
}
