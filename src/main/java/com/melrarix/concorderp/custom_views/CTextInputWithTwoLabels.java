package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;

/**
 * A read-only text input with a second label beside it, e.g. the tax picked on the left and its
 * amount ("₹ 18.0") on the right. android:hint in the layout becomes the input's floating label.
 * Tapping the input (it takes no typing) calls the EventListener, which opens a picker and then
 * writes both labels through getEditText() and getTextView().
 */
public class CTextInputWithTwoLabels extends LinearLayout {

    private EditText editText;

    private TextView textView;

    private EventListener eventListener;

    public CTextInputWithTwoLabels(Context context) {
        super(context);
        init(context, null);
    }

    public CTextInputWithTwoLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CTextInputWithTwoLabels(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.custom_view_two_labels, this);
        TextInputLayout inputLayout = findViewById(R.id.cv_two_labels_input);
        editText = findViewById(R.id.cv_two_labels_edittext);
        textView = findViewById(R.id.cv_two_labels_textview);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        try {
            inputLayout.setHint(typedArray.getText(0));
        } finally {
            typedArray.recycle();
        }

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onClicked();
                }
            }
        };
        editText.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface EventListener {
        void onClicked();
    }
}
