/*
 * Robolectric tests for the news list screen, backed by a TestServer. The first test checks that
 * the fetched list renders with its first entry as the header and that tapping a row starts
 * ArticleActivity with the whole list and the tapped position. It also checks that opening that
 * article greys only that row's title. The second test checks that a failed fetch shows an error
 * view, and that tapping it hides the view and fetches again. Responses are registered before each
 * activity is built, because the list is requested during setup.
 */
package com.renlaza.news;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaza.news.article.ArticleActivity;
import com.renlaza.news.model.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Three items with empty image fields. Position 0 is expected to render with view type 0 as
     * the header, and positions 1 and 2 as plain rows.
     */
    static final String LIST = "{\"list\":[{\"newsId\":\"1\",\"title\":\"Head\",\"image\":\"\"},"
            + "{\"newsId\":\"2\",\"title\":\"Second\",\"image\":\"\"},{\"newsId\":\"3\",\"title\":\"Third\",\"image\":\"\"}]}";

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test also rewrites the API base URL preference, so every activity
        // built afterwards in the test talks to it.
        server = new TestServer();
    }

    /**
     * Returns null while no holder is bound for that adapter position, which waitFor treats as not
     * ready yet.
     */
    private static TextView title(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : (TextView) holder.itemView.findViewById(R.id.textView);
    }

    @Test
    public void showsListOpensArticleAndGreysReadItem() throws Exception {
        server.serve("/news", 200, LIST);
        // Served for id 2 because the click below targets position 1, whose newsId is "2".
        server.serve("/content?id=2", 200, "<html><body><div class=\"story-body__inner\"><p>x</p></div></body></html>");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> title(list, 2) != null);
        assertEquals("Head", title(list, 0).getText().toString());
        assertEquals(0, list.findViewHolderForAdapterPosition(0).getItemViewType());
        assertEquals(Color.DKGRAY, title(list, 1).getCurrentTextColor());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        ArrayList<News> news = intent.getParcelableArrayListExtra("list");
        assertEquals("Second", news.get(1).getTitle());

        // Building the article activity is what should mark item 2 as read. The list updates
        // asynchronously, so the colour is waited for rather than asserted at once, and position 2
        // must stay DKGRAY to show that only the opened row changed.
        Robolectric.buildActivity(ArticleActivity.class, intent).setup();
        TestServer.waitFor(() -> title(list, 1).getCurrentTextColor() == Color.LTGRAY);
        assertEquals(Color.DKGRAY, title(list, 2).getCurrentTextColor());
    }

    @Test
    public void fetchErrorShowsErrorViewAndTapRetries() throws Exception {
        // An empty 500 response makes the first list fetch fail.
        server.serve("/news", 500, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        // Once the error view is shown the stub id is gone; the shown view is then taken as the
        // last child of the list's parent.
        TestServer.waitFor(() -> main.findViewById(R.id.vs_network_err) == null);
        ViewGroup root = (ViewGroup) list.getParent();
        View error = root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(title(list, 0));

        // Swapping the response before tapping lets the retry succeed. The tap must hide the error
        // view synchronously, before the new list arrives.
        server.serve("/news", 200, LIST);
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        TestServer.waitFor(() -> title(list, 0) != null);
        assertEquals("Head", title(list, 0).getText().toString());
    }
}
