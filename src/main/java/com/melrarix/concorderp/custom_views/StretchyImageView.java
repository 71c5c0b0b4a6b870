package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fills the width it is given and takes the height that keeps the image's aspect
 * ratio: a 400x300 image in a 200px wide view is 150px high.
 */
public class StretchyImageView extends AppCompatImageView {

    public StretchyImageView(Context context) {
        super(context);
    }

    public StretchyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without an image, or with one of no intrinsic size, the usual measuring applies.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
