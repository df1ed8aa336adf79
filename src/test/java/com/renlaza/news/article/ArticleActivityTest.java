/*
 * Robolectric tests for the article pager screen, fed either with a news list extra or with a
 * single url extra. page() builds a story page with a title, a lead image, a script, a lazily
 * loaded image and a caption. The tests check how the screen rewrites that HTML for its WebView
 * and when it reads from or writes to NewsDatabase. They also check how the picture-only-on-wifi
 * and font-size preferences act, how links inside an article are handled, and how a failed load is
 * retried. Pages are found by their tvTitle text, since each fragment fills it from the cached or
 * fetched article.
 */
package com.renlaza.news.article;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlaza.news.App;
import com.renlaza.news.R;
import com.renlaza.news.TestServer;
import com.renlaza.news.engine.cache.NewsDatabase;
import com.renlaza.news.model.Article;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import static com.renlaza.news.TestServer.news;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    private static String page(String title, String imageBase) {
        return "<html><body><h1 class=\"story-body__h1\">" + title + "</h1><div class=\"story-body__inner\">"
                + "<figure><img class=\"js-image-replace\" src=\"" + imageBase + "head.png\"></figure>"
                + "<p>Story text</p><script>alert(1)</script>"
                + "<figure><div class=\"js-delayed-image-load\" data-src=\"" + imageBase + "a.png\"></div>"
                + "<span class=\"media-caption__text\">Caption &lt;A&gt;</span></figure></div></body></html>";
    }

    /**
     * Searches only the fragments the support manager holds now. A page not yet created, or whose
     * title is not yet set, gives null, which waitFor treats as not ready.
     */
    private static View pageOf(ArticleActivity activity, String title) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && title.equals(((TextView) view.findViewById(R.id.tvTitle)).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /**
     * The WebView is expected as the first child of its container.
     */
    private static WebView webViewOf(View page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.fl_wv_container)).getChildAt(0);
    }

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @Test
    public void showsCachedArticleAndFetchesAndCachesTheOther() throws Exception {
        // Article 1 is stored before the activity starts and only id 2 is served, so page 1 can
        // only come from the cache.
        Article cached = new Article();
        cached.setKey("1");
        cached.setBody(page("Cached title", "file:///"));
        NewsDatabase.saveArticle(cached);
        server.serve("/content?id=2", 200, page("Fetched title", server.url("/img/")));

        Intent intent = new Intent(App.getContext(), ArticleActivity.class)
                .putParcelableArrayListExtra("list", news("1", "2")).putExtra("position", 0);
        final ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // Waits for the fetched page; the cached page is expected to be in place by then.
        TestServer.waitFor(() -> pageOf(activity, "Fetched title") != null);

        View first = pageOf(activity, "Cached title");
        assertNotNull(first);
        // This is the HTML passed to loadDataWithBaseURL after rewriting. The title and lead image
        // are dropped and the script is removed. The lazily loaded image becomes placeholder p_0
        // with an onclick that calls loadImg(0), and the caption becomes a blockquote that keeps
        // its escapes.
        String html = shadowOf(webViewOf(first)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Story text"));
        assertFalse(html.contains("Cached title"));
        assertFalse(html.contains("<script>alert"));
        assertFalse(html.contains("head.png"));
        assertTrue(html.contains("id=\"p_0\" state=0 onclick=\"loadImg(0)\""));
        assertTrue(html.contains("<blockquote>Caption &lt;A&gt;</blockquote>"));
        // A single /content request shows that article 1 was not fetched. Article 2 is cached
        // after its fetch, while id 3, which was never in the list, stays absent.
        assertEquals(1, server.requests.stream().filter(r -> r.getPath().startsWith("/content")).count());
        assertTrue(NewsDatabase.getArticle("2").getBody().contains("Fetched title"));
        assertNull(NewsDatabase.getArticle("3"));
        // With no font-size preference set in this test, the WebView default of 16 is expected.
        assertEquals(16, webViewOf(first).getSettings().getDefaultFontSize());

        ViewPager pager = activity.findViewById(R.id.vp);
        // After a fake drag of 100 pixels to the left, the current page's ivHead is expected at x
        // 50.
        pager.beginFakeDrag();
        pager.fakeDragBy(-100);
        assertEquals(50f, first.findViewById(R.id.ivHead).getX(), 0.5f);
    }

    /**
     * With a url extra in place of a list, the screen loads that single address.
     */
    private ArticleActivity openUrl(String url) {
        Intent intent = new Intent(App.getContext(), ArticleActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    /**
     * commit() stores the value before the activity reads it. Only Boolean values get putBoolean;
     * anything else is cast to String.
     */
    private static void setPreference(int key, Object value) {
        Context context = App.getContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(context.getString(key), (Boolean) value).commit();
        } else {
            editor.putString(context.getString(key), (String) value).commit();
        }
    }

    /**
     * Replaces the active network with a connected one of type wifi or mobile, which is what the
     * image-loading rule reads.
     */
    private static void setWifi(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private ArticleActivity loadedPage(String title) throws Exception {
        // /img/a.png matches the lazily loaded image in page(). head.png is not served, since it
        // is removed from the rewritten HTML.
        server.serve("/story", 200, page(title, server.url("/img/")));
        server.serve("/img/a.png", 200, "image bytes");
        final ArticleActivity activity = openUrl(server.url("/story"));
        TestServer.waitFor(() -> pageOf(activity, title) != null);
        WebView webView = webViewOf(pageOf(activity, title));
        // Robolectric's WebView never runs the page, so onPageFinished is called by hand;
        // automatic image loading is expected to follow this call.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        return activity;
    }

    @Test
    public void imagesLoadByThemselvesOnWifiElseOnTap() throws Exception {
        // With pictures only on wifi and a mobile network, nothing loads on its own: 500 ms of
        // looper time pass and no javascript URL has been loaded.
        setPreference(R.string.key_pic_only_wifi, true);
        setWifi(false);
        final WebView onMobile = webViewOf(pageOf(loadedPage("On mobile"), "On mobile"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(onMobile).getLastLoadedUrl());
        ArticleFragment control = (ArticleFragment) shadowOf(onMobile).getJavascriptInterface("control");
        control.downloadImg(1);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(onMobile).getLastLoadedUrl());
        control.downloadImg(0);
        TestServer.waitFor(() -> shadowOf(onMobile).getLastLoadedUrl() != null);
        assertTrue(shadowOf(onMobile).getLastLoadedUrl().startsWith("javascript:showImg(0, 'file://"));

        // On wifi the same kind of page loads image 0 with no tap.
        setWifi(true);
        final WebView onWifi = webViewOf(pageOf(loadedPage("On wifi"), "On wifi"));
        TestServer.waitFor(() -> shadowOf(onWifi).getLastLoadedUrl() != null);
        assertTrue(shadowOf(onWifi).getLastLoadedUrl().startsWith("javascript:showImg(0, 'file://"));
    }

    @Test
    public void siteLinkOpensNewArticleScreenFromUrlWithoutCaching() throws Exception {
        // The font-size preference is a String holding the number, and the WebView default font
        // size follows it.
        setPreference(R.string.key_font_size, "20");
        ArticleActivity activity = loadedPage("Linked");
        WebView webView = webViewOf(pageOf(activity, "Linked"));
        assertEquals(20, webView.getSettings().getDefaultFontSize());
        // An article opened by url is not stored, and here it would be keyed by that url.
        assertNull(NewsDatabase.getArticle(server.url("/story")));

        // A link on the news site is intercepted and opens a new ArticleActivity with that url and
        // the in_from_right enter animation. Any other URL, such as the test server's, is left to
        // the WebView.
        String link = "http://www.bbc.com/zhongwen/simp/world-1";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("url"));
        assertEquals(R.anim.in_from_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url("/other")));
    }

    @Test
    public void fetchErrorShowsErrorViewAndTapRetries() throws Exception {
        // A 500 for /story makes the first load fail. The progress bar turning GONE marks the end
        // of that attempt.
        server.serve("/story", 500, "");
        final ArticleActivity activity = openUrl(server.url("/story"));
        final View progress = activity.findViewById(R.id.progressBar);
        TestServer.waitFor(() -> progress.getVisibility() == View.GONE);
        ViewGroup root = (ViewGroup) progress.getParent();
        // The error view is taken as the last child of the progress bar's parent.
        View error = root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.VISIBLE, error.getVisibility());

        server.serve("/story", 200, page("Retried", server.url("/img/")));
        // The tap must hide the error view and show the progress bar again at once. The retried
        // load then fills the page.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestServer.waitFor(() -> pageOf(activity, "Retried") != null);
    }
}
