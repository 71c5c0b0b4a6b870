/*
 * Lists a party's detail lines as rows showing account name, description and amount, read as
 * strings from JSONObjects. updateList swaps in a new list and redraws every row. removeItem only
 * sends change notifications and never touches items, so the entry is already gone from the list
 * by the time it is called.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterPartynameDetails extends RecyclerView.Adapter<RecyclerviewAdapterPartynameDetails.MYViewHolder> {

    Context context;
    ArrayList<JSONObject> items;

    public RecyclerviewAdapterPartynameDetails(Context context, ArrayList<JSONObject> items) {

        this.context = context;
        this.items = items;
    }

    /**
     * Keeps the given list by reference and rebinds all rows.
     */
    public void updateList(ArrayList<JSONObject> users) {
        this.items = users;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated against parent with attachToRoot false, so the row XML's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_add_requisition_details, parent, false);
        return new MYViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void removeItem(int position) {
        notifyItemRemoved(position);
        // Rebinds the rows from the removed slot to the end; e.g. removing position 2 leaves 4
        // items and refreshes positions 2 and 3.
        notifyItemRangeChanged(position, items.size() - position);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerviewAdapterPartynameDetails.MYViewHolder holder, int position) {

        try {
            JSONObject object = items.get(position);

            holder.accountName.setText(object.getString("account_name"));
            holder.description.setText(object.getString("description"));
            holder.amount.setText(object.getString("amount"));


        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("", e, context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items != null ? items.size() : 0;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView accountName, description, date, amount;


        public MYViewHolder(@NonNull View itemView) {
            super(itemView);
            accountName = (TextView) itemView.findViewById(R.id.account_name);
            description = (TextView) itemView.findViewById(R.id.description);
            date = (TextView) itemView.findViewById(R.id.date);
            amount = (TextView) itemView.findViewById(R.id.amount);

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position, so holders are reused only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
