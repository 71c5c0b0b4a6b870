// Stand-in for simpleitemdecoration's GridDividerItemDecoration
// (com.dgreenhalgh.android.simpleitemdecoration.grid, not served by any registry): leaves room for
// and draws the vertical divider between columns and the horizontal divider between rows of a grid
// with numColumns columns.
package com.dgreenhalgh.android.simpleitemdecoration.grid;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable horizontalDivider;
    private final Drawable verticalDivider;
    private final int numColumns;

    public GridDividerItemDecoration(Drawable horizontalDivider, Drawable verticalDivider, int numColumns) {
        this.horizontalDivider = horizontalDivider;
        this.verticalDivider = verticalDivider;
        this.numColumns = numColumns;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION)
            return;
        outRect.set(0, 0, isLastColumn(position) ? 0 : thickness(verticalDivider, true),
                isLastRow(position, state.getItemCount()) ? 0 : thickness(horizontalDivider, false));
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int verticalWidth = thickness(verticalDivider, true);
        int horizontalHeight = thickness(horizontalDivider, false);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION)
                continue;
            boolean lastColumn = isLastColumn(position);
            if (!lastColumn && verticalDivider != null) {
                verticalDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + verticalWidth, child.getBottom());
                verticalDivider.draw(canvas);
            }
            if (!isLastRow(position, state.getItemCount()) && horizontalDivider != null) {
                horizontalDivider.setBounds(child.getLeft(), child.getBottom(),
                        child.getRight() + (lastColumn ? 0 : verticalWidth), child.getBottom() + horizontalHeight);
                horizontalDivider.draw(canvas);
            }
        }
    }

    private boolean isLastColumn(int position) {
        return position % numColumns == numColumns - 1;
    }

    private boolean isLastRow(int position, int itemCount) {
        return position / numColumns == (itemCount - 1) / numColumns;
    }

    /** A divider without an intrinsic size is drawn one pixel thick. */
    private static int thickness(Drawable divider, boolean vertical) {
        if (divider == null)
            return 0;
        return Math.max(1, vertical ? divider.getIntrinsicWidth() : divider.getIntrinsicHeight());
    }
}
