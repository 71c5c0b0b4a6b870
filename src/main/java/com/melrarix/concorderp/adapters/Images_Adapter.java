/*
 * Lists attached files from a list of path strings, with a preview and the file name in each row.
 * The extension decides the preview: jpg, png and jpeg files are decoded from disk by Picasso,
 * while pdf and xlsx show bundled icons. The delete icon posts an ImageDeleteEvent4 carrying the
 * row position on the default EventBus. The adapter removes nothing itself, so the list changes
 * only when a new one is passed to updateList. setClose_allowed hides the delete icon for
 * read-only lists.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.events.ImageDeleteEvent4;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class Images_Adapter extends RecyclerView.Adapter<Images_Adapter.RecyclerViewHolder_Images> {

    private ArrayList<String> arrayList;
    private Context context;

    private boolean close_allowed = true;

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (arrayList != null ? arrayList.size() : 0);
    }

    public Images_Adapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.arrayList = imagePaths;
    }


    @Override
    public void onBindViewHolder(RecyclerViewHolder_Images holder, final int position) {
        String ext = GeneralUtility.getFileExtension(arrayList.get(position));
        File file = new File(arrayList.get(position));

        // Cancels any Picasso load still running for this recycled view, so a picture requested
        // for an earlier row cannot land on this one.
        Picasso.with(context).cancelRequest(holder.imageView);
        // The match ignores case, so a file ending in "JPG" is still loaded as a picture.
        if (ext.equalsIgnoreCase("jpg") | ext.equalsIgnoreCase("png") | ext.equalsIgnoreCase("jpeg")) {
            Picasso.with(context).load(file).into(holder.imageView);
        } else if (ext.equalsIgnoreCase("pdf")) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pdf));
        } else if (ext.equalsIgnoreCase("xlsx")) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.xlsx_file_type_interface_symbol_outline));
        }

        // Only the last path segment is shown; e.g. "/docs/scan.pdf" shows "scan.pdf".
        holder.title.setText(file.getName());

        if (close_allowed) {
            holder.imageView_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when the row was bound, so the event names the
                    // row's index in the list as it stood then.
                    EventBus.getDefault().post(new ImageDeleteEvent4(position));
                }
            });
        } else {
            holder.imageView_delete.setVisibility(View.GONE);
        }


    }


    /**
     * The flag is read while binding, so it affects only rows bound after the call; set it before
     * attaching the adapter or follow it with updateList.
     */
    public void setClose_allowed(boolean b) {
        close_allowed = b;
    }

    public void updateList(ArrayList<String> updatedList) {
        this.arrayList = updatedList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolder_Images onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.large_doctype_layout, parent, false);
        //Create a ViewHolder to find and hold these view
        return new RecyclerViewHolder_Images(listItemLayoutView);

    }


    public class RecyclerViewHolder_Images extends RecyclerView.ViewHolder {

        public ImageView imageView;
        TextView title;
        public ImageView imageView_delete;

        public RecyclerViewHolder_Images(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            title = view.findViewById(R.id.title);
            imageView_delete = view.findViewById(R.id.imageView_delete);
        }
    }
}
