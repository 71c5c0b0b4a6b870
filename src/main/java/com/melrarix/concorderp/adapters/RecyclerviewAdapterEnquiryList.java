/*
 * Binds a list of enquiry JSON objects into rows of one layout, mapping keys such as name_1,
 * label_1, value_type_1 to value_type_6, value_1 to value_6, email1, date1 and remark onto
 * matching TextViews held by MYViewHolder. Each bind first resets the listed fields to VISIBLE,
 * then for each key either sets its text or hides the view, so hiding done for an earlier bind is
 * undone. updateList swaps in a new list and redraws everything, and getItemCount treats a null
 * list as empty. date1 is reformatted from the server pattern to a display pattern and loses its
 * time part at midnight, and an arrow toggles the remark text with a rotation animation.
 */
package com.melrarix.concorderp.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterEnquiryList extends RecyclerView.Adapter<RecyclerviewAdapterEnquiryList.MYViewHolder> {
    /**
     * List backing the rows; read by index in onBindViewHolder and replaced wholesale by
     * updateList, never copied.
     */
    ArrayList<JSONObject> items;
    /**
     * Used to inflate row layouts, and to show the toast and send the error report when a key
     * cannot be read.
     */
    Context context;
    String filterText = null;
    /**
     * Output pattern for date1; a date-only value is shown by keeping the text before the comma,
     * so the comma in this pattern is what separates the date from the time.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    /**
     * Parses the incoming "date1" value, which must match "yyyy-MM-dd HH:mm:ss" with a space
     * before the time.
     */
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    ArrayList<JSONObject> displayedItems;

    /**
     * Only stores the references; the list may be null, in which case getItemCount reports zero
     * rows.
     */
    public RecyclerviewAdapterEnquiryList(Context context, ArrayList<JSONObject> items) {
        this.context = context;
        this.items = items;
        this.displayedItems = this.displayedItems;

    }

    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates one enquiry row per holder; because getItemViewType returns the position, a new
        // holder is created for each position that has no holder of its own to reuse.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_for_list_pattern_enquiry_list, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MYViewHolder holder, int position) {

        // Position indexes items directly, so items must not be null or shorter than the count
        // reported when this runs.
        final JSONObject object = items.get(position);
        // Reset every field the checks below may hide, so a holder reused for this position starts
        // fully visible; remarkLayout is not in the list because each path below sets it
        // explicitly.
        for (View v : new View[]{holder.name1, holder.name2, holder.label1, holder.label2, holder.valueType1, holder.valueType2, holder.valueType3, holder.valueType4, holder.valueType5, holder.valueType6, holder.dateType, holder.emailType, holder.email1, holder.value1, holder.value2, holder.value3, holder.value4, holder.value5, holder.value6, holder.date1}) {
            v.setVisibility(View.VISIBLE);
        }
        try {
            // name_1 and name_2 fall back to "NA" when the value is empty or is the literal text
            // "null" or "none" in any case, and are removed with GONE only when the key is absent
            // altogether.
            if (object.has("name_1")) {
                if (!TextUtils.isEmpty(object.getString("name_1")) && !object.getString("name_1").equalsIgnoreCase("null") && !object.getString("name_1").equalsIgnoreCase("none")) {
                    holder.name1.setText(object.getString("name_1"));
                } else {
                    holder.name1.setText("NA");
                }
            } else {
                holder.name1.setVisibility(View.GONE);
            }
            if (object.has("name_2")) {
                if (!TextUtils.isEmpty(object.getString("name_2")) && !object.getString("name_2").equalsIgnoreCase("null") && !object.getString("name_2").equalsIgnoreCase("none")) {
                    holder.name2.setText(object.getString("name_2"));
                } else {
                    holder.name2.setText("NA");
                }
            } else {
                holder.name2.setVisibility(View.GONE);
            }
            // Labels take GONE both when missing and when blank, so a row without labels collapses
            // that space instead of showing a placeholder.
            if (object.has("label_1")) {
                if (!TextUtils.isEmpty(object.getString("label_1")) && !object.getString("label_1").equalsIgnoreCase("null") && !object.getString("label_1").equalsIgnoreCase("none")) {
                    holder.label1.setText(object.getString("label_1"));
                } else {
                    holder.label1.setVisibility(View.GONE);
                }
            } else {
                holder.label1.setVisibility(View.GONE);
            }
            if (object.has("label_2")) {
                if (!TextUtils.isEmpty(object.getString("label_2")) && !object.getString("label_2").equalsIgnoreCase("null") && !object.getString("label_2").equalsIgnoreCase("none")) {
                    holder.label2.setText(object.getString("label_2"));
                } else {
                    holder.label2.setVisibility(View.GONE);
                }
            } else {
                holder.label2.setVisibility(View.GONE);
            }
            // The value-type, value, date and email-type fields use INVISIBLE rather than GONE,
            // which keeps their space in the layout so other columns do not shift when one entry
            // lacks a value.
            if (object.has("value_type_1")) {
                if (!TextUtils.isEmpty(object.getString("value_type_1")) && !object.getString("value_type_1").equalsIgnoreCase("null") && !object.getString("value_type_1").equalsIgnoreCase("none")) {
                    holder.valueType1.setText(object.getString("value_type_1"));
                } else {
                    holder.valueType1.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.valueType1.setVisibility(View.INVISIBLE);
            }
            if (object.has("value_type_2")) {
                if (!TextUtils.isEmpty(object.getString("value_type_2")) && !object.getString("value_type_2").equalsIgnoreCase("null") && !object.getString("value_type_2").equalsIgnoreCase("none")) {
                    holder.valueType2.setText(object.getString("value_type_2"));
                } else {
                    holder.valueType2.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.valueType2.setVisibility(View.INVISIBLE);
            }

            if (object.has("date_type")) {
                if (!TextUtils.isEmpty(object.getString("date_type")) && !object.getString("date_type").equalsIgnoreCase("null") && !object.getString("date_type").equalsIgnoreCase("none")) {
                    holder.dateType.setText(object.getString("date_type"));
                } else {
                    holder.dateType.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.dateType.setVisibility(View.INVISIBLE);
            }

            if (object.has("email_type")) {
                if (!TextUtils.isEmpty(object.getString("email_type")) && !object.getString("email_type").equalsIgnoreCase("null") && !object.getString("email_type").equalsIgnoreCase("none")) {
                    holder.emailType.setText(object.getString("email_type"));
                } else {
                    holder.emailType.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.emailType.setVisibility(View.INVISIBLE);
            }
            // email1 mixes the two rules: a blank, "null" or "none" value shows "NA", while a
            // missing key hides the view but keeps its space.
            if (object.has("email1")) {
                if (!TextUtils.isEmpty(object.getString("email1")) && !object.getString("email1").equalsIgnoreCase("null") && !object.getString("email1").equalsIgnoreCase("none")) {
                    holder.email1.setText(object.getString("email1"));
                } else {
                    holder.email1.setText("NA");
                }
            } else {
                holder.email1.setVisibility(View.INVISIBLE);
            }
            if (object.has("value_type_3")) {
                if (!TextUtils.isEmpty(object.getString("value_type_3")) && !object.getString("value_type_3").equalsIgnoreCase("null") && !object.getString("value_type_3").equalsIgnoreCase("none")) {
                    holder.valueType3.setText(object.getString("value_type_3"));
                } else {
                    holder.valueType3.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.valueType3.setVisibility(View.INVISIBLE);
            }
            if (object.has("value_type_4")) {
                if (!TextUtils.isEmpty(object.getString("value_type_4")) && !object.getString("value_type_4").equalsIgnoreCase("null") && !object.getString("value_type_4").equalsIgnoreCase("none")) {
                    holder.valueType4.setText(object.getString("value_type_4"));
                } else {
                    holder.valueType4.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.valueType4.setVisibility(View.INVISIBLE);
            }

            if (object.has("value_type_5")) {
                if (!TextUtils.isEmpty(object.getString("value_type_5")) && !object.getString("value_type_5").equalsIgnoreCase("null") && !object.getString("value_type_5").equalsIgnoreCase("none")) {
                    holder.valueType5.setText(object.getString("value_type_5"));
                } else {
                    holder.valueType5.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.valueType5.setVisibility(View.INVISIBLE);
            }

            if (object.has("value_type_6")) {
                if (!TextUtils.isEmpty(object.getString("value_type_6")) && !object.getString("value_type_6").equalsIgnoreCase("null") && !object.getString("value_type_6").equalsIgnoreCase("none")) {
                    holder.valueType6.setText(object.getString("value_type_6"));
                } else {
                    holder.valueType6.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.valueType6.setVisibility(View.INVISIBLE);
            }

            if (object.has("value_1")) {
                if (!TextUtils.isEmpty(object.getString("value_1")) && !object.getString("value_1").equalsIgnoreCase("null") && !object.getString("value_1").equalsIgnoreCase("none")) {
                    holder.value1.setText(object.getString("value_1"));
                } else {
                    holder.value1.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.value1.setVisibility(View.INVISIBLE);
            }
            if (object.has("value_2")) {
                if (!TextUtils.isEmpty(object.getString("value_2")) && !object.getString("value_2").equalsIgnoreCase("null") && !object.getString("value_2").equalsIgnoreCase("none")) {
                    holder.value2.setText(object.getString("value_2"));
                } else {
                    holder.value2.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.value2.setVisibility(View.INVISIBLE);
            }
            if (object.has("value_3")) {
                if (!TextUtils.isEmpty(object.getString("value_3")) && !object.getString("value_3").equalsIgnoreCase("null") && !object.getString("value_3").equalsIgnoreCase("none")) {
                    holder.value3.setText(object.getString("value_3"));
                } else {
                    holder.value3.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.value3.setVisibility(View.INVISIBLE);
            }
            if (object.has("value_4")) {
                if (!TextUtils.isEmpty(object.getString("value_4")) && !object.getString("value_4").equalsIgnoreCase("null") && !object.getString("value_4").equalsIgnoreCase("none")) {
                    holder.value4.setText(object.getString("value_4"));
                } else {
                    holder.value4.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.value4.setVisibility(View.INVISIBLE);
            }

            if (object.has("value_5")) {
                if (!TextUtils.isEmpty(object.getString("value_5")) && !object.getString("value_5").equalsIgnoreCase("null") && !object.getString("value_5").equalsIgnoreCase("none")) {
                    holder.value5.setText(object.getString("value_5"));
                } else {
                    holder.value5.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.value5.setVisibility(View.INVISIBLE);
            }
            if (object.has("value_6")) {
                if (!TextUtils.isEmpty(object.getString("value_6")) && !object.getString("value_6").equalsIgnoreCase("null") && !object.getString("value_6").equalsIgnoreCase("none")) {
                    holder.value6.setText(object.getString("value_6"));
                } else {
                    holder.value6.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.value6.setVisibility(View.INVISIBLE);
            }

            if (object.has("date1")) {
                if (!TextUtils.isEmpty(object.getString("date1")) && !object.getString("date1").equalsIgnoreCase("null") && !object.getString("date1").equalsIgnoreCase("none")) {
                    // Takes the text after the first space as the time part; the whole string is
                    // then parsed with serverDateFormat, which throws ParseException if it does
                    // not match.
                    String time = object.getString("date1").split(" ")[1];
                    Date date = serverDateFormat.parse(object.getString("date1"));
                    // Example: a time of 00:00:00 is formatted with "dd MMM yyyy, hh:mm a" and cut
                    // at the comma, leaving only the date; any other time, say 14:30:00, keeps the
                    // full text, which ends in "02:30 PM" in an English locale.
                    if (time.equalsIgnoreCase("00:00:00")) { // DATE
                        String formatedDate = dateTimeFormat.format(date).split(",")[0];
                        holder.date1.setText(formatedDate);
                    } else { // DATE AND TIME
                        holder.date1.setText(dateTimeFormat.format(date));
                    }
                } else {
                    holder.date1.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.date1.setVisibility(View.INVISIBLE);
            }

            // Unlike the other keys, remark is only checked against the text "null"; an empty
            // remark still shows the remark layout with blank text.
            if (object.has("remark")) {
                if (!object.getString("remark").equalsIgnoreCase("null")) {
                    holder.remarkLayout.setVisibility(View.VISIBLE);
                    holder.remarkText.setText(object.getString("remark"));
                } else {
                    holder.remarkLayout.setVisibility(View.GONE);
                }
            } else {
                holder.remarkLayout.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so it always acts on this holder's own views.
            holder.arrowDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh animator is built on each click: start() rotates the arrow from 0 to
                    // 180 degrees, and reverse() plays 180 back to 0, matching whether remarkText
                    // is being shown or hidden. Only remarkText is toggled here; remarkLayout
                    // visibility is decided at bind time.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.arrowDown, "rotation", 0f, 180f);
                    objectAnimator.setDuration(500);
                    if (holder.remarkText.getVisibility() == View.VISIBLE) {
                        holder.remarkText.setVisibility(View.GONE);
                        objectAnimator.reverse();
                    } else {
                        holder.remarkText.setVisibility(View.VISIBLE);
                        objectAnimator.start();
                    }

                }
            });

        } catch (JSONException e) {
            // A failed key read stops the bind at that key: later fields keep the VISIBLE state
            // from the reset without new text, and the remark and arrow setup are skipped; the
            // error is reported with an empty message and shown as a toast.
            GeneralUtility.sendErrorReportToServer("", e, context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (ParseException e) {
            // A date1 that does not parse is only logged, which likewise skips the remark and
            // arrow setup that follow.
            e.printStackTrace();
        }

    }

    /**
     * Replaces the reference without copying, so later changes the caller makes to newList appear
     * on the next bind; the full-data notification rebinds every visible row.
     */
    public void updateList(ArrayList<JSONObject> newList) {
        this.items = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, as from the constructor or updateList(null), yields no rows instead of a
        // NullPointerException.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type. A recycled holder is therefore only rebound to the
        // same position. The GONE/INVISIBLE states set in onBindViewHolder are reset to VISIBLE
        // at the start of each bind.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    /**
     * Looks up every row view once when the holder is created, so binds only set text and
     * visibility.
     */
    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView label1, label2, name1, name2, date1, email1, value1, value2, value3, value4, value5, value6, valueType1, valueType2, valueType3, valueType4, valueType5, valueType6, dateType, emailType, remarkText, remark;
        LinearLayout remarkLayout;
        ImageView arrowDown;

        public MYViewHolder(@NonNull View itemView) {
            super(itemView);
            label1 = itemView.findViewById(R.id.label_1);
            label2 = itemView.findViewById(R.id.label_2);
            name1 = itemView.findViewById(R.id.name_1);
            name2 = itemView.findViewById(R.id.name_2);
            date1 = itemView.findViewById(R.id.date1);
            email1 = itemView.findViewById(R.id.email1);
            value1 = itemView.findViewById(R.id.value_1);
            value2 = itemView.findViewById(R.id.value_2);
            value3 = itemView.findViewById(R.id.value_3);
            value4 = itemView.findViewById(R.id.value_4);
            value5 = itemView.findViewById(R.id.value_5);
            value6 = itemView.findViewById(R.id.value_6);
            valueType1 = itemView.findViewById(R.id.value_type_1);
            valueType2 = itemView.findViewById(R.id.value_type_2);
            valueType3 = itemView.findViewById(R.id.value_type_3);
            valueType4 = itemView.findViewById(R.id.value_type_4);
            valueType5 = itemView.findViewById(R.id.value_type_5);
            valueType6 = itemView.findViewById(R.id.value_type_6);
            dateType = itemView.findViewById(R.id.date_type);
            emailType = itemView.findViewById(R.id.email_type);
            remarkText = itemView.findViewById(R.id.remark_text);
            remark = itemView.findViewById(R.id.remark);
            arrowDown = itemView.findViewById(R.id.arrow_down);
            remarkLayout = itemView.findViewById(R.id.remark_layout);
        }
    }
}
