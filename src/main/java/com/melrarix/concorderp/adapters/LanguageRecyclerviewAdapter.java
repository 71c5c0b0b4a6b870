/*
 * Lists languages from a JSONArray of objects with "name", "icon" and "code" keys. Each row shows
 * the name with a drawable to its left. When tapped, the row passes its "code" string to the
 * RvItemClicked listener given to the constructor.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.RvItemClicked;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageRecyclerviewAdapter extends RecyclerView.Adapter<LanguageRecyclerviewAdapter.MyViewHolder> {

    RvItemClicked clickListener;
    JSONArray items;
    /**
     * Used to look up drawables by name in this app's resources.
     */
    Context context;

    public LanguageRecyclerviewAdapter(Context context, RvItemClicked clickListener) {
        this.clickListener = clickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_language_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        try {
            JSONObject object = items.getJSONObject(i);
            holder.languageText.setText(object.getString("name"));
            // getIdentifier finds a drawable by its resource name in the app's own package and
            // returns 0 when there is none. Passing 0 as the left drawable shows no icon.
            int resId = context.getResources().getIdentifier(object.getString("icon"), "drawable", context.getPackageName());
            holder.languageText.setCompoundDrawablesWithIntrinsicBounds(resId, 0,0,0);
            // The listener is set again on every bind and captures this row's object, so a
            // recycled view reports the code of the row it now shows.
            holder.rippleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        clickListener.itemClicked(object.getString("code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateList(JSONArray items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero rows until updateList is called with an array.
        return items != null ? items.length() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView languageText;
        MaterialRippleLayout rippleContainer;
        public MyViewHolder(View v) {
            super(v);
            languageText = v.findViewById(R.id.language);
            rippleContainer = v.findViewById(R.id.container);
        }
    }
}
