/*
 * Renders recipients as text or checkbox rows, with the mode passed to the constructor: 0 shows
 * mobile number and employee name, 1 the email address, and 2 and 3 the same two labels as
 * checkboxes. updateList feeds modes 0 and 1, updateJsonArray feeds modes 2 and 3, and
 * getItemCount sizes the list from whichever matches. Ticking or unticking a box stores is_checked
 * on that row's JSONObject and keeps the static SMS or email selection on
 * AddMaterialRequestActivity in step with the ticks.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMaterialRequestActivity;
import com.melrarix.concorderp.custom_views.CustomCheckbox;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterEmailSmsMr extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The mode given here is returned by getItemViewType for all positions and never changes.
     */
    public RecyclerviewAdapterEmailSmsMr(int viewtype) {
        this.viewType = viewtype;
    }

    int viewType = -1;
    /**
     * Rows for modes 0 and 1, stored as passed to updateList; null until that call.
     */
    ArrayList<JSONObject> jsonObjects;
    JSONArray jsonArray;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Modes 0 and 1 get a TextView holder with separate SMS and email layouts; modes 2 and 3
        // get the same checkbox layout.
        switch (viewType) {
            case 0:
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.send_smsto_textview, parent, false));
            case 1:
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.send_email_textview, parent, false));
            case 2:
                return new MyViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.sendsmsemail_recyclerview_layout, parent, false));
            case 3:
                return new MyViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.sendsmsemail_recyclerview_layout, parent, false));
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        try {
            switch (getItemViewType(position)) {
                case 0:
                    // Read-only rows take no click handling; the label is the number, a hyphen and
                    // the name.
                    JSONObject object = jsonObjects.get(position);
                    ((MyViewHolder) holder).textView.setText(object.getString("smsmobno") + "-" + object.getString("employee_name"));
                    break;
                case 1:
                    JSONObject object1 = jsonObjects.get(position);
                    ((MyViewHolder) holder).textView.setText(object1.getString("email_id"));
                    break;
                case 2:
                    // Read fresh from jsonArray on each bind; the anonymous listener closes over
                    // this object and the holder, so it must be replaced here each time the holder
                    // is reused.
                    final JSONObject item = jsonArray.getJSONObject(position);
                    ((MyViewHolder2) holder).checkBox.setText(item.getString("smsmobno") + "-" + item.getString("employee_name"));
                    ((MyViewHolder2) holder).checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Writing the flag first means the state survives scrolling even
                                // when the static selection is null and nothing is added to it.
                                item.put("is_checked", ((MyViewHolder2) holder).checkBox.isChecked());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Reads the box's state inside the click to choose between adding and
                            // removing the item.
                            if (((MyViewHolder2) holder).checkBox.isChecked()) {
                                try {
                                    addJsonObjectSMS(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    deleteJsonObjectSMS(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // Rows never clicked have no is_checked key and show unticked; clicked rows
                    // show their stored state, so a reused holder does not carry over another
                    // row's tick.
                    if (item.has("is_checked")) {
                        ((MyViewHolder2) holder).checkBox.setChecked(item.getBoolean("is_checked"));
                    } else {
                        ((MyViewHolder2) holder).checkBox.setChecked(false);
                    }
                    break;
                case 3:
                    // Email rows follow the SMS branch, labelled by email_id alone and tracked in
                    // the email selection.
                    final JSONObject item1 = jsonArray.getJSONObject(position);
                    ((MyViewHolder2) holder).checkBox.setText(item1.getString("email_id"));
                    ((MyViewHolder2) holder).checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                item1.put("is_checked", ((MyViewHolder2) holder).checkBox.isChecked());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (((MyViewHolder2) holder).checkBox.isChecked()) {
                                try {
                                    addJsonObjectEmail(item1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    deleteJsonObjectEmail(item1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    if (item1.has("is_checked")) {
                        ((MyViewHolder2) holder).checkBox.setChecked(item1.getBoolean("is_checked"));
                    } else {
                        ((MyViewHolder2) holder).checkBox.setChecked(false);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addJsonObjectSMS(JSONObject object) throws JSONException {
        // Guarded by a null check and by contains, so repeated checks of one row store it once.
        if (AddMaterialRequestActivity.selected_smsjsonarray != null && !AddMaterialRequestActivity.selected_smsjsonarray.contains(object)) {
            AddMaterialRequestActivity.selected_smsjsonarray.add(object);
        }
    }

    private void deleteJsonObjectSMS(JSONObject object) throws JSONException {
        // Only removes when present, so unchecking a row absent from the selection changes
        // nothing.
        if (AddMaterialRequestActivity.selected_smsjsonarray != null && AddMaterialRequestActivity.selected_smsjsonarray.contains(object)) {
            AddMaterialRequestActivity.selected_smsjsonarray.remove(object);
        }
    }

    private void addJsonObjectEmail(JSONObject object) throws JSONException {
        if (AddMaterialRequestActivity.selected_emailjsonarray != null && !AddMaterialRequestActivity.selected_emailjsonarray.contains(object)) {
            AddMaterialRequestActivity.selected_emailjsonarray.add(object);
        }
    }

    private void deleteJsonObjectEmail(JSONObject object) throws JSONException {
        if (AddMaterialRequestActivity.selected_emailjsonarray != null && AddMaterialRequestActivity.selected_emailjsonarray.contains(object)) {
            AddMaterialRequestActivity.selected_emailjsonarray.remove(object);
        }
    }

    @Override
    public int getItemViewType(int position) {

        return viewType;
    }

    /**
     * Swaps in the text-mode list and redraws every row; later edits by the caller to that list
     * reach the screen on the next bind.
     */
    public void updateList(ArrayList<JSONObject> objects) {
        jsonObjects = objects;
        notifyDataSetChanged();
    }

    /**
     * Swaps in the checkbox-mode array and redraws; is_checked flags already on its items appear
     * ticked.
     */
    public void updateJsonArray(JSONArray jsonArray1) {
        jsonArray = jsonArray1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // Mode 3 with a null jsonArray gives 0, and with a three-item array gives 3; modes 0 and 1
        // use jsonObjects the same way. The | operator evaluates both comparisons, with the same
        // result as ||.
        if (viewType == 2 | viewType == 3) {
            return jsonArray != null ? jsonArray.length() : 0;
        } else if (viewType == 0 | viewType == 1) {
            return jsonObjects != null ? jsonObjects.size() : 0;
        }

        return 0;
    }

    class MyViewHolder2 extends RecyclerView.ViewHolder {

        CustomCheckbox checkBox;

        public MyViewHolder2(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Holder for modes 0 and 1, bound to the view with id text.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
    }

}
