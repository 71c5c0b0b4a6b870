/*
 * Lists indent lines, each a JSONObject, as selectable cards showing the indent date, number and
 * serial, item name, and quantity with unit. Ticking a card's checkbox writes the new state back
 * into that same JSONObject under "selected". Because the flag lives in the data, a rebind or a
 * scroll restores the tick, and whoever holds the list can read the choices. Each tick also calls
 * the optional listener and then posts the object on the default EventBus.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.CustomCheckbox;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the other adapters, this one takes its list in the constructor, and updateList later
 * replaces it and rebinds every row.
 */
public class RecyclerviewAdapterIndentToPOMultiItem extends RecyclerView.Adapter<RecyclerviewAdapterIndentToPOMultiItem.MYViewHolder> {
    Context context;
    ArrayList<JSONObject> items;

    public void setOnItemClicked(OnItemClicked listener) {
        this.listener = listener;
    }

    OnItemClicked listener;

    public RecyclerviewAdapterIndentToPOMultiItem(ArrayList<JSONObject> taskList, Context context) {
        this.context = context;
        this.items = taskList;
    }

    public void updateList(ArrayList<JSONObject> taskList) {
        this.items = taskList;
        notifyDataSetChanged();
    }


    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View Layout = LayoutInflater.from(context).inflate(R.layout.multi_item_indent_to_po_layout_recyclerview, parent, false);
        return new MYViewHolder(Layout);
    }

    @Override
    public void onBindViewHolder(MYViewHolder holder, int position) {
        final JSONObject object = items.get(position);

        try {
            // indent_date must hold a date and a time separated by a space. Without the time,
            // index 1 throws ArrayIndexOutOfBoundsException, and the JSONException catch below
            // does not handle it.
            String date = object.getString("indent_date").split(" ")[0];
            // A midnight time is treated as a date-only value, and only the date part is passed
            // through DateReverse. Any other time shows the stored string unchanged.
            if(object.getString("indent_date").split(" ")[1].equals("00:00:00")) {
                date= DateReverse.reverseDateyyyytodd(date);
            }
            else{
                date = object.getString("indent_date");
            }
            holder.dateTime.setText(date);
            String indentqty= context.getString(R.string.indentqty)+" "+GeneralUtility.trimTrailingZeroes(object.getString("rec_qty"))+"</font>";
            // Joining the Spanned from Html.fromHtml with a String turns it into plain text, so
            // the checkbox shows unstyled text followed by the unit name.
            holder.selectionBox.setText(Html.fromHtml(indentqty)+" "+object.getString("unit_name"));
            String itemname =  context.getString(R.string.item_name)+"-  "+object.getString("item_name")+"</font>";
            holder.itemName.setText(Html.fromHtml(itemname));
            holder.indentNo.setText(String.format("%s %s", object.getString("indent_no"), object.getString("indent_sno")));
            // Rows never touched have no "selected" key and show unchecked. Reading the state from
            // the data on every bind keeps a recycled holder from carrying another row's tick.
            holder.selectionBox.setChecked(object.optBoolean("selected", false));
            holder.selectionBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (holder.selectionBox.isChecked()) {
                            object.put("selected", true);
                        } else {
                            object.put("selected", false);
                        }
                        if (listener != null) {
                            // The position passed on is the one captured when this row was last
                            // bound.
                            listener.onClick(object, position);
                        }
                        // The same mutable object goes to every EventBus subscriber for
                        // JSONObject, after the listener has run.
                        EventBus.getDefault().post(object);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });
        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("",e,context);
            GeneralUtility.l(e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position as the view type gives every position its own type, so holders are
     * never reused across positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface OnItemClicked {
        void onClick(JSONObject item, int position);
    }

    class MYViewHolder extends RecyclerView.ViewHolder {

        CustomCheckbox selectionBox;
        TextView itemName, dateTime, indentNo;

        public MYViewHolder(View view) {
            super(view);

            itemName = view.findViewById(R.id.item_name);
            indentNo = view.findViewById(R.id.indent_no);
            dateTime = view.findViewById(R.id.dateTime);
            selectionBox = view.findViewById(R.id.indentqty);

        }
    }
}
