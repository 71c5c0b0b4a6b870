/*
 * Lists the lines of one material request as approval rows, each backed by a JSONObject. In each
 * row the user can pick approve, reject or pending, adjust the sanctioned quantity and type a
 * remark. Binding fills the name, stock, quantity and a composed description, and sets the radio
 * buttons and their enabled states from sanction_status. Each holder wires its radio group, a
 * debounced remark field and the quantity counter to EventListener, reporting the holder's current
 * adapter position.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.MaterialRequestDetail;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterViewWithoutSpinner;
import com.melrarix.concorderp.custom_views.ReadMoreTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterMaterialRequestDetail extends RecyclerView.Adapter<RecyclerviewAdapterMaterialRequestDetail.MYViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    String detailType;
    /**
     * Receives every change made in a row. It is called without null checks, so it must be
     * non-null.
     */
    EventListener eventListener;


    public RecyclerviewAdapterMaterialRequestDetail(Context context, ArrayList<JSONObject> items, String detailType, EventListener eventListener) {
        this.context = context;
        // Held by reference and may be replaced later through updateList; getItemCount counts null
        // as zero rows.
        this.items = items;
        this.detailType = detailType;
        this.eventListener = eventListener;

    }

    public void updateList(ArrayList<JSONObject> items) {

        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_material_request_details, parent, false);
        return new MYViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MYViewHolder holder, int position) {
        JSONObject object = items.get(position);
        try {
            // Every row shows the same date, read from the static MaterialRequestDetail.finalDate
            // at bind time.
            holder.dateText.setText(MaterialRequestDetail.finalDate);
            // Shown as the item name followed by its group in brackets, for example "Cement
            // (Building)".
            holder.itemName.setText(String.format("%s (%s)", object.getString("item_name"), object.getString("item_group_name")));
            holder.companySiteStock.setText(Html.fromHtml(object.getString("company_site_string")));
            // Rows without sanction_status, or with a status other than these three, leave the
            // buttons as the layout or an earlier bind set them.
            if (object.has("sanction_status")) {
                if (object.getString("sanction_status").equalsIgnoreCase("PENDING")) {
                    holder.pendingButton.setText(String.format("%s %s", context.getString(R.string.pending_at_level), object.getString("pend_lvl")));
                    // Checking a button from code also fires the radio group's change listener set
                    // in the holder, so binding itself reports the status to
                    // onApprovalStatusChanged.
                    holder.pendingButton.setChecked(true);
                    // Pending keeps the buttons usable but locks the quantity counter. Approved
                    // and rejected lock the buttons instead.
                    holder.approveQuantity.setEnabled(false);
                } else if (object.getString("sanction_status").equalsIgnoreCase("APPROVED")) {
                    holder.approveButton.setChecked(true);
                    disableRadioButtons(holder);
                } else if (object.getString("sanction_status").equalsIgnoreCase("REJECTED")) {
                    holder.rejectButton.setChecked(true);
                    holder.radioGroup.setEnabled(false);
                    disableRadioButtons(holder);
                }
            }
            // String.format turns the Spanned from Html.fromHtml into plain text, so qtytext keeps
            // its words but loses any styling. It is followed by short_name.
            holder.qtyText.setText(String.format("%s %s", Html.fromHtml(object.getString("qtytext")), object.getString("short_name")));
            // approve_qty must parse as a double; a NumberFormatException is not caught by the
            // JSONException handler.
            holder.approveQuantity.setQty(Double.parseDouble(object.getString("approve_qty")));
            holder.description.setText(Html.fromHtml(descriptionHtml(object)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void disableRadioButtons(MYViewHolder holder) {
        holder.approveButton.setEnabled(false);
        holder.pendingButton.setEnabled(false);
        holder.rejectButton.setEnabled(false);
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so disabled states set here stay with the holder
        // for that position only.
        return position;
    }

    /**
     * Builds an HTML snippet wrapped in a font tag, with a bold label for each non-blank
     * description: technical, warranty and other, in that order. With only technical "A" and other
     * "B" set, the result is "<font><b>Tech. desc</b>: A<br><b>Other desc</b>: B</font>"; with
     * none set, it is "<font></font>". On a JSONException, whatever was appended before it is
     * returned.
     */
    private String descriptionHtml(JSONObject object) {
        StringBuilder des = new StringBuilder();
        try {
            des.append("<font>");
            if (object.has("technical_description") && !TextUtils.isEmpty(object.getString("technical_description").trim()) ) {
                des.append("<b>");
                des.append("Tech. desc");
                des.append("</b>");
                des.append(": " + object.getString("technical_description"));
                des.append("<br>");
            }
            if (object.has("warranty_description") &&  !TextUtils.isEmpty(object.getString("warranty_description").trim()) ) {
                des.append("<b>");
                des.append("Warr. desc");
                des.append("</b>");
                des.append(": " + object.getString("warranty_description"));
                des.append("<br>");
            }
            if (object.has("other_description") && !TextUtils.isEmpty(object.getString("other_description").trim())) {
                des.append("<b>");
                des.append("Other desc");
                des.append("</b>");
                des.append(": " + object.getString("other_description"));
            }

            des.append("</font>");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(des);
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        CounterViewWithoutSpinner approveQuantity;
        TextView itemName, companySiteStock, dateText, qtyText;
        ReadMoreTextView description;
        RadioGroup radioGroup;
        private TextInputLayout otherDesOut, warrantyDesOut, techDesOutIn, remark_out;
        private ConcordEdittext otherDesIn, warrantyDesIn, techDesOut, remark_in;
        RadioButton approveButton, rejectButton, pendingButton;

        public MYViewHolder(View itemView) {
            super(itemView);
            approveQuantity = itemView.findViewById(R.id.approve_quantity);
            itemName = itemView.findViewById(R.id.itemnametext);
            description = itemView.findViewById(R.id.description);
            companySiteStock = itemView.findViewById(R.id.company_site_stock);
            dateText = itemView.findViewById(R.id.datetext);
            qtyText = itemView.findViewById(R.id.qtytext);
            radioGroup = itemView.findViewById(R.id.radioGroup);
            approveButton = itemView.findViewById(R.id.approve);
            rejectButton = itemView.findViewById(R.id.reject);
            pendingButton = itemView.findViewById(R.id.pending);
            remark_out = itemView.findViewById(R.id.remark_out);
            remark_in = itemView.findViewById(R.id.remark_in);

            // Reports the id of the checked RadioButton, or -1 when the group is cleared, together
            // with the holder's current position.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    eventListener.onApprovalStatusChanged(getAdapterPosition(), i);

                }
            });

            // Remark edits reach the listener only after a 400 ms pause in typing, delivered on
            // the main thread. textChanges also emits the field's current text on subscribe, so
            // the listener receives the initial remark too.
            RxTextView.textChanges(remark_in).debounce(400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
                @Override
                public void accept(@NonNull CharSequence charSequence) throws Exception {
                    eventListener.onEnteredRemark(getAdapterPosition(), charSequence.toString());
                }
            });


            approveQuantity.setEventListeners(new CounterViewWithoutSpinner.EventListener() {
                @Override
                public void onQuantityChanges(double quantity) {
                    // The quantity is passed as String.valueOf of a double, so 5 arrives as "5.0".
                    eventListener.onSanctionQtyChanged(getAdapterPosition(), String.valueOf(quantity));
                }
            });

        }

    }

    /**
     * Positions passed to these callbacks are adapter positions, read at the moment the event
     * happens.
     */
    public interface EventListener {
        void onEnteredRemark(int position, String remark);

        void onSanctionQtyChanged(int position, String quantity);

        void onApprovalStatusChanged(int position, int checkedId);

        void onAttachmentClicked(int position);
    }

}
