/*
 * Tests that opening an article creates a read record, keeps it in the STATISTIC_ITEM table and
 * POSTs it to /statistic. The POST body is a JSON object whose list holds items with code, data,
 * version and time. A POST that the server accepts deletes the rows it sent. A refused POST keeps
 * its rows, so the next record's POST carries the old and new items together. Sending is
 * asynchronous, so the server log and the row count are polled with waitFor.
 */
package com.renlaza.news.engine;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlaza.news.App;
import com.renlaza.news.R;
import com.renlaza.news.TestServer;
import com.renlaza.news.article.ArticleActivity;
import com.renlaza.news.engine.cache.NewsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.RecordedRequest;

import static com.renlaza.news.TestServer.news;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticManagerTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    private List<RecordedRequest> posts() {
        // Filters on the exact path so that other requests, such as article content, are not
        // counted.
        return server.requests.stream().filter(r -> r.getPath().equals("/statistic")).collect(Collectors.toList());
    }

    private static JsonArray items(RecordedRequest post) {
        // Reads the body as UTF-8 and takes the "list" array of the top-level object.
        return new JsonParser().parse(post.getBody().readUtf8()).getAsJsonObject().getAsJsonArray("list");
    }

    private static long stored() {
        return DatabaseUtils.queryNumEntries(NewsDatabase.getDatabase(), "STATISTIC_ITEM");
    }

    @Test
    public void readRecordIsSentAndDeletedOnceAccepted() throws Exception {
        server.serve("/statistic", 200, "");
        Intent intent = new Intent(App.getContext(), ArticleActivity.class).putParcelableArrayListExtra("list", news("7"));
        Robolectric.buildActivity(ArticleActivity.class, intent).setup();
        // Waits for both the POST and the empty table, since the rows are removed only after the
        // server's 200.
        TestServer.waitFor(() -> posts().size() == 1 && stored() == 0);

        JsonArray items = items(posts().get(0));
        assertEquals(1, items.size());
        JsonObject item = items.get(0).getAsJsonObject();
        assertEquals("read_record", item.get("code").getAsString());
        // This is the data value expected for news 7 opened at the first pager position.
        assertEquals("7||1||", item.get("data").getAsString());
        assertEquals(1, item.get("version").getAsInt());
        assertTrue(item.get("time").getAsLong() > 0);
    }

    @Test
    public void refusedItemsStayAndGoWithTheNextRecord() throws Exception {
        // A 500 refuses the first POST, so the record for news 7 must stay stored.
        server.serve("/statistic", 500, "");
        Intent intent = new Intent(App.getContext(), ArticleActivity.class).putParcelableArrayListExtra("list", news("7", "8"));
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        TestServer.waitFor(() -> posts().size() == 1);
        assertEquals(1, stored());

        // From here on the server accepts. Paging to the second article creates a second record,
        // whose POST carries the kept item first and the new one second; both rows are then
        // deleted.
        server.serve("/statistic", 200, "");
        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(1);
        TestServer.waitFor(() -> posts().size() == 2 && stored() == 0);
        JsonArray items = items(posts().get(1));
        assertEquals(2, items.size());
        assertEquals("8||2||", items.get(1).getAsJsonObject().get("data").getAsString());
    }
}
