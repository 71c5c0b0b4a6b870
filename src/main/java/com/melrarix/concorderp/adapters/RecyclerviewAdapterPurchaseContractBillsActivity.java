/*
 * Shows one card per account-and-site summary, built from a list of JSON objects. Each card shows
 * the account name, the pending bill count, the site name, the bill amount, and site and company
 * balances labelled Cr or Dr according to their sign. The list can be swapped through updateList,
 * which redraws every row. Tapping a card opens PurchaseandContractBillDetail1 with the row's
 * account name, site id, account id and raw company_cr string.
 */
package com.melrarix.concorderp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.PurchaseandContractBillDetail1;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterPurchaseContractBillsActivity extends RecyclerView.Adapter<RecyclerviewAdapterPurchaseContractBillsActivity.MYViewHolder> {

    Context context;
    ArrayList<JSONObject> bills;
    public RecyclerviewAdapterPurchaseContractBillsActivity(Context context, ArrayList<JSONObject> bills){
        this.context=context;
        this.bills=bills;
    }
    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every position inflates the same layout. With a null parent, the
        // root view's XML layout parameters are not applied.
        View v= LayoutInflater.from(context).inflate(R.layout.purchase_contractbill_recycleview,null);
        return new MYViewHolder(v);
    }

    /**
     * Stores the given list reference directly, then calls notifyDataSetChanged so every visible
     * row is rebound. A null list is accepted because getItemCount treats null as zero rows.
     */
    public void updateList(ArrayList<JSONObject> list){
        this.bills = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MYViewHolder holder, int position) {
        // A key missing from the row's JSON throws JSONException, which stops the binding here and
        // jumps to the handler at the end.
        final  JSONObject jsonObject = bills.get(position);
        try {
            holder.accountNameView.setText(jsonObject.getString("account_name"));

            String pendingStr = "<font color=#888888>" + context.getString(R.string.pending) + " </font>";
            // pending_bills is placed into the HTML string as it is, so Html.fromHtml interprets
            // any markup characters it contains. The count and the word Bills are both grey.
            String billStr = "<font color=#888888>" + jsonObject.getString("pending_bills") + "</font><font color=#888888> Bills</font>";
            holder.pendingBillsView.setText(Html.fromHtml(pendingStr+" "+billStr));
            holder.siteNameView.setText(jsonObject.getString("site_name"));
            // Every amount must be a numeric string, or parseDouble throws NumberFormatException,
            // which the JSONException handler does not catch. DecimalFormat always outputs at
            // least one digit, so charAt(0) below always has a character to read.
            DecimalFormat decimalFormat=new DecimalFormat("0");
            Double billAmt = Double.parseDouble(jsonObject.getString("billamt"));
            Double site_cr = Double.parseDouble(jsonObject.getString("site_cr"));
            Double company_cr = Double.parseDouble(jsonObject.getString("company_cr"));

            String billamount=decimalFormat.format(billAmt);
            String siteAmountStr= decimalFormat.format(site_cr);
            String companyAmountStr= decimalFormat.format(company_cr);
            // A leading minus marks a credit. For example, site_cr "-1234.6" formats to "-1235",
            // the minus is removed, and "1235 Cr" is shown, while "800" shows "800 Dr". A value
            // such as -0.3 formats as "-0" and so shows "0 Cr".
            if(siteAmountStr.charAt(0) == '-'){
              // Cr.
                String siteCrStr = siteAmountStr.substring(1,siteAmountStr.length());

                holder.siteCrView.setText(context.getString(R.string.rs_)+" "+ siteCrStr+" Cr");
            }else{
                // Dr.
                String siteCrStr = siteAmountStr;
                holder.siteCrView.setText(context.getString(R.string.rs_)+" "+ siteCrStr+" Dr");
            }
            // company_cr follows the same sign rule: negative values lose the minus and are
            // labelled Cr, all others are labelled Dr.
            if(companyAmountStr.charAt(0) == '-'){
                   // Cr.
                String companyStr = companyAmountStr.substring(1,companyAmountStr.length());
                holder.companyView.setText("Rs. "+ companyStr+" Cr");
            }else{
                // Dr.
                String companyStr = companyAmountStr;
                holder.companyView.setText(context.getString(R.string.rs_)+" "+ companyStr+" Dr");
            }
            // These values are copied into final locals so the click listener below can capture
            // them. Reading them here also means a missing key fails during binding instead of on
            // click.
            final   String account_name= jsonObject.getString("account_name");
            final   String  account_id= jsonObject.getString("account_id");
            final   String site_id= jsonObject.getString("site_id");
            holder.billAmountView.setText(context.getString(R.string.rs_)+" "+ billamount);
        /*
        set action  on click cardview
         */
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, PurchaseandContractBillDetail1.class);
                    try {
                        i.putExtra("account_name",account_name);
                        i.putExtra("site_id",site_id);
                        i.putExtra("account_id",account_id);
                        // company_cr is read again from the JSON at click time and passed
                        // unrounded, such as "-1234.6", not the rounded text shown on the card.
                        i.putExtra("company_cr",jsonObject.getString("company_cr"));
                        context.startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    }
                    catch(Exception ex){
                        // Any failure to start the activity or run the transition, including a
                        // context that is not an Activity, appears as a short toast with the
                        // exception text.
                        Toast.makeText(context,ex.toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            // After a JSON failure, views not yet set for this row stay unchanged. The error is
            // reported to the server, shown as a toast, logged, and printed.
            GeneralUtility.sendErrorReportToServer("",e,context);
            Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
            GeneralUtility.log(e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty rather than throwing.
        return bills!=null?bills.size():0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is never reused for another position.
        return  position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder{
        TextView accountNameView;
        CardView cardView;
        TextView pendingBillsView;
        TextView siteNameView;
        TextView siteCrView;
        TextView billAmountView;
        TextView companyView;
        ImageView clockIconView;

        public MYViewHolder(View v){
            super(v);
            accountNameView =  v.findViewById(R.id.account_name);
            cardView = v.findViewById(R.id.cardView);
            pendingBillsView = v.findViewById(R.id.pending_bills);
            siteNameView = v.findViewById(R.id.site_name);
            siteCrView = v.findViewById(R.id.site_cr);
            billAmountView = v.findViewById(R.id.billamt);
            companyView = v.findViewById(R.id.company);
            clockIconView = v.findViewById(R.id.clockImage);
        }
    }
}
