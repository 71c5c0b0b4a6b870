package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>RecyclerviewAdapterAbsentPresent.java</h1>
 * An adapter providing the absent/ present data view to recyclerview.<br>
 */

public class RecyclerviewAdapterAbsentPresent extends RecyclerView.Adapter<RecyclerviewAdapterAbsentPresent.MyViewHolder> {
    Context context;
    /**
     * Holds the prefix that image names are appended to. The constructor sets it to the given base
     * plus "/upload_vchrdoc/".
     */
    String baseUrl; // To be prepended to image names coming from server
    JSONArray attendance; // Contains the data to be shown
    ImageClickListener listener;

    /**
     * To define image click listeners for the activity holding this adapter
     */
    public interface ImageClickListener {
        void onImageClicked(String direction, String imagePath, CircleImageView image);
    }

    public RecyclerviewAdapterAbsentPresent(Context context, String baseUrl, ImageClickListener listener) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.listener = listener;
        // Replaces the value assigned above. For base B and thumbnail "a.jpg", the image URL is
        // B/upload_vchrdoc/a.jpg.
        this.baseUrl = baseUrl + "/upload_vchrdoc/";
    }

    /**
     * To create new view holder
     *
     * @param parent parent view group
     * @param i      view type
     * @return view holder
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflates with the parent's context, not the stored one.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerviewlayout_absentpresent, parent, false));
    }

    /**
     * To populate user data to the views
     *
     * @param holder   view-holder provided as parameter
     * @param position current position of the item
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            // Fetching the current object from the array
            JSONObject currentObject = attendance.getJSONObject(position);

            // Setting the text views for all the informations
            holder.empName.setText(currentObject.getString("employee_name"));
            // When "employee_code" is absent, the text is just "Emp Code:".
            holder.empCode.setText("Emp Code:"+(currentObject.has("employee_code")?currentObject.getString("employee_code"):""));

            // If in-time or out-time is null
            holder.inTime.setText(currentObject.isNull("intime") ? "N.A." : Html.fromHtml(currentObject.getString("intime")));
            // Here the whole text, including "N.A.", goes through Html.fromHtml. The in-time line
            // applies it only to the server value. Both show plain "N.A." when the value is null.
            holder.outTime.setText(Html.fromHtml(currentObject.isNull("outtime") ? "N.A." : currentObject.getString("outtime")));

            // If in-address or out-address is null
            holder.addressIn.setText(currentObject.isNull("mach_in_time_location") ? "N.A." : currentObject.getString("mach_in_time_location"));
            holder.addressOut.setText(currentObject.isNull("mach_out_time_location") ? "N.A." : currentObject.getString("mach_out_time_location"));

            // Transition names for images
            ViewCompat.setTransitionName(holder.inImage, currentObject.getString("thumbnail"));
            ViewCompat.setTransitionName(holder.outImage, currentObject.getString("thumbnailout"));

            // Retrieve image of the employee
            Picasso.with(context).
                    load(baseUrl + currentObject.getString("thumbnail"))
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.inImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(context).load(R.drawable.no_image).placeholder(R.drawable.progress_animation).into(holder.inImage);
                        }
                    });

            Picasso.with(context).
                    load(baseUrl + currentObject.getString("thumbnailout"))
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.outImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(context).load(R.drawable.no_image).placeholder(R.drawable.progress_animation).into(holder.outImage);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * To update list when new data is provided to this adapter
     * @param array new array received from server or whatever
     */
    public void updateList(JSONArray array) {
        this.attendance = array;
        notifyDataSetChanged();
    }


    /**
     * To check the item count in the list
     *
     * @return number of items in the list
     */
    @Override
    public int getItemCount() {
        // Null before the first updateList, giving zero rows.
        return attendance != null ? attendance.length() : 0;
    }


    /**
     * <h2>MyViewHolder.java</h2>
     * View holder class to hold the row views and process events
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView empName;
        TextView empCode;
        TextView inTime;
        TextView outTime;
        TextView addressIn;
        CircleImageView inImage;
        CircleImageView outImage;
        TextView addressOut;

        /**
         * Constructor of the view holder class
         *
         * @param itemView row view the view belongs to
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            // Refering the object to views in row layout
            empName = itemView.findViewById(R.id.emp_name);
            empCode = itemView.findViewById(R.id.emp_code);
            inTime = itemView.findViewById(R.id.in_time);
            outTime = itemView.findViewById(R.id.out_time);
            addressIn = itemView.findViewById(R.id.add_in);
            addressOut = itemView.findViewById(R.id.add_out);
            outImage = itemView.findViewById(R.id.out_image);
            inImage = itemView.findViewById(R.id.in_image);

            // Handling events on outImage
            outImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        // "out" tells the listener which of the two images was clicked.
                        try {
                            // To handle click event of image view
                            listener.onImageClicked("out", baseUrl + attendance.getJSONObject(getAdapterPosition()).getString("thumbnailout"), outImage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            });

            // Handling events on inImage
            inImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // "in" marks the in-time image, matching the thumbnail used for its transition
                    // name.
                    try {
                        // To handle click event of image view
                        listener.onImageClicked("in", baseUrl + attendance.getJSONObject(getAdapterPosition()).getString("thumbnail"), inImage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
