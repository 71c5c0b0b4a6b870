package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.LiveVehicleActivity;
import com.melrarix.concorderp.activities.VehicleList;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>RecyclerViewAdapterVehicleList.java</h1>
 * An adapter for RecyclerView showing the list of vehicles<br>
 */

public class RecyclerViewAdapterVehicleList extends RecyclerView.Adapter<RecyclerViewAdapterVehicleList.MyViewHolder> {

    Context context;
    JSONArray vehicles; // To hold the vehicle details
    private ArrayList<Integer> mSectionPositions; //Not used so far


    public RecyclerViewAdapterVehicleList(Context context, JSONArray vehicles) {
        this.context = context;
        this.vehicles = vehicles;
    }

    /**
     * Called when new view holder is to be created
     * @return new view holder object
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        /*Used to breath a view out of a xml layout*/
        LayoutInflater inflater = LayoutInflater.from(context);

        /*Lets inflate our xml layout for the row*/
        View mainGroup = inflater.inflate(R.layout.online_offline_vehicle_recyclerview, parent, false);

        /*Lets create our viewholder, mainGroup contains our online_offline_vehicle_recyclerview.xml file*/
        MyViewHolder viewHolder = new MyViewHolder(mainGroup);

        return viewHolder;
    }

    /**
     * Called to display the content at the specified position
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {
            /*Getting the single item from the vehicles array*/
            final JSONObject vehicle = vehicles.getJSONObject(position);

            holder.vehicleNo.setText(vehicle.getString("rto_no"));
            holder.machineNo.setText(vehicle.getString("machine_id"));
            // The mode is read from the static VehicleList.online_or_offline on every bind. Only
            // online rows get the time text and the click listener. Offline rows leave both as the
            // layout defines them.
            if (VehicleList.online_or_offline.equalsIgnoreCase("online")) {
                // The time is the fourth space-separated word of the text before the first '<' or
                // '>'. For example, "a b c 14:30 d<x>" passes "14:30" to convertTo12Hour. With
                // fewer than four words, indexing throws ArrayIndexOutOfBoundsException, which the
                // JSONException handler does not catch.
                holder.time.setText(GeneralUtility.convertTo12Hour(vehicle.getString("get_lastdata").split("<|>")[0].split(" ")[3]));

                holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        /*When clicked, it will open the live module*/
                        Intent liveModuleOpener = new Intent(context, LiveVehicleActivity.class);
                        // If either extra fails, the toast shows and the activity still starts,
                        // without the extras that come after the failing one.
                        try {
                            liveModuleOpener.putExtra("machine_id", vehicle.getString("machine_id"));
                            liveModuleOpener.putExtra("rto_no", vehicle.getString("rto_no"));

                        } catch (JSONException ex) {
                            GeneralUtility.sendErrorReportToServer("", ex, context);
                            Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();
                        }

                        context.startActivity(liveModuleOpener);
                    }
                });

            }

            // The comparison ignores case but not spaces, so the category must include the
            // trailing space. Categories that match none of the branches leave the drawable
            // unchanged.
            if (vehicle.getString("machine_category").equalsIgnoreCase("TWO Wheeler ")) {
                holder.vehicleNo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_motorbike, 0, 0, 0);
            } else if (vehicle.getString("machine_category").equalsIgnoreCase("4 wheeler") |
                    vehicle.getString("machine_category").equalsIgnoreCase("FOUR WHEELER") |
                    vehicle.getString("machine_category").equalsIgnoreCase("CAR")) {
                holder.vehicleNo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taxi, 0, 0, 0);
            }

        } catch (JSONException je) {
            GeneralUtility.sendErrorReportToServer("", je, context);
            je.printStackTrace();
        }
    }

    /**
     * Update the list & notifies the adapter to update the UI
     * @param vehicles new list of vehicles
     */
    public void updateList(JSONArray vehicles) {
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }

    /**
     * Returns the count of items
     */
    @Override
    public int getItemCount() {
        // No null check here, so the array passed to the constructor or to updateList must not be
        // null.
        return vehicles.length();
    }

    /**
     * Returns the row id
     */
    @Override
    public long getItemId(int position) {
        // The id equals the position, so a row's id changes when rows shift.
        return position;
    }

    /**
     * Returns the view type to use another row layout (currently not using)
     */
    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position. Conditional state, such as the click listener and the drawable, therefore
        // never carries over to another row.
        return position;
    }


    /**
     * <h1>MyViewHolder.java</h1>
     * View Holder, having the instances of the views in row
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        MaterialRippleLayout rippleLayout;
        TextView vehicleNo;
        TextView machineNo;
        TextView time;

        public MyViewHolder(View itemView) {
            super(itemView);
            vehicleNo = (TextView) itemView.findViewById(R.id.vehicle_no);
            machineNo = (TextView) itemView.findViewById(R.id.machine_no);
            time = (TextView) itemView.findViewById(R.id.time);
            rippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.addpaymentrequisition);
        }

    }

}
