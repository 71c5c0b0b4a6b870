/*
 * Shows a tracking timeline of JSON items as two kinds of row. STILL rows show a geocoded address
 * or a location-off notice; TRIP rows show the activity text and a map image. getItemViewType
 * classifies each item by its "activity" text, onCreateViewHolder picks the matching layout, and
 * onBindViewHolder fills it. For trips, the map is loaded from a URL built by
 * GeneralUtility.getPathString once the ImageView has a size. The context used by the geocoder and
 * by Picasso is captured in onCreateViewHolder, which RecyclerView runs before any bind of a new
 * holder. Taps go to ListItemClicked, split by row kind.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeTrackDetailsRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private final int STILL = 1;
    ArrayList<JSONObject> items;
    ListItemClicked listener;
    private final int TRIP = 2;
    Context context;

    public EmployeeTrackDetailsRecyclerviewAdapter(ListItemClicked listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for getCompleteAddressString and for Picasso in onBindViewHolder.
        this.context = parent.getContext();
        switch (viewType) {
            case STILL: {
                return new SillViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.still_rv_layout, parent, false));
            }
            case TRIP: {
                return new TripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_rv_layout, parent, false));
            }
        }
        // getItemViewType returns only STILL or TRIP, so this line is not reached through it.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final JSONObject item = items.get(position);
        switch (getItemViewType(position)) {
            case STILL: {
                final SillViewHolder sillViewHolder = (SillViewHolder) holder;
                try {
                    // If activity equals "STILL" in any case, the row shows the geocoded address,
                    // or "Unknown Address" when the lookup yields an empty string. A non-empty
                    // result is looked up a second time, and each lookup is a synchronous Geocoder
                    // call on the binding thread. Any other STILL row was classified by containing
                    // "LOCATION TURNED OFF" and shows that text instead.
                    sillViewHolder.address.setText(item.getString("activity").equalsIgnoreCase("STILL") ? TextUtils.isEmpty(getCompleteAddressString(Double.parseDouble(item.getString("lat")), Double.parseDouble(item.getString("long")))) ? "Unknown Address" : getCompleteAddressString(Double.parseDouble(item.getString("lat")), Double.parseDouble(item.getString("long"))) : "LOCATION TURNED OFF");
                    // Example: from_time "09:10" and to_time "09:40" display as "09:10-09:40".
                    sillViewHolder.time.setText(String.format("%s-%s", item.getString("from_time"), item.getString("to_time")));
                    sillViewHolder.date.setText(item.getString("date"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case TRIP: {
                final TripViewHolder tripViewHolder = (TripViewHolder) holder;

                try {
                    tripViewHolder.address.setText(item.getString("activity"));
                    // A trip with no "to_time" key displays as, for example, "09:10-N/A".
                    tripViewHolder.time.setText(String.format("%s-%s", item.getString("from_time"), item.has("to_time") ? item.getString("to_time") : "N/A"));
                    tripViewHolder.date.setText(item.getString("date"));


                    // post defers the block until after the pending layout pass, so the
                    // ImageView's measured width and height can be passed to getPathString as the
                    // image size.
                    tripViewHolder.map.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final String pathString = GeneralUtility.getPathString(item.getString("encoded_path"), item.getString("center"), tripViewHolder.map.getWidth(), tripViewHolder.map.getHeight(), item.getString("source"), item.getString("destination"));

                                System.out.println(pathString);
                                // The first load fills the ImageView unscaled. On success, the
                                // same URL is loaded again with fit().centerInside(), which scales
                                // it to the view's bounds. On error, the view is left as it is.
                                Picasso.with(context).load(pathString).into(tripViewHolder.map, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                        Picasso.with(context).load(pathString).fit().centerInside().into(tripViewHolder.map);
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    // A missing key stops the remaining text updates, and the map request is never
                    // posted.
                    System.out.println(item + ":" + e.getMessage());
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Example: "still" or "Still" makes isSill true; "LOCATION TURNED OFF" matches through
            // contains. Any other text, such as "walking", gives TRIP. The non-short-circuit |
            // evaluates both operands.
            boolean isSill = items.get(position).getString("activity").equalsIgnoreCase("still");
            boolean offLine = items.get(position).getString("activity").contains("LOCATION TURNED OFF") | isSill;
            return offLine ? STILL : TRIP;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An item with no readable "activity" falls back to a STILL row.
        return STILL;
    }

    public void updateList(ArrayList<JSONObject> list) {
        // Keeps the given list reference and rebinds every row; null shows zero rows.
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return items != null ? items.size() : 0;
    }

    class SillViewHolder extends RecyclerView.ViewHolder {
        TextView address, time, date;


        SillViewHolder(View view) {

            super(view);
            address = view.findViewById(R.id.address);
            time = view.findViewById(R.id.time);
            date = view.findViewById(R.id.date);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The NO_POSITION check avoids items.get(-1) when a tap lands while adapter
                    // updates are pending.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.stillItemClicked(items.get(getAdapterPosition()));
                }
            });
        }
    }

    class TripViewHolder extends RecyclerView.ViewHolder {

        ImageView map;
        TextView address;
        TextView time, date;

        TripViewHolder(View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.address);
            map = itemView.findViewById(R.id.map);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.date);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.tripItemClicked(items.get(getAdapterPosition()));
                }
            });
        }

    }

    public interface ListItemClicked {
        void stillItemClicked(JSONObject item);

        void tripItemClicked(JSONObject item);
    }

    /**
     * Returns every address line of the first Geocoder match, each followed by "\n"; for example,
     * lines "A" and "B" give "A\nB\n". When a match has no lines, getMaxAddressLineIndex is -1 and
     * the loop runs zero times. An empty result list makes get(0) throw, and that exception, like
     * any other, is caught and yields the empty string.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }
}
