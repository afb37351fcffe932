/*
 * Overrides ViewPager's check for scrollable children. An ImageViewTouch page is asked whether its
 * image can still scroll by dx; any other view falls back to the default check.
 */
package org.it.itian.okani.customViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A ViewPager whose zoomed ImageViewTouch pages pan their image before the pager turns the page.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // While this returns true the pager leaves the drag to the image; once the image edge is
        // reached it returns false and the page turns.
        if (v instanceof ImageViewTouch) {
            return ((ImageViewTouch) v).canScroll(dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
