/*
 * Shows a list of JSON objects as single-select or multi-select rows, with the multiSelect flag
 * from the constructor choosing one of two layouts for all rows. In multi-select mode each check
 * box reads its checked and enabled state from the item's optional "selected" and "enabled" keys.
 * A tap posts the item on the default EventBus and writes the new checked state back into that
 * same object. The list starts null and is supplied through updateList.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterListCommon extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    boolean multiSelect;
    private int lastCheckedPosition = -1;

    class SingleChoiceViewHolder extends RecyclerView.ViewHolder {

        RadioButton radioButton;

        SingleChoiceViewHolder(View view) {
            super(view);
            radioButton = view.findViewById(R.id.radio);
        }
    }

    class MultipleChoiceViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        MultipleChoiceViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }

    public RecyclerViewAdapterListCommon(Context context, boolean multiSelect) {
        this.context = context;
        this.multiSelect = multiSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        // viewType comes from getItemViewType, which returns only 0 or 1, so the final null return
        // is not reached.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.single_selection_layout_recyclerview, parent, false);
                return new SingleChoiceViewHolder(view);
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.multi_selection_layout_recyclerview, parent, false);
                return new MultipleChoiceViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final JSONObject item = items.get(position);

        switch (getItemViewType(position)) {
            case 0:
                break;

            case 1:
                final RecyclerViewAdapterListCommon.MultipleChoiceViewHolder multiHolder = (RecyclerViewAdapterListCommon.MultipleChoiceViewHolder) holder;

                // A missing "selected" key means unchecked. Setting false explicitly matters
                // because every row shares one view type here, so holders are reused across rows.
                if(item.has("selected")) {
                    try {
                        multiHolder.checkBox.setChecked(item.getBoolean("selected"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    multiHolder.checkBox.setChecked(false);
                }

                // A missing "enabled" key means enabled and clickable; both are reset explicitly
                // for the same holder-reuse reason.
                if(item.has("enabled")) {
                    try {
                        multiHolder.checkBox.setEnabled(item.getBoolean("enabled"));
                        multiHolder.checkBox.setClickable(item.getBoolean("enabled"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    multiHolder.checkBox.setEnabled(true);
                    multiHolder.checkBox.setClickable(true);
                }

                try {
                    multiHolder.checkBox.setText(item.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // item is final, so the listener refers to this row's object; each bind replaces
                // the previous listener on the reused check box.
                multiHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A disabled item shows the already-selected toast and is neither
                            // posted nor changed.
                            if(item.has("enabled")&&!item.getBoolean("enabled")){
                                Toast.makeText(context,R.string.item_already_selected,Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The object is posted before "selected" is updated. The update goes
                            // into the same object held in items, so the next bind of this row
                            // shows the new state.
                            EventBus.getDefault().post(item);
                            if (multiHolder.checkBox.isChecked()) {
                                item.put("selected", true);
                            } else {
                                item.put("selected", false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items==null?0: items.size();
    }

    public void updateList(ArrayList<JSONObject> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type: 1 in multi-select mode, 0 otherwise.
        return multiSelect ? 1 : 0;
    }
}
