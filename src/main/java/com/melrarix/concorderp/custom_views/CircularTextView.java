package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Square TextView drawn on a filled circle (an initial or a short status), with an optional white
 * ring of setStrokeWidth dp around it.
 */
public class CircularTextView extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int solidColor = Color.TRANSPARENT;

    private float strokeWidth;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSolidColor(int color) {
        solidColor = color;
        invalidate();
    }

    /**
     * Width of the ring in dp; 0 draws no ring.
     */
    public void setStrokeWidth(int dp) {
        strokeWidth = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The larger side wins so the circle holds the whole text.
        int side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        if (strokeWidth > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centre, getHeight() / 2f, radius, paint);
        }
        paint.setColor(solidColor);
        canvas.drawCircle(centre, getHeight() / 2f, radius - strokeWidth, paint);
        super.onDraw(canvas);
    }
}
