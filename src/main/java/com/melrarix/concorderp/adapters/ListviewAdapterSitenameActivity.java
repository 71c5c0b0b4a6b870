/*
 * Fills a list with ten identical rows, each showing the fixed siteName text in the
 * listview_customlayout_sitename layout; the row position and any data are ignored.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrarix.concorderp.R;

public class ListviewAdapterSitenameActivity extends BaseAdapter {
    Context context;

    public ListviewAdapterSitenameActivity(Context context){
        this.context = context;
    }
    /**
     * The one label used for every row, so changing it changes all ten rows.
     */
    String siteName = "Sarva Shiksha Abhiyan";
    @Override
    public int getCount() {
        // Fixed row count; getView never reads position, so any count gives rows with the same
        // text.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.listview_customlayout_sitename,parent,false);
        MyViewHolder viewHolder = new MyViewHolder();
        viewHolder.textView = rowView.findViewById(R.id.text);
        viewHolder.textView.setText(siteName);

        return rowView;
    }

    class MyViewHolder{
        TextView textView;
    }
}
