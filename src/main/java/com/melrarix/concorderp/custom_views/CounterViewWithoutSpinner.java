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
import android.widget.TextView;

import com.melrarix.concorderp.R;

/**
 * A quantity field between "-" and "+" buttons that step it by 1 (never below 0); it can also be
 * typed. Every change, typed, stepped or set through setQty, is reported to the EventListener.
 * android:hint in the layout is passed to the field.
 */
public class CounterViewWithoutSpinner extends LinearLayout {

    private EditText qtyInput;

    private TextView minus, plus;

    private EventListener eventListener;

    public CounterViewWithoutSpinner(Context context) {
        super(context);
        init(context, null);
    }

    public CounterViewWithoutSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CounterViewWithoutSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.custom_view_counter_without_spinner, this);
        qtyInput = findViewById(R.id.cv_counter_qty);
        minus = findViewById(R.id.cv_counter_minus);
        plus = findViewById(R.id.cv_counter_plus);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        try {
            qtyInput.setHint(typedArray.getText(0));
        } finally {
            typedArray.recycle();
        }

        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQty(Math.max(0, getQty() - 1));
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQty(getQty() + 1);
            }
        });
        qtyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (eventListener != null) {
                    eventListener.onQuantityChanges(getQty());
                }
            }
        });
    }

    /**
     * The field's number; an empty or unreadable field ("", ".") counts as 0.
     */
    public double getQty() {
        try {
            return Double.parseDouble(qtyInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows qty without a needless ".0" (5.0 shows as 5, 2.5 as 2.5) and reports it.
     */
    public void setQty(double qty) {
        qtyInput.setText(qty == Math.rint(qty) ? String.valueOf((long) qty) : String.valueOf(qty));
        qtyInput.setSelection(qtyInput.getText().length());
    }

    public void setEventListeners(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        qtyInput.setEnabled(enabled);
        minus.setEnabled(enabled);
        plus.setEnabled(enabled);
    }

    public interface EventListener {
        void onQuantityChanges(double quantity);
    }
}
