/*
 * Lists SMS or email recipients in one of four modes fixed at construction: text rows of mobile
 * number plus employee name (0) or email address (1), or checkbox rows of the same fields (2, 3).
 * Text modes read the list given to updateList, and checkbox modes read the array given to
 * updateJsonArray. Each checkbox click writes is_checked into the row's JSONObject and adds the
 * object to, or removes it from, the static SMS or email selection on AddPayReq.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddPayReq;
import com.melrarix.concorderp.custom_views.CustomCheckbox;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterEmailSms extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecyclerviewAdapterEmailSms(int viewtype) {
        this.viewType = viewtype;
    }

    /**
     * Mode for the whole adapter, set by the constructor; values other than 0 to 3 make
     * getItemCount return 0.
     */
    int viewType = -1;
    ArrayList<JSONObject> jsonObjects;
    /**
     * Source for modes 2 and 3; clicks add an is_checked key to its items, so the tick state lives
     * in the caller's array.
     */
    JSONArray jsonArray;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType here is what getItemViewType returned, which is always the field, so one
        // adapter builds only one holder class. Modes 2 and 3 share a layout and differ only in
        // the label set at bind.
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
                    // smsmobno 123 and employee_name A give 123-A; a missing key throws
                    // JSONException, which is caught below and ends this bind.
                    JSONObject object = jsonObjects.get(position);
                    ((MyViewHolder) holder).textView.setText(object.getString("smsmobno") + "-" + object.getString("employee_name"));
                    break;
                case 1:
                    JSONObject object1 = jsonObjects.get(position);
                    ((MyViewHolder) holder).textView.setText(object1.getString("email_id"));
                    break;
                case 2:
                    // Final so the listener can capture it; the listener is set again on every
                    // bind, so a recycled holder's box acts on the row it now shows.
                    final JSONObject item = jsonArray.getJSONObject(position);

                    ((MyViewHolder2) holder).checkBox.setText(item.getString("smsmobno") + "-" + item.getString("employee_name"));
                    ((MyViewHolder2) holder).checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                item.put("is_checked", ((MyViewHolder2) holder).checkBox.isChecked());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Check adds and uncheck removes; both pass the same instance from
                            // jsonArray, so the removal finds what the addition put in.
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
                    // Restores the tick on every bind, unchecked if the row was never clicked;
                    // without it a recycled holder would keep the previous row's tick.
                    if (item.has("is_checked")) {
                        ((MyViewHolder2) holder).checkBox.setChecked(item.getBoolean("is_checked"));
                    } else {
                        ((MyViewHolder2) holder).checkBox.setChecked(false);
                    }
                    break;
                case 3:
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
        // Nothing is added while the selection is null, and the contains test keeps an item from
        // being listed twice.
        if (AddPayReq.selected_smsjsonarray != null && !AddPayReq.selected_smsjsonarray.contains(object)) {
            AddPayReq.selected_smsjsonarray.add(object);
        }
    }

    private void deleteJsonObjectSMS(JSONObject object) throws JSONException {
        if (AddPayReq.selected_smsjsonarray != null && AddPayReq.selected_smsjsonarray.contains(object)) {
            AddPayReq.selected_smsjsonarray.remove(object);
        }
    }

    private void addJsonObjectEmail(JSONObject object) throws JSONException {
        if (AddPayReq.selected_emailjsonarray != null && !AddPayReq.selected_emailjsonarray.contains(object)) {
            AddPayReq.selected_emailjsonarray.add(object);
        }
    }

    private void deleteJsonObjectEmail(JSONObject object) throws JSONException {
        if (AddPayReq.selected_emailjsonarray != null && AddPayReq.selected_emailjsonarray.contains(object)) {
            AddPayReq.selected_emailjsonarray.remove(object);
        }
    }

    /**
     * Same mode for every position, so one adapter never mixes row kinds.
     */
    @Override
    public int getItemViewType(int position) {

        return viewType;
    }

    /**
     * Replaces the text-mode source and redraws all rows; the list is kept by reference, not
     * copied.
     */
    public void updateList(ArrayList<JSONObject> objects) {
        jsonObjects = objects;
        notifyDataSetChanged();
    }

    public void updateJsonArray(JSONArray jsonArray1) {
        jsonArray = jsonArray1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // Counts only the source matching the mode, and 0 while it is null, so no bind reads an
        // unset field: mode 2 with a five-item jsonArray shows five rows whatever jsonObjects
        // holds.
        if (viewType == 2 | viewType == 3) {
            return jsonArray != null ? jsonArray.length() : 0;
        } else if (viewType == 0 | viewType == 1) {
            return jsonObjects != null ? jsonObjects.size() : 0;
        }

        return 0;
    }

    /**
     * Holder for modes 2 and 3, bound to the view with id checkbox.
     */
    class MyViewHolder2 extends RecyclerView.ViewHolder {

        CustomCheckbox checkBox;

        public MyViewHolder2(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
    }

}
