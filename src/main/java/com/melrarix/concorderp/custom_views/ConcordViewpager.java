package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the step-by-step entry screens. Swiping is off: pages change only through
 * setCurrentItem (the screens' Next and Previous buttons), so a step's checks cannot be skipped.
 * Touches still reach the page's own fields.
 */
public class ConcordViewpager extends ViewPager {

    public ConcordViewpager(Context context) {
        super(context);
    }

    public ConcordViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
