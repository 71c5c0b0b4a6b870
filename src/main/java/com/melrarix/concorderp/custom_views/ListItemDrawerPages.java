/*
 * Ripple-wrapped drawer row that inflates its row layout into itself and shows the android:title
 * value from XML as the row's text. All three constructors go through init, so a row built in code
 * gets the same layout as one built from XML.
 */
package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;

public class ListItemDrawerPages extends MaterialRippleLayout {

    private Context mContext;

    public ListItemDrawerPages(Context context) {
        super(context);
        init(context, null);
    }

    public ListItemDrawerPages(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ListItemDrawerPages(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.list_item_drawerpage, this);

        TextView titleTextView = (TextView) view.findViewById(R.id.text);

        // With null attributes, as from the one-argument constructor, the array holds no title and
        // the text is set to null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.DrawerPagerListItem, 0, 0);

        // The finally block recycles the TypedArray even if setting the text throws.
        try {
            titleTextView.setText(typedArray.getString(R.styleable.DrawerPagerListItem_android_title));
        } finally {
            typedArray.recycle();
        }
    }
}
