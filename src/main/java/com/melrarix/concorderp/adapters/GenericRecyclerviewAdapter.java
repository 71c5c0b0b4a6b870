/*
 * Shows a JSONArray of objects as a list of either radio buttons or checkboxes, chosen once by the
 * constructor flag for every row. Each row's label is the string under textKey. In single mode a
 * tap only reports the tapped object to the registered listener and unchecks the radio again, so
 * no choice stays visible. In multi mode a tap writes the checkbox state into the object's
 * "selected" key, reports it to the listener and posts the same object on the default EventBus.
 * Because that key lives inside the array's objects, rebinding a recycled row restores its tick.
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

public class GenericRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    JSONArray items;
    boolean multiSelect, enabled = true;
    String idKey, textKey;

    OnItemClicked onItemClickedListener;

    public void setOnItemClicked(GenericRecyclerviewAdapter.OnItemClicked onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * The array is held by reference, so the "selected" flags written on taps end up in the
     * objects of the array the caller passed in.
     */
    public GenericRecyclerviewAdapter(JSONArray items, String idKey, String textKey, boolean multi) {
        this.idKey = idKey;
        this.textKey = textKey;
        this.items = items;
        this.multiSelect = multi;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_selection_layout_recyclerview, parent, false);
                vh = new SingleChoiceViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_selection_layout_recyclerview, parent, false);
                vh = new MultipleChoiceViewHolder(v);
                break;
            default:
                vh = null;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            // If the element is not an object, or a single-choice object lacks textKey, a
            // JSONException jumps to the outer catch, where it is printed and the rest of this
            // row's binding is skipped.
            final org.json.JSONObject item = items.getJSONObject(position);
            switch (getItemViewType(position)) {
                case 0:
                    final SingleChoiceViewHolder singleHolder = (SingleChoiceViewHolder) holder;
                    singleHolder.radioButton.setText(item.getString(textKey));
                    singleHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Unchecking right after the tap means the radio never stays selected;
                            // the choice is handed to the listener as the tapped JSONObject
                            // instead.
                            singleHolder.radioButton.setChecked(false);

                            if(onItemClickedListener!=null) {
                                onItemClickedListener.onClick(item);
                            }


                        }


                    });
                    break;
                case 1:
                    final MultipleChoiceViewHolder multiHolder = ((MultipleChoiceViewHolder) holder);

                    // Items without a "selected" key are shown unticked; setting false explicitly
                    // matters because a recycled checkbox may still be ticked from an earlier row.
                    if (item.has("selected")) {
                        try {
                            multiHolder.checkBox.setChecked(item.getBoolean("selected"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        multiHolder.checkBox.setChecked(false);
                    }

                    try {
                        multiHolder.checkBox.setText(item.getString(textKey));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                    multiHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                // The checkbox has already toggled itself when the click arrives,
                                // so isChecked is the new state; e.g. ticking a row turns
                                // {"name":"A"} into {"name":"A","selected":true}.
                                if(multiHolder.checkBox.isChecked()){
                                    item.put("selected", true);
                                }else{
                                    item.put("selected", false);
                                }
                                if(onItemClickedListener!=null) {
                                    onItemClickedListener.onClick(item);
                                }

                                // Posted after the listener runs, so subscribers receive the same
                                // JSONObject with the flag already updated.
                                EventBus.getDefault().post(item);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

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

    public interface OnItemClicked {
        void onClick(JSONObject jsonObject);
    }

    /**
     * Replaces the array wholesale and rebinds every row; ticks come from the "selected" keys in
     * the new array's objects.
     */
    public void updateList(JSONArray newlist) {
        this.items = newlist;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list, so the adapter can be built before the data
        // arrives and filled later through updateList.
        return (items != null ? items.length() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return multiSelect ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
