/*
 * Shows local image files, one per row, from a list of file paths set through updateList. The list
 * is null until then, so the count is zero. No constructor takes a context; it is captured from
 * the parent when the first holder is built. Picasso loads each image from its file path into the
 * row's ImageView.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;

import java.io.File;
import java.util.List;

public class RecyclerviewAdapterImages extends RecyclerView.Adapter<RecyclerviewAdapterImages.MyViewHolder> {

    Context context;
    List<String> imagePaths;


    @NonNull
    @Override
    public RecyclerviewAdapterImages.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Binding always follows holder creation, so context is set before Picasso.with uses it.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_images, parent, false);
        return new RecyclerviewAdapterImages.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerviewAdapterImages.MyViewHolder holder, int position) {

        String image = imagePaths.get(position);
        // Each path is wrapped in a File and loaded asynchronously. Picasso cancels any earlier
        // request for the same ImageView, so a recycled row ends up with only its new image.
        Picasso.with(context).load(new File(image)).into(holder.image);
    }

    /**
     * The list is stored by reference, so later changes to it by the caller show up only after
     * another notify call.
     */
    public void updateList(List<String> images) {
        this.imagePaths = images;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imagePaths != null ? imagePaths.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
