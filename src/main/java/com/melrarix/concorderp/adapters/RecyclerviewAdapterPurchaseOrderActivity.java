/*
 * Shows purchase orders as cards in a RecyclerView and passes taps back to the hosting screen. The
 * list starts out null and is supplied through updateList, which redraws all rows.
 * onBindViewHolder fills each card from a PurchaseOrderBean, colouring it by the allow-user flag
 * and labelling it by status. A tap on the card or on the request number goes to the
 * PurchaseItemClicked listener given at construction. A tap on the level label of a pending or
 * held order posts a ShowLevelNamesEvent on the default EventBus.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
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
import com.melrarix.concorderp.beans.PurchaseOrderBean;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RecyclerviewAdapterPurchaseOrderActivity extends RecyclerView.Adapter<RecyclerviewAdapterPurchaseOrderActivity.MYViewHolder> {

    Context context;
    SharedPreferences preferences;
    /**
     * Null until updateList is first called, and getItemCount reports 0 while it is null. The
     * holder's click handlers read from this list by adapter position.
     */
    public ArrayList<PurchaseOrderBean> purchaseOrders;
    /**
     * May be null, so both calls into it check for null first.
     */
    PurchaseItemClicked itemClickListener;

    public RecyclerviewAdapterPurchaseOrderActivity(Context context, PurchaseItemClicked itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        preferences = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE);
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerviewlayout_purchaseorder, null);
        return new MYViewHolder(view);
    }

    /**
     * Keeps the caller's list object itself, then notifyDataSetChanged rebinds every visible row.
     */
    public void updateList(ArrayList<PurchaseOrderBean> purchaseOrders) {
        this.purchaseOrders = purchaseOrders;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MYViewHolder holder, final int position) {
        // The card click below captures this bean at bind time, while the holder's own handlers
        // look up the current adapter position when tapped.
        final PurchaseOrderBean purchaseOrder = purchaseOrders.get(position);

        holder.reqNoText.setText(purchaseOrder.getPur_req_no() + "/" + purchaseOrder.getPo_sno());
        holder.empNameText.setText(Html.fromHtml("<font color=#888888>" + context.getString(R.string.for_f) + ": </font> <font color=#444444>" + purchaseOrder.getAdd_emp_name() + "</font>"));
        holder.dateText.setText(purchaseOrder.getPo_date());
        holder.reqAmountText.setText(context.getString(R.string.rs_) + " " + purchaseOrder.getOrder_amount());
        // getPendingDays must be an integer string or parseInt throws. Values of 1 or less use the
        // singular, so "1" gives "... 1 day" and "5" gives "... 5 days".
        if (Integer.parseInt(purchaseOrder.getPendingDays()) <= 1) {
            holder.pendingDaysText.setText(context.getString(R.string.pending) + " " + purchaseOrder.getPendingDays() + " day");
        } else {
            holder.pendingDaysText.setText(context.getString(R.string.pending) + " " + purchaseOrder.getPendingDays() + " days");
        }

        // Any allow-user value other than "0" (case-insensitive) makes the card green. Both
        // branches set a colour, so the card always gets one.
        if (!purchaseOrder.getAllow_user().equalsIgnoreCase("0")) {
            holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.green));
        } else {
            holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }

        String status = purchaseOrder.getStatus();

        // A status containing "pending" or "hold" shows the waiting level, and the status must be
        // non-null here. getPending_level must parse as an integer, and a level above 3, such as
        // "4", shows the pending-at-level text followed by " Done" instead of the number.
        if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {
            if (Integer.parseInt(purchaseOrder.getPending_level()) > 3) {
                holder.pendLevelText.setText(context.getString(R.string.pending_at_level) + " Done");
            } else {
                holder.pendLevelText.setText(Html.fromHtml(context.getString(R.string.pending_at_level) + purchaseOrder.getPending_level()));
            }
        } else if (status.toLowerCase().contains("approve")) {
            String pendingLevelStr = "<font color=#888888>" + context.getString(R.string.status) + ": </font> <font color=# 4cae50>Approved</font>";
            holder.pendLevelText.setText("Approved");
        } else if (status.toLowerCase().contains("reject")) {
            String pendingLevelStr = "<font color=#888888>" + context.getString(R.string.status) + ":</font> <font color=#EC0047>Rejected</font>";
            holder.pendLevelText.setText("Rejected");
        }

        holder.siteNameText.setText(purchaseOrder.getAccount_name());

        // stripTrailingZeros drops trailing zeros and toPlainString avoids exponent form, so
        // "12.500" shows as "Qty 12.5" and "100.00" as "Qty 100" rather than "1E+2". getPo_qty
        // must be a numeric string.
        BigDecimal bigDecimal = new BigDecimal(purchaseOrder.getPo_qty());
        String qty = bigDecimal.stripTrailingZeros().toPlainString();
        holder.qtyText.setText("Qty " + qty);


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onPurchaseItemClicked(purchaseOrder);
            }
        });


    }

    @Override
    public int getItemCount() {
        return purchaseOrders != null ? purchaseOrders.size() : 0;
    }

    /**
     * Each position is its own view type, so the RecyclerView reuses a holder only for the
     * position it was created for.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView reqNoText, empNameText, dateText, pendLevelText, pendingDaysText, siteNameText, qtyText, reqAmountText;
        CardView cardView;
        RelativeLayout relativeLayout;

        public MYViewHolder(View itemView) {
            super(itemView);
            reqNoText = (TextView) itemView.findViewById(R.id.req_no);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            dateText = (TextView) itemView.findViewById(R.id.dateTime);
            pendLevelText = (TextView) itemView.findViewById(R.id.pend_lvl);
            pendingDaysText = (TextView) itemView.findViewById(R.id.pendingDays);
            siteNameText = (TextView) itemView.findViewById(R.id.siteName);
            empNameText = (TextView) itemView.findViewById(R.id.empName);
            qtyText = (TextView) itemView.findViewById(R.id.qty);
            reqAmountText = (TextView) itemView.findViewById(R.id.reqAmount);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relative);

            reqNoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row was removed or is awaiting layout, so the tap is
                    // dropped instead of reading a wrong index.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    if (itemClickListener != null)
                        itemClickListener.onPdfClicked(purchaseOrders.get(position));
                }
            });

            pendLevelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // Only pending or held orders post the event, which carries an empty first
                    // value, the pending level and the site id.
                    String status = purchaseOrders.get(position).getStatus();
                    if (status == null) {
                        return;
                    }
                    if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {
                        ShowLevelNamesEvent event = new ShowLevelNamesEvent("", purchaseOrders.get(position).getPending_level());
                        event.setSite_id(purchaseOrders.get(position).getSite_id());
                        EventBus.getDefault().post(event);
                    }
                }
            });

        }
    }

    /**
     * Card taps call onPurchaseItemClicked and taps on the request number call onPdfClicked, both
     * with the tapped row's bean.
     */
    public interface PurchaseItemClicked {
        void onPurchaseItemClicked(PurchaseOrderBean purchaseOrder);

        void onPdfClicked(PurchaseOrderBean purchaseOrder);
    }


}
