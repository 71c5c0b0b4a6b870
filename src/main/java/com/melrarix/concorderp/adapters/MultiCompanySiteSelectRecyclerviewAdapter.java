/*
 * Lists companies as checkboxes, each with its own nested site list, from a JSON array whose
 * company objects may carry a name, a "selected" flag, sites and a ready-made site adapter.
 * Binding restores the checkbox and nested adapter from that object. A user tap calls
 * CheckedEventListener with the object, its position, the new state and the row's site list, so
 * the caller can fill in the object and list. updateList replaces the array and redraws all rows.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiCompanySiteSelectRecyclerviewAdapter extends RecyclerView.Adapter<MultiCompanySiteSelectRecyclerviewAdapter.MyViewHolder> {
    JSONArray items;
    CheckedEventListener listener;

    public MultiCompanySiteSelectRecyclerviewAdapter(CheckedEventListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerviewlayout_multi_company_site,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            JSONObject jsonObject = items.getJSONObject(position);

            holder.companyCheckBox.setText(jsonObject.getString("name"));
            // The nested adapter lives inside the JSON object and is cast back here. Without both
            // "sites" and "adapter", the recycled site list is cleared.
            if(jsonObject.has("sites") && jsonObject.has("adapter")){
                // The value under "adapter" must be a SiteRoundRadiobuttonRecyclerviewAdapter; any
                // other type fails this cast with an exception that the JSONException catch does
                // not handle.
                holder.siteList.setAdapter((SiteRoundRadiobuttonRecyclerviewAdapter)jsonObject.get("adapter"));
            } else {
                holder.siteList.setAdapter(null);
            }
            // A missing "selected" key counts as unchecked. The checkbox listener is muted while
            // the state is set here, so listener.checked only reports user changes.
            boolean selected = jsonObject.has("selected") && jsonObject.getBoolean("selected");
            // No JSONException can arise between these three lines, so the catch never skips
            // resetting the flag.
            holder.binding = true;
            holder.companyCheckBox.setChecked(selected);
            holder.binding = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface CheckedEventListener{
        void checked(JSONObject item, int position, boolean isChecked, RecyclerView siteList);
    }


    class MyViewHolder extends RecyclerView.ViewHolder{
        AppCompatCheckBox companyCheckBox;
        RecyclerView siteList;
        /**
         * True only while onBindViewHolder sets the checkbox; the change listener reads it to skip
         * that change made in code.
         */
        boolean binding;
        public MyViewHolder(View view) {
            super(view);
            companyCheckBox = view.findViewById(R.id.company_name);
            siteList        = view.findViewById(R.id.site_list);

            companyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(listener!=null && !binding){
                        try {
                            // siteList is this row's own nested list, handed over so the caller
                            // can attach or clear a site adapter in place.
                            listener.checked(items.getJSONObject(getAdapterPosition()),getAdapterPosition(),isChecked,siteList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void updateList(JSONArray data){
        this.items = data;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items!=null? items.length():0;
    }
}
