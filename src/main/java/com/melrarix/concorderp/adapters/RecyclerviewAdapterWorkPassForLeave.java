/*
 * Lists people from JSON objects with a round letter avatar each, and lets the user pick one for
 * the calling screen. Each object needs a "name" string to be shown, and a tap also needs "id".
 * Tapping sends both back as "user_name" and "user_id" with RESULT_OK and finishes the hosting
 * Activity. updateList replaces the list and redraws all rows.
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

public class RecyclerviewAdapterWorkPassForLeave extends RecyclerView.Adapter<RecyclerviewAdapterWorkPassForLeave.MYViewHolder>{

        Context context;
        ArrayList<JSONObject> items;
        /**
         * Overwritten on every bind, so it holds the name of the row bound last, not of the row
         * the user picks.
         */
        String userName = null;

        public RecyclerviewAdapterWorkPassForLeave(Context context, ArrayList<JSONObject> items){
            this.context = context;
            this.items = items;
        }


        class MYViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            ImageView avatarImage;
            ImageView checkIcon;
            MaterialRippleLayout rippleLayout;


            public MYViewHolder(View itemView) {
                super(itemView);

                nameText= (TextView)itemView.findViewById(R.id.name);
                avatarImage= (ImageView) itemView.findViewById(R.id.image_view);
                checkIcon = (ImageView) itemView.findViewById(R.id.right);
                rippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.linear);

            }
        }

        @Override
        public RecyclerviewAdapterWorkPassForLeave.MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_for_work_pass_recyclerview_list, parent, false);
            return new RecyclerviewAdapterWorkPassForLeave.MYViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerviewAdapterWorkPassForLeave.MYViewHolder holder, final int position) {

            // A missing "name" ends the bind after a printed stack trace, leaving the row's
            // previous text, avatar and click handler in place.
            try {
                final JSONObject item = items.get(position);

                userName = item.getString("name");
                holder.nameText.setText(item.getString("name"));
                // Its first character becomes the avatar letter; an empty name gives no letter.
                String letter = userName.isEmpty() ? "" : String.valueOf(userName.charAt(0));
                // A random color is drawn on each bind, so a row's avatar color can change when it
                // scrolls back into view.
                int color = ColorGenerator.DEFAULT.getRandomColor();

                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(letter, color);

                holder.avatarImage.setImageDrawable(drawable);

                holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The check mark is shown before the result is set. If "id" is
                            // missing, the JSONException skips setResult and finish, and the mark
                            // stays visible.
                            holder.checkIcon.setVisibility(View.VISIBLE);
                            // The context must be an Activity for these casts.
                            Intent intent = new Intent();
                            intent.putExtra("user_name",item.getString("name"));
                            intent.putExtra("user_id",item.getString("id"));
                            ((Activity)context).setResult(Activity.RESULT_OK,intent);
                            ((Activity)context).finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    /**
     * Holds the given list by reference, and the whole list is redrawn.
     */
    public void updateList(ArrayList<JSONObject> items){
        this.items = items;
        notifyDataSetChanged();
    }

        @Override
        public int getItemCount() {
            // items must be non-null, both from the constructor and after updateList.
            return items.size();
        }

    }
