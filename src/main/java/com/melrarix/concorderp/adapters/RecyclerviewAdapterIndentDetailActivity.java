/*
 * Pages through the line items of one indent, one JSONObject per page, and lets the user approve,
 * reject or leave each item pending and edit its sanction quantity. Every radio change and every
 * quantity edit appends a JSONObject to the static IndentDetails.jsonArray, holding a status code
 * ("1" approve, "2" reject, "0" pending), the ids, sanction_qty and item_name. A radio change to
 * approve or reject also opens setAlertDialog, which later writes a remark into that same object.
 * The page date comes from the static IndentDetails.finalDate, so it must be set before binding.
 * Tapping the status check box of a pending or held item posts a ShowLevelNamesEvent on the
 * default EventBus.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.IndentDetails;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterIndentDetailActivity extends RecyclerView.Adapter<RecyclerviewAdapterIndentDetailActivity.MYViewHolder> {

    Context context;
    ArrayList<JSONObject> jsonList;
    ArrayList<JSONObject> extraList;
    /**
     * Holds the last non-empty remark confirmed in any dialog from this adapter, and
     * setAlertDialog returns it.
     */
    private String remark;

    /**
     * Both lists are kept as given. jsonList must be non-null, because getItemCount reads its
     * size.
     */
    public RecyclerviewAdapterIndentDetailActivity(Context context, ArrayList<JSONObject> jsonList, ArrayList<JSONObject> extraList) {
        this.context = context;
        this.jsonList = jsonList;
        this.extraList = extraList;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_indent_details, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, int position) {
        final JSONObject json = jsonList.get(position);
        // Every page shows the same static IndentDetails.finalDate, not a per-item date.
        holder.dateText.setText(IndentDetails.finalDate);

        try {
            // When sanction_status is present, the check box shows either the pending level
            // (pend_lvl 2, for example, is appended to the pending_at_level string) or the decided
            // status with the decision radios hidden. A pending record without pend_lvl throws and
            // skips the rest of the bind.
            if (json.has("sanction_status")) {
                holder.statusCheckBox.setVisibility(View.VISIBLE);
                if (json.getString("sanction_status").equalsIgnoreCase("pending")) {
                    holder.statusCheckBox.setText(context.getString(R.string.pending_at_level) + json.getString("pend_lvl") + "");
                } else {
                    holder.statusCheckBox.setText(json.getString("sanction_status"));
                    holder.decisionGroup.setVisibility(View.GONE);
                }

            }
            // Each description field appears only when its key exists and its text is non-blank,
            // so whitespace-only values stay hidden.
            if (json.has("technical_description") && !TextUtils.isEmpty(json.getString("technical_description").trim())) {
                holder.techDesOutIn.setVisibility(View.VISIBLE);
                holder.techDesOut.setText(json.getString("technical_description"));
            }
            if (json.has("warranty_description") && !TextUtils.isEmpty(json.getString("warranty_description").trim())) {
                holder.warrantyDesOut.setVisibility(View.VISIBLE);
                holder.warrantyDesIn.setText(json.getString("warranty_description"));
            }
            if (json.has("other_description") && !TextUtils.isEmpty(json.getString("other_description").trim())) {
                holder.otherDesOut.setVisibility(View.VISIBLE);
                holder.otherDesIn.setText(json.getString("other_description"));
            }

            // Like the has() check above, this treats a missing sanction_status as undecided.
            if (json.has("sanction_status") && !json.getString("sanction_status").equalsIgnoreCase("pending")) {
                holder.decisionGroup.setVisibility(View.GONE);
                // A decided item also has its quantity field disabled, so the value can't be
                // changed.
                holder.sanctionQtyEdit.setEnabled(false);
            }
            if (json.optString("sanction_status").equalsIgnoreCase("approved")) {
                holder.sanctionQtyEdit.setText(GeneralUtility.trimTrailingZeroes(json.getString("indent_qty")));
            } else {
                holder.sanctionQtyEdit.setText(GeneralUtility.trimTrailingZeroes(json.getString("indent_qty")));
            }
            // This runs before the change listener below is attached, so the initial check posts
            // nothing. The setText above likewise comes before the TextWatcher.
            holder.pendingButton.setChecked(true);

            // Falls back to 0.0 when indent_qty is not numeric, in which case any positive entry
            // triggers the over-quantity toast. For example, "12.500" parses to 12.5: typing 13
            // warns, while 12 does not.
            Double indentQty = 0.0;
            try {
                indentQty = Double.parseDouble(json.getString("indent_qty"));
            } catch (Exception e) {
            }

            // Fires only on changes made after binding. Each change builds a fresh object and also
            // writes status (plus remark, for pending) into the row's own json, so the source list
            // reflects the latest choice.
            holder.decisionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    JSONObject object = new JSONObject();
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.approve:
                            try {
                                object.put("status", "1");
                                json.put("status", "1");
                                // The dialog does not block: the object is appended below first,
                                // and the remark is added to it in place once OK is tapped with
                                // text.
                                setAlertDialog(object, "Enter Approval Remark");
                            } catch (JSONException e) {
                                GeneralUtility.log(e + "");
                                e.printStackTrace();
                            }
                            break;
                        case R.id.reject:
                            try {
                                object.put("status", "2");
                                json.put("status", "2");
                                setAlertDialog(object, "Enter Rejection Remark");
                            } catch (JSONException e) {
                                GeneralUtility.log(e + "");
                                e.printStackTrace();
                            }
                            break;
                        case R.id.pending:
                            try {
                                object.put("status", "0");
                                // Pending carries an empty remark and opens no dialog.
                                object.put("remark", "");
                                json.put("status", "0");
                                json.put("remark", "");
                            } catch (JSONException e) {
                                GeneralUtility.log(e + "");
                                e.printStackTrace();
                            }
                            break;
                    }
                    // Fills in the ids, the quantity field's current text with trailing zeroes
                    // trimmed, and item_name. A missing key stops the filling, but the partial
                    // object is still appended.
                    try {
                        if (!object.has("indent_detail_id")) {
                            object.put("indent_detail_id", json.getString("indent_detail_id"));
                        }
                        if (!object.has("indent_id"))
                            object.put("indent_id", json.getString("indent_id"));
                        if (!object.has("sanction_qty"))
                            object.put("sanction_qty", GeneralUtility.trimTrailingZeroes(holder.sanctionQtyEdit.getText().toString()));
                        object.put("item_name", json.getString("item_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Entries are only ever appended, so one indent_detail_id can appear several
                    // times, in the order the changes happened.
                    IndentDetails.jsonArray.put(object);
                }
            });
            // Final copies so the anonymous watcher can capture them.
            final Double d = indentQty;
            final JSONObject data = json;
            holder.sanctionQtyEdit.addTextChangedListener(new TextWatcher() {
                // One object per bind, shared by every edit of this field: each afterTextChanged
                // updates it in place and appends the same reference again.
                JSONObject changeJson = new JSONObject();

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Only warns when the entry exceeds indent_qty; the entered value is kept.
                        Double enteredNumber = Double.valueOf(Double.parseDouble(s.toString()));
                        if (enteredNumber > d) {
                            Toast.makeText(context, R.string.sanction_quantity_is_greater_than_indent, Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        // Empty or non-numeric text, such as a cleared field or a lone ".", is
                        // replaced with "0" and the cursor moves to the end. That setText fires
                        // this watcher again with "0".
                        holder.sanctionQtyEdit.setText("0");
                        holder.sanctionQtyEdit.setSelection(holder.sanctionQtyEdit.getText().length());
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Under reject, only the first edit opens a remark dialog. With no radio checked,
                    // no status key is set.
                    int id = holder.decisionGroup.getCheckedRadioButtonId();
                    switch (id) {
                        case R.id.approve:
                            try {
                                // Approve only updates the status here, and no remark dialog opens
                                // for quantity edits.
                                changeJson.put("status", "1");
                            } catch (JSONException e) {
                                GeneralUtility.log(e + "");
                                e.printStackTrace();
                            }
                            break;
                        case R.id.reject:
                            try {
                                boolean alreadyRejected = "2".equals(changeJson.optString("status"));
                                changeJson.put("status", "2");
                                if (!alreadyRejected) {
                                    setAlertDialog(changeJson, "Enter Rejection Remark");
                                }
                            } catch (JSONException e) {
                                GeneralUtility.log(e + "");
                                e.printStackTrace();
                            }
                            break;
                        case R.id.pending:
                            try {
                                // Pending clears any remark left over from an earlier reject.
                                changeJson.put("status", "0");
                                changeJson.put("remark", "");
                            } catch (JSONException e) {
                                GeneralUtility.log(e + "");
                                e.printStackTrace();
                            }
                            break;
                    }

                    try {
                        // The ids and the current trimmed quantity are overwritten on every edit,
                        // so the latest value wins in this object.
                        changeJson.put("indent_detail_id", data.getString("indent_detail_id"));
                        changeJson.put("indent_id", data.getString("indent_id"));
                        changeJson.put("sanction_qty", GeneralUtility.trimTrailingZeroes(holder.sanctionQtyEdit.getText().toString()));
                        changeJson.put("item_name", data.getString("item_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GeneralUtility.log(changeJson.toString());
                    IndentDetails.jsonArray.put(changeJson);
                }
            });

            // A single item hides the dots. Otherwise the first page, the last page and every
            // middle page each get their own drawable, so with three items positions 0, 1 and 2
            // use stwo, sthree and sone.
            if (jsonList.size() == 1) {
                holder.sliderDots.setVisibility(View.GONE);
            } else {

                if (position == 0) {
                    holder.sliderDots.setImageResource(R.drawable.stwo);
                } else if (position == (jsonList.size() - 1)) {
                    holder.sliderDots.setImageResource(R.drawable.sone);
                } else {
                    holder.sliderDots.setImageResource(R.drawable.sthree);
                }
            }
            // The page label is one-based, so position 0 of 3 shows "1/3".
            holder.pageNumberText.setText(position + 1 + "/" + jsonList.size());
            holder.itemNameText.setText(json.getString("item_name"));
            holder.qtyText.setText(GeneralUtility.trimTrailingZeroes(json.getString("indent_qty")));
            holder.unitText.setText(json.getString("munit_name"));


        } catch (JSONException e) {
            // Any missing key ends the bind here. Views set before the failure keep their values,
            // and listeners attached before it stay in place.
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type.
        return position;
    }

    @Override
    public int getItemCount() {
        return jsonList.size();
    }

    /**
     * Shows the remark dialog and returns at once. Because the dialog does not block, the returned
     * value is the remark from an earlier confirmed dialog, or null if there was none. The real
     * result arrives later, when "remark" is written into data.
     */
    public String setAlertDialog(final JSONObject data, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.layout_for_create_album_poppu, null);
        TextView headingTwo = (TextView) layout.findViewById(R.id.title);
        headingTwo.setText(title);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        // The transparent window background lets the inflated layout supply its own look, and the
        // animation style applies when the dialog shows and closes.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        if (!dialog.isShowing()) {
            dialog.show();
        }

        final EditText remarkEdit = (EditText) layout.findViewById(R.id.ablum_name);

        ImageView cancelIcon = (ImageView) layout.findViewById(R.id.cancel);
        TextView ok = (TextView) layout.findViewById(R.id.create);

        // Acts on ACTION_UP and consumes every touch event by returning true.
        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    remark = String.valueOf(remarkEdit.getText().toString());
                    // Empty text keeps the dialog open and shows a toast, and data gets no remark.
                    if (!TextUtils.isEmpty(remark)) {
                        try {
                            data.put("remark", remark);
                        } catch (JSONException e) {
                            GeneralUtility.sendErrorReportToServer("", e, context);
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    } else {
                        Toast.makeText(context, context.getString(R.string.remark_cant_empty), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        // Closing via the icon stores an empty remark, replacing any earlier one. The builder is
        // cancelable, so dismissing with the back key closes the dialog without writing to data.
        cancelIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    dialog.cancel();
                    try {
                        data.put("remark", "");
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

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView itemNameText, dateText, qtyText,
                unitText, pageNumberText;

        ConcordEdittext remarkOutEdit;

        EditText sanctionQtyEdit;
        CheckBox statusCheckBox;

        ImageView sliderDots;
        RadioGroup decisionGroup;
        RadioButton approveButton, rejectButton, pendingButton;
        private TextInputLayout techDesOutIn;
        private ConcordEdittext techDesOut;
        private TextInputLayout warrantyDesOut;
        private ConcordEdittext warrantyDesIn;
        private TextInputLayout otherDesOut;
        private ConcordEdittext otherDesIn;

        public MYViewHolder(View itemView) {
            super(itemView);
            // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
            // position.
            setIsRecyclable(false);
            itemNameText = (TextView) itemView.findViewById(R.id.itemnametext);
            remarkOutEdit = (ConcordEdittext) itemView.findViewById(R.id.remark_out);
            dateText = (TextView) itemView.findViewById(R.id.datetext);
            statusCheckBox = (CheckBox) itemView.findViewById(R.id.status);
            qtyText = (TextView) itemView.findViewById(R.id.qtytext);
            unitText = (TextView) itemView.findViewById(R.id.unittext);
            pageNumberText = (TextView) itemView.findViewById(R.id.pagenumber);
            sanctionQtyEdit = (EditText) itemView.findViewById(R.id.sanctionqtytext);
            sliderDots = (ImageView) itemView.findViewById(R.id.sliderdots);
            decisionGroup = itemView.findViewById(R.id.radioGroup);
            approveButton = itemView.findViewById(R.id.approve);
            rejectButton = itemView.findViewById(R.id.reject);

            pendingButton = itemView.findViewById(R.id.pending);
            techDesOutIn = itemView.findViewById(R.id.tech_des_out_in);
            techDesOut = itemView.findViewById(R.id.tech_des_out);
            warrantyDesOut = itemView.findViewById(R.id.warranty_des_out);
            warrantyDesIn = itemView.findViewById(R.id.warranty_des_in);
            otherDesOut = itemView.findViewById(R.id.other_des_out);
            otherDesIn = itemView.findViewById(R.id.other_des_in);

            statusCheckBox = (CheckBox) itemView.findViewById(R.id.status);

            // Reads the item at tap time. It posts only when sanction_status contains "pending" or
            // "hold" in any case, and the event carries pend_lvl plus site_id when present. A
            // missing sanction_status or pend_lvl is printed and nothing is posted.
            statusCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is NO_POSITION (-1) while a layout update is
                    // pending; such a tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    try {
                        String status = jsonList.get(position).getString("sanction_status");
                        if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {
                            ShowLevelNamesEvent event = null;
                            event = new ShowLevelNamesEvent("", jsonList.get(position).getString("pend_lvl"));
                            if (jsonList.get(position).has("site_id")) {
                                event.setSite_id(jsonList.get(position).getString("site_id"));
                            }
                            EventBus.getDefault().post(event);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


        }
    }

}
