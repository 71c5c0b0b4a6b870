package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A quantity field between "-" and "+" buttons that step it by 1 (never below 0), followed by a
 * unit spinner. Every quantity change, typed, stepped or set through setQty, goes to
 * onQuantityChanges; every unit picked (the first one too, once the spinner is laid out) goes to
 * onUnitChanges(munit_name, munit_id). android:hint in the layout is passed to the field.
 */
public class CounterView extends LinearLayout {

    private EditText qtyInput;

    private Spinner unitsSpinner;

    /**
     * The units last given to setUnits: objects with munit_id and munit_name, in spinner order.
     */
    private JSONArray units = new JSONArray();

    private EventListener eventListener;

    public CounterView(Context context) {
        super(context);
        init(context, null);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.custom_view_counter, this);
        qtyInput = findViewById(R.id.cv_counter_qty);
        unitsSpinner = findViewById(R.id.cv_counter_units);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        try {
            qtyInput.setHint(typedArray.getText(0));
        } finally {
            typedArray.recycle();
        }

        findViewById(R.id.cv_counter_minus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQty(Math.max(0, getQty() - 1));
            }
        });
        findViewById(R.id.cv_counter_plus).setOnClickListener(new OnClickListener() {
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
        unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (eventListener != null && position < units.length()) {
                    eventListener.onUnitChanges(units.optJSONObject(position).optString("munit_name"),
                            units.optJSONObject(position).optString("munit_id"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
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

    /**
     * Fills the spinner with the munit_name of each unit; the first unit is selected.
     */
    public void setUnits(JSONArray units) {
        this.units = units != null ? units : new JSONArray();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < this.units.length(); i++) {
            names.add(this.units.optJSONObject(i).optString("munit_name"));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitsSpinner.setAdapter(adapter);
    }

    /**
     * Selects the unit at this index of the units list (the default unit of a row); an index
     * outside the list is ignored.
     */
    public void setDefaultQuantity(int position) {
        if (position >= 0 && position < units.length()) {
            unitsSpinner.setSelection(position);
        }
    }

    /**
     * Selects the unit with this munit_name (case ignored); no match leaves the selection as is.
     */
    public void setSpinnerItem(String unitName) {
        for (int i = 0; i < units.length(); i++) {
            if (units.optJSONObject(i).optString("munit_name").equalsIgnoreCase(unitName)) {
                unitsSpinner.setSelection(i);
                return;
            }
        }
    }

    public void setEventListeners(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface EventListener {
        void onQuantityChanges(double quantity);

        void onUnitChanges(String unitName, String unitId);
    }
}
