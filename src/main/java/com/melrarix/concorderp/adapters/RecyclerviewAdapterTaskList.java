/*
 * Shows a list of tasks as rows with the task name and a circular badge of its initials, and
 * passes the tapped task to the ClickHandler given at construction. The list starts empty and is
 * supplied later through updateList, which replaces the whole list and redraws every row. The
 * click listener is set once per view holder and looks up the task by the holder's current adapter
 * position, so it stays correct when rows are recycled.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.beans.AppTaskList;
import com.melrarix.concorderp.custom_views.CircularTextView;

import java.util.List;

import org.json.JSONObject;

public class RecyclerviewAdapterTaskList extends RecyclerView.Adapter<RecyclerviewAdapterTaskList.MyViewHolder>{


    /**
     * Taken from the parent each time a holder is created; nothing else in this class reads it.
     */
    Context context;
    /**
     * Null until updateList is first called; getItemCount reports 0 meanwhile, so binding and
     * clicks never reach a null list.
     */
    List<AppTaskList> taskList;

    ClickHandler clickHandler;

    public RecyclerviewAdapterTaskList(ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public RecyclerviewAdapterTaskList.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_row_actions, parent, false);
        return new RecyclerviewAdapterTaskList.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerviewAdapterTaskList.MyViewHolder holder, int position) {

        AppTaskList appTaskList = taskList.get(position);
        holder.nameText.setText(appTaskList.getTask_name());
        // The initials expect a non-empty name whose first two words are non-empty: "Site Visit
        // Report" splits into three words and the badge shows "SV", while "Inspection" gives "I".
        String name = "";
        // Initials: first letters of the first two words, or the first letter of a single word
        name = appTaskList.getTask_name().split(" ").length > 1 ? appTaskList.getTask_name().split(" ")[0].substring(0, 1) +
                appTaskList.getTask_name().split(" ")[1].substring(0, 1) : appTaskList.getTask_name().substring(0, 1);
        holder.initialsView.setText(name);


    }



    class MyViewHolder extends RecyclerView.ViewHolder
    {

        TextView nameText;
        CardView cardView;
        private ColorGenerator generator = null;
        JSONObject data = new JSONObject();
        CircularTextView initialsView;
        public MyViewHolder(View view) {
            super(view);

            nameText =  view.findViewById(R.id.text);
            cardView = view.findViewById(R.id.card_view);


            // The colour is drawn once when the holder is created, not on each bind, so a recycled
            // row keeps its colour even when it shows a different task.
            generator = ColorGenerator.DEFAULT;
            int solidColor = generator.getRandomColor();
            initialsView = view.findViewById(R.id.top_icon);
            initialsView.setStrokeWidth(0);
            initialsView.setSolidColor(solidColor);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // A holder whose item was removed and not yet laid out reports NO_POSITION;
                    // returning here avoids indexing the list with -1.
                    if (position == RecyclerView.NO_POSITION) return;
                    clickHandler.onClickPerformed(taskList.get(position));
                }
            });
        }
    }


    /**
     * Keeps the caller's list by reference; notifyDataSetChanged redraws every row since no finer
     * change is reported.
     */
    public void updateList(List<AppTaskList> taskList){
        this.taskList = taskList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return taskList != null ? taskList.size() : 0;
    }


    /**
     * Receives the AppTaskList behind the tapped row.
     */
    public interface ClickHandler{

        void onClickPerformed(AppTaskList taskList);
    }
}
