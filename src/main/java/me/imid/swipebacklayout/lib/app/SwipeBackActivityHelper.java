package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import me.imid.swipebacklayout.lib.R;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;

public class SwipeBackActivityHelper
{
    private Activity a;
    private SwipeBackLayout b_3;

    public SwipeBackActivityHelper(Activity activity)
    {
        a = activity;
    }

    public void a()
    {
        // Colour 0 is fully transparent. The decor view's own background is removed as well.
        a.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        a.getWindow().getDecorView().setBackgroundDrawable(null);
        // Inflated without a parent.
        b_3 = (SwipeBackLayout) LayoutInflater.from(
                a).inflate(R.layout.swipeback_layout, null);
        b_3.a(new SwipeBackLayout.SwipeListener()
        {
            @Override
            public void onEdgeTouch(int edgeFlag)
            {
                Utils.a(SwipeBackActivityHelper.this.a);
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
     * Must follow a(); before that b_3 is null and this throws.
     */
    public void b()
    {
        b_3.a(a);
    }

    /**
     * Returns null until a() has run.
     */
    public View a(int id)
    {
        if (b_3 != null)
        {
            return b_3.findViewById(id);
        }
        return null;
    }
}
