/*
 * Shows the lines of an expense as rows whose layout depends on each line's Approved value. A
 * pending line can be approved by checkbox, with an editable amount. updateList installs the
 * JSONArray by reference, and pending rows write Amount and Approvedchanged straight into those
 * objects, so the caller's array carries the user's choices. getItemViewType picks the type and
 * onCreateViewHolder inflates a layout for it, with mylist choosing between two pending layouts.
 * onBindViewHolder fills the row, and typed amounts, edit taps and attachment taps go to the
 * ExpenseItemListener.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseDetailsListRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The array is null until updateList is called. getItemCount treats null as no rows; every
     * other method assumes the array is set.
     */
    JSONArray expenses;
    ExpenseItemListener listener;
    final int viewTypePending = 0;
    final int viewTypeApproved = 1;
    final int viewTypeVoucherCreated = 2;
    final int viewTypeRejected = 3;
    /**
     * Captured from the parent when a holder is created. Binding uses it to read the rs_ string
     * resource that prefixes amounts.
     */
    Context context;
    /**
     * Fixed at construction. It only changes which layout pending rows inflate.
     */
    private final boolean mylist;


    public ExpenseDetailsListRecyclerviewAdapter(ExpenseItemListener listener, boolean mylist) {
        this.listener = listener;
        this.mylist = mylist;
    }

    @Override
    public int getItemViewType(int position) {
        // Approved is compared as a string, ignoring case: "0" is pending, "1" approved and "2"
        // rejected. Any other value, or a missing key, falls through to pending, because the
        // JSONException is caught. For example "1" gives approved, while "x" or no Approved key
        // gives pending.
        try {
            if (expenses.getJSONObject(position).getString("Approved").equalsIgnoreCase("0")) {
                return viewTypePending;
            } else if (expenses.getJSONObject(position).getString("Approved").equalsIgnoreCase("1")) {
                return viewTypeApproved;
            } else if (expenses.getJSONObject(position).getString("Approved").equalsIgnoreCase("2")) {
                return viewTypeRejected;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return viewTypePending;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Stored for onBindViewHolder, which needs a Context to read the amount prefix.
        context = viewGroup.getContext();
        switch (viewType) {
            case viewTypePending:
                // Both pending layouts feed the same holder, so each must contain every view id
                // that PendingExpenseViewHolder looks up.
                if (mylist)
                    return new PendingExpenseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerviewlayout_pending_expanse_mylist_layout, viewGroup, false));
                else
                    return new PendingExpenseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerviewlayout_pending_expanse_list_layout, viewGroup, false));
            case viewTypeApproved:
                return new ApprovedExpenseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerviewlayout_approved_expanse_layout, viewGroup, false));
            // Rejected lines reuse the approved layout and holder; binding then relabels the
            // amount field.
            case viewTypeRejected:
                return new ApprovedExpenseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerviewlayout_approved_expanse_layout, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        try {
            JSONObject exp = expenses.getJSONObject(i);
            // The type is recomputed from the data, not taken from the holder. The casts below
            // rely on the line's Approved value being the same as when the holder was created.
            switch (getItemViewType(i)) {
                case viewTypePending: {
                    PendingExpenseViewHolder holder = ((PendingExpenseViewHolder) viewHolder);
                    holder.accountName.setText(exp.getString("account_name"));
                    // Amounts are shown as the rs_ string followed by the raw value, so an
                    // expenseAmount of "250" shows as the prefix then 250, with no number
                    // formatting.
                    holder.expenseAmount.setText(String.format("%s%s", context.getString(R.string.rs_), exp.getString("expenseAmount")));
                    // The checkbox is set from the line's "Approvedchanged" value without running
                    // its listener. The edit field's enabled state follows the checkbox.
                    holder.binding = true;
                    holder.checkBox.setChecked("1".equals(exp.optString("Approvedchanged")));
                    holder.binding = false;
                    // This must follow setChecked: the listener was skipped, so the field's
                    // enabled state has to be restored here.
                    holder.approveAmount.setEnabled(holder.checkBox.isChecked());
                    // A line without Amount shows 0. This setText also feeds the holder's
                    // debounced text stream, so the listener later receives the bound amount.
                    holder.approveAmount.setText(exp.has("Amount") ? exp.getString("Amount") : "0");
                    holder.siteName.setText(exp.has("site_name") ? exp.getString("site_name") : "");
                    holder.remark.setText(exp.has("Remarks") ? exp.getString("Remarks") : "");
                    // Every line needs an attachment array. If it is missing, this throws, the
                    // catch logs it, and the icon keeps its visibility from the previous bind.
                    holder.attachmentIcon.setVisibility(exp.getJSONArray("attachment").length() > 0 ? View.VISIBLE : View.GONE);

                    break;
                }
                case viewTypeApproved: {
                    ApprovedExpenseViewHolder holder = ((ApprovedExpenseViewHolder) viewHolder);
                    holder.accountName.setText(exp.getString("account_name"));
                    holder.expenseAmount.setText(String.format("%s%s", context.getString(R.string.rs_), exp.getString("expenseAmount")));
                    holder.siteName.setText(exp.has("site_name") ? exp.getString("site_name") : "");
                    // The approved amount gets the prefix too. The pending row instead puts the
                    // bare number in its editable field so it can be typed over.
                    holder.approveAmount.setText(String.format("%s%s", context.getString(R.string.rs_), exp.has("Amount") ? exp.getString("Amount") : "0"));
                    holder.remark.setText(exp.has("Remarks") ? exp.getString("Remarks") : "");
                    holder.attachmentIcon.setVisibility(exp.getJSONArray("attachment").length() > 0 ? View.VISIBLE : View.GONE);

                    break;
                }
                case viewTypeVoucherCreated: {
                    VoucherCreatedExpenseViewHolder holder = ((VoucherCreatedExpenseViewHolder) viewHolder);

                    break;
                }
                case viewTypeRejected: {
                    ApprovedExpenseViewHolder holder = ((ApprovedExpenseViewHolder) viewHolder);
                    holder.accountName.setText(exp.getString("account_name"));
                    holder.expenseAmount.setText(String.format("%s%s", context.getString(R.string.rs_), exp.getString("expenseAmount")));
                    holder.approveAmount.setText(String.format("%s%s", context.getString(R.string.rs_), exp.has("Amount") ? exp.getString("Amount") : "0"));
                    holder.remark.setText(exp.has("Remarks") ? exp.getString("Remarks") : "");
                    // Only this case writes the label. The approved case leaves whatever text the
                    // label already holds.
                    holder.approveAmountLabel.setText("Rejected Amount:");
                    holder.siteName.setText(exp.has("site_name") ? exp.getString("site_name") : "");
                    holder.approveAmount.setText(String.format("%s%s", context.getString(R.string.rs_), exp.has("Amount") ? exp.getString("Amount") : "0"));
                    holder.attachmentIcon.setVisibility(exp.getJSONArray("attachment").length() > 0 ? View.VISIBLE : View.GONE);

                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the array reference and redraws every row. The adapter later edits the objects in
     * this array in place.
     */
    public void updateList(JSONArray expenses) {
        this.expenses = expenses;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return expenses != null ? expenses.length() : 0;
    }

    class PendingExpenseViewHolder extends RecyclerView.ViewHolder {
        TextView accountName;
        TextView siteName;
        TextView dateTime;
        TextView remark;
        TextView expenseAmount;
        ConcordEdittext approveAmount;
        ImageView attachmentIcon;
        ImageView editIcon;
        AppCompatCheckBox checkBox;
        /**
         * True only while onBindViewHolder sets the checkbox, so the listener ignores that change
         * made by code and does not overwrite Amount or Approvedchanged.
         */
        boolean binding;

        PendingExpenseViewHolder(View itemView) {
            super(itemView);
            accountName = itemView.findViewById(R.id.account_name);

            remark = itemView.findViewById(R.id.remark);
            attachmentIcon = itemView.findViewById(R.id.attachments);
            editIcon = itemView.findViewById(R.id.edit);
            siteName = itemView.findViewById(R.id.site);
            // Site is hidden once at creation. Binding still sets its text, but nothing in this
            // adapter makes it visible.
            siteName.setVisibility(View.GONE);
            dateTime = itemView.findViewById(R.id.date_time);
            expenseAmount = itemView.findViewById(R.id.expense_amount);
            checkBox = itemView.findViewById(R.id.checkBox);
            approveAmount = itemView.findViewById(R.id.approve_amount);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (binding) return;
                    approveAmount.setEnabled(isChecked);
                    // Checking copies expenseAmount into the field and into the line's Amount, and
                    // sets Approvedchanged to "1". For example, expenseAmount "400" makes Amount
                    // "400". Unchecking writes "0" to both keys and the field.
                    if (isChecked) {
                        try {
                            // The line is read at the holder's current adapter position, so the
                            // change lands on the line this row shows now.
                            approveAmount.setText(expenses.getJSONObject(getAdapterPosition()).getString("expenseAmount"));
                            expenses.getJSONObject(getAdapterPosition()).put("Amount", expenses.getJSONObject(getAdapterPosition()).getString("expenseAmount"));
                            expenses.getJSONObject(getAdapterPosition()).put("Approvedchanged", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        approveAmount.setText("0");
                        try {
                            expenses.getJSONObject(getAdapterPosition()).put("Amount", "0");
                            expenses.getJSONObject(getAdapterPosition()).put("Approvedchanged", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Every text change, including setText calls made by code, restarts a 500 ms timer.
            // Only the last value in a quiet window reaches the listener, on the main thread.
            // Typing 1, 2, 0 quickly sends one call with "120". The subscription lasts as long as
            // the view and follows whichever line the holder is bound to when it emits.
            RxTextView.textChanges(approveAmount).debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CharSequence>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(CharSequence charSequence) {
                    try {
                        // The adapter does not store the typed amount in the line; the listener
                        // gets the amount, the position and the line object to act on.
                        listener.onApprAmountChanged(String.valueOf(charSequence), getAdapterPosition(), expenses.getJSONObject(getAdapterPosition()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
            // Edit and attachment taps look up the line by the holder's adapter position at click
            // time, not by the position at bind time.
            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listener.onEditClicked(expenses.getJSONObject(getAdapterPosition()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            attachmentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listener.onAttachmentClicked(expenses.getJSONObject(getAdapterPosition()).getJSONArray("attachment"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Read-only holder shared by approved and rejected rows. Its amount is a plain TextView, so no
     * text stream or checkbox is wired.
     */
    class ApprovedExpenseViewHolder extends RecyclerView.ViewHolder {
        TextView accountName;
        TextView siteName;
        TextView dateTime;
        TextView remark;
        TextView expenseAmount;
        TextView approveAmount;
        ImageView attachmentIcon;
        TextView approveAmountLabel;

        ApprovedExpenseViewHolder(View itemView) {
            super(itemView);
            accountName = itemView.findViewById(R.id.account_name);
            remark = itemView.findViewById(R.id.remark);
            siteName = itemView.findViewById(R.id.site);
            // Hidden once here, as in the pending holder; the text set during binding stays
            // invisible.
            siteName.setVisibility(View.GONE);
            attachmentIcon = itemView.findViewById(R.id.attachments);
            dateTime = itemView.findViewById(R.id.date_time);
            expenseAmount = itemView.findViewById(R.id.expense_amount);
            approveAmount = itemView.findViewById(R.id.approve_amount);
            approveAmountLabel = itemView.findViewById(R.id.approve_amount_label);

            attachmentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listener.onAttachmentClicked(expenses.getJSONObject(getAdapterPosition()).getJSONArray("attachment"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Holds no views, and binding for this type sets nothing.
     */
    class VoucherCreatedExpenseViewHolder extends RecyclerView.ViewHolder {
        public VoucherCreatedExpenseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks for edits on pending rows and for attachment taps on pending, approved and
     * rejected rows.
     */
    public interface ExpenseItemListener {
        void onApprAmountChanged(String amount, int position, JSONObject expense);

        void onAttachmentClicked(JSONArray attachments);

        void onEditClicked(JSONObject expense);
    }
}
