/*
 * Opens topic contents through the player page (page 4) against the server that StandInServer
 * starts on ports 80 and 8090. Each test checks which fragment TopicActivity places in
 * topic_framelayout for a given topic code. openTopic builds a Content of type 专题 and waits first
 * for TopicActivity and then for its fragment; page() reports that fragment's class. The tests
 * cover the horizontal grid and its paging by the more button, a double tap on more, a page of
 * several titled topic strips, and a vertical page whose icon opens WebActivity. startBackend also
 * starts the main activity before every test, and stopBackend stops the server.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.nornezo.sdk.models.catalog.Content;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.ui.fragemnt.TopicHorizontalFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.TopicVerticalFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.TopicsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.StandInServer;

/** Topic page (19), opened by the player page for a content of type 专题, and its grid. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    /**
     * A new runner is made for each test in startBackend, after the server is up.
     */
    private AppRunner runner;

    @Before
    public void startBackend() throws Exception {
        StandInServer.start(80, 8090);
        runner = new AppRunner();
        runner.startMain();
    }

    @After
    public void stopBackend() {
        StandInServer.stop();
    }

    /** Opens the content as the home page's lists do (page 4); the player hands a topic on to page 19. */
    private TopicActivity openTopic(String code, String name) throws Exception {
        Content content = new Content();
        content.code = code;
        content.name = name;
        content.type = "专题";
        content.folder_code = "1002559";
        Bundle data = new Bundle();
        data.putString("parent_code", "1002559");
        data.putString("position", "5");
        data.putSerializable("content", content);
        // The topic activity only appears after the player page hands the content on, which is why
        // the wait is 10000 ms.
        runner.open(4, data);
        TopicActivity topic = (TopicActivity) runner.runUntil(TopicActivity.class, 10000);
        // page() calls getClass on this fragment directly, so the tests rely on this wait having
        // found it.
        runner.runUntil(() -> topic.getSupportFragmentManager().findFragmentById(R.id.topic_framelayout) != null, 5000);
        return topic;
    }

    private static Class<?> page(TopicActivity topic) {
        return topic.getSupportFragmentManager().findFragmentById(R.id.topic_framelayout).getClass();
    }

    @Test
    public void topicShowsItsGridByPagesAndAnItemOpensThePlayer() throws Exception {
        TopicActivity topic = openTopic("30000051", "春日片单");
        assertEquals(TopicHorizontalFragment.class, page(topic));
        // The first page ends with 城南旧事录, and 周末厨房 belongs to the next page, so its absence here
        // shows that the list is paged.
        runner.runUntil(() -> AppRunner.texts(topic).contains("城南旧事录"), 5000);
        assertTrue(AppRunner.texts(topic).containsAll(Arrays.asList("春日片单", "远山来信", "长河", "北极星航线", "城南旧事录")));
        assertFalse(AppRunner.texts(topic).contains("周末厨房"));

        topic.findViewById(R.id.layout_more).performClick();
        assertTrue(runner.runUntil(() -> AppRunner.texts(topic).contains("周末厨房"), 5000));
        assertEquals(View.GONE, topic.findViewById(R.id.layout_more).getVisibility());

        RecyclerView grid = topic.findViewById(R.id.listview);
        grid.getChildAt(0).findViewById(R.id.img_ico).performClick();
        // Robolectric records the started intent without launching the player, so the test can
        // read its extras directly.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // parent_code is the tapped item's own folder, 40000001, not the topic's folder 1002559.
        assertEquals("40000001", player.getStringExtra("parent_code"));
        Content content = (Content) player.getSerializableExtra("content");
        assertEquals("远山来信", content.name);
        assertEquals("40000001", content.folder_code);
    }

    @Test
    public void aSecondTapOnMoreBeforeTheAnswerSkipsNoPage() throws Exception {
        TopicActivity topic = openTopic("30000051", "春日片单");
        runner.runUntil(() -> AppRunner.texts(topic).contains("城南旧事录"), 5000);
        topic.findViewById(R.id.layout_more).performClick();
        // Both taps come before any reply arrives. If the second tap asked for a further page,
        // page two would be skipped and 周末厨房 would never show.
        topic.findViewById(R.id.layout_more).performClick();
        assertTrue(runner.runUntil(() -> AppRunner.texts(topic).contains("周末厨房"), 5000));
    }

    @Test
    public void severalTopicsGetATitledStripEach() throws Exception {
        TopicActivity topic = openTopic("30000053", "年度片单");
        // Topic 30000053 gets TopicsFragment, which shows one strip per topic, each under its
        // title.
        assertEquals(TopicsFragment.class, page(topic));
        assertTrue(runner.runUntil(() -> AppRunner.texts(topic).containsAll(
                Arrays.asList("年度电影", "远山来信", "年度剧集", "城南旧事录")), 5000));
    }

    @Test
    public void uprightPictureGetsTheVerticalPageWhoseIconOpensTheCampaignWebPage() throws Exception {
        TopicActivity topic = openTopic("30000052", "光影人物");
        assertEquals(TopicVerticalFragment.class, page(topic));

        topic.findViewById(R.id.img_ico).performClick();
        WebActivity web = (WebActivity) runner.runUntil(WebActivity.class, 5000);
        // The loaded page's URL ends in the topic's code, 30000052.html.
        assertEquals("http://portal.example/topic/30000052.html", shadowOf((WebView) web.findViewById(R.id.webv)).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.root_layout).getVisibility());
    }
}
