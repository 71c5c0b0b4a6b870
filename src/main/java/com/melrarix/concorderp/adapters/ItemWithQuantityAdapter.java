/*
 * Shows a read-only list of requested items, one JSONObject per row, with name, group, a
 * quantity-and-unit line, an HTML description block and a coloured status. onBindViewHolder builds
 * the quantity text in steps on the TextView itself. The description comes from descriptionHtml,
 * and getStatus turns the numeric "status" code into a label. That label then picks the text
 * colour in getStatusColor. The Context given to the constructor is used only to look up those
 * colours.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemWithQuantityAdapter extends RecyclerView.Adapter<ItemWithQuantityAdapter.MyViewHolder> {
    Context context;
    ArrayList<JSONObject> items;

    public ItemWithQuantityAdapter(Context context) {
        this.context = context;
    }


    public void updateList(ArrayList<JSONObject> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rx_item_with_quantity, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Any missing key among the getString calls throws, and the remaining fields for this row
        // are skipped and keep their earlier text.
        JSONObject object = items.get(position);
        try {
            holder.itemNameText.setText(object.getString("item_name"));
            holder.itemGroupText.setText(object.getString("item_group_name"));
            // "sanction_qty_changed" takes precedence over "mat_req_qty". "mat_req_qty" is used
            // only when "munit_name" is also present. If neither applies, the text is cleared
            // here.
            if (object.has("sanction_qty_changed")) {
                holder.sanctionQtyText.setText(object.getString("sanction_qty_changed"));
            } else if (object.has("mat_req_qty") && object.has("munit_name")) {
                holder.sanctionQtyText.setText(object.getString("mat_req_qty"));
            } else {
                holder.sanctionQtyText.setText("");
            }
            // Each unit is appended after whatever text the field already holds, separated by a
            // space. "mat_req_qty" "5" with "munit_name" "Kg" gives "5 Kg", and an added "unit1"
            // "Box" gives "5 Kg Box". With no quantity key the text starts with a space, as in "
            // Kg".
            if (object.has("munit_name"))
                holder.sanctionQtyText.setText(String.format("%s %s",holder.sanctionQtyText.getText(), object.getString("munit_name")));

            if (object.has("unit1"))
                holder.sanctionQtyText.setText(String.format("%s %s",holder.sanctionQtyText.getText(), object.getString("unit1")));
            // Html.fromHtml turns the built markup into styled text, so the labels show in bold
            // and the <br> tags become line breaks.
            holder.descriptionText.setText(Html.fromHtml(descriptionHtml(object)));
            holder.statusText.setText(object.has("status") ? getStatus(object.getString("status")) : "");
            // The label is worked out again here to choose the colour; with no "status" key it is
            // empty.
            String statusData = object.has("status") ? getStatus(object.getString("status")) : "";
            holder.statusText.setTextColor(getStatusColor(statusData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a bold label and the value for each description that is present and not blank after
     * trimming. The first two end with <br>, but the last does not. With only a technical
     * description of "steel" the result is "<font><b>Tech. desc</b>: steel<br></font>". If no
     * description qualifies, only the empty font tags are returned.
     */
    private String descriptionHtml(JSONObject object) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("<font>");

            if (object.has("technical_description")) {
                if (!TextUtils.isEmpty(object.getString("technical_description").trim())) {
                    builder.append("<b>");
                    builder.append("Tech. desc");
                    builder.append("</b>");
                    builder.append(": " + object.getString("technical_description"));
                    builder.append("<br>");
                }
            }
            if (object.has("warranty_description")) {
                if (!TextUtils.isEmpty(object.getString("warranty_description").trim())) {
                    builder.append("<b>");
                    builder.append("Warr. desc");
                    builder.append("</b>");
                    builder.append(": " + object.getString("warranty_description"));
                    builder.append("<br>");
                }
            }
            if (object.has("other_description")) {
                if (!TextUtils.isEmpty(object.getString("other_description").trim())) {
                    builder.append("<b>");
                    builder.append("Other desc");
                    builder.append("</b>");
                    builder.append(": " + object.getString("other_description"));
                }
            }

            builder.append("</font>");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a getString call throws, whatever was built so far is returned, without the closing
        // font tag.
        return String.valueOf(builder);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemNameText, sanctionQtyText, statusText, itemGroupText, descriptionText;
        public MyViewHolder(View v) {
            super(v);
            itemNameText = v.findViewById(R.id.item_name);
            sanctionQtyText = v.findViewById(R.id.sanction_qty);
            statusText = v.findViewById(R.id.status);
            descriptionText = v.findViewById(R.id.description);
            itemGroupText = v.findViewById(R.id.item_group);
        }
    }

    /**
     * Maps the status codes "0", "1" and "2" to labels; any other code gives an empty label.
     */
    private String getStatus(String status) {
        switch (status) {
            case "0":
                return "Pending";
            case "1":
                return "Approve";
            case "2":
                return "Reject";

                default:
                    return "";
        }
    }

    /**
     * Matches the label by lower-case substring, so it works on the output of getStatus. An empty
     * or unknown label returns 0, which as a colour int means fully transparent.
     */
    private int getStatusColor(String status) {
        if (status.toLowerCase().contains("approve"))
            return context.getResources().getColor(R.color.green);
        else if (status.toLowerCase().contains("pending"))
            return context.getResources().getColor(R.color.yellowdark);
        else if (status.toLowerCase().contains("reject"))
            return context.getResources().getColor(R.color.colorPrimaryDark);
        else return 0;

    }
}
