/*
 * Shows a JSONArray of cash account entries as rows of date, voucher number, debit and credit,
 * each read from the entry's keys when the row is bound. A tap on a row hands the entry at the
 * holder's current adapter position to the OnClick listener given to the constructor, if one was
 * given. The adapter keeps the array passed to the constructor and reads it on every bind, count
 * and click.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.DateReverse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterCashAccount extends  RecyclerView.Adapter<RecyclerViewAdapterCashAccount.MyViewHolder> {
    Context context;
    JSONArray accounts  ;
    OnClick  listener ;
    public RecyclerViewAdapterCashAccount(Context context, JSONArray accounts,OnClick listener)
{
    this.context = context;
    this.accounts = accounts;
    this.listener = listener ;
}
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.recyclerview_cashaccount_row_layout,parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {

        try {

            // The bound entry is kept on the holder as row. A missing key throws JSONException,
            // which is printed and stops the bind, so the fields after it are not set for this
            // bind.
            holder.row = accounts.getJSONObject(position) ;

            // Only the text before the first space of voucherdate is passed to DateReverse, so a
            // value carrying a time after a space is cut to its date part.
            holder.dateView.setText(DateReverse.reverseDateyyyytodd(holder.row.getString("voucherdate").split(" ")[0]));
            holder.voucherNoView.setText(holder.row.getString("voucherno"));
            holder.drView.setText(holder.row.getString("dramt"));
            holder.crView.setText(holder.row.getString("cramt"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public interface OnClick {
        void clicked (JSONObject obj) ;
    }

    public void updateList(JSONArray accounts) {
    }

    @Override
    public int getItemCount()
    {
        // A null array counts as zero rows, so nothing is bound.
        return accounts!=null?accounts.length():0 ;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Using the position as the view type gives each row its own type, so a holder is reused
        // only for the same position.
        return i;
    }


    class MyViewHolder extends  RecyclerView.ViewHolder
    {
        TextView dateView , voucherNoView , drView , crView ;
        LinearLayout primaryRow ;
        JSONObject row ;
        public MyViewHolder(View view)
        {
            super(view);
            dateView = view.findViewById(R.id.date);
            voucherNoView = view.findViewById(R.id.v_no);
            drView = view.findViewById(R.id.dr);
            crView = view.findViewById(R.id.cr);
            primaryRow      = view.findViewById(R.id.primary_row);

            primaryRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        try {
                            // The entry is fetched by the holder's current position, not the one
                            // it was bound at. If the row is no longer in the adapter, the
                            // position is -1, getJSONObject throws JSONException, and nothing is
                            // passed on.
                            listener.clicked(accounts.getJSONObject(getAdapterPosition())) ;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            });
        }
    }

}
