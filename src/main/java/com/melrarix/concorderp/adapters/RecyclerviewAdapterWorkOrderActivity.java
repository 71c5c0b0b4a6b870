/*
 * Shows purchase order line items, each with a tappable expandable item name, quantity with unit,
 * new and old rates, and total amount. Rates that arrive as the text "null" are shown as 0.
 * Tapping a row builds a fresh dialog with the same figures plus item amount, discount, tax,
 * excise and any non-blank descriptions, closed by touching its close icon. Each position has its
 * own view type, so holders are not shared between items.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import at.blogc.android.views.ExpandableTextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.beans.PurchaseOrderDetailsBean;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RecyclerviewAdapterWorkOrderActivity extends RecyclerView.Adapter<RecyclerviewAdapterWorkOrderActivity.MYViewHolder> {

    Context context;
    ArrayList<PurchaseOrderDetailsBean> items;


    public RecyclerviewAdapterWorkOrderActivity(Context context, ArrayList<PurchaseOrderDetailsBean> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public MYViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the root's XML layout parameters are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.purchasorder_listview_layout, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, final int i) {
        final PurchaseOrderDetailsBean item = items.get(i);
        String itemName = item.getItemName();
        holder.item.setText(itemName);

        // Tapping the name expands or collapses it in place.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.item.toggle();
            }
        });
        // getQty must be a valid decimal string or BigDecimal throws; for example 12.500 shows as
        // 12.5.
        BigDecimal qtyBD = new BigDecimal(item.getQty());
        String nm = item.getMunitName();
        // toPlainString keeps whole values readable: 100.00 strips to 1E+2 but prints as 100.
        String qtyWithMunitName = qtyBD.stripTrailingZeros().toPlainString()+ "\n" + nm;
        holder.qty.setText(qtyWithMunitName);
        BigDecimal newRateBD,oldRateBD;
        // The text "null", in any case, means no rate; it shows 0 and a zero value is kept for the
        // dialog.
        if (!item.getNewRate().equalsIgnoreCase("null")) {
            newRateBD = new BigDecimal(item.getNewRate());
            holder.newRate.setText(newRateBD.stripTrailingZeros().toPlainString());
        } else {
            newRateBD = new BigDecimal("0.0");
            holder.newRate.setText("0");
        }
        if (!item.getOldRate().equalsIgnoreCase("null")) {
            oldRateBD = new BigDecimal(item.getOldRate());
            holder.oldRate.setText(oldRateBD.stripTrailingZeros().toPlainString());
        } else {
            oldRateBD = new BigDecimal("0.0");
            holder.oldRate.setText("0");
        }
        // The total is shown exactly as received, without zero trimming.
        holder.totalAmount.setText(item.getTotalAmount());
        final String tax = item.getTaxAmount();
        final String excies = item.getExciseAmount();
        final  String disc = item.getDiscAmount();
        // Final copies so the click listener below can capture the parsed rates.
        final BigDecimal newRateBDFinal = newRateBD;
        final BigDecimal oldRateBDFinal = oldRateBD;

        // A new view and dialog are built on every tap, so each dialog reflects the item at that
        // moment.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View v2 = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                v2 = LayoutInflater.from(context).inflate(R.layout.po_details_alertdialog_layout, null, false);
                final ExpandableTextView itemText = (ExpandableTextView) v2.findViewById(R.id.item);
                final TextView qty = (TextView) v2.findViewById(R.id.qty);
                final TextView newRate = (TextView) v2.findViewById(R.id.newrate);
                final ImageView closeDialog = (ImageView) v2.findViewById(R.id.closeDialog);
                final TextView oldRate = (TextView) v2.findViewById(R.id.oldrate);
                final TextView totalAmount = (TextView) v2.findViewById(R.id.totalamount);
                final TextView discAmount = (TextView) v2.findViewById(R.id.discAmount);
                final TextView excAmount = (TextView) v2.findViewById(R.id.excAmount);
                final TextView taxAmount = (TextView) v2.findViewById(R.id.taxAmount);
                final TextView finalAmount = (TextView) v2.findViewById(R.id.totalAmountFinal);
                final TextView techdesc = (TextView) v2.findViewById(R.id.techdesc);
                final TextView warrdesc = (TextView) v2.findViewById(R.id.warrdesc);
                final TextView otherdesc = (TextView) v2.findViewById(R.id.otherdesc);

                itemText.setText(item.getItemName());
                itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemText.toggle();
                    }
                });
                // Parsed again from the item, so it gives the same text as the row shows.
                BigDecimal qtyBD1 = new BigDecimal(item.getQty());
                String nm = item.getMunitName();
                String qtyWithMunitName = qtyBD1.stripTrailingZeros().toPlainString()+ "\n" + nm;
                qty.setText(qtyWithMunitName);
                newRate.setText(newRateBDFinal.stripTrailingZeros().toPlainString());
                oldRate.setText(oldRateBDFinal.stripTrailingZeros().toPlainString());
                // The dialog shows the item amount here and the overall total in the final amount
                // field.
                totalAmount.setText(item.getItemamount());
                finalAmount.setText(item.getTotalAmount());
                // Trimmed first, so a description of only spaces is hidden like an empty one.
                if (item.getTechnical_description().trim().isEmpty()) {
                    techdesc.setVisibility(View.GONE);
                } else {
                    techdesc.setText(Html.fromHtml("<font color=#262525>Technical Description:</font> " + "<font color=#FF787878>" + item.getTechnical_description() + "</font>"));
                }

                if (item.getWarranty_description().trim().isEmpty()) {
                    warrdesc.setVisibility(View.GONE);
                } else {
                    warrdesc.setText(Html.fromHtml("<font color=#262525>Warranty Description:</font> " + "<font color=#FF787878>" + item.getWarranty_description() + "</font>"));

                }
                if (item.getOther_description().trim().isEmpty()) {
                    otherdesc.setVisibility(View.GONE);
                } else {
                    otherdesc.setText(Html.fromHtml("<font color=#262525>Other Description:</font> " + "<font color=#FF787878>" + item.getOther_description() + "</font>"));

                }

                // Discount, tax and excise strings are shown as received, without number
                // formatting.
                discAmount.setText(disc);
                taxAmount.setText(tax);
                excAmount.setText(excies);

                builder.setView(v2);
                // Created only after setView so the dialog contains the filled layout.
                final AlertDialog dialog = builder.create();

                // Cancels on the first ACTION_DOWN; returning true consumes every touch on the
                // icon.
                closeDialog.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                dialog.cancel();
                                break;
                        }
                        return true;
                    }
                });
                dialog.show();
            }

        });
    }

    @Override
    public int getItemCount() {
        // Rows map one to one onto items, and items must not be null.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if items move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means RecyclerView creates one holder per item
        // instead of reusing them.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {

        ExpandableTextView item;
        TextView qty, newRate, oldRate, totalAmount;
        LinearLayout rootLayout;

        public MYViewHolder(View itemView) {
            super(itemView);
            item = (ExpandableTextView) itemView.findViewById(R.id.item);
            qty = (TextView) itemView.findViewById(R.id.qty);
            newRate = (TextView) itemView.findViewById(R.id.newrate);
            oldRate = (TextView) itemView.findViewById(R.id.oldrate);
            totalAmount = (TextView) itemView.findViewById(R.id.totalamount);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
        }
    }
}
