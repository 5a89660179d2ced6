// Stand-in for the DirectionalViewPager library class: a support ViewPager; only the horizontal orientation (0) is supported.
package com.directionalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DirectionalViewPager extends ViewPager {
    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        if (orientation != 0) {
            throw new IllegalArgumentException("Only horizontal (0) is supported");
        }
    }
}
