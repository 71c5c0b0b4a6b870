package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A row that takes every touch made on it, its children included, so the touch or click listener
 * set on the row sees the whole gesture. Fields inside it (a date shown in an EditText, say) never
 * get focus or open the keyboard themselves.
 */
public class CustomLayoutForTouch extends LinearLayout {

    public CustomLayoutForTouch(Context context) {
        super(context);
    }

    public CustomLayoutForTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayoutForTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
