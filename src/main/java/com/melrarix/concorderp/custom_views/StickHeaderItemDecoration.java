package com.melrarix.concorderp.custom_views;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the section at the top of a RecyclerView drawn over the list; the next
 * section's header pushes it up as it arrives. The adapter says which rows are headers through
 * StickyHeaderInterface.
 */
public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderInterface listener;

    private View header;

    private int headerPosition = RecyclerView.NO_POSITION;

    public StickHeaderItemDecoration(StickyHeaderInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (parent.getChildCount() == 0) return;
        int topPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (topPosition == RecyclerView.NO_POSITION) return;

        int position = listener.getHeaderPositionForItem(topPosition);
        // The header view is built again only when another section reaches the top.
        if (header == null || position != headerPosition) {
            header = LayoutInflater.from(parent.getContext()).inflate(listener.getHeaderLayout(position), parent, false);
            listener.bindHeaderData(header, position);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            header.measure(ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width),
                    ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headerPosition = position;
        }

        // A following header overlapping the sticky one pushes it up by the overlap.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition == RecyclerView.NO_POSITION || childPosition == position || !listener.isHeader(childPosition)) continue;
            if (child.getTop() > 0 && child.getTop() < header.getHeight()) {
                offset = child.getTop() - header.getHeight();
            }
            break;
        }
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }

    public interface StickyHeaderInterface {

        /**
         * Position of the header of the section the item at itemPosition belongs to.
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * Layout to inflate for the sticky copy of the header at headerPosition.
         */
        int getHeaderLayout(int headerPosition);

        /**
         * Fills the sticky copy with the header's data.
         */
        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }
}
