/*
 * Displays, as read-only cards, the bills chosen for approval, read by position from a JSONArray.
 * Each card shows the bill number, party bill number, days pending, bill amount, adjusted amount
 * and, in the balance slot, the enterd_amount value instead of the bill's own balance. Every
 * amount is rounded to a whole number for display.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterPartyBillApprovalConfirmActivity extends RecyclerView.Adapter<RecyclerviewAdapterPartyBillApprovalConfirmActivity.MYViewHolder> {

    /**
     * Read on every bind and count, so later changes appear only after the adapter is notified.
     */
    JSONArray confirmedBills;
    Context context;

    public RecyclerviewAdapterPartyBillApprovalConfirmActivity(Context context, JSONArray confirmedBills) {

        this.context = context;
        this.confirmedBills = confirmedBills;
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.partybillapproval_recycleview_confirm, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MYViewHolder holder, int position) {

        try {

            JSONObject user = confirmedBills.getJSONObject(position);

            holder.billNo.setText(context.getString(R.string.bill_no) + " " + user.getString("bill_no"));

            // Days are counted from the part of voucherdate before its first space.
            long pendingDays = GeneralUtility.getDaysBetweenDates(user.getString("voucherdate").split(" ")[0]);

            holder.pendingDays.setText(context.getString(R.string.pending) + " " + pendingDays + " days");
            holder.voucherNo.setText(context.getString(R.string.party_bill_no) + " " + user.getString("voucherno"));

            // Pattern "0" rounds half-even, e.g. 99.5 shows as 100 and 98.5 as 98.
            DecimalFormat decimalFormat = new DecimalFormat("0");
            Double billAmount = Double.parseDouble(user.getString("billamt"));
            Double adjAmount = Double.parseDouble(user.getString("adjamt"));
            // Shows the amount entered on the approval screen, not the bill's remaining balance.
            Double balance = Double.parseDouble(user.getString("enterd_amount"));

            String formattedBillAmount = decimalFormat.format(billAmount);
            String formattedadjustAmount = decimalFormat.format(adjAmount);
            String formattedbalance = decimalFormat.format(balance);

            holder.billAmount.setText(context.getString(R.string.rs_) + " " + formattedBillAmount);
            holder.adjAmount.setText(context.getString(R.string.rs_) + " " + formattedadjustAmount);
            holder.balance.setText(context.getString(R.string.rs_) + " " + formattedbalance);



        } catch (JSONException | NumberFormatException e) {
            GeneralUtility.sendErrorReportToServer("", e, context);
            GeneralUtility.log(e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return confirmedBills.length();
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView billNo, dateTime, pendingDays, voucherNo, billAmount, adjAmount, balance;
        ImageView clockImage;

        public MYViewHolder(@NonNull View itemView) {
            super(itemView);
            billNo = itemView.findViewById(R.id.bill_no);
            cardView = itemView.findViewById(R.id.cardView);
            dateTime = itemView.findViewById(R.id.dateTime);
            pendingDays = itemView.findViewById(R.id.pendingDays);
            voucherNo = itemView.findViewById(R.id.voucherno);
            billAmount = itemView.findViewById(R.id.billamt);
            adjAmount = itemView.findViewById(R.id.adjamt);
            balance = itemView.findViewById(R.id.balance);
            clockImage = itemView.findViewById(R.id.clockImage);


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
