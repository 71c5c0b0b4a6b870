/*
 * Binds payment request lines to cards where an approver reviews each line, and records each
 * decision as a JSON object appended to PaymentDetailsActivity.jsonArray. A line stays open while
 * its paid amount parses to zero: open lines get a status radio group and an amount box, and paid
 * lines have both disabled. Each status change or amount edit builds a fresh object holding
 * status, remark, line id, amount and account name. Choosing approve or reject opens a dialog that
 * writes the remark into that object later, after it is already in the array.
 */
package com.melrarix.concorderp.adapters;

import static com.melrarix.concorderp.utility_classes.GeneralUtility.l;
import static com.melrarix.concorderp.utility_classes.GeneralUtility.removeZeroesDecimal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CashAccountActivity;
import com.melrarix.concorderp.activities.PaymentDetailsActivity;
import com.melrarix.concorderp.beans.PaymentDetailsBean;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.events.PaymentDetailsDoneClickedEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class recycleradapterdemo extends RecyclerView.Adapter<recycleradapterdemo.MyViewHolder> {

    /**
     * Used to inflate rows and dialogs, show toasts and start activities. AlertDialog needs a
     * themed Activity context, and starting an activity from a non-Activity context needs the
     * new-task flag.
     */
    Context context;
    /**
     * Shared by every row: it holds the last remark confirmed in any dialog.
     */
    String remark;
    ArrayList<PaymentDetailsBean> paymentDetails;
    ProgressBar progressBar;
    EventListener listener;
    SharedPreferences preferences;

    /**
     * Keeps the caller's list object, so getItemCount and binding read its current contents.
     */
    public recycleradapterdemo(Context context, ArrayList<PaymentDetailsBean> paymentDetails, EventListener listener) {
        this.context = context;
        this.paymentDetails = paymentDetails;
        this.listener = listener;
        preferences = context.getSharedPreferences("MySharedpreferences",
                Context.MODE_PRIVATE);

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context)
                .inflate(R.layout.paymentr_see_moredetails_popup_layout, parent, false);

        return new MyViewHolder(v);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final recycleradapterdemo.MyViewHolder holder, final int position) {

        // The bean is captured by the listeners below, so later edits on this row report this
        // bean's ids.
        final PaymentDetailsBean paymentdetailsbean = paymentDetails.get(position);


        // Posts the event on ACTION_UP. Returning true consumes every touch on the button.
        holder.doneButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EventBus.getDefault().post(new PaymentDetailsDoneClickedEvent());
                }
                return true;
            }
        });


        // Opens CashAccountActivity on ACTION_UP, once the finger is released. Returning true
        // consumes the whole gesture.
        holder.touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    Intent i = new Intent(context, CashAccountActivity.class);
                    context.startActivity(i);
                }
                return true;
            }
        });



        // A blank remark or the literal text "null" hides the remark block. trim() runs first, so
        // the getter must not return null.
        if (TextUtils.isEmpty(paymentdetailsbean.getRemarks().trim()) | "null".equalsIgnoreCase(paymentdetailsbean.getRemarks())) {

            holder.remarkLayout.setVisibility(View.GONE);

        } else {
            holder.narration.setText(paymentdetailsbean.getRemarks());

        }

        if (TextUtils.isEmpty(paymentdetailsbean.getHod_remark().trim()) | "null".equalsIgnoreCase(paymentdetailsbean.getHod_remark())) {

            holder.hodLayout.setVisibility(View.GONE);

        } else {
            holder.hodRemark.setText(paymentdetailsbean.getHod_remark().trim());

        }

        if (TextUtils.isEmpty(paymentdetailsbean.getAdmin_remark().trim()) | "null".equalsIgnoreCase(paymentdetailsbean.getAdmin_remark())) {

            holder.adminLayout.setVisibility(View.GONE);

        } else {
            holder.adminRemark.setText(paymentdetailsbean.getAdmin_remark());
        }

        holder.closingBalanceCr.setText(removeZeroesDecimal(paymentdetailsbean.getClsbalcr()));
        holder.closingBalanceDr.setText(removeZeroesDecimal(paymentdetailsbean.getClsbaldr()));

        // The text "null" marks a level that has not approved yet, and a pending label is shown
        // instead.
        if (paymentdetailsbean.getApprovedbyone().equals("null")) {
            holder.approvedByOne.setText(R.string.pending_by_hod);
        } else {
            holder.approvedByOne.setText(paymentdetailsbean.getApprovedbyone());
        }
        if (paymentdetailsbean.getApprovedbytwo().equals("null")) {
            holder.approvedByTwo.setText(R.string.pending_by_admin);
        } else {
            holder.approvedByTwo.setText(paymentdetailsbean.getApprovedbytwo());
        }

        if (paymentdetailsbean.getApprovedtwodate().equals("null")) {
            holder.approvedDateTwo.setText("");
        } else {
            holder.approvedDateTwo.setText(paymentdetailsbean.getApprovedtwodate());
        }

        if (paymentdetailsbean.getApprovedonedate().equals("null")) {
            holder.approvedDateOne.setText("");
        } else {
            holder.approvedDateOne.setText(paymentdetailsbean.getApprovedonedate());
        }

        try {
            Double.parseDouble(paymentdetailsbean.getReq_amt());
        } catch (Exception e) {
        }

        // Stays 0 when the paid amount is missing or unparsable. For example, "null" leaves 0 and
        // the row is editable, while "1500.00" locks it.
        double approvedAmount = 0;
        try {
            approvedAmount = Double.parseDouble(paymentdetailsbean.getAct_paid_paid());
        } catch (Exception e) {
        }


        // Shows the approved amount when it is above zero, else the requested amount; for example,
        // app_amt "0" shows req_amt. In editable rows this text is replaced further down by the
        // formatted requested amount.
        if (paymentdetailsbean.getApp_amt() != null) {
            if (Double.parseDouble(paymentdetailsbean.getApp_amt()) > 0) {
                holder.requestAmount.setText(paymentdetailsbean.getApp_amt());
            } else{
                holder.requestAmount.setText(paymentdetailsbean.getReq_amt());
            }
        }

        // Detaches the watcher from an earlier bind before setText runs, so refilling the box
        // neither fires it nor appends JSON for an earlier bean.
        if (holder.amountWatcher != null) {
            holder.enterAmount.removeTextChangedListener(holder.amountWatcher);
        }

        //if Approved Amount is blank then select the Radiogroup
        if (approvedAmount == 0) {

            // Stored statuses map "0" to pending, "1" to approved, "2" to reject and "3" to hold.
            // The JSON built below writes hold as "10".
            if (paymentdetailsbean.getApp_status().equals("0")) {
                holder.pendingRadio.setChecked(true);
            }
            if (paymentdetailsbean.getApp_status().equals("1")) {
                holder.approvedRadio.setChecked(true);
            }
            if (paymentdetailsbean.getApp_status().equals("2")) {
                holder.rejectRadio.setChecked(true);
            }
            if (paymentdetailsbean.getApp_status().equals("3")) {
                holder.holdRadio.setChecked(true);
            }
            // Runs before the new watcher is attached, so prefilling the amount appends nothing to
            // the array.
            if (paymentdetailsbean.getApp_amt() != null) {
                if (Double.parseDouble(paymentdetailsbean.getApp_amt()) > 0) {
                    holder.enterAmount.setText(paymentdetailsbean.getApp_amt());
                } else {
                    holder.enterAmount.setText(paymentdetailsbean.getReq_amt());
                }
            }

            try {
                Double.parseDouble(holder.enterAmount.getText().toString());
            } catch (Exception e) {
            }

            // Puts the cursor after the prefilled amount.
            holder.enterAmount.setSelection(holder.enterAmount.getText().toString().length());
            holder.amountWatcher = new TextWatcher() {
                // The last object that asked for a remark. remarkOnce reads and replaces it, and
                // each bind creates a new watcher with a new one.
                JSONObject json = new JSONObject();

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Keeps the cursor at the end after every change.
                    holder.enterAmount.setSelection(s.length());
                    try {
                        // Only warns: an amount above the requested one is still kept and
                        // recorded.
                        if (Double.parseDouble(s.toString()) > Double.parseDouble(paymentdetailsbean.getReq_amt())) {
                            Toast.makeText(context, R.string.entered_amount_is_greater, Toast.LENGTH_SHORT).show();
                        }

                        // Shows requested minus entered as a double, so a request of 1000 with 250
                        // typed shows "750.0". An empty or non-numeric entry lands in the catch
                        // and shows the requested amount instead.
                        holder.diffReqAppr.setText(Double.parseDouble(paymentdetailsbean.getReq_amt()) - Double.parseDouble(s.toString()) + "");

                    } catch (NumberFormatException e) {
                        holder.diffReqAppr.setText(removeZeroesDecimal(paymentdetailsbean.getReq_amt()));
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A fresh object for each change. If no radio is checked, no case matches and
                    // the object carries no status or remark.
                    JSONObject jsonObject = new JSONObject();
                    switch (holder.statusGroup.getCheckedRadioButtonId()) {
                        case R.id.pending:
                            try {
                                jsonObject.put("status", "0");
                                jsonObject.put("remark", "");
                            } catch (JSONException e) {
                                Toast.makeText(context, e.toString() + " " + jsonObject, Toast.LENGTH_SHORT).show();
                                l(e.toString());
                                e.printStackTrace();
                            }
                            break;
                        case R.id.approved:
                            try {
                                jsonObject.put("status", "1");
                                // The dialog is shown once per status and returns at once. The
                                // remark is put into that object later, when the user confirms,
                                // which may be after the object is already in the array. Later
                                // keystrokes reuse that remark.
                                json = remarkOnce(json, jsonObject, "Enter Approval Remark");

                            } catch (JSONException e) {
                                Toast.makeText(context, e.toString() + " " + jsonObject, Toast.LENGTH_SHORT).show();
                                l(e.toString());
                                e.printStackTrace();
                            }
                            break;
                        case R.id.reject:
                            try {
                                jsonObject.put("status", "2");
                                json = remarkOnce(json, jsonObject, "Enter Rejection Remark");
                            } catch (JSONException e) {
                                Toast.makeText(context, e.toString() + " " + jsonObject, Toast.LENGTH_SHORT).show();
                                l(e.toString());
                                e.printStackTrace();
                            }
                            break;
                        case R.id.hold:
                            try {
                                jsonObject.put("remark", "");
                                jsonObject.put("status", "10");
                            } catch (JSONException e) {
                                Toast.makeText(context, e.toString() + " " + jsonObject, Toast.LENGTH_SHORT).show();
                                l(e.toString());
                                e.printStackTrace();
                            }
                            break;
                    }

                    // Adds the line id, the amount as typed and the account name. The has() checks
                    // keep any value the status cases already put.
                    try {
                        if (!jsonObject.has("pay_req_dt_id")) {
                            jsonObject.put("pay_req_dt_id", paymentdetailsbean.getPay_req_dt_id());
                        }

                        if (!jsonObject.has("app_amt")) {
                            jsonObject.put("app_amt", holder.enterAmount.getText().toString());
                        }

                        if (!jsonObject.has("acc_name")) {
                            jsonObject.put("acc_name", paymentdetailsbean.getAccount_name());
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, e.toString() + " " + jsonObject, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    l(jsonObject.toString());

                    // Appends and never replaces, so each keystroke adds another object for this
                    // line. Typing "12" adds one object with app_amt "1" and another with "12".
                    PaymentDetailsActivity.jsonArray.put(jsonObject);


                }
            };
            holder.enterAmount.addTextChangedListener(holder.amountWatcher);

            // Attached after the stored status has been checked above.
            holder.statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // The dialog's touch listener fills this object's remark after this method has
                    // already appended it.
                    final JSONObject jsonObject = new JSONObject();
                    // The second argument is the checked radio's view id, not an index.
                    listener.onApprovalStatusChanged(position, group.getCheckedRadioButtonId());
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.pending:
                            try {
                                jsonObject.put("status", "0");
                            } catch (JSONException e) {
                                Toast.makeText(context, e.toString() + " " + jsonObject, Toast.LENGTH_SHORT).show();
                                l(e.toString());
                                e.printStackTrace();
                            }
                            break;
                        case R.id.approved:
                            try {
                                jsonObject.put("status", "1");
                                // Returns as soon as the dialog shows, so this object usually
                                // enters the array without a remark and gets one only when the
                                // user confirms.
                                setAlertDialog(jsonObject, "Enter Approval Remark");

                            } catch (JSONException e) {
                                Toast.makeText(context, e.toString() + " " + jsonObject, Toast.LENGTH_SHORT).show();
                                l(e.toString());
                                e.printStackTrace();
                            }
                            break;
                        case R.id.reject:
                            try {
                                jsonObject.put("status", "2");
                                setAlertDialog(jsonObject, "Enter Rejection Remark");
                            } catch (JSONException e) {
                                Toast.makeText(context, e.toString() + " " + jsonObject, Toast.LENGTH_SHORT).show();
                                l(e.toString());
                                e.printStackTrace();
                            }
                            break;
                        case R.id.hold:
                            try {
                                // Hold is written as "10" here, as in the watcher.
                                jsonObject.put("status", "10");
                            } catch (JSONException e) {
                                Toast.makeText(context, e.toString() + " " + jsonObject, Toast.LENGTH_SHORT).show();
                                l(e.toString());
                                e.printStackTrace();
                            }
                            break;
                    }


                    try {
                        if (!jsonObject.has("pay_req_dt_id")) {
                            jsonObject.put("pay_req_dt_id", paymentdetailsbean.getPay_req_dt_id());
                        }
                        if (!jsonObject.has("app_amt")) {

                            jsonObject.put("app_amt", holder.enterAmount.getText().toString());
                        }
                        if (!jsonObject.has("acc_name")) {
                            jsonObject.put("acc_name", paymentdetailsbean.getAccount_name());
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, e.toString() + " " + jsonObject, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    l(jsonObject.toString());

                    // Every status change appends another object, as the watcher does for amount
                    // edits.
                    PaymentDetailsActivity.jsonArray.put(jsonObject);
                }
            });

            // Replaces the amount shown earlier with the requested amount, with trailing zeros
            // dropped.
            holder.requestAmount.setText(removeZeroesDecimal(paymentdetailsbean.getReq_amt()));
            holder.accName.setText(paymentdetailsbean.getAccount_name());
            // Placeholder difference until the first edit makes the watcher recompute it.
            holder.diffReqAppr.setText("00");

            if (paymentdetailsbean.getVoucherno().equals("null")) {

                holder.voucherNumber.setText("");
            } else {
                holder.voucherNumber.setText(paymentdetailsbean.getVoucherno());
            }

            holder.paidAmount.setText(removeZeroesDecimal(paymentdetailsbean.getAct_paid_paid()));

        } else {
            // Paid lines stay read-only. No watcher or status listener is attached, and the
            // watcher from an earlier bind was removed above.
            holder.pendingRadio.setEnabled(false);
            holder.approvedRadio.setEnabled(false);
            holder.rejectRadio.setEnabled(false);
            holder.holdRadio.setEnabled(false);
            holder.enterAmount.setEnabled(false);
        }


    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they stay stable only while the list is not reordered.
        return position;
    }

    @Override
    public int getItemCount() {

        return paymentDetails.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position it was built for.
        return position;
    }

    /**
     * Hides progressBar once a page finishes loading. Returning false from
     * shouldOverrideUrlLoading lets the WebView load links itself.
     */
    @SuppressWarnings("deprecation")
    private class Callback extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return false;
        }
    }

    /**
     * Shows a remark dialog and returns at once. The returned value is whatever remark held before
     * the dialog opened, since it is filled only on a later touch, and the callers here ignore it.
     * Confirming a non-empty remark puts it into jsonObject and the shared remark field; the
     * cancel icon puts an empty remark.
     */
    private String setAlertDialog(final JSONObject jsonObject, String whichRemark) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        final AlertDialog alertDialog;
        LayoutInflater inflater = LayoutInflater.from(context);
        final ViewGroup nullParent = null;
        View dialogView = inflater.inflate(R.layout.layout_for_create_album_poppu, nullParent);
        TextView title = dialogView.findViewById(R.id.title);
        title.setText(whichRemark);
        builder.setView(dialogView);
        alertDialog = builder.create();

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        final EditText remarkEntered = (EditText) dialogView.findViewById(R.id.ablum_name);
        ImageView cancel = (ImageView) dialogView.findViewById(R.id.cancel);

        TextView create = (TextView) dialogView.findViewById(R.id.create);
        create.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    remark = remarkEntered.getText().toString();


                    // An empty remark keeps the dialog open and shows a toast; only a non-empty
                    // one is stored and closes it.
                    if (!TextUtils.isEmpty(remark)) {
                        try {
                            jsonObject.put("remark", remark);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        alertDialog.cancel();

                    } else {
                        Toast.makeText(context, R.string.remark_cant_empty, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Storing an empty remark on cancel makes remarkOnce treat the status as
                    // answered. Dismissing with back, which setCancelable allows, stores nothing.
                    alertDialog.cancel();
                    try {
                        jsonObject.put("remark", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return true;

            }
        });
        return remark;
    }

    /**
     * Asks for a remark once per status in a run of edits. If last already has a remark and the
     * same status, the remark is copied and last is kept. Otherwise the dialog opens for
     * jsonObject, which becomes the new last. For example: approve and type "5" to open the
     * dialog, confirm "ok", then type "0" and "ok" is reused; switching to reject opens a new
     * dialog.
     */
    private JSONObject remarkOnce(JSONObject last, JSONObject jsonObject, String whichRemark) throws JSONException {
        if (last.has("remark") && jsonObject.getString("status").equals(last.optString("status"))) {
            jsonObject.put("remark", last.getString("remark"));
            return last;
        }
        setAlertDialog(jsonObject, whichRemark);
        return jsonObject;
    }

    public interface EventListener {
        void onEnteredRemark(int position, String remark);

        void onApprovalStatusChanged(int position, int selectedItemPosition);

        void onSanctionQtyChanged(int position, String quantity);

        void onAttachmentClicked(int position);
    }

    /**
     * amountWatcher is kept here so the next bind of this holder can remove it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView requestAmount, adminRemark, hodRemark, diffReqAppr, voucherNumber, paidAmount, closingBalanceCr,
                closingBalanceDr, narration, approvedByTwo, approvedByOne, approvedDateOne, approvedDateTwo, accName,doneButton;
        CustomLayoutForTouch touchLayout;
        EditText enterAmount;
        TextWatcher amountWatcher;
        RadioButton pendingRadio, approvedRadio, rejectRadio, holdRadio;
        RadioGroup statusGroup;
        LinearLayout approvalLayout, remarkLayout, hodLayout, adminLayout,approvalsLayout;


        public MyViewHolder(View v) {
            super(v);
            requestAmount = (TextView) v.findViewById(R.id.requestamount);
            doneButton = (TextView) v.findViewById(R.id.done);
            enterAmount = (EditText) v.findViewById(R.id.enteramount);
            diffReqAppr = (TextView) v.findViewById(R.id.diffreqappr);
            closingBalanceCr = (TextView) v.findViewById(R.id.clsbalcr);
            closingBalanceDr = (TextView) v.findViewById(R.id.clsbaldr);
            voucherNumber = (TextView) v.findViewById(R.id.vouchernumber);
            paidAmount = v.findViewById(R.id.paidamount);
            narration = v.findViewById(R.id.narration);
            hodRemark = v.findViewById(R.id.hod_remark);
            adminRemark = v.findViewById(R.id.admin_remark);
            approvalLayout = v.findViewById(R.id.approvallinear);
            remarkLayout = v.findViewById(R.id.remark);
            hodLayout = v.findViewById(R.id.hod);
            adminLayout = v.findViewById(R.id.admin);
            approvedByOne = (TextView) v.findViewById(R.id.approvedbyone);
            approvedByTwo = (TextView) v.findViewById(R.id.approvedbytwo);
            approvedDateOne = (TextView) v.findViewById(R.id.approveddateone);
            approvedDateTwo = (TextView) v.findViewById(R.id.approveddatetwo);
            accName = (TextView) v.findViewById(R.id.accName);
            statusGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
            pendingRadio = (RadioButton) v.findViewById(R.id.pending);
            approvedRadio = (RadioButton) v.findViewById(R.id.approved);
            rejectRadio = (RadioButton) v.findViewById(R.id.reject);
            holdRadio = (RadioButton) v.findViewById(R.id.hold);
            approvalsLayout = (LinearLayout) v.findViewById(R.id.approvals);
            touchLayout = (CustomLayoutForTouch) v.findViewById(R.id.touch);
        }

    }

}
