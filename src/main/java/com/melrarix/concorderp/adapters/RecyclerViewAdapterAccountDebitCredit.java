/*
 * Lists rows that each show an account name with its credit and debit amounts, taken from an
 * ArrayList of JSONObjects given to updateList. Row taps and the delete control report the current
 * position and that row's object to a ClickListener. The adapter itself changes no items when
 * delete is tapped.
 */
package com.melrarix.concorderp.adapters;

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

public class RecyclerViewAdapterAccountDebitCredit extends RecyclerView.Adapter<RecyclerViewAdapterAccountDebitCredit.MyViewHolder> {
    /**
     * Held by reference; the click handlers read from it at the current adapter position.
     */
    ArrayList<JSONObject>items;
    private ClickListener clickListener;
    public RecyclerViewAdapterAccountDebitCredit() {
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.credit_debit_recyclerview_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so holders are never shared between positions.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        JSONObject item = items.get(position);
        try {
            holder.accountText.setText(item.getString("account_name"));
            // An empty amount is shown as zero: "" becomes "0 Cr", while "150" becomes "150 Cr". A
            // missing key throws, and the texts set before it stay as they are.
            holder.creditText.setText(TextUtils.isEmpty(item.getString("cr_amount"))  ? "0 Cr" : item.getString("cr_amount")+" Cr");
            holder.debitText.setText(TextUtils.isEmpty(item.getString("dr_amount"))  ? "0 Dr" : item.getString("dr_amount")+" Dr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.items != null? this.items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updateList(ArrayList<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView accountText;
        TextView debitText;
        TextView creditText;
        TextView deleteButton;
        public MyViewHolder(View view) {

            super(view);
            // Together with the per-position view type, this keeps each holder with the row it was
            // first bound to.
            setIsRecyclable(false);
            accountText = (TextView) view.findViewById(R.id.acount);
            debitText = (TextView) view.findViewById(R.id.debit);
            creditText = (TextView) view.findViewById(R.id.credit);
            deleteButton = (TextView) view.findViewById(R.id.delete);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed or the list awaits a
                    // new layout; skipping then avoids indexing items with -1.
                    if(clickListener != null && position != RecyclerView.NO_POSITION){
                        clickListener.onDeleteClicked(position,items.get(position));
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if(clickListener != null && position != RecyclerView.NO_POSITION){
                        clickListener.onItemClicked(position, items.get(position));
                    }
                }
            });
        }
    }

    /**
     * Receives the adapter position and the item object for a row tap or a delete tap.
     */
    public interface ClickListener {
        public void onItemClicked(int position, JSONObject item);
        public void onDeleteClicked(int position, JSONObject item);
    }
}
