/*
 * Pages through the leave days of one application, one page per JSON leave object, and lets the
 * approver mark each day pending, approved or rejected. onBindViewHolder fills the page from the
 * object's "remarks", "leave_name", "appr_status", "leave_date" and "is_half" fields, and restores
 * any choice made earlier. Each radio change builds a status object and appends it to the shared
 * LeaveApproval.jsonArray. Approve and reject first open setAlertDialog, which writes the remark
 * into that same object after the user confirms. The Done button on each page only forwards to the
 * ClickListener given to the constructor.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.LeaveApproval;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewLeaveDetailsPopup extends RecyclerView.Adapter<RecyclerviewLeaveDetailsPopup.MyViewHolder> {

    Context context;
    ArrayList<JSONObject> leaves;
    ClickListener doneListener;
   String[] choices = new String[0];
    /**
     * Remembers the radio id the user picked for each leave, keyed by the leave object. A rebound
     * page then shows that choice instead of the server status.
     */
    private final HashMap<JSONObject, Integer> chosenIds = new HashMap<>();
    String remark;

    /**
     * Callback for the Done button on any page; the adapter does nothing else when Done is tapped.
     */
    public interface ClickListener {
        public void onDoneClicked();
    }


    public RecyclerviewLeaveDetailsPopup(Context context, ArrayList<JSONObject> leaves, ClickListener clickListener){
        this.context = context;
        this.leaves = leaves;
        this.doneListener = clickListener;
    }
    @Override
    public RecyclerviewLeaveDetailsPopup.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
     View view = LayoutInflater.from(context).inflate(R.layout.leave_see_moredetails_popup_layout,parent,false);
     return new RecyclerviewLeaveDetailsPopup.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerviewLeaveDetailsPopup.MyViewHolder holder, int position) {
     final JSONObject leave = leaves.get(position);

        try {
            holder.remarkText.setText(leave.getString("remarks"));
            holder.leaveTypeText.setText(leave.getString("leave_name"));
            // The listener is cleared while the stored status and the remembered choice are
            // checked. Setting them therefore appends nothing to LeaveApproval.jsonArray.
            holder.statusGroup.setOnCheckedChangeListener(null);
            // "0" is pending, "1" approved and "2" rejected. Any other value checks no button and
            // leaves the status text as it was bound before.
            if(leave.getString("appr_status").equals("0")){
                holder.pendingButton.setChecked(true);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.radiobuttonChecked));
                holder.statusText.setText(context.getString(R.string.pending));

            }
            if(leave.getString("appr_status").equals("1")){
                holder.approvedButton.setChecked(true);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.green));
                holder.statusText.setText(context.getString(R.string.approved));
            }

            if(leave.getString("appr_status").equals("2")){
                holder.rejectButton.setChecked(true);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                holder.statusText.setText(context.getString(R.string.rejected));
            }
            // A remembered choice overrides the server status on the buttons, but the status text
            // keeps the server value.
            Integer chosenId = chosenIds.get(leave);
            if (chosenId != null) {
                holder.statusGroup.check(chosenId);
            }

            // Only the part before the first space is parsed, so both "yyyy-MM-dd hh:mm:ss" and a
            // bare "yyyy-MM-dd" work, and the weekday name uses the device locale. A date that
            // fails to parse skips the rest of the bind after a printed ParseException.
            Date date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(leave.getString("leave_date").split(" ")[0]);
            String dayOfWeek = new SimpleDateFormat("EEE", Locale.getDefault()).format(date1);
            String str = leave.getString("leave_date").split(" ")[0];
            holder.dateText.setText(DateReverse.reverseDateyyyytodd(str)+"("+dayOfWeek+")");

            // "2" means half day and "1" full day; other values leave the text unchanged.
            if(leave.getString("is_half").equals("2")){
                holder.halfDayText.setText(context.getString(R.string.Yes));
            }else if(leave.getString("is_half").equals("1")){
                holder.halfDayText.setText(context.getString(R.string.No));
            }

            holder.statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // The choice is remembered before the status object is built, so it survives
                    // rebinding even if a later step throws.
                    chosenIds.put(leave, checkedId);
                    JSONObject object = new JSONObject();
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.pending:
                            try {
                                object.put("status","0");
                                object.put("remark","");
                            } catch (JSONException e) {
                                GeneralUtility.log(e.toString());
                                e.printStackTrace();
                            }
                            break;

                        // The object is appended below before the dialog is answered. Because the
                        // array holds this same object, a remark typed later still appears in the
                        // appended entry.
                        case R.id.approved:
                            try {
                                object.put("status","1");
                                setAlertDialog(object,"Enter Approval Remark");

                            } catch (JSONException e) {
                                GeneralUtility.log(e.toString());
                                e.printStackTrace();
                            }
                            break;

                        case R.id.reject:
                            try {
                                object.put("status","2");
                                setAlertDialog(object,"Enter Rejection Remark");

                            } catch (JSONException e) {
                                GeneralUtility.log(e.toString());
                                e.printStackTrace();
                            }
                            break;
                    }
                    // Keys are added only when absent, so every entry carries the leave's id, its
                    // name and the date-only part of leave_date.
                    try {
                        if(!object.has("leave_app_det_id")){
                            object.put("leave_app_det_id",leave.getString("leave_app_det_id"));
                        } if(!object.has("leave_name")){
                            object.put("leave_name",leave.getString("leave_name"));
                        } if(!object.has("leave_date")){
                            object.put("leave_date",leave.getString("leave_date").split(" ")[0]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                        // Every change appends another entry. Picking approved and then rejected
                        // for one leave leaves both entries in the array, in that order.
                        LeaveApproval.jsonArray.put(object);
                }
            });

            // With three leaves the pages read "1/3", "2/3" and "3/3", and show stwo, sthree and
            // sone; a single leave hides the dots.
            holder.pageNumberText.setText((position+1)+"/"+leaves.size());

            if(leaves.size() == 1){
                holder.sliderDots.setVisibility(View.GONE);
            }else if(position == 0) {
                holder.sliderDots.setImageResource(R.drawable.stwo);
            }else if(position == leaves.size()-1){
                holder.sliderDots.setImageResource(R.drawable.sone);
            }

            else {
                holder.sliderDots.setImageResource(R.drawable.sthree);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return leaves.size();
    }

    /**
     * Shows a remark dialog for object and returns at once, before the user types. The returned
     * value is the remark field as an earlier dialog left it, or null. The new remark reaches
     * object only in the create handler. Dismissing the dialog with the back key adds no "remark"
     * key.
     */
    public String setAlertDialog(final JSONObject object, String hint) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.layout_for_create_album_poppu, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(hint);
        builder.setView(view);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The transparent window background lets the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        final EditText remarkInput = (EditText) view.findViewById(R.id.ablum_name);
        ImageView cancelButton = (ImageView) view.findViewById(R.id.cancel);

        TextView createButton = (TextView) view.findViewById(R.id.create);

        // Acts on ACTION_UP only and consumes every touch event. The input is read into the remark
        // field first. An empty remark keeps the dialog open with a toast, and a non-empty one is
        // put into object before the dialog closes.
        createButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    remark = String.valueOf(remarkInput.getText().toString());
                    if (!TextUtils.isEmpty(remark)) {
                        try {
                            object.put("remark",remark);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    } else {
                        Toast.makeText(context, "Remark can't be empty", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        // Cancel closes the dialog and stores an empty remark, so the entry still carries a
        // "remark" key.
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.cancel();
                    try {
                        object.put("remark","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        return remark;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a page holder is only reused at the same position.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView dateText;
        TextView doneButton;
        TextView halfDayText;
        TextView remarkText;
        TextView leaveTypeText;
        TextView pageNumberText;
        TextView statusText;
        RadioGroup statusGroup;
        RadioButton pendingButton;
        RadioButton approvedButton;
        RadioButton rejectButton;
        ImageView sliderDots;


        public MyViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.date);
            doneButton = (TextView) itemView.findViewById(R.id.done);
            halfDayText = (TextView) itemView.findViewById(R.id.halfdayyesorno);
            remarkText = (TextView) itemView.findViewById(R.id.remark);
            leaveTypeText = (TextView) itemView.findViewById(R.id.leavetype);
            pageNumberText = (TextView) itemView.findViewById(R.id.pagenumber);
            statusText = (TextView) itemView.findViewById(R.id.apprstatus);
            statusGroup = (RadioGroup) itemView.findViewById(R.id.radioGroup);
            pendingButton = (RadioButton) itemView.findViewById(R.id.pending);
            approvedButton = (RadioButton) itemView.findViewById(R.id.approved);
            rejectButton = (RadioButton) itemView.findViewById(R.id.reject);
            sliderDots = (ImageView) itemView.findViewById(R.id.sliderdots);
            // Wired once per holder, so Done forwards to the same listener whichever leave the
            // page is showing.
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (doneListener != null) {
                        doneListener.onDoneClicked();
                    }
                }
            });

        }
    }
}
