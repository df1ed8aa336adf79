package com.renlaza.news.article;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renlaza.news.App;
import com.renlaza.news.R;
import com.renlaza.news.TestServer;
import com.renlaza.news.engine.cache.NewsDatabase;
import com.renlaza.news.model.Article;
import com.renlaza.news.model.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    static String page(String title, String imageBase) {
        return "<html><body><h1 class=\"story-body__h1\">" + title + "</h1><div class=\"story-body__inner\">"
                + "<figure><img class=\"js-image-replace\" src=\"" + imageBase + "head.png\"></figure>"
                + "<p>Story text</p><script>alert(1)</script>"
                + "<figure><div class=\"js-delayed-image-load\" data-src=\"" + imageBase + "a.png\"></div>"
                + "<span class=\"media-caption__text\">Caption A</span></figure></div></body></html>";
    }

    static ArrayList<News> news(String... ids) {
        ArrayList<News> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new Gson().fromJson("{\"newsId\":\"" + id + "\",\"title\":\"T" + id + "\",\"image\":\"\"}", News.class));
        }
        return list;
    }

    static View pageOf(ArticleActivity activity, String title) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && title.equals(((TextView) view.findViewById(R.id.tvTitle)).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    static WebView webViewOf(View page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.fl_wv_container)).getChildAt(0);
    }

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @Test
    public void showsCachedArticleAndFetchesAndCachesTheOther() throws Exception {
        Article cached = new Article();
        cached.setKey("1");
        cached.setBody(page("Cached title", "file:///"));
        NewsDatabase.saveArticle(cached);
        server.serve("/content?id=2", 200, page("Fetched title", server.url("/img/")));

        Intent intent = new Intent(App.getContext(), ArticleActivity.class)
                .putParcelableArrayListExtra("list", news("1", "2")).putExtra("position", 0);
        final ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        TestServer.waitFor(() -> pageOf(activity, "Fetched title") != null);

        View first = pageOf(activity, "Cached title");
        assertNotNull(first);
        String html = shadowOf(webViewOf(first)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Story text"));
        assertFalse(html.contains("Cached title"));
        assertFalse(html.contains("<script>alert"));
        assertFalse(html.contains("head.png"));
        assertTrue(html.contains("id=\"p_0\" state=0 onclick=\"loadImg(0)\""));
        assertTrue(html.contains("<blockquote>Caption A</blockquote>"));
        assertEquals(1, server.requests.stream().filter(r -> r.getPath().startsWith("/content")).count());
        assertTrue(NewsDatabase.getArticle("2").getBody().contains("Fetched title"));
        assertNull(NewsDatabase.getArticle("3"));
    }
}
