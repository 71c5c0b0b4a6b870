/*
 * Lists the units of measure for one item. Each row has an on/off switch, the unit name, the stock
 * unit name and two editable conversion quantities. Rows are JSONObjects from the JSONArray given
 * to updateList, and the switch writes its state back into that same array as "is_default" "Y" or
 * "N". Typed quantities are not stored here. Instead, once a field has been still for 400 ms, its
 * text and row position go to the EventListener. Until setStockUnitShortName is called no row
 * counts as the stock unit, because equalsIgnoreCase(null) is false.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.melrarix.concorderp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemUnitRecyclerviewAdapter extends RecyclerView.Adapter<ItemUnitRecyclerviewAdapter.MyViewHolder>{

    JSONArray items;
    EventListener listener;
    /**
     * Name of the stock unit; the row whose "munit_name" matches it, ignoring case, is treated as
     * fixed.
     */
    String stockUnitShortName;
    public ItemUnitRecyclerviewAdapter(EventListener listener) {
        this.listener = listener;
    }

    public interface EventListener {
        void fromQuantityChanged(int position, String text);
        void toQuantityChanged(int position, String text);
    }

    public void updateList(JSONArray items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerviewlayout_item_unit, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            JSONObject object = items.getJSONObject(position);
            // The stock unit row gets a disabled switch so the user cannot change it; every other
            // row has its switch enabled again, since a recycled holder may have been disabled.
            if (object.getString("munit_name").equalsIgnoreCase(stockUnitShortName)) {
                holder.unitSwitch.setChecked(true);
                holder.unitSwitch.setEnabled(false);
            } else {
                holder.unitSwitch.setEnabled(true);
            }
            // The checked state comes from "is_default" equal to "Y" in any case; a missing key
            // counts as off.
            holder.unitSwitch.setChecked(object.has("is_default") && object.getString("is_default").equalsIgnoreCase("Y"));
            holder.editableUnitText.setText(object.getString("munit_name"));
            // The quantity fields can be edited only while the row's switch is on.
            holder.fromQtyField.setEnabled(holder.unitSwitch.isChecked());
            holder.toQtyField.setEnabled(holder.unitSwitch.isChecked());
            // A missing conversion value is shown as "0" rather than left blank or thrown.
            holder.toQtyField.setText(object.has("conv_to_qty") ? object.getString("conv_to_qty") : "0");
            holder.fromQtyField.setText(object.has("conv_from_qty") ? object.getString("conv_from_qty") : "0");
            holder.selectedUnitText.setText(stockUnitShortName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        SwitchCompat unitSwitch;
        TextView editableUnitText, selectedUnitText;
        EditText fromQtyField, toQtyField;
        public MyViewHolder(@NonNull View v) {
            super(v);
            unitSwitch = (SwitchCompat) v.findViewById(R.id.switch_on_off);
            editableUnitText = v.findViewById(R.id.editable_unit_text);
            selectedUnitText = v.findViewById(R.id.selected_unit);
            fromQtyField = v.findViewById(R.id.conv_from_qty);
            toQtyField = v.findViewById(R.id.conv_to_qty);

            // textChanges emits the current text on subscribe and again on every change, including
            // the setText calls in onBindViewHolder. debounce lets a value through only after 400
            // ms with no newer one, so typing "1", "12", "125" quickly delivers just "125".
            // debounce emits on a background scheduler, so observeOn moves the callback back to
            // the main thread before the listener runs.
            RxTextView.textChanges(fromQtyField)
                    .debounce(400, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CharSequence>() {
                        @Override
                        public void accept(@NonNull CharSequence s) throws Exception {
                            // The position is read when the debounced value arrives, so it names
                            // the row this holder shows at that moment.
                            listener.fromQuantityChanged(getAdapterPosition(), s.toString());
                        }
                    });
            RxTextView.textChanges(toQtyField)
                    .debounce(400, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CharSequence>() {
                        @Override
                        public void accept(@NonNull CharSequence s) throws Exception {
                            listener.toQuantityChanged(getAdapterPosition(), s.toString());
                        }
                    });
            unitSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // The stock unit row returns here, so neither its fields nor its
                        // "is_default" value are changed by the switch.
                        if (items.getJSONObject(getAdapterPosition()).getString("munit_name").equalsIgnoreCase(stockUnitShortName)) return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fromQtyField.setEnabled(isChecked);
                    toQtyField.setEnabled(isChecked);
                    try {
                        // Turning a unit on resets both quantities to "1". Turning it off keeps
                        // the text but disables the fields.
                        if (isChecked)  {
                            fromQtyField.setText("1");
                            toQtyField.setText("1");
                        }
                        // Writes into the caller's JSONArray, so the chosen state is kept across
                        // rebinding and is visible to whoever holds the array.
                        items.getJSONObject(getAdapterPosition()).put("is_default", isChecked ? "Y" : "N");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Only stores the name; rows already on screen pick it up the next time they are bound.
     */
    public void setStockUnitShortName(String data) {
        stockUnitShortName = data;
    }
}
