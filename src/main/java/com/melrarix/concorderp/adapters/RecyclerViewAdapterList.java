/*
 * Shows a list of id/name JSON objects as check boxes or radio buttons and mirrors the choice into
 * two static lists on SitenameActivity: stringArrayList holds the selected ids and
 * defaultstringarrayextra holds the matching names in the same order. In multi-select mode each
 * check adds or removes one id/name pair. In single-select mode the adapter tracks one checked
 * position, and whenever that row is bound both lists are reset to hold only that row. The mode is
 * fixed at construction and decides which layout is inflated and which view the holder looks up.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.SitenameActivity;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterList extends RecyclerView.Adapter<RecyclerViewAdapterList.MyViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    boolean multiSelect;

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView idText;
        CheckBox checkBox;
        RadioButton radioButton;

        public MyViewHolder(View view) {
            super(view);

            idText = view.findViewById(R.id.id);

            // Only the view matching the inflated layout is looked up; the other field stays null
            // and is not read in that mode.
            if (multiSelect) {
                checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            } else {
                radioButton = (RadioButton) view.findViewById(R.id.radio);
            }
        }
    }

    /**
     * position is the row shown checked in single-select mode; a value that matches no row, such
     * as -1, leaves every radio button unchecked.
     */
    public RecyclerViewAdapterList(Context context, ArrayList<JSONObject> list, boolean multiSelect, int position ) {
        this.context = context;
        this.multiSelect = multiSelect;
        this.items = list;
        // This assignment runs after the field initializer at the bottom of the class, so it
        // overrides that initial -1.
        this.lastCheckedPosition = position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        View itemView = multiSelect ? LayoutInflater.from(context).inflate(R.layout.multi_selection_layout_recyclerview, parent, false) : LayoutInflater.from(context).inflate(R.layout.single_selection_layout_recyclerview, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.itemView.setTag(position);

        JSONObject item = items.get(position);

        try {
            String name = item.getString("name");
            String id = item.getString("id");


            holder.idText.setText(id);

            if (multiSelect) {

                // Removing the listener first stops the setChecked calls below, which only restore
                // this row's state, from adding to or removing from the shared lists.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(false);

                // A row shows as checked if its id appears anywhere in stringArrayList, so
                // selections survive scrolling and rebinding.
                for(int i =0; i<SitenameActivity.stringArrayList.size();i++){

                    if(SitenameActivity.stringArrayList.get(i).equals(id)){
                        holder.checkBox.setChecked(true);
                    }
                }



                holder.checkBox.setText(name);

                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Note that these codes handles the check and uncheck states
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                        if (isChecked) {
                            // drop the "0" / empty placeholder entries before adding a real selection
                            if(SitenameActivity.stringArrayList.contains("0")|SitenameActivity.stringArrayList.contains("")) {
                                SitenameActivity.stringArrayList.remove("0");
                                SitenameActivity.stringArrayList.remove("");
                                SitenameActivity.defaultstringarrayextra.remove("0");
                                SitenameActivity.defaultstringarrayextra.remove("");
                            }

                            // The second check catches a placeholder that is left only in the name
                            // list; both blocks clear both lists.
                            if(SitenameActivity.defaultstringarrayextra.contains("0")|SitenameActivity.defaultstringarrayextra.contains("")) {
                                SitenameActivity.stringArrayList.remove("0");
                                SitenameActivity.stringArrayList.remove("");
                                SitenameActivity.defaultstringarrayextra.remove("0");
                                SitenameActivity.defaultstringarrayextra.remove("");
                            }


                            SitenameActivity.stringArrayList.add(holder.idText.getText().toString());// add the checked id to the list
                            SitenameActivity.defaultstringarrayextra.add(holder.checkBox.getText().toString()); // add the checked name to the list

                        } else if (!isChecked) {
                            // remove the unchecked id and name
                            SitenameActivity.stringArrayList.remove(holder.idText.getText().toString());
                            // ArrayList.remove(Object) drops only the first equal entry, so each
                            // uncheck removes one id and one name.
                            SitenameActivity.defaultstringarrayextra.remove(holder.checkBox.getText().toString());
                        }
                    }
                });
            } else {

                holder.radioButton.setText(name);
                // Only the row whose position equals lastCheckedPosition is shown checked.
                holder.radioButton.setChecked(position == lastCheckedPosition);
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the tapped row and rebinds every row, so the old choice is
                        // unchecked and the new row runs the block below that rewrites the shared
                        // lists.
                        lastCheckedPosition = position;
                        notifyItemRangeChanged(0, items.size());
                    }
                });


                // Runs on every bind of the checked row, leaving the shared lists holding exactly
                // this one id and name.
                if (holder.radioButton.isChecked()) {

                    SitenameActivity.stringArrayList.clear();
                    SitenameActivity.defaultstringarrayextra.clear();

                    SitenameActivity.stringArrayList.add(holder.idText.getText().toString());// keep only the checked id
                    SitenameActivity.defaultstringarrayextra.add(holder.radioButton.getText().toString());// keep only the checked name

                }
            }
        } catch (JSONException e) {
            // A missing name or id is reported to the server and shown as a toast, and the row
            // stays unbound.
            GeneralUtility.sendErrorReportToServer("",e,context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }



    @Override
    public int getItemCount() {
        return items.size();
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
        // One view type per position, so the second argument of onCreateViewHolder also carries
        // the row position.
        return position;
    }

    private ArrayList<Integer> mSectionPositions;
    private int lastCheckedPosition = -1;

}
