/*
 * Fills a RecyclerView with ten rows. Each is inflated from sendsmsemail_recyclerview_layout with
 * the constructor's context and bound to the same fixed text with its switch turned on. The row
 * count and content come from fixed values in the adapter.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecyclerViewAdapterSmsEmail extends RecyclerView.Adapter<RecyclerViewAdapterSmsEmail.MyViewHolder> {

    Context context;
    ArrayList<JSONObject> items;

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView emailText;
        Switch toggle;


        public MyViewHolder(View view) {
            super(view);
            // Holders stay out of the recycling pool, so each row keeps its own holder.
            setIsRecyclable(false);

            toggle = (Switch) view.findViewById(R.id.swtch);
            emailText = view.findViewById(R.id.text);

        }

    }


    public RecyclerViewAdapterSmsEmail(Context context, ArrayList<JSONObject> items) {
        this.context = context;
        this.items = items;

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.sendsmsemail_recyclerview_layout, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.emailText.setText("sample.user@mail.example | Name : Sample User");
        // Every bind turns the switch on, so a toggle made by the user is overwritten if the row
        // is bound again.
        holder.toggle.setChecked(true);

    }

    @Override
    public int getItemCount() {
        // Fixed at ten rows whatever list was passed in.
        return 10;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private int lastCheckedPosition = -1;

}
