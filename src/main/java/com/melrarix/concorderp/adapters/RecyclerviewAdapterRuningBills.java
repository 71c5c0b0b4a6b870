/*
 * Shows running bills, each held as a raw JSONObject, as cards, and opens
 * RunningBillsDetailActivity when one is tapped. onBindViewHolder reads fixed keys from the bill,
 * turns its year-first date into day-first form through DateReverse, and colours and labels the
 * card by user_allow and status. It writes empty strings back for a missing user_allow or status
 * key so the tap handler can read them later. Any failure while binding is caught, toasted along
 * with the bill, and logged, which leaves the rest of that card unfilled.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.RunningBillsDetailActivity;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class RecyclerviewAdapterRuningBills extends RecyclerView.Adapter<RecyclerviewAdapterRuningBills.MYViewHolder> {

    Context context;
    /**
     * May be null, in which case getItemCount reports 0. Binding writes default keys back into
     * these objects.
     */
    ArrayList<JSONObject> bills;


    public RecyclerviewAdapterRuningBills(Context context, ArrayList<JSONObject> bills) {
        this.context = context;
        this.bills = bills;

    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.runing_bills_recycleview, parent, false);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MYViewHolder holder, final int position) {
        // Keeps this holder out of the recycled pool, so views set up here are never handed to
        // another row.
        holder.setIsRecyclable(false);

        final JSONObject bill = bills.get(position);
        try {
            holder.billNoText.setText(bill.getString("bill_no"));


            holder.accountNameText.setText(bill.getString("account_name"));

            // bill_date must hold a date and a time separated by a space. Without the space, the
            // [1] index throws and the catch at the end reports the bill.
            String yyyymmdd = bill.getString("bill_date").split(" ")[0];
            String time = bill.getString("bill_date").split(" ")[1];
            String ddmmyyyy = DateReverse.reverseDateyyyytodd(yyyymmdd);
            // Only "0" changes the background, to colorPrimaryDark, and other values keep the
            // layout's colour. Status is examined only when user_allow is present.
            if (bill.has("user_allow")) {
                if (bill.getString("user_allow").equalsIgnoreCase("0")) {
                    holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));

                }

                if (bill.has("status")) {
                    String status = bill.getString("status");
                    if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {
                        holder.pendLevelText.setText(Html.fromHtml("<font color=#888888>Pending At Level: </font> <font color=#EC0047>" + bill.getString("pend_lvl") + "</font>"));
                    } else if (status.toLowerCase().contains("approve")) {
                        String pendingLevelStr = "<font color=#888888>Status: </font> <font color=#4cae50>Approved</font>";
                        holder.pendLevelText.setText(Html.fromHtml(pendingLevelStr));
                    } else if (status.toLowerCase().contains("reject")) {
                        String pendingLevelStr = "<font color=#888888>Status: </font> <font color=#EC0047>Rejected</font>";
                        holder.pendLevelText.setText(Html.fromHtml(pendingLevelStr));
                    }
                } else {
                    // Missing keys are added to the shared object as empty strings, which changes
                    // the bill for later reads too.
                    bill.put("status", "");
                }
            } else {
                // Without user_allow, status is neither read nor added. The tap handler reads
                // status with optString, so a missing status still opens the activity.
                bill.put("user_allow", "");
            }

            holder.dateText.setText(ddmmyyyy);
            // The day count from getDaysBetweenDates is shown as it is, always with the plural
            // "days".
            long diff = GeneralUtility.getDaysBetweenDates(yyyymmdd);
            holder.pendingDaysText.setText("Pending " + diff + " days");

            holder.empNameText.setText(bill.getString("employee_name"));


            holder.netAmountText.setText("Rs. " + bill.getString("net_bill_amt"));
            // The pattern "0" prints no decimals and rounds half-even, so "12.7" shows "Total Qty.
            // 13" and "12.5" shows "Total Qty. 12". item_qty_total must parse as a double.
            DecimalFormat df = new DecimalFormat("0");
            String quantity = df.format(Double.parseDouble(bill.getString("item_qty_total")));
            holder.qtyTotalText.setText("Total Qty. " + quantity);
            // Attached only if every earlier step succeeded, so a bind that throws leaves the card
            // with no tap handler.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bill number, bill id, account name, user_allow and status to the
                    // detail screen.
                    Intent i = new Intent(context, RunningBillsDetailActivity.class);

                    try {
                        // If any key other than status is missing, the error is logged and shown and no activity opens.
                        i.putExtra("billno", bill.getString("bill_no"));
                        i.putExtra("billid", bill.getString("bill_id"));
                        i.putExtra("accname", bill.getString("account_name"));
                        i.putExtra("user_allow", bill.getString("user_allow"));
                        i.putExtra("status", bill.optString("status"));
                        context.startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        GeneralUtility.l(e.toString());
                        e.printStackTrace();
                    }


                }
            });

        } catch (Exception e) {
            // Catches any exception from the bind, including JSON lookups, number parsing and the
            // date split. The toast shows both the error and the whole bill.
            Toast.makeText(context, e.toString() + " " + bill, Toast.LENGTH_SHORT).show();
            GeneralUtility.l(e.toString());
            e.printStackTrace();
        }


    }

    /**
     * Keeps the given list object and rebinds every row.
     */
    public void updateList(ArrayList<JSONObject> runningbills) {
        this.bills = runningbills;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return bills != null ? bills.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are never shared between positions.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView billNoText, dateText, pendingDaysText, pendLevelText, accountNameText, qtyTotalText, netAmountText, empNameText;
        CardView cardView;
        ImageView clockImage;

        public MYViewHolder(View itemView) {
            super(itemView);
            billNoText = (TextView) itemView.findViewById(R.id.bill_number);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            dateText = (TextView) itemView.findViewById(R.id.dateTime);
            pendingDaysText = (TextView) itemView.findViewById(R.id.pendingDays);
            accountNameText = (TextView) itemView.findViewById(R.id.account_name);
            qtyTotalText = (TextView) itemView.findViewById(R.id.item_qty_total);
            netAmountText = (TextView) itemView.findViewById(R.id.net_bill_amount);
            empNameText = (TextView) itemView.findViewById(R.id.empName);
            pendLevelText = (TextView) itemView.findViewById(R.id.pend_lvl);
            clockImage = (ImageView) itemView.findViewById(R.id.clockImage);

        }
    }
}
