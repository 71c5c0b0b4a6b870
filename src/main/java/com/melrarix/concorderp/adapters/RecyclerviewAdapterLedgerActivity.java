/*
 * Binds ledger account rows that show the account head name with its credit and debit values. A
 * tap on a row's click layout goes to the LedgerClickHandler with that row's JSON object.
 * updateList swaps the list and redraws all rows.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.LedgerClickHandler;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterLedgerActivity extends RecyclerView.Adapter<RecyclerviewAdapterLedgerActivity.MYViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    LedgerClickHandler clickHandler;

    /**
     * items must not be null, since getItemCount calls size() on it without a check.
     */
    public RecyclerviewAdapterLedgerActivity(Context context, ArrayList<JSONObject> items, LedgerClickHandler clickhandler) {
        this.context = context;
        this.items = items;
        this.clickHandler = clickhandler;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the item root's layout_ attributes are not applied against
        // the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.view_for_creditors_details, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, int position) {
        final JSONObject object = items.get(position);
        // The listener is replaced on every bind and captures this row's object, so a tap reports
        // the object the row was last bound to.
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler.onClickPerformed(object);
            }
        });
        try {
            // cr and dr are shown as the server sends them, with no number formatting.
            holder.credit.setText(object.getString("cr"));
            holder.debit.setText(object.getString("dr"));
            holder.accountName.setText(object.getString("account_head_name"));
        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("", e, context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void updateList(ArrayList<JSONObject> array) {
        items = array;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so holders are never shared between rows.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView credit, debit, accountName;
        MaterialRippleLayout clickLayout;

        public MYViewHolder(View itemView) {
            super(itemView);
            // Together with the per-position view types, this keeps each holder out of the
            // recycled pool.
            setIsRecyclable(false);
            credit = (TextView) itemView.findViewById(R.id.labour_close_cr);
            debit = (TextView) itemView.findViewById(R.id.labour_close_dr);
            accountName = (TextView) itemView.findViewById(R.id.labour_name);
            clickLayout = (MaterialRippleLayout) itemView.findViewById(R.id.custom_detail);
        }
    }
}
