package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

/**
 * TextView whose text shrinks to fit its width (AutofitTextView); the font comes from the
 * TextView's own attributes.
 */
public class AutofitTextviewWCustomFonts extends AutofitTextView {

    public AutofitTextviewWCustomFonts(Context context) {
        super(context);
    }

    public AutofitTextviewWCustomFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutofitTextviewWCustomFonts(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
