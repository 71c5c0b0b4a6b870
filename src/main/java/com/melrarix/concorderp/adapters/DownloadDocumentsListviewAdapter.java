/*
 * Lists document file names in a ListView, one text row per name; updateList swaps in a new name
 * list and refreshes the view.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

public class DownloadDocumentsListviewAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> names;

    public DownloadDocumentsListviewAdapter(Context context, ArrayList<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return names != null ? names.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null; callers read the name at a position from their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call instead of reusing convertView, and the holder is not
        // attached to the view, so nothing is kept between calls.
        View view = LayoutInflater.from(context).inflate(R.layout.dynamic_layout_documents_download, parent, false);
        String name = names.get(position);
        MyViewHolder holder =new MyViewHolder();
        holder.fileName = view.findViewById(R.id.file_name);
        holder.fileName.setText(name);
        return view;
    }

    class MyViewHolder {
        TextView fileName;
    }

    /**
     * Keeps the list by reference, so later changes to it appear only after another
     * notifyDataSetChanged.
     */
    public void updateList(ArrayList<String> names) {
        this.names = names;
        notifyDataSetChanged();
    }
}
