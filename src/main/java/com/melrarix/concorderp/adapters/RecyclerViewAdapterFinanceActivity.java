/*
 * Shows a fixed four-row finance summary in which each row takes the same index from three
 * parallel arrays: label, amount and Dr/Cr flag. The context passed to the constructor is used to
 * inflate every row.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

public class RecyclerViewAdapterFinanceActivity extends RecyclerView.Adapter<RecyclerViewAdapterFinanceActivity.MyViewHolder> {

    Context context;

    /**
     * All three arrays must stay as long as the count from getItemCount; a shorter array throws
     * ArrayIndexOutOfBoundsException when that row binds.
     */
    String[] labels={"Cash in hand","Bank Balance","Requisition pending with amount","Pending bill for requisition with amount"};
    String[] amounts={"2000","22,00,000","22,00,000","50"};
    String[] drCrFlags={"Dr","Dr","Dr","Cr"};



    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView cashText,amountText,crdrText;


        public MyViewHolder(View view) {
            super(view);
         cashText=view.findViewById(R.id.cashtext);
         amountText=view.findViewById(R.id.amount);
         crdrText=view.findViewById(R.id.crdr);
        }

    }



     public RecyclerViewAdapterFinanceActivity(Context context) {
           this.context=context;

        }

    @Override
    public RecyclerViewAdapterFinanceActivity.MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        View itemView= LayoutInflater.from(context).inflate(R.layout.finance_recyclerview_layout, parent, false);
        return new RecyclerViewAdapterFinanceActivity.MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterFinanceActivity.MyViewHolder holder, int position) {
       holder.cashText.setText(labels[position]);
       holder.amountText.setText(amounts[position]);
       holder.crdrText.setText(drCrFlags[position]);
    }

    @Override
    public int getItemCount() {
          // Fixed at the arrays' length of four; change it together with the arrays.
          return 4;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // One view type per position, so each row gets its own holder and the second argument of
        // onCreateViewHolder is the row position.
        return position;
    }




}
