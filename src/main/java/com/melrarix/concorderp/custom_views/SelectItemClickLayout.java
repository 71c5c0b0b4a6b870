package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrarix.concorderp.R;

/**
 * A tappable row showing the value picked for a field (a date, a party, a machine, ...) with a
 * drop-down arrow. android:hint in the layout is shown until a title is set. A tap anywhere on
 * the row calls the ItemClickListener, which opens the picker and later calls setTitle.
 */
public class SelectItemClickLayout extends LinearLayout {

    private TextView titleView;

    private ItemClickListener itemClickListener;

    public SelectItemClickLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SelectItemClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SelectItemClickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.custom_view_select_item, this);
        titleView = findViewById(R.id.cv_select_item_title);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        try {
            titleView.setHint(typedArray.getText(0));
        } finally {
            typedArray.recycle();
        }

        // A disabled row keeps its touches but View does not call onClick for them.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClicked();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The shown value; "" until setTitle is called (the hint is not returned).
     */
    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }

    public interface ItemClickListener {
        void onClicked();
    }
}
