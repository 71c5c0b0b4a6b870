/*
 * Supplies rows for an attendance history list, each with a round one-letter icon filled with a
 * color from ColorGenerator.DEFAULT.getRandomColor().
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecyclerviewAdapterAttendanceHistory extends RecyclerView.Adapter<RecyclerviewAdapterAttendanceHistory.MYViewHolder> {
    Context context;
    ArrayList<JSONObject> items;
    public RecyclerviewAdapterAttendanceHistory(Context context, ArrayList<JSONObject> items) {
        this.context = context;
        this.items=items;
    }
    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent applies the row root's layout parameters from the XML.
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_attendancehistory_row_layout, parent, false);
        MYViewHolder myViewHolder = new MYViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, int position) {
        String name = "Sample User";
        name = String.valueOf(name.charAt(0));

        int color = ColorGenerator.DEFAULT.getRandomColor();
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(name, color);

        holder.leftIcon.setImageDrawable(drawable);
    }
    public void updateList(ArrayList<JSONObject> arrayList){
        // Replaces the held list reference and asks the RecyclerView to rebind every row.
        items=arrayList;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return 5;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        return position;
    }
    class MYViewHolder extends RecyclerView.ViewHolder {
        ImageView leftIcon;
        MaterialRippleLayout linearLayout;


        public MYViewHolder(View itemView) {
            super(itemView);
            // Turning recycling off for each holder keeps a row's view tied to it instead of
            // returning it to the shared pool.
            setIsRecyclable(false);
            leftIcon = (ImageView) itemView.findViewById(R.id.left_icon);
            linearLayout=(MaterialRippleLayout) itemView.findViewById(R.id.linear);
        }

    }
}
