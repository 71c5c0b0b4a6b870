/*
 * Lists visitors from a JSON array, showing each one's name, mobile number and a count taken from
 * the "tot" field. Tapping a row saves that visitor's mobile number in shared preferences under
 * "mobile" and then opens VisitorListForDetail; the intent itself carries nothing. updateList
 * replaces the array and redraws every row.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.VisitorListForDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterVisitorList extends RecyclerView.Adapter<RecyclerviewAdapterVisitorList.MyViewHolder> {

    /**
     * Replaced by the parent's context in onCreateViewHolder, which is the one used to read
     * strings, write preferences and start the next activity.
     */
    Context context;
    JSONArray items;

    public RecyclerviewAdapterVisitorList(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerviewAdapterVisitorList.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerviewlayout_for_visitor_count_list, parent, false);
        return new RecyclerviewAdapterVisitorList.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerviewAdapterVisitorList.MyViewHolder holder, int position) {
        try {
            // getString throws on a missing key, which skips the rest of the bind for that row,
            // including the click listener.
            JSONObject item = items.getJSONObject(position);
            String previousVisitText = "<font color=" + "#444444" + ">" + context.getString(R.string.previous_visit) + "</font> <font color=" + "#888888" + ">" + item.getString("tot") + "</font>";
            holder.countText.setText(item.getString("tot"));
            holder.nameText.setText(item.getString("fname")+" "+item.getString("lname"));
            holder.mobileText.setText(item.getString("tel_mob"));

            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // commit writes synchronously, so the number is stored before the next
                        // activity starts.
                        SharedPreferences.Editor editor = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE).edit();
                        editor.putString("mobile", item.getString("tel_mob"));
                        editor.commit();

                        // The intent carries no extras; the chosen visitor is identified only by
                        // the stored "mobile" value.
                        Intent intent = new Intent(context, VisitorListForDetail.class);
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView mobileText,visitorTypeText,industryText, nameText,countText;
        RelativeLayout relativeLayout;
        RelativeLayout cardLayout;


        public MyViewHolder(View view) {
            super(view);
            mobileText = view.findViewById(R.id.mobile);
            countText = view.findViewById(R.id.count);
            nameText = view.findViewById(R.id.name);
            cardLayout = view.findViewById(R.id.cardView);
            relativeLayout = view.findViewById(R.id.relative);
            visitorTypeText = view.findViewById(R.id.visitor_type);
            industryText = view.findViewById(R.id.industry_type);

        }
    }


    /**
     * Replaces the array wholesale and redraws every row.
     */
    public void updateList(JSONArray items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null-safe, so an adapter built with no array shows an empty list.
        return items != null ? items.length() : 0;
    }
}
