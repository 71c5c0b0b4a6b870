/*
 * Shows one expandable card per subproject bill with its name and total amount. Each card is
 * filled with numbered location rows taken from the entries in the details list whose
 * subproject_id matches. The rows are inflated only the first time a holder is bound. The same
 * pass attaches the listeners that expand or collapse the inner list through the touch area and
 * the arrow toggle. JSON errors are reported to the server and shown in a toast.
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

public class RecyclerviewAdapterMonthlyWiseExpansesActivity extends RecyclerView.Adapter<RecyclerviewAdapterMonthlyWiseExpansesActivity.MYViewHolder> {
    Context context;
    /**
     * One entry per card; it must be non-null because getItemCount reads its size directly.
     */
    ArrayList<JSONObject> bills;
    /**
     * A flat list of location rows for all subprojects; each card picks out its own rows by
     * subproject_id.
     */
    ArrayList<JSONObject> details;

    String selectedId = null;

    public RecyclerviewAdapterMonthlyWiseExpansesActivity(Context context, ArrayList<JSONObject> bills, ArrayList<JSONObject> details) {
        this.context = context;
        this.bills = bills;
        this.details = details;
    }

    @Override
    public RecyclerviewAdapterMonthlyWiseExpansesActivity.MYViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.runingbillsmoredetailouter, null);
        return new RecyclerviewAdapterMonthlyWiseExpansesActivity.MYViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerviewAdapterMonthlyWiseExpansesActivity.MYViewHolder holder, int i) {

        final JSONObject object = bills.get(i);

        try {
            String subProjectId = object.getString("subproject_id");
            holder.billSrNo.setText(object.getString("subproject_name"));
            holder.totalAmount.setText(context.getString(R.string.rs_)+" " + GeneralUtility.trimTrailingZeroes(object.getString("amount")));

            // Rows are built only into an empty container, so rebinding the same holder does not
            // append duplicates. This works because getItemViewType gives each position its own
            // type, so a holder is never rebound to a different bill.
            if (holder.outerLinear.getChildCount() == 0) {
                // Numbering restarts at 1 for each card and counts only matching rows; details
                // with subproject ids A, B, A give the A card rows numbered 1 and 2.
                int srNo = 1;
                for (int j = 0; j < details.size(); j++) {
                    JSONObject detailObj = details.get(j);
                    if (subProjectId.equals(detailObj.getString("subproject_id"))) {

                        View v = LayoutInflater.from(context).inflate(R.layout.runingbillsmoredetailsinnerlistview, null);
                        TextView srNumber =  v.findViewById(R.id.srnumber);
                        TextView location =  v.findViewById(R.id.location);
                        TextView amount =  v.findViewById(R.id.amount_to);

                        srNumber.setText(""+srNo);
                        location.setText(detailObj.getString("location_name"));
                        amount.setText(GeneralUtility.trimTrailingZeroes(detailObj.getString("amount")));

                        holder.outerLinear.addView(v);

                        srNo++;
                    }
                }


                holder.districtDetail.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On finger-down the toggle state is flipped and the inner list is shown
                        // or hidden to match. Returning false lets the touch carry on to the
                        // view's other handlers.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!holder.downArrow.isChecked()) {
                                holder.downArrow.setChecked(true);
                                holder.srLocationAmountLinear.setVisibility(View.VISIBLE);
                            } else if (holder.downArrow.isChecked()) {
                                holder.downArrow.setChecked(false);
                                holder.srLocationAmountLinear.setVisibility(View.GONE);
                            }
                        }
                        return false;
                    }
                });

                // ToggleButton flips its checked state before calling onClick, so this listener
                // only has to sync the inner list's visibility to the new state.
                holder.downArrow.setOnClickListener(new View.OnClickListener() {

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(View v) {

                        if (holder.downArrow.isChecked()) {
                            holder.srLocationAmountLinear.setVisibility(View.VISIBLE);
                        } else
                            holder.srLocationAmountLinear.setVisibility(View.GONE);

                    }

                });


            }

        }catch (JSONException e)
        {
            GeneralUtility.sendErrorReportToServer("",e,context);
            Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Throws if bills is null, because the constructor stores whatever reference the caller
        // passes.
        return bills.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, which keeps the once-only row building above tied to
        // a single bill.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        LinearLayout outerLinear,srLocationAmountLinear;
        ToggleButton expandToggle,downArrow;
        TextView totalOfList, totalAmount, billSrNo;
        CustomLayoutForTouch districtDetail;

        public MYViewHolder(View view) {
            super(view);
            outerLinear = view.findViewById(R.id.outer_linear);
            srLocationAmountLinear = view.findViewById(R.id.sr_location_am_linear);
            expandToggle = view.findViewById(R.id.pluse_expand);
            totalOfList = view.findViewById(R.id.total_of_list);
            totalAmount = view.findViewById(R.id.total_amount);
            billSrNo = view.findViewById(R.id.billsrno);
            districtDetail = view.findViewById(R.id.district_deatil);
            downArrow = view.findViewById(R.id.down_arrow);

        }

    }
}
