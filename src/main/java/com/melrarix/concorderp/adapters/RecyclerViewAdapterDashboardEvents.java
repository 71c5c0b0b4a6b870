/*
 * Lists dashboard events from JSONObjects supplied through updateList, filling three text views
 * per row from the "month", "day" and "detail" keys. Rows are inflated from
 * recyclerview_layout_schoolbusonline. A key missing at bind time is reported through
 * GeneralUtility and printed rather than thrown.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterDashboardEvents extends RecyclerView.Adapter<RecyclerViewAdapterDashboardEvents.MyViewHolder> {
    Context context;
    ArrayList<JSONObject> items ;
    public RecyclerViewAdapterDashboardEvents(Context context)
{
    this.context = context;
}
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        View view ;
        view = LayoutInflater.from(context).inflate(R.layout.recyclerview_layout_schoolbusonline,parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        try {
            // The keys are read in order, so a missing "day" leaves the month set and the detail
            // untouched for this bind.
            JSONObject object = items.get(position) ;
            holder.monthView.setText(object.getString("month"));
            holder.dayView.setText(object.getString("day"));
            holder.detailView.setText(object.getString("detail"));
        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("" , e, context);
            e.printStackTrace();
        }



    }



    @Override
    public int getItemCount()
    {
        // Before the first updateList, the list is null and the adapter shows no rows.
        return items==null?0:items.size() ;
    }

    public void updateList(ArrayList<JSONObject> array) {
        // The caller's list is kept as is, so later changes to it show only after another notify
        // call.
        items  = array ;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        return i;
    }


    class MyViewHolder extends  RecyclerView.ViewHolder
    {
        TextView monthView,dayView,detailView ;
        public MyViewHolder(View view)
        {
            super(view);
            // The ids txt, busnumber and sqname hold the month, day and detail respectively.
            monthView = view.findViewById(R.id.txt) ;
            dayView = view.findViewById(R.id.busnumber) ;
            detailView = view.findViewById(R.id.sqname) ;
        }
    }

}
