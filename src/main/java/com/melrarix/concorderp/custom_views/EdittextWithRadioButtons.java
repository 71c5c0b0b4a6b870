package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melrarix.concorderp.R;

/**
 * A number field with a row of radio options saying what the number means, e.g. "%" or "₹" for a
 * charge, "Value" or "Quantity" for a discount. The options come from the layout's radioOptions
 * attribute (comma separated); the first starts checked. getType() is the checked option's label,
 * exactly as written there. android:hint in the layout is passed to the field.
 */
public class EdittextWithRadioButtons extends LinearLayout {

    private EditText valueInput;

    private RadioGroup optionsGroup;

    private EventListener eventListener;

    public EdittextWithRadioButtons(Context context) {
        super(context);
        init(context, null);
    }

    public EdittextWithRadioButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EdittextWithRadioButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.custom_view_edittext_radio, this);
        valueInput = findViewById(R.id.cv_radio_value);
        optionsGroup = findViewById(R.id.cv_radio_options);

        String options = null;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EdittextWithRadioButtons);
        try {
            options = typedArray.getString(R.styleable.EdittextWithRadioButtons_radioOptions);
        } finally {
            typedArray.recycle();
        }
        typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        try {
            valueInput.setHint(typedArray.getText(0));
        } finally {
            typedArray.recycle();
        }

        if (options != null) {
            for (String option : options.split(",")) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setId(View.generateViewId());
                radioButton.setText(option.trim());
                optionsGroup.addView(radioButton);
            }
            if (optionsGroup.getChildCount() > 0) {
                optionsGroup.check(optionsGroup.getChildAt(0).getId());
            }
        }

        optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (eventListener != null && checkedId != View.NO_ID) {
                    eventListener.onOptionsSelected(getType());
                }
            }
        });
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (eventListener != null) {
                    eventListener.onTextChange(s.toString());
                }
            }
        });
    }

    /**
     * Label of the checked option; "" when none is checked.
     */
    public String getType() {
        RadioButton checked = findViewById(optionsGroup.getCheckedRadioButtonId());
        return checked != null ? checked.getText().toString() : "";
    }

    public String getValue() {
        return valueInput.getText().toString();
    }

    /**
     * Replaces the field's text; onTextChange is called with it.
     */
    public void setValue(String value) {
        valueInput.setText(value);
    }

    /**
     * Only the field is locked: the options stay usable, since picking one may unlock the field
     * again (freight "To Pay" after "For").
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        valueInput.setEnabled(enabled);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface EventListener {
        void onOptionsSelected(String option);

        void onTextChange(String text);
    }
}
