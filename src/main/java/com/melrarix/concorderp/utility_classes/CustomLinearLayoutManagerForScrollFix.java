package com.melrarix.concorderp.utility_classes;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager for lists whose rows hold input fields. While the user scrolls the list, a
 * focused field does not pull the list back to itself; when the list is at rest, focusing a field
 * still scrolls it into view.
 */
public class CustomLinearLayoutManagerForScrollFix extends LinearLayoutManager {

    private final RecyclerView recyclerView;

    public CustomLinearLayoutManagerForScrollFix(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return false;
        }
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }
}
