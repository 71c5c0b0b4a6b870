/*
 * Shows the sub-projects of a running bill as expandable rows, each listing the locations that
 * belong to it. onBindViewHolder sets the sub-project name and amount. The first time a holder is
 * bound, it also inflates one inner row into outerLayout for each matching entry of
 * locationDetails, and wires the touch and toggle handlers that show or hide locationLayout. Both
 * lists are given at construction, must be non-null, and are never replaced. JSON errors are sent
 * through GeneralUtility.sendErrorReportToServer, toasted and printed.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterRuningBillsOuterActivity extends RecyclerView.Adapter<RecyclerviewAdapterRuningBillsOuterActivity.MYViewHolder> {

    Context context;
    String selectedSubprojectId = null;
    /**
     * subprojects sets the row count. locationDetails is scanned in full for each sub-project and
     * matched on subproject_id.
     */
    ArrayList<JSONObject> subprojects, locationDetails;


    public RecyclerviewAdapterRuningBillsOuterActivity(Context context, ArrayList<JSONObject> subprojects, ArrayList<JSONObject> locationDetails) {
        this.context = context;
        this.subprojects = subprojects;
        this.locationDetails = locationDetails;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.runingbillsmoredetailouter, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, int position) {

        JSONObject subproject = subprojects.get(position);
        try {
            // subproject_id must be present, since a missing key throws JSONException and skips
            // the rest of the bind.
            final String subprojectId = subproject.getString("subproject_id");
            holder.billSrNoText.setText(subproject.getString("subproject_name"));
            holder.totalAmountText.setText(context.getString(R.string.rs_) + " " + GeneralUtility.trimTrailingZeroes(subproject.getString("amount")));

            // add the location rows of this subproject only once
            if (holder.outerLayout.getChildCount() == 0) {
                // Serial numbers count only the matching locations, in list order. If
                // locationDetails holds sub-projects A, B, A, then sub-project A gets rows 1 and 2
                // and B gets row 1.
                int srNo = 1;
                for (int i = 0; i < locationDetails.size(); i++) {
                    JSONObject location = locationDetails.get(i);
                    if (subprojectId.equals(location.getString("subproject_id"))) {
                        // Inflated without a parent, filled in, then appended to outerLayout.
                        View innerView = LayoutInflater.from(context).inflate(R.layout.runingbillsmoredetailsinnerlistview, null);
                        TextView srNoText = (TextView) innerView.findViewById(R.id.srnumber);
                        TextView locationText = (TextView) innerView.findViewById(R.id.location);
                        TextView toamtText = (TextView) innerView.findViewById(R.id.amount_to);
                        srNoText.setText(srNo + "");
                        locationText.setText(location.getString("location_name"));
                        toamtText.setText(GeneralUtility.trimTrailingZeroes(location.getString("amount")));
                        holder.outerLayout.addView(innerView);
                        srNo++;
                    }
                }


                // These handlers are attached only on the first bind of a holder. Because
                // getItemViewType returns the position, a holder is reused only for its own
                // position, so the handlers and the rows above stay matched to it.
                holder.detailLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Each press (ACTION_DOWN) flips the arrow toggle and shows or hides
                        // locationLayout to match. ACTION_MOVE and other actions change nothing.
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                if (!holder.downArrowToggle.isChecked()) {
                                    holder.downArrowToggle.setChecked(true);
                                    holder.locationLayout.setVisibility(View.VISIBLE);
                                } else if (holder.downArrowToggle.isChecked()) {
                                    holder.downArrowToggle.setChecked(false);
                                    holder.locationLayout.setVisibility(View.GONE);
                                }

                                break;

                            case MotionEvent.ACTION_MOVE:

                                break;

                        }
                        // Returning false leaves the touch unconsumed, so the view's own handling
                        // of the gesture still runs.
                        return false;
                    }
                });

                //expand listener
                holder.downArrowToggle.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(View v) {
                        // ToggleButton has already flipped its checked state by the time onClick
                        // runs, so visibility follows the new state.
                        if (holder.downArrowToggle.isChecked()) {
                            holder.locationLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.locationLayout.setVisibility(View.GONE);
                        }

                    }
                });
            }
        } catch (JSONException e) {
            // Reports the exception through GeneralUtility with the context, then toasts it. The
            // row keeps whatever was set before the failing key.
            GeneralUtility.sendErrorReportToServer("", e, context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // subprojects must be non-null here, since there is no null check.
        return subprojects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, which the first-bind check above relies on.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView billSrNoText, totalAmountText, totalOfListText;
        ToggleButton downArrowToggle, expandToggle;
        CustomLayoutForTouch detailLayout;
        LinearLayout outerLayout, locationLayout;


        public MYViewHolder(View itemView) {
            super(itemView);

            outerLayout = (LinearLayout) itemView.findViewById(R.id.outer_linear);
            locationLayout = (LinearLayout) itemView.findViewById(R.id.sr_location_am_linear);
            expandToggle = (ToggleButton) itemView.findViewById(R.id.pluse_expand);
            totalOfListText = (TextView) itemView.findViewById(R.id.total_of_list);
            totalAmountText = (TextView) itemView.findViewById(R.id.total_amount);
            billSrNoText = (TextView) itemView.findViewById(R.id.billsrno);
            detailLayout = (CustomLayoutForTouch) itemView.findViewById(R.id.district_deatil);
            downArrowToggle = (ToggleButton) itemView.findViewById(R.id.down_arrow);


        }
    }
}
