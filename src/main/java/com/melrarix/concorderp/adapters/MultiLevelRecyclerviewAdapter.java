/*
 * Shows a JSON array as a list in one of two modes, fixed at construction by multipleChoice. In
 * single-choice mode each row has a radio button, an optional serial number and a details view,
 * and taps go to an OnItemClicked listener. In multiple-choice mode each row is a checkbox whose
 * state is written back into its JSON object as "selected". Each such change is posted to the
 * default EventBus. All rows share one view type, so the mode decides both the layout and the
 * binding branch.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiLevelRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String secondaryKey;
    /**
     * Key whose string value labels each row in both modes.
     */
    String labelKey;
    boolean selectable = true;
    OnItemClicked itemClickedListener;
    /**
     * The array the rows are read from; it may be null, which gives an empty list.
     */
    JSONArray items;
    /**
     * Chooses the row type for every row; see getItemViewType.
     */
    boolean multipleChoice;

    public void setOnItemClicked(OnItemClicked onItemClicked) {
        this.itemClickedListener = onItemClicked;
    }

    public MultiLevelRecyclerviewAdapter(JSONArray data, String secondaryKey, String labelKey, boolean multipleChoice) {
        this.secondaryKey = secondaryKey;
        this.labelKey = labelKey;
        this.items = data;
        this.multipleChoice = multipleChoice;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 0 inflates the single-choice row layout and 1 the checkbox layout.
        // getItemViewType only ever returns 0 or 1, so the null return below is not reached from
        // it.
        View listItem = null;
        switch (viewType) {
            case 0: {
                listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_nultilevel_list_layout, parent, false);
                return new SingleChoiceViewHolder(listItem);
            }
            case 1: {
                listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_selection_layout_recyclerview, parent, false);
                return new MultipleChoiceViewHolder(listItem);
            }
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // getJSONObject throws if the entry is not an object; the outer catch then skips the
            // whole bind for this row.
            final JSONObject item = items.getJSONObject(position);
            switch (getItemViewType(position)) {
                case 0: {
                    final SingleChoiceViewHolder singleChoiceHolder = (SingleChoiceViewHolder) holder;
                    singleChoiceHolder.radioButton.setText(item.getString(labelKey));

                    // Single-choice rows must have "istask", or this throws and the listeners
                    // below are not attached. "N" and "S" (case-insensitive) pick the right-hand
                    // icon; any other value clears it.
                    if (item.getString("istask").equalsIgnoreCase("N")) {
                        singleChoiceHolder.radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.listing, 0);
                    } else if (item.getString("istask").equalsIgnoreCase("S")) {
                        singleChoiceHolder.radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawable_right_addpr_listviewmulti, 0);
                    } else {
                        singleChoiceHolder.radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    // An item without "item_sno" gets an empty serial number, so a recycled row
                    // does not keep the previous item's number.
                    singleChoiceHolder.serialNumberText.setText(item.has("item_sno") ? item.getString("item_sno") : "");

                    singleChoiceHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The radio is unchecked straight after the tap, so it works as a tap
                            // target and never stays selected; the item goes to the listener only
                            // if one is set.
                            singleChoiceHolder.radioButton.setChecked(false);
                            if (itemClickedListener != null)
                                itemClickedListener.onClick(item);
                        }
                    });
                    // The details view also clears the radio and reports through onDetailsClicked
                    // instead of onClick, so the listener can tell the two taps apart.
                    singleChoiceHolder.detailsText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            singleChoiceHolder.radioButton.setChecked(false);
                            if (itemClickedListener != null)
                                itemClickedListener.onDetailsClicked(item);

                        }
                    });
                    break;
                }
                case 1: {
                    final MultipleChoiceViewHolder multipleChoiceHolder = (MultipleChoiceViewHolder) holder;
                    // The checkbox is always set from the item, with false when "selected" is
                    // absent. Without this, a recycled row would show the check state of whatever
                    // item it last displayed.
                    if (item.has("selected")) {
                        try {
                            multipleChoiceHolder.checkBox.setChecked(item.getBoolean("selected"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        multipleChoiceHolder.checkBox.setChecked(false);
                    }
                    try {
                        multipleChoiceHolder.checkBox.setText(item.getString(labelKey));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The tap stores the new check state in the same JSONObject held in items, so
                    // rebinding the row later restores it. The updated object is then posted as an
                    // EventBus event, where any subscriber for JSONObject can receive it.
                    multipleChoiceHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (multipleChoiceHolder.checkBox.isChecked()) {
                                    item.put("selected", true);
                                } else {
                                    item.put("selected", false);

                                }
                                EventBus.getDefault().post(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The row index is used as the id, so an item's id changes whenever items before it are added
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type: 1 for checkboxes when multipleChoice is true, otherwise 0
        // for radio rows.
        if (multipleChoice) {
            return 1;

        } else {
            return 0;
        }
    }

    /**
     * Replaces the array and redraws all rows; any "selected" flags live inside the new array's
     * objects.
     */
    public void updateList(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    class SingleChoiceViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        TextView serialNumberText;
        TextView detailsText;

        SingleChoiceViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radio);
            serialNumberText = itemView.findViewById(R.id.sno);
            detailsText = itemView.findViewById(R.id.details);
        }
    }

    class MultipleChoiceViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        MultipleChoiceViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);

        }
    }

    /**
     * onClick is fired by the radio button and onDetailsClicked by the details view, both only in
     * single-choice mode.
     */
    public interface OnItemClicked {
        void onClick(JSONObject data);

        void onDetailsClicked(JSONObject data);
    }


}
