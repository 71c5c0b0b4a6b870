/*
 * Lists subprojects with their total amounts, and each row can expand into a numbered list of the
 * locations that belong to it. Locations arrive as a second flat list and are matched to a
 * subproject by equal subproject_id strings. On a row's first bind, the matching location rows are
 * inflated into the holder's outer layout. That bind also attaches touch and click handlers that
 * show or hide the location section, and later binds of that holder skip all of this.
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

public class RecyclerviewAdapterDailyWiseExpansesActivity extends RecyclerView.Adapter<RecyclerviewAdapterDailyWiseExpansesActivity.MYViewHolder> {


    Context context;
    ArrayList<JSONObject> subprojects;
    ArrayList<JSONObject> locations;
    String text = null;

    public RecyclerviewAdapterDailyWiseExpansesActivity(Context context, ArrayList<JSONObject> subprojects,ArrayList<JSONObject> locations) {
        this.context = context;
        this.subprojects = subprojects;
        this.locations = locations;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.runingbillsmoredetailouter, null);
        return new MYViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, int position) {

        final JSONObject obj = this.subprojects.get(position);
        try {

            final String s = obj.getString("subproject_id");
            holder.billSrNo.setText(obj.getString("subproject_name"));
            holder.totalAmount.setText(this.context.getString(R.string.rs_)+" "+ GeneralUtility.trimTrailingZeroes(obj.getString("amount")));

            // Location rows are added only once per holder
            if (holder.outerLayout.getChildCount() == 0) {
                // The guard above holds because getItemViewType gives every position its own type,
                // so a holder that already has location rows is only rebound to the same
                // subproject.
                int srList = 1;
                // Every location is checked against this subproject, so each bind makes one pass
                // over the whole location list. With locations for subprojects A, B, A, row A gets
                // entries numbered 1 and 2.
                for (int j = 0; j < this.locations.size(); j++) {
                    final JSONObject obj1 = this.locations.get(j);
                    if (s.equals(obj1.getString("subproject_id"))) {
                        // With a null root, the inner layout's own layout_ attributes are not
                        // applied before it is added to outerLayout.
                        final View inflate = LayoutInflater.from(this.context).inflate(R.layout.runingbillsmoredetailsinnerlistview, null);
                        final TextView srNo = (TextView) inflate.findViewById(R.id.srnumber);
                        final TextView district = (TextView) inflate.findViewById(R.id.location);
                        final TextView amtSL = (TextView) inflate.findViewById(R.id.amount_to);
                        // Concatenating with "" passes text, because setText with a bare int would
                        // look up a string resource with that id.
                        srNo.setText("" + srList);
                        district.setText(obj1.getString("location_name"));
                        amtSL.setText(GeneralUtility.trimTrailingZeroes(obj1.getString("amount")));
                        holder.outerLayout.addView(inflate);
                        ++srList;
                    }
                }

                // On ACTION_DOWN, the checked state and srLocationLayout's visibility move
                // together: unchecked becomes checked and visible, and checked becomes unchecked
                // and gone.
                holder.districtDetail.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        // The toggle flips on press, and returning false lets the touch carry
                        // on to other handlers.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!holder.downArrow.isChecked()) {
                                holder.downArrow.setChecked(true);
                                holder.srLocationLayout.setVisibility(View.VISIBLE);
                            } else if (holder.downArrow.isChecked()) {
                                holder.downArrow.setChecked(false);
                                holder.srLocationLayout.setVisibility(View.GONE);
                            }
                        }
                        return false;
                    }
                });
                // A ToggleButton changes its checked state before onClick runs, so this handler
                // only has to copy the new state to the section's visibility.
                holder.downArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void onClick(final View v) {
                        if (holder.downArrow.isChecked()) {
                            holder.srLocationLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.srLocationLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // A JSON error is reported and shown as a toast, and the row keeps whatever was set
            // before the failing key.
            GeneralUtility.sendErrorReportToServer("", e, this.context);
            Toast.makeText(this.context, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.subprojects.size();
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public int getItemViewType(final int n) {
        // Each position gets its own view type, which keeps the location rows built on first bind
        // matched to one subproject.
        return n;
    }

    /**
     * Holds the views of one subproject row: outerLayout receives the inflated location rows, and
     * srLocationLayout is the section being shown or hidden.
     */
    class MYViewHolder extends RecyclerView.ViewHolder {

        LinearLayout outerLayout;
        LinearLayout srLocationLayout;
        ToggleButton expandToggle;
        TextView totalOfList;
        TextView totalAmount;
        TextView billSrNo;
        CustomLayoutForTouch districtDetail;
        ToggleButton downArrow;

        public MYViewHolder(final View view) {
            super(view);
            outerLayout = (LinearLayout) view.findViewById(R.id.outer_linear);
            srLocationLayout = view.findViewById(R.id.sr_location_am_linear);
            expandToggle = (ToggleButton) view.findViewById(R.id.pluse_expand);
            totalOfList = (TextView) view.findViewById(R.id.total_of_list);
            totalAmount = (TextView) view.findViewById(R.id.total_amount);
            billSrNo = view.findViewById(R.id.billsrno);
            districtDetail = (CustomLayoutForTouch) view.findViewById(R.id.district_deatil);
            downArrow = view.findViewById(R.id.down_arrow);
        }
    }
}
