/*
 * Shows a list of strings, one per row, in a RecyclerView. It starts with the 100 strings "0" to
 * "99", and updateList swaps in a new list and redraws every row. Each row inflates the
 * simple_textview layout and binds the string at its position into its text1 view.
 */
package com.melrarix.concorderp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class DemoRecyclerviewAdapter extends RecyclerView.Adapter<DemoRecyclerviewAdapter.MyViewHolder> {

    ArrayList<String> items = new ArrayList<>();

    public DemoRecyclerviewAdapter(){
        for (int i = 0; i < 100; i++) {
            items.add(String.valueOf(i));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_textview,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String item = items.get(position);
        holder.textView.setText(item);
    }

    public void updateList(ArrayList<String> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list passed to updateList counts as zero rows here instead of throwing.
        return (items!=null)? items.size():0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView textView;
        MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text1);
        }
    }
}
