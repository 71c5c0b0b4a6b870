/*
 * Shows one checkbox per user object from the constructor's list, labelled with its "name", and
 * raises selectionChanged when any box is toggled. The list is held by reference and rendered as
 * given.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterAssignTaskUserList extends RecyclerView.Adapter<RecyclerViewAdapterAssignTaskUserList.MyViewHolder> {
    ArrayList<JSONObject>users;
    Context context;
    /**
     * Starts false; the checkbox listener sets it to true, and nothing in this class clears it.
     */
    boolean selectionChanged = false;
    public RecyclerViewAdapterAssignTaskUserList(Context context, ArrayList<JSONObject> items) {
        this.context = context;
        this.users = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the constructor's context rather than the parent's.
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.layout_for_recyclerview_assign_to, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is only ever rebound to the row it was created
        // for.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            holder.user = users.get(position);
            // The result is discarded. The call only makes a user without an "id" throw, so that
            // row keeps its default label and gets no listener.
            holder.user.getString("id");
            holder.usernameCheckBox.setText(holder.user.getString("name"));
            // Binding never calls setChecked, so the flag is raised only by toggles of the box.
            holder.usernameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectionChanged = true;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.users != null ? this.users.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateList(JSONArray users) {
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox usernameCheckBox;
        TextView idText;
        JSONObject user;
        public MyViewHolder(View view) {
            super(view);
            usernameCheckBox = (CheckBox) view.findViewById(R.id.username);
            idText = (TextView) view.findViewById(R.id.id);

        }
    }
}
