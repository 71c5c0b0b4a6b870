/*
 * Shows leave balances, one row per JSON object, with the leave name and its balance string. The
 * list is given once to the constructor and there is no method to replace it. Any change has to be
 * made to that same list, and the adapter has to be notified from outside. A missing key is sent
 * to GeneralUtility's error report and log, and that row keeps whatever text its holder held
 * before.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterLeaveBalence extends RecyclerView.Adapter<RecyclerviewAdapterLeaveBalence.MYViewHolder> {
    Context context;
    ArrayList<JSONObject> items;

    public RecyclerviewAdapterLeaveBalence(Context context, ArrayList<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null parent, the layout_ attributes on the row's root in XML are not applied, and
        // the RecyclerView gives the row default layout params instead.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_for_leave_bal_recyclerview, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MYViewHolder myViewHolder, int i) {
        JSONObject jsonObject = items.get(i);

        try{
            // Both fields are set inside the try, so if "leave_name" is missing, the balance is
            // not updated either.
            myViewHolder.name.setText(jsonObject.getString("leave_name"));
            myViewHolder.leaveBal.setText(jsonObject.getString("bal"));
        }catch (JSONException e){
            GeneralUtility.sendErrorReportToServer("", e, context);
            GeneralUtility.log(e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a given item's id changes whenever rows shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for that same position.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder{

        TextView name, leaveBal;
        public MYViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            leaveBal = (TextView) itemView.findViewById(R.id.leave_bal);
        }
    }
}
