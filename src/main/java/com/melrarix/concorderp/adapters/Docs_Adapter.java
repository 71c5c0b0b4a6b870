/*
 * Shows one tile per document category from a map of category name to file paths, choosing the
 * tile image from the category's first file. updateList copies the map's keys into a list to give
 * each category a position, in the HashMap's iteration order. Tapping a tile passes that
 * category's whole path list to the RvItemClicked listener.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.RvItemClicked;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Docs_Adapter extends RecyclerView.Adapter<Docs_Adapter.RecyclerViewHolder_Images> {

    private Context context;
    RvItemClicked listener;
    /**
     * Maps each category name to local file paths; a null or empty list shows a placeholder image.
     */
    HashMap<String, ArrayList<String>> documentsByKey;
    /**
     * Key list taken in updateList; it fixes each category's position until the next update.
     */
    ArrayList<String> keys;

    public Docs_Adapter(Context context, RvItemClicked listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return keys != null ? keys.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder_Images holder, int position) {

        String extension;
        if (documentsByKey.get(keys.get(position)) != null) {
            if (documentsByKey.get(keys.get(position)).size() > 0) {
                // Only the first file decides the image, e.g. paths ["a.pdf", "b.jpg"] show the
                // pdf icon.
                extension = GeneralUtility.getFileExtension(documentsByKey.get(keys.get(position)).get(0));
                holder.docType.setText(keys.get(position));
                // Cancels any image load still pending for this recycled view, so a picture meant
                // for an earlier row cannot land after this bind.
                Picasso.with(context).cancelRequest(holder.imageView);
                // Only the extension "jpg", in any case, is loaded from disk as a picture; every
                // other extension except pdf and xlsx gets the placeholder.
                if (extension.equalsIgnoreCase("jpg")) {
                    Picasso.with(context).load(new File(documentsByKey.get(keys.get(position)).get(0))).into(holder.imageView);
                } else if (extension.equalsIgnoreCase("pdf")) {
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pdf));
                } else if (extension.equalsIgnoreCase("xlsx")) {
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.xlsx_file_type_interface_symbol_outline));
                } else {
                    Picasso.with(context).load(R.drawable.no_image).into(holder.imageView);
                }
            } else {
                Picasso.with(context).load(R.drawable.no_image).into(holder.imageView);
            }

        } else {
            Picasso.with(context).load(R.drawable.no_image).into(holder.imageView);
        }


        // Set again outside the branches so the label appears even when the category has no files.
        holder.docType.setText(keys.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the list up at click time with the position captured at bind, and passes
                // null for a category mapped to null.
                listener.itemClicked(documentsByKey.get(keys.get(position)));
            }
        });
    }

    /**
     * Needs a non-null map; its keys are copied, but the map itself is kept by reference.
     */
    public void updateList(HashMap<String, ArrayList<String>> map) {
        this.documentsByKey = map;
        this.keys = new ArrayList(map.keySet());
        notifyDataSetChanged();
    }

    @Override
    public Docs_Adapter.RecyclerViewHolder_Images onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_items_docs, parent, false);
        return new Docs_Adapter.RecyclerViewHolder_Images(v);
    }

    public class RecyclerViewHolder_Images extends RecyclerView.ViewHolder {


        public ImageView imageView;
        TextView docType;

        public RecyclerViewHolder_Images(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            docType = itemView.findViewById(R.id.doc_type);
        }

    }


}
