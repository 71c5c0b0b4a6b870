/*
 * Shows payment requisitions from PaymentRequisitionBean objects as cards and passes a tapped
 * card's requisition to the RvItemClicked listener. Card background and amount colours come from
 * the bean as integer strings, and the level text and created-by line are rendered as HTML.
 * Tapping the pending-level checkbox of a requisition whose status contains hold or pending posts
 * a ShowLevelNamesEvent with that requisition's pending level and site id on the default EventBus.
 * Stable ids are enabled, with the position used as the id.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.beans.PaymentRequisitionBean;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.interfaces.RvItemClicked;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RecyclerviewAdapterPaymentRequisitionActivity extends RecyclerView.Adapter<RecyclerviewAdapterPaymentRequisitionActivity.MYViewHolder> {

    Context context;
    ArrayList<PaymentRequisitionBean> requisitions;
    RvItemClicked itemClickListener;


    public RecyclerviewAdapterPaymentRequisitionActivity(Context context, ArrayList<PaymentRequisitionBean> requisitions, RvItemClicked listener) {
        this.context = context;
        this.requisitions = requisitions;
        this.itemClickListener = listener;
        // getItemId returns the position, so each id follows a slot rather than a particular
        // requisition.
        setHasStableIds(true);
    }

    /**
     * Returns the live list, so changes through it show only after the adapter is notified.
     */
    public ArrayList<PaymentRequisitionBean> getArrayList() { return requisitions; }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.recyclerviewlayout_paymentrequisition, null);
        return new MYViewHolder(view);
    }

    /**
     * Replaces the list by reference and rebinds every card.
     */
    public void updateList(ArrayList<PaymentRequisitionBean> requisitions) {
        this.requisitions = requisitions;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final MYViewHolder holder, final int position) {

        // The tag is the position as a string.
        holder.itemView.setTag("" + position);

        final PaymentRequisitionBean requisition = requisitions.get(position);

        holder.reqNo.setText(context.getString(R.string.req_no) + " " + requisition.getPay_req_no());
        // Grey label followed by the creator's name in a darker grey.
        String createdByText = "<font color=#888888>" + context.getString(R.string.created_by) + " </font> <font color=#444444>" + requisition.getCreated_by() + "</font>";

        // Integer.parseInt expects a signed decimal colour int, e.g. -1 for opaque white
        // (0xFFFFFFFF); a string such as #FFFFFF throws NumberFormatException out of this method.
        holder.cardView.setBackgroundColor(Integer.parseInt(requisition.getCardBackgroundColor()));
        holder.reqAmount.setTextColor(Integer.parseInt(requisition.getAmount_color()));
        holder.pendLevelCheckBox.setText(Html.fromHtml(requisition.getLevelText()));
        holder.createdBy.setText(Html.fromHtml(createdByText));
        holder.levelNames.setText(requisition.getLevel_names());
        holder.empName.setText(requisition.getEmployee_name());
        holder.dateTime.setText(requisition.getPay_req_date());
        holder.pendingDays.setText(context.getString(R.string.pending) + " " + requisition.getPendingDays() + " days");

        holder.siteName.setText(context.getString(R.string.site_ac) + " " + requisition.getSite_name());
        holder.reqAmount.setText(context.getString(R.string.rs_) + "  " + GeneralUtility.removeZeroesDecimal(requisition.getReq_amt()));

        // Recreated on each bind so it hands over this position's requisition.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.itemClicked(requisition);
            }
        });

    }

    @Override
    public int getItemCount() {
        return requisitions != null ? requisitions.size() : 0;
    }



    class MYViewHolder extends RecyclerView.ViewHolder {

        TextView reqNo, createdBy, dateTime, levelNames, pendingDays, siteName, empName, reqAmount;
        CheckBox pendLevelCheckBox;
        RelativeLayout relativeLayout;
        CardView cardView;




        public MYViewHolder(final View itemView) {
            super(itemView);

            reqNo = itemView.findViewById(R.id.req_no);
            createdBy = itemView.findViewById(R.id.created_by);
            pendLevelCheckBox = itemView.findViewById(R.id.pend_lvl);
            cardView = itemView.findViewById(R.id.cardView);
            dateTime = itemView.findViewById(R.id.dateTime);
            levelNames = itemView.findViewById(R.id.level_names);
            pendingDays = itemView.findViewById(R.id.pendingDays);
            siteName = itemView.findViewById(R.id.siteName);
            empName = itemView.findViewById(R.id.empName);
            reqAmount = itemView.findViewById(R.id.reqAmount);
            relativeLayout = itemView.findViewById(R.id.relative);

            // Set once per holder, so the requisition is looked up by getAdapterPosition at click
            // time; NO_POSITION during a pending layout change is ignored.
            pendLevelCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    String status = requisitions.get(position).getStatus();
                    if (status != null) {

                        // Case-insensitive substring test, so statuses like On Hold or Pending L2
                        // both post the event.
                        boolean statuCheck= status.toLowerCase().contains("pending");
                        if(status.toLowerCase().contains("hold")| statuCheck) {
                            // The first constructor argument is passed as an empty string.
                            ShowLevelNamesEvent event = new ShowLevelNamesEvent("", requisitions.get(position).getPending_level());
                            event.setSite_id(requisitions.get(position).getSite_id());
                            EventBus.getDefault().post(event);
                        }
                    }
                }
            });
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
