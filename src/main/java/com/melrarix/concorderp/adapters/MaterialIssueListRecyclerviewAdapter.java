/*
 * Binds a JSON array of material-issue records to list rows, one row per element, and passes a
 * tapped row's record to the OnItemClicked callback. updateList replaces the array and redraws
 * every row; until it is called the array is null and the list shows no rows. Each row shows the
 * record number, date, account, employee, location and three values that may hold HTML markup.
 */
package com.melrarix.concorderp.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialIssueListRecyclerviewAdapter extends RecyclerView.Adapter<MaterialIssueListRecyclerviewAdapter.MyViewHolder> {
    JSONArray items;
    OnItemClicked listener;

    public interface OnItemClicked {
        void onClick(JSONObject item);
    }

    public  MaterialIssueListRecyclerviewAdapter(OnItemClicked listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.materialissue_item_list_rv_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // If a key is missing, fields set before it show this row's data. Later fields are left
        // blank.
        holder.miNoView.setText("");
        holder.dateTimeView.setText("");
        holder.accountNameView.setText("");
        holder.employeeNameView.setText("");
        holder.locationNameView.setText("");
        holder.loadedViaView.setText("");
        holder.qtyView.setText("");
        holder.amountView.setText("");
        try {
            // Throws if the element is not a JSON object, which leaves every view in the row
            // blank.
            JSONObject jsonObject = items.getJSONObject(position);



            // Joins the two number parts with a dash, so "12" and "3" give "12-3".
            holder.miNoView.setText(String.format("%s-%s", jsonObject.getString("mr_no"),
                    jsonObject.getString("mr_sno")));
            holder.dateTimeView.setText(jsonObject.getString("mr_date"));
            holder.accountNameView.setText(jsonObject.getString("account_name"));
            holder.employeeNameView.setText(jsonObject.getString("employee_name"));
            holder.locationNameView.setText(jsonObject.getString("location_name"));
            // These three values are parsed as HTML, so tags such as bold render as styling rather
            // than appearing as text.
            holder.loadedViaView.setText(Html.fromHtml(jsonObject.getString("loaded_via")));
            holder.qtyView.setText(Html.fromHtml(jsonObject.getString("qty")));
            holder.amountView.setText(Html.fromHtml(jsonObject.getString("amount")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView miNoView,dateTimeView,accountNameView,employeeNameView,locationNameView,loadedViaView,qtyView,amountView;
        public MyViewHolder(View view){
            super(view);
            miNoView            = view.findViewById(R.id.mi_no);
            dateTimeView        = view.findViewById(R.id.dateTime);
            accountNameView     = view.findViewById(R.id.account_name);
            employeeNameView    = view.findViewById(R.id.employee_name);
            locationNameView    = view.findViewById(R.id.location_name);
            loadedViaView       = view.findViewById(R.id.loaded_via);
            qtyView             = view.findViewById(R.id.qty);
            amountView          = view.findViewById(R.id.amount);
            // The record is looked up at click time through getAdapterPosition, so a row that has
            // moved still reports its current record.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // NO_POSITION (-1), returned for a row being removed, is out of range for
                        // the array, so getJSONObject throws and the click ends in the catch.
                        listener.onClick(items.getJSONObject(getAdapterPosition()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The array is kept by reference, so later changes made to it show only after another notify.
     */
    public void updateList(JSONArray data) {
        this.items = data;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items!=null ?items.length():0;
    }
}
