package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field. It adds nothing to AppCompatEditText; screens use it through the plain
 * EditText API.
 */
public class ConcordEdittext extends AppCompatEditText {

    public ConcordEdittext(Context context) {
        super(context);
    }

    public ConcordEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConcordEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
