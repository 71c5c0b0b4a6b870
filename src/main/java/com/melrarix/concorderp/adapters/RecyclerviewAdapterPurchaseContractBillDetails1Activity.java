/*
 * Binds a list of bill JSON objects to cards in a RecyclerView, one card per bill. Each card shows
 * the bill number, who raised it, the voucher date, pending days, the party bill number and three
 * rupee amounts. onBindViewHolder reads each row directly from the shared bills list, and nothing
 * in this adapter changes that list. Tapping any card opens PartyBillApproval with account and
 * site values taken from static fields of PurchaseandContractBillDetail1, not from the tapped
 * bill.
 */
package com.melrarix.concorderp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.PartyBillApproval;
import com.melrarix.concorderp.activities.PurchaseandContractBillDetail1;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterPurchaseContractBillDetails1Activity extends RecyclerView.Adapter<RecyclerviewAdapterPurchaseContractBillDetails1Activity.MYViewHolder> {
    Context context;
    ArrayList<JSONObject> bills;

    public RecyclerviewAdapterPurchaseContractBillDetails1Activity(Context context,ArrayList<JSONObject> bills){
        this.context=context;
        this.bills=bills;
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType is not used, so every row gets this layout. Inflating with a null parent
        // means the XML layout parameters of the row's root view are not applied.
        View v= LayoutInflater.from(context).inflate(R.layout.purchase_contractbill_details1_recycleview,null);
        return new MYViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MYViewHolder holder, final int position) {
        // Any key missing from the JSON makes getString throw JSONException, which skips the rest
        // of this row's binding and goes to the handler at the end.
        final  JSONObject jsonObject = bills.get(position);
        try {
            holder.billNoView.setText(context.getString(R.string.bill_no)+" "+jsonObject.getString("bill_no"));
            String byStr = "<font color=#888888>" + context.getString(R.string.by) + " </font>";
            String employeeNameStr = "<font color=#444444>" + jsonObject.getString("employee_name") + "</font>";
            holder.employeeNameView.setText(Html.fromHtml(byStr+" "+employeeNameStr));
            // voucherdate must hold a date and a time separated by a space. Without a space, index
            // [1] throws ArrayIndexOutOfBoundsException, which the JSONException handler does not
            // catch.
            String fullDate = jsonObject.getString("voucherdate");
            String date = fullDate.split(" ")[0];
            String time = fullDate.split(" ")[1];
            date = DateReverse.reverseDateyyyytodd(date);
            holder.dateView.setText(date);
            // getDaysBetweenDates receives only the date part in its original form, not the
            // converted string shown on screen.
            long pendingDays = GeneralUtility.getDaysBetweenDates(fullDate.split(" ")[0]);
            holder.pendingDaysView.setText(context.getString(R.string.pending)+" "+pendingDays+" days");
            holder.voucherNoView.setText(context.getString(R.string.party_bill_no)+" "+jsonObject.getString("voucherno"));
            // Pattern "0" prints whole numbers using the default HALF_EVEN rounding, so "1250.50"
            // shows as 1250 and "1251.5" shows as 1252. Each amount must be a numeric string, or
            // parseDouble throws NumberFormatException, which is not caught here.
            DecimalFormat decimalFormat=new DecimalFormat("0");
            Double bill_amount = Double.parseDouble(jsonObject.getString("billamt"));
            Double adj_amount = Double.parseDouble(jsonObject.getString("adjamt"));
           Double balance = Double.parseDouble(jsonObject.getString("balance"));
            String billamount=decimalFormat.format(bill_amount);
            String adjamount= decimalFormat.format(adj_amount);
            String balanceStr= decimalFormat.format(balance);
            holder.billAmountView.setText(context.getString(R.string.rs_)+" "+ billamount);
            holder.adjAmountView.setText(context.getString(R.string.rs_)+" "+ adjamount);
            holder.balanceView.setText(context.getString(R.string.rs_)+" "+ balanceStr);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, PartyBillApproval.class);
                    try{
                        // These extras are the same for every card because they come from static
                        // fields rather than from jsonObject.
                        i.putExtra("account_id",PurchaseandContractBillDetail1.account_id);
                        i.putExtra("site_id",PurchaseandContractBillDetail1.site_id);
                        i.putExtra("accname",PurchaseandContractBillDetail1.account_name);
                        i.putExtra("company_cr",PurchaseandContractBillDetail1.company_cr);
                        // context must be an Activity for the cast on the next line to succeed.
                        // Any exception in this block is dropped silently, possibly after the new
                        // activity has already started.
                        context.startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    }
                    catch (Exception ex){}
                }
            });
        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("",e,context);
            GeneralUtility.log(e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView never reuses a holder for a
        // different position.
        return  position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder{
        TextView billNoView;
        CardView cardView ;
        TextView dateView ;
        TextView pendingDaysView ;
        TextView voucherNoView;
        TextView employeeNameView;
        TextView billAmountView ;
        TextView adjAmountView ;
        TextView balanceView;
        public MYViewHolder(View v){
            super(v);
            billNoView =  v.findViewById(R.id.bill_no);
            cardView = v.findViewById(R.id.cardView);
            dateView = v.findViewById(R.id.dateTime);
            pendingDaysView = v.findViewById(R.id.pendingDays);
            voucherNoView = v.findViewById(R.id.voucherno);
            employeeNameView = v.findViewById(R.id.enployee_name);
            billAmountView = v.findViewById(R.id.billamt);
            adjAmountView = v.findViewById(R.id.adjamt);
            balanceView = v.findViewById(R.id.balance);
        }
    }
}
