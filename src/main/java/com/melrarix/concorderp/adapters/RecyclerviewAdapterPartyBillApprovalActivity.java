/*
 * Shows each pending bill of a party as a row with its date, pending days, amounts and the company
 * balance, and lets the user pick bills for approval with an editable pay amount. Checking a row
 * copies the pay amount into the bill under enterd_amount and opens a remark dialog through
 * setAlertDialog. Confirming a remark adds that same JSONObject to the shared
 * PartyBillApproval.jsonArray, and unchecking removes every entry with the bill's id. The
 * remarkCheckBox field hands the row's checkbox to setAlertDialog, which reads and clears it, so
 * it is set just before each call. isQueued compares by object identity, so the instances from
 * bills are the ones that go into jsonArray.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.PartyBillApproval;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterPartyBillApprovalActivity extends RecyclerView.Adapter<RecyclerviewAdapterPartyBillApprovalActivity.MYViewHolder> {

    Context context;
    /**
     * Bills by adapter position; onBindViewHolder writes enterd_amount and remark into these
     * objects in place, so a bill already in jsonArray picks up later edits without being put
     * again.
     */
    ArrayList<JSONObject> bills;
    /**
     * Text read from the remark field on the latest confirm touch in any dialog, even when it was
     * empty and rejected; setAlertDialog returns this field.
     */
    String remark;
    /**
     * Checkbox of the row whose remark dialog is about to open.
     */
    CompoundButton remarkCheckBox;

    public RecyclerviewAdapterPartyBillApprovalActivity(Context context, ArrayList<JSONObject> bills) {
        this.context = context;
        this.bills = bills;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerviewlayout_paybillapproval, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, final int position) {

        // Final so the watcher and checkbox listener created below act on this row's bill.
        final JSONObject bill = bills.get(position);

        try {
            // A recycled holder still has the previous bind's watcher attached; removing it first
            // stops the setText calls below from writing into the old bill or opening its dialog.
            if (holder.payWatcher != null) {
                holder.payAmount.removeTextChangedListener(holder.payWatcher);
            }
            holder.billNo.setText(context.getString(R.string.bill_no) + " " + bill.getString("bill_no"));
            // voucherdate is split on a space into date and time; a value with no space makes
            // index 1 throw, which ends binding in the outer catch.
            String date = bill.getString("voucherdate").split(" ")[0];
            String voucherTime = bill.getString("voucherdate").split(" ")[1];

            // reverse the year-first date into day-first order for display
            date = DateReverse.reverseDateyyyytodd(date);

            holder.date.setText(date);
            // Pending days are counted from the year-first date part, not from the reversed
            // display string.
            long pendingDays = GeneralUtility.getDaysBetweenDates(bill.getString("voucherdate").split(" ")[0]);
            holder.pendingDays.setText(context.getString(R.string.pending) + " " + pendingDays + " days");

            // Pattern "0" rounds to a whole number using half-even rounding, so 1234.5 shows as
            // 1234 and 1235.5 as 1236.
            DecimalFormat decimalFormat = new DecimalFormat("0");
            Double refBillAmount = Double.parseDouble(bill.getString("billamt"));
            Double adjustAmount = Double.parseDouble(bill.getString("adjamt"));
            Double balance = Double.parseDouble(bill.getString("balance"));

            String formattedrefBillAmount = decimalFormat.format(refBillAmount);
            String formattedadjustAmount = decimalFormat.format(adjustAmount);
            String formattedbalance = decimalFormat.format(balance);

            holder.refBillAmount.setText(context.getString(R.string.rs_) + " " + formattedrefBillAmount);
            holder.adjustAmount.setText(context.getString(R.string.rs_) + " " + formattedadjustAmount);
            holder.balance.setText(context.getString(R.string.rs_) + " " + formattedbalance);

            // The pay amount starts at the rounded balance, e.g. a balance of 2500.75 fills in
            // 2501.
            holder.payAmount.setText("" + formattedbalance);

            // Parsed before any sign check, so an empty or non-numeric company_cr throws here and
            // skips the watcher and checkbox setup below.
            Double company_cr = Double.parseDouble(PartyBillApproval.company_cr);

            char firstChar = PartyBillApproval.company_cr.charAt(0);

            // a leading minus is shown as a credit balance, anything else as debit
            if (firstChar == '-') {
                // substring(1) drops the sign, so -1500 is shown as Rs 1500 Cr.
                holder.closingBalance.setText(context.getString(R.string.rs_) + " " + PartyBillApproval.company_cr.substring(1) + " Cr");
            }
            else {
                // When the company balance is below the outstanding balance, the pay amount is
                // replaced by that company balance.
                if (company_cr < balance) {
                    // For example company_cr 800 against a balance of 1200 sets the pay amount to
                    // the text 800 exactly as held in company_cr, without rounding.
                    holder.payAmount.setText(PartyBillApproval.company_cr);
                }

                holder.closingBalance.setText(context.getString(R.string.rs_) + " " + PartyBillApproval.company_cr + " Dr");
                // Debit balances colour both the label and the value with the primary dark colour.
                holder.closingBalanceLabel.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                holder.closingBalance.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

            }


            // Edits only affect the approval list while the box is checked. A change puts the
            // bill into jsonArray and opens the remark dialog only if the bill is not there yet.
            holder.payWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (holder.checkBox.isChecked()) {
                            // Stored as a plain string on every edit of a checked row.
                            bill.put("enterd_amount", s.toString());
                            if (!isQueued(bill)) {
                                PartyBillApproval.jsonArray.put(bill);
                                // Handing over the checkbox lets cancelling the dialog uncheck
                                // this row again.
                                remarkCheckBox = holder.checkBox;
                                setAlertDialog(bill, "Enter Approval Remark");
                            }
                        }
                    } catch (JSONException e) {
                        GeneralUtility.sendErrorReportToServer("", e, context);
                        // The toast shows the exception together with the whole bill JSON.
                        Toast.makeText(context, e.toString() + " " + bill, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();

                    }
                }
            };
            // Attached only after every setText above, so filling the row during bind never counts
            // as a user edit.
            holder.payAmount.addTextChangedListener(holder.payWatcher);
            // Each bind replaces the listener, so it always refers to the bill now bound to this
            // holder.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // JSONArray.remove, used in the unchecked branch, is available from API 19
                // (KitKat).
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    try {
                        String id = bill.getString("id");

                        if (isChecked) {
                            try {
                                // Captures the current pay amount when the box is checked, so a
                                // bill gets enterd_amount even if the field is never edited.
                                bill.put("enterd_amount", holder.payAmount.getText());
                                remarkCheckBox = holder.checkBox;
                                // Checking alone does not queue the bill; only a confirmed remark
                                // or a later edit puts it into jsonArray.
                                setAlertDialog(bill, "Enter Approval Remark");
                            } catch (JSONException e) {
                                GeneralUtility.sendErrorReportToServer("", e, context);
                                e.printStackTrace();
                            }
                        } else {
                            // Matches by id string rather than identity; i-- recheck the same
                            // index after each removal shifts the rest left, so adjacent
                            // duplicates are removed too.
                            for (int i = 0; i < PartyBillApproval.jsonArray.length(); i++) {
                                if (id.equals(PartyBillApproval.jsonArray.getJSONObject(i).getString("id"))) {
                                    PartyBillApproval.jsonArray.remove(i);
                                    i--;
                                }
                            }
                        }

                        GeneralUtility.log(PartyBillApproval.jsonArray.toString());

                    } catch (JSONException e) {
                        GeneralUtility.sendErrorReportToServer("", e, context);
                    }
                }
            });


        } catch (Exception e) {
            // Any failure, such as a malformed date or an unparseable amount, ends binding early
            // and is reported, logged and shown in a toast with the bill.
            GeneralUtility.sendErrorReportToServer("", e, context);
            Toast.makeText(context, e.toString() + " " + bill, Toast.LENGTH_SHORT).show();
            GeneralUtility.log(e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }


    /**
     * Caches the row's views and the watcher now attached to payAmount, so the next bind can
     * detach it.
     */
    class MYViewHolder extends RecyclerView.ViewHolder {

        TextView billNo, date, pendingDays, employeeName, refBillAmount, adjustAmount, balance, closingBalance, closingBalanceLabel;
        EditText payAmount;
        CheckBox checkBox;
        /**
         * Null until the first bind of this holder.
         */
        TextWatcher payWatcher;

        public MYViewHolder(final View itemView) {
            super(itemView);

            billNo = itemView.findViewById(R.id.billno);
            date = itemView.findViewById(R.id.date1);
            pendingDays = itemView.findViewById(R.id.pendingdays);
            employeeName = itemView.findViewById(R.id.enployee_name);
            refBillAmount = itemView.findViewById(R.id.refbillamt);
            adjustAmount = itemView.findViewById(R.id.adjustamt);
            balance = itemView.findViewById(R.id.balance);
            payAmount = itemView.findViewById(R.id.payamount);
            closingBalance = itemView.findViewById(R.id.closingbalance);
            closingBalanceLabel = itemView.findViewById(R.id.closingbalance_label);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * Opens the remark dialog for a bill. Confirming with a non-empty remark stores it and puts
     * the bill into jsonArray unless it is there already. Cancelling sets the remark to an empty
     * string, leaves jsonArray as it is and unchecks the row if the bill is not in jsonArray. The
     * dialog is still open when this returns, so the returned value is the remark
     * field as it stood before this dialog.
     */
    public String setAlertDialog(final JSONObject bill, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        View customView = LayoutInflater.from(context).inflate(R.layout.layout_for_create_album_poppu, null);
        final TextView titleTextview = customView.findViewById(R.id.title);
        titleTextview.setText(title);
        builder.setView(customView);

        final AlertDialog dialog = builder.create();
        // Copies the handed-over checkbox and clears the field, so each dialog keeps its own row
        // and a call without a fresh hand-over gets null.
        final CompoundButton rowCheckBox = remarkCheckBox;
        remarkCheckBox = null;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Confirming also cancels the dialog, but the bill is queued by then, so only a
                // dismissal without a queued bill unchecks the row, and that uncheck fires the row
                // listener, which removes the bill's id from jsonArray.
                if (rowCheckBox != null && !isQueued(bill)) {
                    rowCheckBox.setChecked(false);
                }
            }
        });

        // Transparent window background so only the custom layout's own shape is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        final EditText remarkInput = customView.findViewById(R.id.ablum_name);

        final ImageView cancel = customView.findViewById(R.id.cancel);
        TextView createAlbumText = customView.findViewById(R.id.create);

        // Acts on ACTION_UP and returns true for every event, consuming the whole touch.
        createAlbumText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    remark = String.valueOf(remarkInput.getText().toString());

                    // An empty remark keeps the dialog open and shows a toast instead.
                    if (!TextUtils.isEmpty(remark)) {
                        try {
                            bill.put("remark", remark);
                            if (!isQueued(bill)) {
                                PartyBillApproval.jsonArray.put(bill);
                            }
                        } catch (JSONException e) {
                            GeneralUtility.sendErrorReportToServer("", e, context);
                            e.printStackTrace();
                        }
                        // cancel() rather than dismiss(), so the cancel listener above runs,
                        // finding the bill queued and leaving the box checked.
                        dialog.cancel();

                    } else {
                        Toast.makeText(context, context.getString(R.string.remark_cant_empty), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Cancelling first lets the cancel listener uncheck a row whose bill is not
                    // queued; the bill's remark is then cleared.
                    dialog.cancel();
                    try {
                        bill.put("remark", "");
                    } catch (JSONException e) {
                        GeneralUtility.sendErrorReportToServer("", e, context);
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        return remark;
    }

    /**
     * Linear scan comparing references with ==, so a different JSONObject with the same fields
     * counts as not queued.
     */
    private boolean isQueued(JSONObject bill) {
        for (int i = 0; i < PartyBillApproval.jsonArray.length(); i++) {
            if (PartyBillApproval.jsonArray.opt(i) == bill) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a holder is only ever reused for the same position;
     * onCreateViewHolder ignores the type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
