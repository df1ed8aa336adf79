// Stand-in for the swipe-back library's SwipeBackLayout (the library is not served), written from
// its one caller, me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's content; a drag from the left edge moves it, and released past the
 * threshold it slides out and the activity finishes, else it slides back.
 */
public class SwipeBackLayout extends FrameLayout
{
    private static final float SCROLL_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View content;
    private float scrollPercent;
    private boolean overThreshold;

    public SwipeBackLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void addSwipeListener(SwipeListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Moves the activity's content into this layout, which takes its place in the window.
     */
    public void attachToActivity(Activity activity)
    {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        // Unlike the library, the moved content is not given the theme's window background first,
        // and this layout draws no edge shadow or scrim.
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll()
    {
        if (dragHelper.continueSettling(true))
        {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback
    {
        @Override
        public boolean tryCaptureView(View child, int pointerId)
        {
            return child == content && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child)
        {
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx)
        {
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId)
        {
            overThreshold = false;
            for (SwipeListener listener : listeners)
            {
                listener.onEdgeTouch(edgeFlags);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
        {
            scrollPercent = (float) left / changedView.getWidth();
            if (scrollPercent >= SCROLL_THRESHOLD && !overThreshold)
            {
                overThreshold = true;
                for (SwipeListener listener : listeners)
                {
                    listener.onScrollOverThreshold();
                }
            }
            if (scrollPercent >= 1 && !activity.isFinishing())
            {
                // Unlike the library, this stub does not call overridePendingTransition(0, 0)
                // after finishing the activity.
                activity.finish();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel)
        {
            // The fling velocity is ignored here, while the library also settles the view off
            // screen on any rightward fling, not only past the threshold.
            dragHelper.settleCapturedViewAt(scrollPercent > SCROLL_THRESHOLD ? releasedChild.getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state)
        {
            for (SwipeListener listener : listeners)
            {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }

    public interface SwipeListener
    {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }
}
