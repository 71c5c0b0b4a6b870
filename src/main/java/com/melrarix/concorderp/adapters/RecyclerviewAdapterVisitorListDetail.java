/*
 * Binds a JSONArray of visitor records to visitor cards in a RecyclerView, filling names, contact,
 * reason, type, approval status, photo and arrival and departure times. onBindViewHolder reads the
 * server base URL from shared preferences on every bind, builds the photo URL from it and loads
 * the photo through Picasso. Timestamps are reformatted from the server's pattern into a readable
 * date and 12-hour time. updateList swaps the whole array and redraws every row.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.OutTimeUpdateCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterVisitorListDetail extends RecyclerView.Adapter<RecyclerviewAdapterVisitorListDetail.MyViewHolder> {

    /**
     * Replaced in onCreateViewHolder by the parent's context, which onBindViewHolder then uses for
     * preferences, strings and Picasso.
     */
    Context context;
    JSONArray visitorList;
    /**
     * Overwritten from shared preferences on each bind, so they always hold the latest stored
     * values.
     */
    String userId,mainUrl;
    OutTimeUpdateCallback outTimeCallback;

    /**
     * The callback is stored, but this adapter's own methods never call it.
     */
    public RecyclerviewAdapterVisitorListDetail(Context context, JSONArray visitorList, OutTimeUpdateCallback callback) {
        this.context = context;
        this.visitorList = visitorList;
        outTimeCallback = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.visitor_recyclerview_layout
                , viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {
        try {
            // Read on every bind so that a changed base URL applies to the next rows drawn; an
            // empty default makes the image path relative.
            SharedPreferences sharedPreference = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE);
            mainUrl = sharedPreference.getString("main_url", "");
            userId = sharedPreference.getString("user_id", "");
            // Any missing key below throws JSONException, which the outer catch swallows, leaving
            // the remaining views of this row as they were.
            final JSONObject obj = visitorList.getJSONObject(position);
            myViewHolder.meetingPerson.setText(obj.getString("employee_name"));
            myViewHolder.visitorName.setText(obj.getString("fname") + " " + obj.getString("lname"));
            myViewHolder.reason.setText(obj.getString("reason_for_coming"));
            myViewHolder.mobile.setText(obj.getString("tel_mob"));
            myViewHolder.visitorType.setText(obj.getString("contact_name"));
            myViewHolder.industryType.setText(obj.getString("name"));
            // ACCEPTED, compared case-insensitively, is shown in green; every other status,
            // including an empty one, is shown in red.
            if (obj.getString("appr_status").equalsIgnoreCase("ACCEPTED")) {
                String svText = "<font color=#444444>" + context.getString(R.string.status) + ":</font>" + " <font color=#4cae50>" + obj.getString("appr_status") + "</font>";
                myViewHolder.apprStatus.setText(Html.fromHtml(svText));

            } else {
                String svText = "<font color=#444444>" + context.getString(R.string.status) + ":</font>" + " <font color=#EC0047>" + obj.getString("appr_status") + "</font>";
                myViewHolder.apprStatus.setText(Html.fromHtml(svText));
            }
            System.out.println("Path  " + mainUrl + "/upload_vchrdoc/" + obj.getString("visitor_img"));
            // The progress bar is hidden whether the load succeeds or fails, so it never spins
            // forever on a bad URL.
            Picasso.with(context).load(mainUrl + "/upload_vchrdoc/" + obj.getString("visitor_img")).into(myViewHolder.visitorImage, new Callback() {
                @Override
                public void onSuccess() {
                    myViewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    myViewHolder.progressBar.setVisibility(View.GONE);
                }
            });
            // A ParseException here skips the rest of the time formatting but keeps the text
            // already set above.
            try {
                String intime = obj.getString("arrival_date");
                Date parsedDate;
                // The server string must match the pattern exactly; for example a time part of
                // 14:05:00 is shown as 02:05 PM after the formatted date.
                parsedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(intime);
                String time = new SimpleDateFormat("hh:mm a").format(parsedDate);
                String date = new SimpleDateFormat("dd MMM yyyy").format(parsedDate);
                String svText = "<font color=#000000>" + context.getString(R.string.in_time) + "</font>" + " <font color=#888888>" + date + " " + time + "</font>";
                myViewHolder.inTime.setText(Html.fromHtml(svText));

                String outtime = obj.getString("departure_date");
                // org.json returns the text "null" for a JSON null, so both that and an empty
                // string mean the visitor has not left yet.
                if (!outtime.equalsIgnoreCase("null") && !TextUtils.isEmpty(outtime)) {
                    myViewHolder.outTime.setVisibility(View.VISIBLE);
                    parsedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(outtime);
                    time = new SimpleDateFormat("hh:mm a").format(parsedDate);
                    date = new SimpleDateFormat("dd MMM yyyy").format(parsedDate);
                    svText = "<font color=#EC0047>" + context.getString(R.string.out_time) + "</font>" + " <font color=#888888>" + date + " " + time + "</font>";
                    myViewHolder.outTime.setText(Html.fromHtml(svText));
                } else {
                    // Hidden rather than cleared, so the row shows no out time until a departure
                    // value arrives.
                    myViewHolder.outTime.setVisibility(View.GONE);

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the backing array and redraws all rows; the new array is used directly.
     */
    public void updateList(JSONArray newList) {
        visitorList = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty so RecyclerView can be created before data arrives.
        if (visitorList != null) {
            return visitorList.length();
        }
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView meetingPerson, visitorName, mobile, reason, inTime,
                outTime, visitorType, industryType, apprStatus;
        ImageView visitorImage;
        ProgressBar progressBar;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            meetingPerson = itemView.findViewById(R.id.meeting_person);
            inTime = itemView.findViewById(R.id.intime);
            visitorImage = itemView.findViewById(R.id.visitorimage);
            visitorName = itemView.findViewById(R.id.visitorname);
            mobile = itemView.findViewById(R.id.mobile);
            reason = itemView.findViewById(R.id.reason);
            outTime = itemView.findViewById(R.id.outtime);
            progressBar = itemView.findViewById(R.id.progressBar);
            apprStatus = itemView.findViewById(R.id.appr_status);
            visitorType = itemView.findViewById(R.id.visitor_type);
            industryType = itemView.findViewById(R.id.industry_type);
        }
    }

}
