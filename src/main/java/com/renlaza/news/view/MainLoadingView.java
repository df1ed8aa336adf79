/*
 * Draws a loading screen on a white background, driven by a three-state machine that redraws
 * itself every frame. In state 0, six coloured dots circle the centre. After startCollapse, the
 * dots shrink inward until their orbit radius reaches zero. Then a transparent circle grows from
 * the centre and cuts through the white until it is larger than the view's height, at which point
 * the view is hidden. reset returns to the spinning state with the starting radius.
 */
package com.renlaza.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.renlaza.news.util.DensityUtils;

public class MainLoadingView extends View
{
    private int centerX, centerY;
    /**
     * Serves as the dot orbit radius in dp for states 0 and 1, and as the cleared circle's radius
     * in pixels for state 2.
     */
    private int radius = 40;
    private double angle = 0;
    private int state = 0;

    private final static String[] DOT_COLORS = new String[]{
            "#2196F3", "#E53935", "#FFC107", "#2196F3", "#4CAF50", "#E53935"};
    private final static int[] DOT_ANGLES = new int[]{0, 60, 120, 180, 240, 300};

    /**
     * These paints are static, so every instance shares them and each constructor call
     * reconfigures the same two objects.
     */
    private final static Paint fillPaint = new Paint();
    private final static Paint clearPaint = new Paint();

    public MainLoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // A software layer gives the view its own pixel buffer, so the SRC_OUT paint in state 2
        // acts on this view's pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        fillPaint.setAntiAlias(true);
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(Color.TRANSPARENT);
        // SRC_OUT keeps the source only where the destination is empty. With a transparent source,
        // every pixel under the circle ends up fully transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        fillPaint.setColor(Color.WHITE);
        // Repaints white each frame so the previous frame's dots do not remain.
        canvas.drawRect(0, 0, centerX * 2, centerY * 2, fillPaint);
        switch (state)
        {
            case 0:
                drawDots(canvas);
                // Rotates 5 degrees per frame and wraps negatives, so 0 becomes -5 and then 355.
                if ((angle -= 5) < 0)
                    angle += 360;
                break;
            case 1:
                drawDots(canvas);
                // The check needs radius to be a multiple of 5. From 40 it reaches exactly 0 after
                // eight frames.
                if ((radius -= 5) == 0)
                {
                    state = 2;
                }
                break;
            case 2:
                canvas.drawCircle(centerX, centerY, radius, clearPaint);
                // Grows by 50 pixels per frame and hides the view once the radius exceeds the full
                // height.
                radius += 50;
                if (radius > centerY * 2)
                {
                    setVisibility(GONE);
                }
                break;
        }

        // Requests another frame unconditionally, which keeps the animation running.
        invalidate();
    }

    private void drawDots(Canvas canvas)
    {
        for (int i = 0; i < DOT_COLORS.length; i++)
        {
            fillPaint.setColor(Color.parseColor(DOT_COLORS[i]));
            // x uses sine and y uses cosine with y pointing down, so angle 0 puts a dot straight
            // below the centre. The dots sit 60 degrees apart, and the decreasing angle turns them
            // clockwise.
            canvas.drawCircle(centerX + DensityUtils.dpToPx((float) (radius * Math.sin(Math.toRadians(angle + DOT_ANGLES[i])))),
                    centerY + DensityUtils.dpToPx((float) (radius * Math.cos(Math.toRadians(angle + DOT_ANGLES[i])))),
                    DensityUtils.dpToPx(10),
                    fillPaint);
        }
    }

    public void startCollapse()
    {
        state = 1;
    }

    public void reset()
    {
        radius = 40;
        state = 0;
    }
}
