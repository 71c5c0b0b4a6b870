/*
 * Shows a list of JSON objects, one row per object, and binding touches only the voucher number
 * field of each row. The list passed to the constructor is held by reference, and the row count is
 * its size. The request queue is fetched once, from the application singleton, when the adapter is
 * built. Each position reports its own view type and uses its position as its item id.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Adapter used for pattern three.
 */
public class RecyclerviewAdapterForPatternThree extends RecyclerView.Adapter<RecyclerviewAdapterForPatternThree.MYViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    RequestQueue requestQueue;

    /**
     * Pattern for display dates such as "05 Mar 2024, 04:30 PM"; hh is a 12-hour clock paired with
     * the a marker.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    /**
     * Pattern for dates in the form "2024-03-05 04:30:00"; hh reads hours 01 to 12, as no AM/PM
     * marker is given.
     */
    SimpleDateFormat dbDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());

    public RecyclerviewAdapterForPatternThree(Context context, ArrayList<JSONObject> items) {
        this.context = context;
        this.items = items;
        // The queue is read from the application singleton once per adapter, so the instance must
        // exist before this adapter is built.
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
    }

    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the parent plays no part in building the row's
        // layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_for_list_pattern_three, null);
        return new MYViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MYViewHolder holder, int position) {
        JSONObject object = items.get(position);
        try {
            // A missing key throws JSONException on this line, before any view is touched, and the
            // catch below only prints it.
            System.out.println("voucher_no " + object.getString("voucher_no"));
            // A row is hidden when the value is empty or is the text "null" or "none" in any case.
            // Example: a JSON null comes back from getString as "null", and "NONE" also matches,
            // so both hide the field.
            if (!TextUtils.isEmpty(object.getString("voucher_no")) && !object.getString("voucher_no").equalsIgnoreCase("null") && !object.getString("voucher_no").equalsIgnoreCase("none")) {
                holder.voucherNo.setText(object.getString("voucher_no"));
            } else {
                holder.voucherNo.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so an id names a slot in the list rather than a
        // particular object.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a recycled holder is only
        // ever reused for the same position.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView date1;
        TextView value1, value2, name1, name2;
        TextView comment1, comment2;
        TextView valueType1, valueType2;
        TextView additionalInfo;
        TextView voucherNo;

        public MYViewHolder(@NonNull View itemView) {
            super(itemView);
            date1 = itemView.findViewById(R.id.date1);
            value1 = itemView.findViewById(R.id.value_1);
            value2 = itemView.findViewById(R.id.value_2);
            name1 = itemView.findViewById(R.id.name_1);
            name2 = itemView.findViewById(R.id.name_2);
            comment1 = itemView.findViewById(R.id.comment_1);
            comment2 = itemView.findViewById(R.id.comment_2);
            valueType1 = itemView.findViewById(R.id.value_type_1);
            valueType2 = itemView.findViewById(R.id.value_type_2);
            voucherNo = itemView.findViewById(R.id.voucher_no);
            additionalInfo = itemView.findViewById(R.id.additional_info);
        }
    }

}
