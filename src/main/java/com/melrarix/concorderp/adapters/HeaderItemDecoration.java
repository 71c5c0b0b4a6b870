package com.melrarix.concorderp.adapters;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * HeaderItemDecoration
 * it can show one header for each group.
 * so the items in same group should be continuous!
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderInterface mListener;
    /**
     * Bottom of the header drawn in the last frame, or 0 when none was drawn, so the touch
     * listener intercepts nothing before the first draw.
     */
    private int mStickyHeaderHeight;

    public HeaderItemDecoration(RecyclerView recyclerView, @NonNull StickyHeaderInterface listener) {
        mListener = listener;
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                // Touches within the header's height from the top are intercepted. onTouchEvent is
                // empty, so the rows under the sticky header never receive them.
                return event.getY() <= mStickyHeaderHeight;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        mStickyHeaderHeight = 0;
        // Runs after the rows are drawn, so the header is painted over them. A fresh header is
        // inflated and bound on every frame.
        View topChild = parent.getChildAt(0);
        if (null == topChild) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        // NO_POSITION shows up while the top child is being removed or the adapter is changing;
        // nothing is drawn that frame.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        View currentHeader = getHeaderViewForItem(topChildPosition, parent);
        fixLayoutSize(parent, currentHeader);
        // The header is laid out at top 0, so its bottom equals its height. The row crossing that
        // line decides whether it is pushed.
        int contactPoint = currentHeader.getBottom();
        View childInContact = getChildInContact(parent, contactPoint);
        // Null when no row spans that line, such as a list shorter than the header; then no header
        // is drawn.
        if (null == childInContact) {
            mStickyHeaderHeight = 0;
            return;
        }

        // Once the next group's header reaches the sticky header's bottom, the sticky one is drawn
        // pushed up instead of pinned.
        if (mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            mStickyHeaderHeight = childInContact.getTop();
            moveHeader(c, currentHeader, childInContact);
            return;
        }

        drawHeader(c, currentHeader);
    }

    /**
     * The header is found per item, so items of one group must be contiguous.
     */
    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
        int layoutResId = mListener.getHeaderLayout(headerPosition);
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        mListener.bindHeaderData(header, headerPosition);
        return header;
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        // Puts the header's bottom on the next header's top. With next top 30 and height 48 it
        // shifts up by 18 px.
        c.translate(0, nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);
        c.restore();
    }

    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A child overlaps when top <= point < bottom. The first such child in child order
            // wins.
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    // This child overlaps the contactPoint
                    childInContact = child;
                    break;
                }
            }
        }
        return childInContact;
    }

    /**
     * Properly measures and layouts the top sticky header.
     *
     * @param parent ViewGroup: RecyclerView in this case.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {

        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // UNSPECIFIED lets the header take its natural height, unbounded by the list's height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // The measured height is also stored for touch interception.
        view.layout(0, 0, view.getMeasuredWidth(), mStickyHeaderHeight = view.getMeasuredHeight());
    }

    public interface StickyHeaderInterface {

        /**
         * this method gets called by {@link HeaderItemDecoration}
         * to fetch the position of the header item in the adapter
         * that is used for (represents) item at specified position.
         *
         * @param itemPosition int. Adapter's position of the item for which to do the search of the position of the header item.
         * @return int. Position of the header item in the adapter.
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * this method gets called by {@link HeaderItemDecoration}
         * to get layout resource id for the header item at specified adapter's position.
         *
         * @param headerPosition int. Position of the header item in the adapter.
         * @return int. Layout resource id.
         */
        int getHeaderLayout(int headerPosition);

        /**
         * this method gets called by {@link HeaderItemDecoration}
         * to setup the header View.
         *
         * @param header View. The inflated header view to bind.
         * @param headerPosition int. Position of the header item in the adapter.
         */
        void bindHeaderData(View header, int headerPosition);

        /**
         * this method gets called by {@link HeaderItemDecoration}
         * to verify whether the item represents a header.
         *
         * @param itemPosition int. Adapter's position of the item.
         * @return true if the item is a header.
         */
        boolean isHeader(int itemPosition);
    }
}
