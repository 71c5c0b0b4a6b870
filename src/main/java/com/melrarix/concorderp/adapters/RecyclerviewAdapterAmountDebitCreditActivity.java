/*
 * Lists account heads with their closing debit and credit, each expandable into a list of sundry
 * accounts and, under each of those, their own records. rows gives the header of each position and
 * sundryDetails the nested detail array for the same position, so the two lists must line up index
 * for index. onBindViewHolder fills the header and, the first time a holder is bound, inflates one
 * view per sundry entry and one nested view per record. It then attaches the touch and click
 * handlers that show and hide these sections. Amounts pass through
 * GeneralUtility.removeZeroesDecimal before display.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterAmountDebitCreditActivity extends RecyclerView.Adapter<RecyclerviewAdapterAmountDebitCreditActivity.MYViewHolder>{

    /**
     * Overwritten with each record as the nested loop runs, so after a bind it holds the last
     * record processed.
     */
    JSONObject detailsrow;
    /**
     * Parallel to rows: element i holds the sundry entries shown under rows[i].
     */
    ArrayList<JSONArray> sundryDetails;
    Context context;
    ArrayList<JSONObject> rows;

    public RecyclerviewAdapterAmountDebitCreditActivity(Context context, ArrayList<JSONObject> rows, ArrayList<JSONArray> sundry){
        this.context = context;
        this.rows = rows;
        this.sundryDetails = sundry;
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerviewlayout_amountdebitcredit, parent, false);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MYViewHolder holder, int position) {
        JSONObject currentRow = rows.get(position);
        try {
            // Header keys are optional. A missing key leaves whatever text the layout or an
            // earlier bind put there.
            if (currentRow.has("account_head_name")) {
                holder.accountHead.setText(currentRow.getString("account_head_name"));
            }
            if (currentRow.has("dr")) {
                holder.debitText.setText("Cls Dr " + GeneralUtility.removeZeroesDecimal(currentRow.getString("dr")));
            }
            if (currentRow.has("cr")) {
                holder.creditText.setText("Cls Cr " +  GeneralUtility.removeZeroesDecimal(currentRow.getString("cr")));
            }
            // Detail views are only built into an empty container, so binding the same holder
            // again adds nothing twice; getItemViewType returning the position keeps each holder
            // on one row. The handlers below are also attached only on this first bind.
            if(holder.details.getChildCount()==0){
                // Throws IndexOutOfBoundsException, which is not caught here, if sundryDetails is
                // shorter than rows.
                JSONArray details = sundryDetails.get(position);

                for(int i=0;i<details.length();i++){
                    JSONObject currobj = details.getJSONObject(i);

                    LayoutInflater inflater = LayoutInflater.from(context);
                    View cv = inflater.inflate(R.layout.view_for_sundry_details, null);

                    TextView creditor = cv.findViewById(R.id.creditor);
                    TextView cls_dr = cv.findViewById(R.id.close_dr);
                    TextView cls_cr = cv.findViewById(R.id.close_cr);

                    // Unlike the header keys, these keys must be present. A missing one throws
                    // JSONException, caught at the end, and the remaining sundry entries of the
                    // row are not built.
                    creditor.setText(currobj.getString("account_head_name"));

                    // Grey labels with dark values for the sundry account's closing debit and
                    // credit.
                    cls_dr.setText(Html.fromHtml("<font color=#cccccc>Cls Dr </font> <font color=#444444>"  + GeneralUtility.removeZeroesDecimal(currobj.getString("dr"))+"</font>"));
                    cls_cr.setText(Html.fromHtml("<font color=#cccccc>Cls Cr </font> <font color=#444444>"  + GeneralUtility.removeZeroesDecimal(currobj.getString("cr"))+"</font>"));


                    holder.details.addView(cv);

                    // An entry without a record array gets no nested rows and none of the expand
                    // handlers below, because those handlers are set inside the record loop.
                    if(currobj.has("record")){
                        JSONArray record = currobj.getJSONArray("record");
                        for(int j=0; j<record.length(); j++){
                            detailsrow = record.getJSONObject(j);

                            // Each record's view is appended to this container inside the sundry
                            // view, in array order.
                            LinearLayout sundry_click_detail = cv.findViewById(R.id.sundry_click_detail);

                            LayoutInflater inflater2 = LayoutInflater.from(context);
                            View cv2 = inflater2.inflate(R.layout.view_for_creditors_details, null);


                            TextView labour_name = (TextView) cv2.findViewById(R.id.labour_name);
                            TextView labour_close_dr = (TextView) cv2.findViewById(R.id.labour_close_dr);
                            TextView labour_close_cr = (TextView) cv2.findViewById(R.id.labour_close_cr);


                            labour_name.setText(detailsrow.getString("account_head_name"));

                            // Record rows show both label and value in green.
                            labour_close_dr.setText(Html.fromHtml("<font color=#4cae50>Cls Dr </font> <font color=#4cae50>" + GeneralUtility.removeZeroesDecimal(detailsrow.getString("dr"))+"</font>"));
                            labour_close_cr.setText(Html.fromHtml("<font color=#4cae50>Cls Cr </font> <font color=#4cae50>"  + GeneralUtility.removeZeroesDecimal(detailsrow.getString("cr"))+"</font>"));

                            // These views belong to the sundry view cv, so each pass of the loop
                            // looks up the same views and sets their listeners again. The
                            // listeners set on the last record's pass are the ones left in effect.
                            final ToggleButton down_arrow =cv.findViewById(R.id.down_ifo);
                            final View view1 = cv.findViewById(R.id.view2);
                            final ImageView view2 = cv.findViewById(R.id.view_long);
                            final ImageView dot = cv.findViewById(R.id.dot2);
                            final ImageView dot_long = cv.findViewById(R.id.dot_long);
                            RelativeLayout show_info = cv.findViewById(R.id.show_info);
                             NestedScrollView scroll = (NestedScrollView)cv.findViewById(R.id.scroll_creditors_details);


                            sundry_click_detail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });

 // Final copy of the record array so the touch listener below can read its length.
 final JSONArray recarray =record;


                            // On ACTION_DOWN with down_ifo unchecked, this checks it and shows the
                            // scroll area, view2 and dot_long in place of dot. The else-if branch
                            // tests the row's downArrow and hides the scroll area, view2 and
                            // dot_long again, showing view1 and dot. Returning false leaves the
                            // event unconsumed, so the views' other handlers still receive it.
                            show_info.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event) {

                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

if(recarray.length()!=0) {
    if (!down_arrow.isChecked()) {

        down_arrow.setChecked(true);
        scroll.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        dot.setVisibility(View.GONE);
        dot_long.setVisibility(View.VISIBLE);

    } else if (holder.downArrow.isChecked()) {
        down_arrow.setChecked(false);
        scroll.setVisibility(View.GONE);
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.GONE);
        dot.setVisibility(View.VISIBLE);
        dot_long.setVisibility(View.GONE);



    }
}


                                    }

                                    return false;
                                }
                            });


                            // A ToggleButton has already flipped its checked state when onClick
                            // runs, so this only makes the scroll area follow that state.
                            down_arrow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (down_arrow.isChecked()){
                                        scroll.setVisibility(View.VISIBLE);
                                    }else {
                                        scroll.setVisibility(View.GONE);
                                    }
                                }

                            });



                            sundry_click_detail.addView(cv2);


                        }
                    }


                }

                // On ACTION_DOWN, touching the header area flips downArrow and shows or hides
                // scrollDetail to match. Returning false keeps the event unconsumed.
                holder.customSundry.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!holder.downArrow.isChecked()) {
                                holder.downArrow.setChecked(true);
                                holder.scrollDetail.setVisibility(View.VISIBLE);

                            } else if (holder.downArrow.isChecked()) {
                                holder.downArrow.setChecked(false);
                                holder.scrollDetail.setVisibility(View.GONE);
                            }

                        }

                        return false;
                    }
                });

                // Keeps scrollDetail in step when the arrow itself is tapped, using the state the
                // toggle has just taken.
                holder.downArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.downArrow.isChecked()){
                            holder.scrollDetail.setVisibility(View.VISIBLE);
                        }else {
                            holder.scrollDetail.setVisibility(View.GONE);
                        }
                    }

                });


                holder.customSundry.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!holder.downArrow.isChecked()) {
                                holder.downArrow.setChecked(true);
                                holder.scrollDetail.setVisibility(View.VISIBLE);
                            } else if (holder.downArrow.isChecked()) {
                                holder.downArrow.setChecked(false);
                                holder.scrollDetail.setVisibility(View.GONE);
                            }

                        }

                        return false;
                    }
                });

                holder.downArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.downArrow.isChecked()){
                            holder.scrollDetail.setVisibility(View.VISIBLE);
                        }else {
                            holder.scrollDetail.setVisibility(View.GONE);
                        }
                    }

                });


            }
        }catch (JSONException e){
            // Any JSONException is reported through GeneralUtility.sendErrorReportToServer and
            // shown as a short toast. Views added before the failure stay in place, so the row can
            // be left partly built.
            GeneralUtility.sendErrorReportToServer("",e,context);
            Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // rows must not be null, because there is no null check here.
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position is what ties each holder, and the detail views it built, to a
     * single row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * details receives one view per sundry entry, and scrollDetail is the area that downArrow and
     * customSundry show or hide.
     */
    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView accountHead;
        TextView debitText;
        TextView creditText;
        ToggleButton downArrow;
        LinearLayout customSundry;
        LinearLayout scrollDetail,details;
        LinearLayout mainLayout;

        public MYViewHolder(@NonNull View itemView) {
            super(itemView);

            accountHead = (TextView) itemView.findViewById(R.id.account_head);
            debitText = (TextView) itemView.findViewById(R.id.dr);
            creditText = (TextView) itemView.findViewById(R.id.cr);
            downArrow = (ToggleButton) itemView.findViewById(R.id.down_arrow);
            customSundry = (LinearLayout) itemView.findViewById(R.id.custom_sundry);
            scrollDetail = (LinearLayout) itemView.findViewById(R.id.scroll_detail);
            details = itemView.findViewById(R.id.details);
            mainLayout = itemView.findViewById(R.id.main_layout);

        }
    }
}
