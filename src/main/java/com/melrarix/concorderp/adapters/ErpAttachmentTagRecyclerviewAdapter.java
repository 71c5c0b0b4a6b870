/*
 * Lists tag objects as clickable text rows and reports which tag was tapped. The caller builds the
 * adapter with an optional listener, then passes a list to updateList, which keeps that list and
 * redraws every row. Each bound row shows the first of site_name, department_name or
 * doc_group_name that the tag holds. Clicking the text passes that same object and its bound index
 * to the listener.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ErpAttachmentTagRecyclerviewAdapter extends RecyclerView.Adapter<ErpAttachmentTagRecyclerviewAdapter.MyViewHolder> {
    /**
     * The list is held by reference, so the caller's later changes show on the next bind. It stays
     * null until updateList is first called, and getItemCount treats null as zero rows.
     */
    ArrayList<JSONObject> tags;
    OnTagClickedListener tagClickListener;

    public ErpAttachmentTagRecyclerviewAdapter(OnTagClickedListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.multi_level_tag_rv_layout_with_arrow, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        final JSONObject tag = tags.get(i);
        try {
            // Keys are tried in this order, so a tag with both site_name and department_name shows
            // the site. A tag with none of the three keys leaves the text the recycled view showed
            // before.
            if (tag.has("site_name")) {
                myViewHolder.tagText.setText(tag.getString("site_name"));
            } else if (tag.has("department_name")) {
                myViewHolder.tagText.setText(tag.getString("department_name"));
            } else if (tag.has("doc_group_name")) {
                myViewHolder.tagText.setText(tag.getString("doc_group_name"));
            }
            // The click handler captures the tag and index from this bind. Each rebind installs a
            // new handler, so a recycled view reports the item it last showed.
            myViewHolder.tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be null; taps are then ignored without error.
                    if (tagClickListener != null){
                        tagClickListener.onTagClicked(tag, i);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateList(ArrayList<JSONObject> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags != null ? tags.size() : 0;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tag_text);
        }
    }

    public interface OnTagClickedListener {
        void onTagClicked(JSONObject tag, int index);
    }
}
