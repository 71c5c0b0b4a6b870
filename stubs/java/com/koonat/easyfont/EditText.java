// Stand-in for EasyFont's EditText (com.koonat.easyfont, not served by any registry): a plain
// AppCompatEditText; the custom-font part of the library is left out.
package com.koonat.easyfont;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditText extends AppCompatEditText {
    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
