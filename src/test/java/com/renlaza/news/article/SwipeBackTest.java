/*
 * Tests the swipe-back gesture and the first-run guide on the article screen. drag() sends a
 * synthetic touch sequence from the left edge straight to the SwipeBackLayout wrapping the window,
 * then pumps frames so the layout can settle. A short drag must leave the activity open, while a
 * drag to half the window width must finish it. The guide test expects the guide on the first open
 * and an uninflated guide stub on the second open within the same test.
 */
package com.renlaza.news.article;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renlaza.news.App;
import com.renlaza.news.R;
import com.renlaza.news.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import static com.renlaza.news.TestServer.news;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    @Before
    public void setUp() throws Exception {
        // The server is built only for its side effect on the API base URL preference, so article
        // requests are answered with local 404s.
        new TestServer();
    }

    private static ArticleActivity open() {
        Intent intent = new Intent(App.getContext(), ArticleActivity.class).putParcelableArrayListExtra("list", news("1", "2"));
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    private static void drag(ArticleActivity activity, int toX) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The SwipeBackLayout is expected as the decor view's last child.
        View layout = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(layout instanceof SwipeBackLayout);
        long down = SystemClock.uptimeMillis();
        // The touch starts at x 2, inside the left edge, at a fixed y of 200.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 200, 0));
        // Moves advance in 10-pixel steps with event times of down plus x, which keeps the speed
        // at 1 pixel per millisecond. For example, toX 40 sends moves at 2, 12, 22 and 32, then
        // the up event at 40.
        for (int x = 2; x <= toX; x += 10) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + toX, MotionEvent.ACTION_UP, toX, 200, 0));
        // the host's frames: each draw calls computeScroll
        for (int i = 0; i < 100; i++) {
            // 100 frames of 16 ms give the settle animation 1.6 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    @Test
    public void dragFromLeftEdgePastThresholdFinishes() {
        ArticleActivity activity = open();
        // A 40-pixel drag is expected to fall short of finishing; a drag to half the decor width
        // is expected to finish the activity.
        drag(activity, 40);
        assertFalse(activity.isFinishing());
        drag(activity, activity.getWindow().getDecorView().getWidth() / 2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideShowsOnFirstScreenOnlyAndHidesOnTap() {
        ArticleActivity first = open();
        ViewGroup root = (ViewGroup) first.findViewById(R.id.vp).getParent();
        View guide = root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // On the second open the guide stub is still found by its id, meaning it was not inflated,
        // so the guide shows only the first time.
        assertNotNull(open().findViewById(R.id.vs_guide));
    }
}
