/*
 * RecyclerView that gives a GridLayoutAnimationController each child's row and column, so layout
 * animations can run cell by cell across the grid. It accepts only a GridLayoutManager, and that
 * manager's span count is the column count used to place every child.
 */
package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridRecyclerView extends RecyclerView {
    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any other manager, and also null (which is not an instance of GridLayoutManager), is
     * rejected with a ClassCastException, because the grid animation parameters below need a span
     * count.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            super.setLayoutManager(layout);
        } else {
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");
        }
    }

    /**
     * Called for each child as the layout animation is set up. It fills the child's layout params
     * with grid parameters, reusing an object that is already there, and falls back to the default
     * list parameters when there is no adapter or no grid manager.
     */
    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        if (getAdapter() != null && getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutAnimationController.AnimationParameters animationParams =
                    (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            if (animationParams == null) {
                // Create LayoutAnimationParameters only when it's needed.
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }

            int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();

            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = columns;
            // Rounds up so that a partial last row still counts: count 7 with 3 columns gives
            // (7+2)/3 = 3 rows.
            animationParams.rowsCount = (count + columns - 1) / columns;

            // Cells fill row by row from the first child; e.g. count 7, 3 columns: index 0 gives
            // column 0, row 0, and index 6 gives column 0, row 2.
            animationParams.column = index % columns;
            animationParams.row = index / columns;
        } else {
            super.attachLayoutAnimationParameters(child,
                    params, index, count);
        }
    }
}
