// Stand-in for EasyFont's TextView (com.koonat.easyfont, not served by any registry): a plain
// AppCompatTextView; the custom-font part of the library is left out.
package com.koonat.easyfont;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextView extends AppCompatTextView {
    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
