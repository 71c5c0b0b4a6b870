/*
 * Turns a JSONArray into a pick list whose row text comes from a key chosen by the caller. Whether
 * it is single or multiple choice is fixed at construction. In single mode each row is a radio
 * button that reports the clicked item to the listener and then clears itself. In multi mode each
 * row is a checkbox whose state is stored in the item under "selected", passed to the listener,
 * and posted on the default EventBus. This mirrors the indent item adapter but works on a
 * JSONArray and sends no position.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterIndentToPoMultipleItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    JSONArray items;
    boolean checkedByDefault = true;
    boolean multiSelect;
    OnItemClicked listener;
    String idKey, displayKey;
    public void setOnItemClicked(OnItemClicked listener) {
        this.listener = listener;
    }


    /**
     * pDisplayKey names the key whose text each row shows; pMultiSelect picks the row kind for the
     * whole list.
     */
    public RecyclerviewAdapterIndentToPoMultipleItem(JSONArray obj, String pIdKey, String pDisplayKey, boolean pMultiSelect) {
        this.idKey = pIdKey;
        this.displayKey = pDisplayKey;
        this.items = obj;
        this.multiSelect = pMultiSelect;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 means single choice and 1 means multiple choice, matching getItemViewType.
        // That method returns only 0 or 1, so the null branch is never reached from it.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.single_selection_layout_recyclerview, parent, false);

                return new SingleChoiceViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.multi_selection_layout_recyclerview, parent, false);
                return new MultipleChoiceViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // If an array element is not a JSON object, getJSONObject throws and the outer catch
            // leaves this holder as it was.
            final JSONObject item = items.getJSONObject(position);
            switch (getItemViewType(position)) {
                case 0:
                    final SingleChoiceViewHolder singleHolder = (SingleChoiceViewHolder) holder;

                    singleHolder.radioButton.setText(item.getString(displayKey));
                    singleHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The radio is unchecked right after the click, so the choice is never
                            // shown as a lasting tick and reaches the caller only through the
                            // listener.
                            singleHolder.radioButton.setChecked(false);
                            if (listener != null)
                                listener.onClick(item);
                        }
                    });
                    break;
                case 1:
                    final MultipleChoiceViewHolder multiHolder = (MultipleChoiceViewHolder) holder;
                    if (item.has("selected")) {
                        try {
                            multiHolder.checkBox.setChecked(item.getBoolean("selected"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        multiHolder.checkBox.setChecked(false);
                    // The inner try blocks keep a missing display key or a bad "selected" value
                    // from skipping the click listener set up below.
                    try {
                        multiHolder.checkBox.setText(item.getString(displayKey));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    multiHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The state is read after the widget has toggled, so the stored
                                // flag matches what the user now sees.
                                if (multiHolder.checkBox.isChecked()) {
                                    item.put("selected", true);
                                } else {
                                    item.put("selected", false);
                                }
                                if (listener != null) {

                                    listener.onClick(item);
                                }
                                EventBus.getDefault().post(item);
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateList(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null array, for example before any list is given, counts as an empty list.
        return items != null ? items.length() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // All rows share one view type, chosen only by the multiSelect flag.
        if (multiSelect) {
            return 1;
        } else {
            return 0;
        }
    }

    public interface OnItemClicked {
        void onClick(JSONObject item);
    }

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

}
