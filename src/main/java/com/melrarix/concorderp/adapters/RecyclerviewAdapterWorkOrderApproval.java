/*
 * Shows purchase-order records as tappable cards for work-order approval, and opens a details
 * screen for the tapped card. updateList swaps in a new list and redraws; until it is first called
 * the adapter reports zero rows. onBindViewHolder fills each card from the bean and attaches a
 * click handler. That handler copies the bean's fields, and some of the card's displayed texts,
 * into the Intent for WorkOrderApprovalDetails. The one Context passed in inflates rows, resolves
 * strings and starts that activity.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.WorkOrderApprovalDetails;
import com.melrarix.concorderp.beans.PurchaseOrderBean;

import java.util.ArrayList;

public class RecyclerviewAdapterWorkOrderApproval extends RecyclerView.Adapter<RecyclerviewAdapterWorkOrderApproval.MYViewHolder> {

    Context context;
    SharedPreferences preferences;
    public ArrayList<PurchaseOrderBean> purchaseOrders;

    public RecyclerviewAdapterWorkOrderApproval(Context context){
        this.context = context;
        // Opens the app's private "MySharedpreferences" store once per adapter instance.
        preferences = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE);
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.recyclerviewlayout_purchaseorder, null);
        return new MYViewHolder(v);
    }

    /**
     * Keeps the caller's list by reference and redraws every row, so later edits to that list
     * appear only after another notify call.
     */
    public void updateList(ArrayList<PurchaseOrderBean> purchaseOrders){
        this.purchaseOrders  = purchaseOrders;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, int position) {

        final PurchaseOrderBean purchaseOrder = purchaseOrders.get(position);

        holder.reqNoText.setText(purchaseOrder.getPur_req_no());
        // The label is grey and the name darker. Html.fromHtml turns the font tags into spans, so
        // the visible text holds only the label, a colon and the name.
        holder.empNameText.setText(Html.fromHtml("<font color=#888888>"+ context.getString(R.string.for_f)+": </font>" +
                " <font color=#444444>" +purchaseOrder.getAdd_emp_name()+"</font>"));
        holder.reqAmountText.setText(context.getString(R.string.rs_)+" "+purchaseOrder.getApp_amt());


        holder.qtyText.setText("Qty "+purchaseOrder.getPo_qty());
        holder.dateTimeText.setText(purchaseOrder.getPo_date());

        // status must be non-null. Pending or hold is tested first, so "Pending approval" shows
        // Pending rather than Approved, and "On Hold" also shows Pending. A status matching none
        // of the words leaves the label text unchanged.
        String status = purchaseOrder.getStatus();
        if(status.toLowerCase().contains("pending")|status.toLowerCase().contains("hold")){
            holder.pendingLevelText.setText("Pending");
        }
        else if(status.toLowerCase().contains("approve")){
            holder.pendingLevelText.setText("Approved");
        }
        else if(status.toLowerCase().contains("reject")){
            holder.pendingLevelText.setText("Rejected");
        }

        holder.siteNameText.setText(purchaseOrder.getAccount_name());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WorkOrderApprovalDetails.class);
                // The request number, employee text and account name are read back from the card's
                // TextViews, so "empname" carries the rendered label plus name rather than the
                // bare employee name. The remaining extras come straight from the bean.
                intent.putExtra("reqno", holder.reqNoText.getText().toString());
                intent.putExtra("empname", holder.empNameText.getText().toString());
                intent.putExtra("accountname", holder.siteNameText.getText().toString());
                intent.putExtra("orderid", purchaseOrder.getPur_order_id());
                intent.putExtra("amount", purchaseOrder.getApp_amt());
                intent.putExtra("site_name", purchaseOrder.getSite_name());
                intent.putExtra("status", purchaseOrder.getStatus());
                intent.putExtra("details", purchaseOrder.getDetails());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first updateList, counts as empty.
        return purchaseOrders != null?purchaseOrders.size():0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only reused for the same
        // position.
        return position;
    }

    /**
     * Holds the card's child views, looked up once per inflated row.
     */
    class MYViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;
        TextView reqNoText;
        TextView dateTimeText;
        TextView pendingLevelText;
        TextView pendingDaysText;
        TextView siteNameText;
        TextView empNameText;
        TextView qtyText;
        TextView reqAmountText;
        RelativeLayout relativeLayout;

        public MYViewHolder(View itemView) {
            super(itemView);

            reqNoText = (TextView) itemView.findViewById(R.id.req_no);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            dateTimeText = (TextView) itemView.findViewById(R.id.dateTime);
            pendingLevelText = (TextView) itemView.findViewById(R.id.pend_lvl);
            pendingDaysText = (TextView) itemView.findViewById(R.id.pendingDays);
            siteNameText = (TextView) itemView.findViewById(R.id.siteName);
            empNameText = (TextView) itemView.findViewById(R.id.empName);
            qtyText = (TextView) itemView.findViewById(R.id.qty);
            reqAmountText = (TextView) itemView.findViewById(R.id.reqAmount);
            relativeLayout= (RelativeLayout) itemView.findViewById(R.id.relative);

        }
    }
}
