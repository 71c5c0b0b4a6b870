/*
 * Supplies rows inflated from recyclerview_layout_schoolbusonline to a RecyclerView. It holds a
 * JSON item list, which updateList can replace, and a Volley request queue taken from the
 * application class.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecyclerviewAdapterBusOnline extends RecyclerView.Adapter<RecyclerviewAdapterBusOnline.MYViewHolder> {
    Context context;
    RequestQueue requestQueue;
    ArrayList<JSONObject> items;

    public RecyclerviewAdapterBusOnline(Context context, ArrayList<JSONObject> jsonObjects) {
        this.context = context;
        this.items = jsonObjects;
        // The queue comes from MyApplicationClass.getInstance() when the adapter is built.
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout attributes are not resolved here, and
        // RecyclerView gives the row default layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_layout_schoolbusonline, null);
        return new MYViewHolder(view);
    }

    public void updateList(ArrayList<JSONObject> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MYViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 10;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position, so no holder is shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        public MYViewHolder(@NonNull View itemView) {
            super(itemView);
            // Marks each holder as not recyclable, so RecyclerView does not reuse it for another
            // row once it scrolls off.
            setIsRecyclable(false);
        }
    }
}
