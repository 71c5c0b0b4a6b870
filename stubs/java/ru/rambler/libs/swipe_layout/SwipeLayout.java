// Stand-in for rambler's SwipeLayout (ru.rambler.libs.swipe_layout, not served by any registry): a
// FrameLayout whose children laid out with layout_gravity left/start or right/end sit just outside
// its edges; a horizontal drag (while swiping is enabled) slides every child sideways to bring one
// of them into view, and on release it settles fully open or back closed.
package ru.rambler.libs.swipe_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean dragging;
    private float downX, downY;
    private int offset, offsetAtDown;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled)
            setOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && trackDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (!swipeEnabled)
            return handled;
        boolean wasDragging = dragging;
        if (trackDrag(ev) && !wasDragging) {
            // The drag starts here: whatever press the view had is cancelled, so no click fires.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }

    /** Follows a gesture; returns true while it is a horizontal drag. */
    private boolean trackDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                offsetAtDown = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging)
                    setOffset((int) (offsetAtDown + dx));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    int open = offset < 0 ? -sideWidth(Gravity.RIGHT) : sideWidth(Gravity.LEFT);
                    setOffset(Math.abs(offset) * 2 > Math.abs(open) ? open : 0);
                    dragging = false;
                    return true;
                }
                break;
        }
        return dragging;
    }

    private void setOffset(int newOffset) {
        offset = Math.max(-sideWidth(Gravity.RIGHT), Math.min(sideWidth(Gravity.LEFT), newOffset));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int side = side(child);
            float base = side == Gravity.RIGHT ? child.getWidth() : side == Gravity.LEFT ? -child.getWidth() : 0;
            child.setTranslationX(base + offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(offset);
    }

    /** Gravity.LEFT or Gravity.RIGHT for a side child, 0 for the main one. */
    private int side(View child) {
        int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.LEFT || gravity == Gravity.RIGHT ? gravity : 0;
    }

    private int sideWidth(int side) {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (side(getChildAt(i)) == side)
                width = Math.max(width, getChildAt(i).getWidth());
        }
        return width;
    }
}
