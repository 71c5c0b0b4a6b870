/*
 * Shows a stock ledger in a RecyclerView whose single list mixes three row kinds: a String becomes
 * a header row, a JSONObject with a "total_recevied" key becomes a totals row, and any other
 * JSONObject becomes one ledger entry. getItemViewType is the one place that sorts rows.
 * onCreateViewHolder uses it to pick a layout, and onBindViewHolder uses it to cast the holder and
 * fill its text. The same check backs the sticky-header hooks, so StickHeaderItemDecoration can
 * find the header that sits above any row. Rows come only from updateList, and until it is called
 * the adapter reports zero rows.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.StickHeaderItemDecoration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemLedgerRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickHeaderItemDecoration.StickyHeaderInterface{
    Context context;
    EventListener listener;
    /**
     * Holds both kinds of entry in one list, which is why the element type is Object; an entry
     * that is neither a String nor a JSONObject gets view type -1. The list is null until
     * updateList runs.
     */
    ArrayList<Object> items;
    public ItemLedgerRvAdapter(Context context, EventListener eventListener) {
        this.context = context;
        this.listener = eventListener;

    }

    @Override
    public int getItemViewType(int position) {
        // Only the runtime class of the entry decides the row kind, so the caller must put header
        // titles in as Strings.
        if (items.get(position) instanceof String) {
            return headerType;
        } else if (items.get(position) instanceof JSONObject) {
            // Only the presence of the key matters, not its value, so an entry with
            // "total_recevied" set to anything is drawn as a totals row and its per-entry fields
            // are ignored.
            if (((JSONObject)items.get(position)).has("total_recevied"))
            return totalType;
            else
            return itemType;
        } else {
            return -1;
        }
    }

    @Override
    public boolean isHeader(int i) {
        if (getItemViewType(i) == headerType)
            return true;
        else return false;
    }

    @Override
    public int getHeaderLayout(int i) {
        return R.layout.alerts_item_date_recyclerview;
    }

    /**
     * Walks backward from the given row to the nearest header at or above it. With entries
     * [header, item, item, header, item], row 2 gives 0 and row 4 gives 3. If no header is found
     * before index 0 the result stays 0.
     */
    @Override
    public int getHeaderPositionForItem(int i) {
        int headerPosition = 0;
        do {
            if (isHeader(i)) {
                headerPosition = i;
                break;
            }
            i -= 1;
        } while (i >= 0);
        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int i) {

    }

    /**
     * These are final ints with constant initialisers, which makes them compile-time constants, so
     * the switch statements below can use them as case labels.
     */
    final int headerType = 0;
    final int itemType = 1;
    final int totalType = 2;

    public interface EventListener {
        void onQuantityChanges(double amount, int position);
    }

    /**
     * Keeps the given list itself and redraws every row, because notifyDataSetChanged carries no
     * detail about which rows changed.
     */
    public void updateList(ArrayList<Object> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case headerType:
                return new ItemLedgerRvAdapter.MyViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.alerts_item_date_recyclerview, parent, false));
            case itemType:
                return new ItemLedgerRvAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ledger_rv_layout, parent, false));
            case totalType:
                return new ItemLedgerRvAdapter.MyViewHolder3(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ledger_data_total_rv_layout, parent, false));
        }
        return null;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView receivedText, issueText, balanceText, reqNoText, dateTimeText, particularText;
        public MyViewHolder(View v) {
            super(v);
            receivedText = v.findViewById(R.id.recevied);
            issueText = v.findViewById(R.id.issue);
            balanceText = v.findViewById(R.id.balance);
            reqNoText = v.findViewById(R.id.req_no);
            dateTimeText = v.findViewById(R.id.dateTime);
            particularText = v.findViewById(R.id.particular);
        }
    }
    class MyViewHolder2 extends RecyclerView.ViewHolder {
        TextView titleText;
        public MyViewHolder2(View v) {
            super(v);
            titleText = v.findViewById(R.id.title);
        }
    }

    class MyViewHolder3 extends RecyclerView.ViewHolder {
        TextView receivedText, issueText, balanceText;
        public MyViewHolder3(View v) {
            super(v);
            receivedText = v.findViewById(R.id.recevied);
            issueText = v.findViewById(R.id.issue);
            balanceText = v.findViewById(R.id.balance);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is safe only because onCreateViewHolder chose the holder class from this same
        // getItemViewType result for this position.
        switch (getItemViewType(position)) {
            case headerType:
                ItemLedgerRvAdapter.MyViewHolder2 myHolder2 = (ItemLedgerRvAdapter.MyViewHolder2) holder;
                String title = (String) items.get(position);
                myHolder2.titleText.setText(title);
                break;
            case itemType:
                ItemLedgerRvAdapter.MyViewHolder myHolder1 = (ItemLedgerRvAdapter.MyViewHolder) holder;
                JSONObject object = (JSONObject) items.get(position);
                // getString throws on a missing key. The fields set before that key keep their new
                // text, while the later ones keep whatever a recycled holder showed for an earlier
                // row.
                try {
                    myHolder1.receivedText.setText(object.getString("recevied_qty"));
                    myHolder1.issueText.setText(object.getString("Issue_qty"));
                    myHolder1.balanceText.setText(object.getString("balance_qty"));
                    myHolder1.reqNoText.setText(object.getString("vch_no"));
                    myHolder1.dateTimeText.setText(object.getString("vch_date"));
                    myHolder1.particularText.setText(object.getString("particular"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case totalType:
                JSONObject obj = (JSONObject) items.get(position);
                try {
                    ItemLedgerRvAdapter.MyViewHolder3 myHolder3 = (ItemLedgerRvAdapter.MyViewHolder3) holder;
                    myHolder3.receivedText.setText(obj.getString("total_recevied"));
                    myHolder3.issueText.setText(obj.getString("total_Issue"));
                    myHolder3.balanceText.setText(obj.getString("total_balance"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows before the first updateList, so the RecyclerView draws nothing instead
        // of reading a null list.
        return items != null ? items.size() : 0;
    }
}
