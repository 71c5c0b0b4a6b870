// Stand-in for TagView (com.cunoraz.tagview, not served by any registry): lays its tags out in
// wrapping rows, one child view per tag; a deletable tag shows a delete mark that reports the tag
// and its position to the OnTagDeleteListener (removing it is left to the listener).
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends ViewGroup {

    public interface OnTagDeleteListener {
        void onTagDeleted(TagView view, Tag tag, int position);
    }

    private final List<Tag> tags = new ArrayList<>();
    private final int spacing;
    private OnTagDeleteListener onTagDeleteListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(4);
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        onTagDeleteListener = listener;
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        addView(createTagView(tag));
    }

    public void remove(int position) {
        if (position < 0 || position >= tags.size())
            return;
        tags.remove(position);
        removeViewAt(position);
    }

    public void removeAll() {
        tags.clear();
        removeAllViews();
    }

    private View createTagView(final Tag tag) {
        final LinearLayout tagLayout = new LinearLayout(getContext());
        tagLayout.setGravity(Gravity.CENTER_VERTICAL);
        tagLayout.setPadding(dp(8), dp(4), dp(8), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(tag.layoutColor);
        background.setCornerRadius(dp(12));
        tagLayout.setBackground(background);

        TextView label = new TextView(getContext());
        label.setText(tag.text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
        label.setTextColor(tag.tagTextColor);
        tagLayout.addView(label);

        if (tag.isDeletable) {
            TextView deleteMark = new TextView(getContext());
            deleteMark.setText("\u00D7");
            deleteMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize + 2);
            deleteMark.setTextColor(tag.deleteIndicatorColor);
            deleteMark.setPadding(dp(6), 0, 0, 0);
            deleteMark.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = indexOfChild(tagLayout);
                    if (position >= 0 && onTagDeleteListener != null)
                        onTagDeleteListener.onTagDeleted(TagView.this, tag, position);
                }
            });
            tagLayout.addView(deleteMark);
        }
        return tagLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = Integer.MAX_VALUE;
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
