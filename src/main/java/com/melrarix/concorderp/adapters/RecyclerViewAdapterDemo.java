/*
 * Shows a list of strings, one per row, and as a SectionIndexer groups them by their upper-cased
 * first character, so a fast-scroll index can jump to where each letter first appears. getSections
 * rebuilds the sections and their start positions together, and getPositionForSection reads those
 * positions, so getSections has to run before any position lookup.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterDemo extends RecyclerView.Adapter<RecyclerViewAdapterDemo.MyViewHolder> implements SectionIndexer {
    Context context;

    String titles[] = {"Cash in hand","Bank Balance","Requisition pending with amount",
            "Pending bill for requisition with amount"};

    ArrayList<String> items ;
    private ArrayList<Integer> mSectionPositions;


    /**
     * The list is kept by reference and must be non-null, since getItemCount and binding read it
     * directly.
     */
    public RecyclerViewAdapterDemo(Context context, ArrayList<String> array)
{
    this.context = context;
    items  = array ;

}


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.demo_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        String item = items.get(position) ;

        holder.textView.setText(item);
    }

    @Override
    public Object[] getSections() {
        // One section per distinct upper-cased first letter, remembering where each starts
        List<String> sections = new ArrayList<>(26);
        // Replaced on every getSections call; it is null until the first call.
        mSectionPositions = new ArrayList<>(26);
        for (int i = 0, size = items.size(); i < size; i++) {
            // Every item needs at least one character, as charAt(0) throws on an empty string. For
            // "apple", "Avocado", "banana" the sections are A and B, with start positions 0 and 2.
            // The list order is taken as given, so a letter that appears again later adds no new
            // section.
            String section = String.valueOf(items.get(i).charAt(0)).toUpperCase();
            if (!sections.contains(section)) {
                sections.add(section);
                mSectionPositions.add(i);
            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int i) {
        // The index i refers to the array returned by getSections; an index past its end throws.
        return mSectionPositions.get(i);

    }

    @Override
    public int getSectionForPosition(int i) {

        return 0 ;
    }

    @Override
    public int getItemCount()
    {
        return items.size() ;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // With the position as the view type, each row's holder is kept to its own position.
        return i;
    }


    class MyViewHolder extends  RecyclerView.ViewHolder
    {
        TextView textView ;


        public MyViewHolder(View view)
        {
            super(view);
            textView = view.findViewById(R.id.textView);


        }
    }

}
