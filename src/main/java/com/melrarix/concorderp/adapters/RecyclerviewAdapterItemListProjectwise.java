/*
 * Shows a pick list of named entries, each with a round avatar holding the name's first letter in
 * a random colour. Tapping a row ends the host Activity with RESULT_OK. The result Intent carries
 * the row's name, secondary name, id, secondary id, and the whole JSONObject as text. The four key
 * names are given to the constructor, so one adapter serves any list shape. The Context must be
 * the Activity to return to, since the click casts it and finishes it.
 */
package com.melrarix.concorderp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterItemListProjectwise extends RecyclerView.Adapter<RecyclerviewAdapterItemListProjectwise.MYViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    /**
     * Overwritten on every bind, so it holds only the name of the row bound last.
     */
    String currentName = null;
    String idKey,nameKey,secondaryIdKey,secondaryNameKey;



    /**
     * Each key passed here must exist in every item, or that row's bind or click fails at the
     * missing key.
     */
    public RecyclerviewAdapterItemListProjectwise(Context context, String idKey, String nameKey,String secondaryIdKey,String secondaryNameKey, ArrayList<JSONObject> items) {
        this.context = context;
        this.items = items;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.secondaryIdKey=secondaryIdKey;
        this.secondaryNameKey=secondaryNameKey;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View Layout = LayoutInflater.from(context).inflate(R.layout.layout_for_work_pass_recyclerview_list, parent, false);
        return new MYViewHolder(Layout);
    }


    @Override
    public void onBindViewHolder(final MYViewHolder holder, int position) {
        try {
            final JSONObject item = items.get(position);

            currentName = item.getString(nameKey);
            holder.nameView.setText(item.getString(nameKey));
            // An empty name gives an avatar with no letter.
            String sampleCharacter = currentName.isEmpty() ? "" : String.valueOf(currentName.charAt(0));
            // A new random colour is picked on every bind, so a row's avatar colour can change
            // when it scrolls back into view.
            int color = ColorGenerator.DEFAULT.getRandomColor();
            TextDrawable drawable = TextDrawable.builder().buildRound(sampleCharacter, color);
            holder.avatar.setImageDrawable(drawable);

            holder.rowRipple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                try {

                    // The tick icon is shown just before the Activity finishes, as feedback for
                    // the choice.
                    holder.rightIcon.setVisibility(View.VISIBLE);
                    Intent returnIntent = new Intent();
                    // A missing secondary key throws before setResult, so the Activity stays open
                    // with the tick icon already shown.
                    returnIntent.putExtra("key_name", item.getString(nameKey));
                    returnIntent.putExtra("key_secd_name", item.getString(secondaryNameKey));
                    returnIntent.putExtra("key_id", item.getString(idKey));
                    returnIntent.putExtra("key_secd_id", item.getString(secondaryIdKey));
                    returnIntent.putExtra("jsonObject", item.toString());
                    ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                    ((Activity) context).finish();
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void updateList(ArrayList<JSONObject> taskList) {
        items = taskList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list is read with no null check, so the constructor and updateList must always
        // receive a non-null list.
        return items.size();
    }

    class MYViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView avatar, rightIcon;
        MaterialRippleLayout rowRipple;

        public MYViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            avatar = view.findViewById(R.id.image_view);
            rightIcon = view.findViewById(R.id.right);
            rowRipple = view.findViewById(R.id.linear);


        }
    }
}
