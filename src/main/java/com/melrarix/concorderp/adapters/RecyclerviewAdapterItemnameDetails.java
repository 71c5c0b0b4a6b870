/*
 * Shows material request lines from a list of JSON objects, one row per object, with item name and
 * group, three joined descriptions, and quantity with unit. The list comes from the constructor or
 * is swapped in by updateList, and getItemCount treats a null list as empty. A host can register
 * an EditItem listener; tapping a row hands that row's own JSONObject, tagged with its current
 * position, to the listener. A missing key during binding is sent to GeneralUtility's error report
 * and shown as a toast, so the list keeps working.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterItemnameDetails extends RecyclerView.Adapter<RecyclerviewAdapterItemnameDetails.MYViewHolder> {

    ArrayList<JSONObject> items;
    Context context;
    EditItem editListener;

    public RecyclerviewAdapterItemnameDetails(Context context, ArrayList<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Row-tap callback; it receives the stored JSONObject itself, with a "position" key set to the
     * row's adapter position at tap time.
     */
    public interface EditItem{
        public void onClick(JSONObject item);
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_add_item_details, viewGroup, false);
        return new MYViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void removeItem(int position){
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    @Override
    public void onBindViewHolder(@NonNull MYViewHolder myViewHolder, int i) {
        try{
            JSONObject jsonObject = items.get(i);
            // Name and group are joined as, for example, "Cement (Building Material)".
            myViewHolder.accountName.setText(jsonObject.getString("item_name")+" ("+jsonObject.getString("item_group_name")+")");
            // The three descriptions are joined with bare commas, so an empty one leaves ",," in
            // the text.
            myViewHolder.description.setText(jsonObject.getString("technical_description")+","+jsonObject.getString("warranty_description")+","+jsonObject.getString("other_description"));
            myViewHolder.amount.setText(jsonObject.getString("mat_req_qty") + " "+jsonObject.getString("munit_name"));
        }catch (JSONException e){
            GeneralUtility.sendErrorReportToServer("", e, context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void updateList(ArrayList<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    public void setEditListener(EditItem editListener){
        this.editListener =  editListener;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView accountName, description, date, amount;

        public MYViewHolder(View itemView) {
            super(itemView);
            accountName = (TextView) itemView.findViewById(R.id.account_name);
            description = (TextView) itemView.findViewById(R.id.description);
            date = (TextView) itemView.findViewById(R.id.date);
            amount = (TextView) itemView.findViewById(R.id.amount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a row is being removed or before layout catches up, this returns
                    // NO_POSITION, and the guard stops items.get(-1) from being called.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    if(editListener!=null){
                        try {
                            // JSONObject.put returns the same object, so the item stored in the
                            // list gains or overwrites "position" before it goes to the listener.
                            editListener.onClick(items.get(position).put("position", position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
