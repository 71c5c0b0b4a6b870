/*
 * Shows expense entries in a RecyclerView, one row per JSON object, with the account name and a
 * debit amount, and reports row taps and delete taps to a registered ClickListener. The list is
 * null until updateList supplies it and redraws everything, so the row count is zero before then.
 * onCreateViewHolder stores the parent's context, and onBindViewHolder needs it for the currency
 * prefix string, so binding relies on a holder having been created first, which RecyclerView does
 * before any bind.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterExpenseEntry extends RecyclerView.Adapter<RecyclerViewAdapterExpenseEntry.MyViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    private ClickListener clickListener;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView accountText, debitText, creditText, deleteButton;

        public MyViewHolder(View view) {
            super(view);
            // Turning off recycling keeps each holder tied to the row it was created for instead
            // of returning it to the pool for other positions.
            setIsRecyclable(false);

        accountText=view.findViewById(R.id.acount);
        debitText=view.findViewById(R.id.debit);
        creditText=view.findViewById(R.id.credit);
        deleteButton=view.findViewById(R.id.delete);
        //set clickable button
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current index; it is NO_POSITION while
                    // the row is being removed or a redraw is pending, and the guard skips that
                    // case so items.get never receives -1.
                    int position = getAdapterPosition();
                    if (clickListener != null && position != RecyclerView.NO_POSITION) {
                        clickListener.onDeleteClicked(position, items.get(position));
                    }
                }
            });
            view.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (clickListener != null && position != RecyclerView.NO_POSITION) {
                        clickListener.onItemClicked(position, items.get(position));
                    }
                }
            });

        }

    }

    /**
     * Row callbacks; each method gets the tapped index and the JSON object at that index in the
     * current list.
     */
    public interface ClickListener {
        void onDeleteClicked(int position, JSONObject object);
        void onItemClicked(int position, JSONObject object);
    }

    public RecyclerViewAdapterExpenseEntry() {

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.credit_debit_recyclerview_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        JSONObject item = items.get(position);
        try {
            holder.accountText.setText(item.getString("account_name"));
            holder.creditText.setVisibility(View.GONE);
            // Example: expenseAmount "" shows the rs_ string followed by "0 Dr", while "250" shows
            // it followed by "250". A missing key throws JSONException, caught below, which leaves
            // the row only partly filled.
            holder.debitText.setText(String.format("%s%s", context.getString(R.string.rs_), TextUtils.isEmpty(item.getString("expenseAmount"))?"0 Dr":item.getString("expenseAmount")));
       } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Stores the caller's list reference as is and redraws every row, so later changes to that
     * list appear on the next bind.
     */
    public void updateList(ArrayList<JSONObject> list) {
        this.items=list;
            notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Returning the position gives every row its own view type, so RecyclerView never reuses a
     * holder made for one row to show another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
