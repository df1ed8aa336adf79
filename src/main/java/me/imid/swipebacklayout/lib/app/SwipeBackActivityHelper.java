/*
 * Sets up a swipe-back layout for an activity in two steps. onActivityCreate makes the window
 * background transparent and inflates the layout, and onPostCreate attaches it to the activity.
 * When a swipe starts at the edge, the activity is made translucent so the activity beneath can
 * show while it slides away.
 */
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import me.imid.swipebacklayout.lib.R;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;

public class SwipeBackActivityHelper
{
    private Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity)
    {
        // Only the activity is stored here; no layout exists until onActivityCreate runs.
        this.activity = activity;
    }

    public void onActivityCreate()
    {
        // The decor view's own background is removed as well.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        // Inflated without a parent.
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(
                activity).inflate(R.layout.swipeback_layout, null);
        // Only the edge touch is acted on; the scroll-state and threshold callbacks do nothing.
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener()
        {
            @Override
            public void onEdgeTouch(int edgeFlag)
            {
                // Runs on every edge touch, that is, at the start of each swipe.
                Utils.convertActivityToTranslucent(activity);
            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent)
            {

            }

            @Override
            public void onScrollOverThreshold()
            {

            }
        });
    }

    /**
     * Must follow onActivityCreate(); before that swipeBackLayout is null and this throws.
     */
    public void onPostCreate()
    {
        swipeBackLayout.attachToActivity(activity);
    }

    /**
     * Returns null until onActivityCreate() has run.
     */
    public View findViewById(int id)
    {
        if (swipeBackLayout != null)
        {
            return swipeBackLayout.findViewById(id);
        }
        return null;
    }
}
