package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/** The app's ViewPager variant; its listener type is what the flashcard pager takes. */
public class CustomViewPager extends ViewPager {
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
