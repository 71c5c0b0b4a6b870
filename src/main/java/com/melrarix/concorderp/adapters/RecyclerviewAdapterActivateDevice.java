/*
 * Shows a list of JSON records as swipeable rows, one labelled text line per field, and reports
 * activate or deactivate choices through an ActivateDeviceCallback. The caller supplies the list
 * and can replace it with updateList, which redraws every row. onBindViewHolder builds the field
 * lines, a lettered round avatar and the swipe state. It also wires the activate and deactivate
 * views so that a finished touch calls changestatus with a status code, the record's id and the
 * row position. A record whose isdisable is "true" cannot be swiped and takes its background from
 * its color field.
 */
package com.melrarix.concorderp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.ActivateDeviceCallback;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.rambler.libs.swipe_layout.SwipeLayout;

public class RecyclerviewAdapterActivateDevice extends RecyclerView.Adapter<RecyclerviewAdapterActivateDevice.MYViewHolder> {
    Context context;
    /**
     * May be null, in which case getItemCount reports zero rows and nothing is bound.
     */
    private ArrayList<JSONObject> marrayList;
    private ActivateDeviceCallback activateDeviceCallback;

    public RecyclerviewAdapterActivateDevice(Context context, ArrayList<JSONObject> mArrayList, ActivateDeviceCallback activateDeviceCallback){
        this.context = context;
        this.activateDeviceCallback = activateDeviceCallback;
        this.marrayList = mArrayList;
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_device_activate_row_layout, parent, false);
        return new MYViewHolder(view);
    }

    /**
     * Swaps in the new list reference as a whole and redraws every row, since no finer change
     * notification is sent.
     */
    public void updateList(ArrayList<JSONObject> mArrayList){
        marrayList = mArrayList;
        notifyDataSetChanged();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull MYViewHolder holder, int position) {
        try {
            JSONObject  jsonObject = marrayList.get(position);

            // Tags the row view with the adapter position it had at bind time.
            holder.itemView.setTag(holder.getAdapterPosition());

            // Field lines are only built into an empty container, so binding the same holder again
            // does not add them twice. Because getItemViewType gives every position its own type,
            // a holder is only reused for the same position.
            if (holder.rootLayout.getChildCount() == 0) {
                for (int i = 0; i < jsonObject.names().length(); i++) {

                    // id and isdisable are control fields and get no line. Every other key becomes
                    // one line, in the order names() returns the keys.
                    if (!jsonObject.names().getString(i).equalsIgnoreCase("id")
                            && !jsonObject.names().getString(i).equalsIgnoreCase("isdisable")) {
                        TextView textView = (TextView) LayoutInflater.from(context).
                                inflate(R.layout.textview_activatedevice, null).findViewById(R.id.text);

                        // Renders "key: value" with the key in grey and the value darker. For keys
                        // containing "date" in any case, the value must hold a space: the part
                        // before it and the 12-hour form of the part after it are joined and
                        // passed to DateReverse.reverseDateyyyytodd. A value with no space throws
                        // ArrayIndexOutOfBoundsException, which the JSONException handler does not
                        // catch.
                        textView.setText(Html.fromHtml(jsonObject.names().getString(i).toLowerCase().contains("date")
                                ? "<font color=#888888>" + jsonObject.names().getString(i) + ":</font> <font color=#444444>" + DateReverse.reverseDateyyyytodd(jsonObject.getString(jsonObject.names().getString(i)).split(" ")[0] + " " + GeneralUtility.convertTo12Hour(jsonObject.getString(jsonObject.names().getString(i)).split(" ")[1])) + "</font>"
                                : "<font color=#888888>" + jsonObject.names().getString(i) + ":</font> <font color=#444444>" + jsonObject.getString(jsonObject.names().getString(i)) + "</font>"));
                        holder.rootLayout.addView(textView);
                    }
                }
            }
            holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row only shows a hint to swipe from right to left.
                    // setDuration(5000) overrides the indefinite length, so the hint stays for
                    // 5000 ms.
                    Snackbar snackbar = Snackbar.make(holder.swipeLayout, R.string.swipe_from_right_to_left_to_approve_ro_rej, Snackbar.LENGTH_INDEFINITE).setDuration(5000);
                    TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    // The typeface is loaded from the app assets on every tap.
                    tv.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Avenir Roman.otf"));
                    snackbar.show();
                }
            });

            // isdisable must exist, and so must color when isdisable is "true". A missing key
            // throws JSONException, and the rest of the binding, including the avatar and the
            // buttons, is skipped.
            if (jsonObject.getString("isdisable").equalsIgnoreCase("true")) {
                holder.swipeLayout.setSwipeEnabled(false);
                holder.mainLayout.setBackgroundColor(Color.parseColor(jsonObject.getString("color")));
            } else {
                holder.swipeLayout.setSwipeEnabled(true);
            }
            // The avatar letter is the first character of the first key's value. An empty value
            // gives no letter.
            String first = jsonObject.getString(jsonObject.names().getString(0));
            String letter = first.isEmpty() ? "" : String.valueOf(first.charAt(0));
            // A new random color is drawn on every bind, so the avatar color can change whenever
            // the row is redrawn.
            int color = ColorGenerator.DEFAULT.getRandomColor();

            TextDrawable drawable = TextDrawable.builder().buildRound(letter, color);
            holder.leftIcon.setImageDrawable(drawable);

            // Returning true for every event claims the ACTION_DOWN, which is what lets this view
            // receive the later ACTION_UP. The callback fires only on ACTION_UP, so once per
            // completed touch, with status "1". position is the value captured when the row was
            // bound.
            holder.itemView.findViewById(R.id.activate).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        try {
                            activateDeviceCallback.changestatus("1",jsonObject.getString("id"),position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
            // Same touch handling as activate, but it sends status "2".
            holder.itemView.findViewById(R.id.deactivate).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        try {
                            activateDeviceCallback.changestatus("2",jsonObject.getString("id"), position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });


        } catch (JSONException e) {
            // A JSONException stops binding at the failing step, and views set before it keep what
            // they were given.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return marrayList != null ? marrayList.size():0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position keeps each holder, and the field lines it built, tied to one row.
     * The cost is that no holder is shared between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the field container, the background layout, the swipe wrapper and the avatar image,
     * looked up once per inflated row.
     */
    class MYViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        RelativeLayout mainLayout;
        SwipeLayout swipeLayout;
        ImageView leftIcon;
        public MYViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout );
            leftIcon = (ImageView) itemView.findViewById(R.id.left_icon);
        }
    }
}
