/*
 * Fills a RecyclerView with twenty rows whose text is "0" through "19", using the platform's
 * one-line list item layout. The strings are built once in the constructor, and each bound row
 * shows the string at its adapter position.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TestRecyclerviewAdapter extends RecyclerView.Adapter<TestRecyclerviewAdapter.MyViewHolder> {
    ArrayList<String> items = new ArrayList<>();

    public TestRecyclerviewAdapter() {
        for (int i = 0; i < 20; i++) {
            items.add(String.valueOf(i));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.textView.setText(items.get(position));

    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of throwing if items is ever set to null.
        return items == null ? 0 : items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public MyViewHolder(View itemView) {
            super(itemView);
            // text1 is the id of the single TextView inside simple_list_item_1.
            this.textView = itemView.findViewById(android.R.id.text1);
        }
    }

}
