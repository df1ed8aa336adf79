/*
 * Sizes the video view at a 16:9 aspect ratio, taking its height from the available width.
 */
package com.renlaza.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class RatioVideoView extends VideoView
{
    public RatioVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthWithPadding = width - getPaddingLeft() - getPaddingRight();
        // The height comes from the width minus horizontal padding. For example, a width of 1080
        // with 0 padding gives 1080 * 9 / 16 = 607 after integer division.
        int height = widthWithPadding * 9 / 16;
        // EXACTLY forces this height regardless of what the parent offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
