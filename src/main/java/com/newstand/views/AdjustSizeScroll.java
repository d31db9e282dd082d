/*
 * Caps the container's height by rewriting the height spec in onMeasure; setMaxHeight stores the
 * cap and asks for a new layout.
 */
package com.newstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

// A ScrollView that grows with its content up to a maximum height.
public class AdjustSizeScroll extends ScrollView {

    /**
     * Integer.MAX_VALUE means there is no cap until setMaxHeight is called.
     */
    private int maxHeight = Integer.MAX_VALUE;

    public AdjustSizeScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unbounded spec, or one larger than the cap, becomes AT_MOST maxHeight. With a cap of
        // 300, a parent offering 500 gets at most 300. A 200 EXACTLY spec is kept as it is.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightMeasureSpec) > maxHeight)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
