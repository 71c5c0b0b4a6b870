// Stand-in for EasyFont's RadioButton (com.koonat.easyfont, not served by any registry): a plain
// AppCompatRadioButton; the custom-font part of the library is left out.
package com.koonat.easyfont;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class RadioButton extends AppCompatRadioButton {
    public RadioButton(Context context) {
        super(context);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
