/*
 * Renders a list of JSONObject rows in a RecyclerView, using one of twelve row layouts picked by a
 * string key given at construction. getItemViewType turns that key into the same view type for
 * every position, onCreateViewHolder inflates the matching layout and wraps it in a holder that
 * caches its child views, and onBindViewHolder copies fixed JSON keys into those views. Each
 * pattern case except simple_list first makes its views visible again with showViews, then hides
 * any view whose key is missing, empty, null or none. The three date formatters and the
 * headerAdded flag are shared by all binds, and an exception ends the current bind early.
 */
package com.melrarix.concorderp.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.blogc.android.views.ExpandableTextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.LedgerClickHandler;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view type depends only on layoutKey, so one adapter shows a single layout for its whole
 * list, and mixing patterns takes separate adapters. Holders are recycled between positions. That
 * is why each pattern case resets visibility before filling fields. It is also why settings that
 * showViews does not reset can carry over from an earlier row: text size, text colour, the
 * expanded remark and the open drop list.
 */
public class CommonListActivityRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids that getItemViewType returns and that onCreateViewHolder and onBindViewHolder
     * switch on. Each id is tied to a key string spelled like the constant and matched ignoring
     * case. The values only need to differ from one another and from -1, which getItemViewType
     * returns for an unknown key.
     */
    private static final int list_pattern_one = 1;
    private static final int list_pattern_two = 2;
    private static final int list_pattern_three = 3;
    private static final int list_pattern_four = 4;
    private static final int list_pattern_five = 5;
    private static final int list_pattern_six = 6;
    private static final int list_pattern_seven = 7;
    private static final int list_pattern_eighth = 8;
    private static final int list_pattern_nine = 9;
    private static final int list_pattern_ten = 10;
    private static final int simple_list = 11;

    /**
     * View type for the key list_pattern_twolve. It inflates layout_for_list_pattern_fuel and
     * binds a PatternTwolveList holder. The key must be spelled exactly this way, ignoring case,
     * to select it.
     */
    private static final int list_pattern_twolve = 12;


    /**
     * Rows to show, one JSONObject per position. The constructor replaces this empty list with the
     * caller's own list reference, not a copy. The adapter therefore sees the caller's later
     * additions and removals once the caller notifies it. A null list gives an item count of zero.
     */
    private ArrayList<JSONObject> listItems = new ArrayList<>();

    LedgerClickHandler ledgerClickHandler;
    /**
     * Pattern key chosen at construction. getItemViewType compares it, ignoring case, against the
     * twelve known names, so it must be non-null and one of those names for rows to get a holder.
     */
    String layoutKey;
    /**
     * Context used to read the blackdull colour in pattern three and to create and inflate the
     * detail table rows of pattern ten. The holders themselves are inflated with the parent's
     * context in onCreateViewHolder.
     */
    Context context;

    /**
     * Marks whether the header row of pattern ten's detail table has been built during the current
     * bind. It is an adapter field, not a holder field. The pattern-ten case therefore sets it
     * back to false before each build; without that, the header would only ever appear on the
     * first bound row.
     */
    boolean headerAdded = false;

    /**
     * Output format for a single date with time: two-digit day, abbreviated month and four-digit
     * year, then a comma, a 12-hour clock and the AM/PM marker. The comma matters, because
     * date-only text is made by cutting this output at its first comma. Month names and the marker
     * follow the device's default locale.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
    /**
     * Output format for each end of a date range: day, abbreviated month and year, with no time,
     * in the default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    /**
     * Input format that server dates must match, with a space between the date and a 24-hour time.
     * The binds also split the raw text on that space and read element 1, so a value without a
     * time part fails there and ends the bind. SimpleDateFormat is lenient by default, so an
     * out-of-range field such as minute 75 rolls into the next hour instead of failing. All three
     * formatter instances are shared by every bind and keep internal state, so they belong on the
     * binding thread only.
     */
    SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    /**
     * Stores the caller's list, pattern key and context as they are. Nothing is copied or checked
     * here. A null or unknown key only surfaces later, when RecyclerView first asks for a view
     * type.
     */
    public CommonListActivityRecyclerviewAdapter(Context context, ArrayList<JSONObject> list, String layoutType) {
        this.listItems = list;
        this.ledgerClickHandler = ledgerClickHandler;
        this.layoutKey = layoutType;
        this.context = context;
    }


    private class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The position argument is not read, so every row gets the same type. For example, a key of
     * LIST_PATTERN_FIVE matches list_pattern_five ignoring case and yields 5. A key that matches
     * none of the twelve names returns -1, which no case in onCreateViewHolder handles, so the key
     * must be one of the listed names. The chain is tested top to bottom, and the first match
     * wins.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        // A null layoutKey throws NullPointerException here, on the first comparison, before any
        // branch is chosen.
        if (layoutKey.equalsIgnoreCase("list_pattern_one")) {
            viewType = list_pattern_one;
        } else if (layoutKey.equalsIgnoreCase("list_pattern_two")) {
            viewType = list_pattern_two;
        } else if (layoutKey.equalsIgnoreCase("list_pattern_three")) {
            viewType = list_pattern_three;
        } else if (layoutKey.equalsIgnoreCase("list_pattern_four")) {
            viewType = list_pattern_four;
        } else if (layoutKey.equalsIgnoreCase("list_pattern_five")) {
            viewType = list_pattern_five;
        } else if (layoutKey.equalsIgnoreCase("list_pattern_six")) {
            viewType = list_pattern_six;
        } else if (layoutKey.equalsIgnoreCase("list_pattern_seven")) {
            viewType = list_pattern_seven;
        } else if (layoutKey.equalsIgnoreCase("list_pattern_eighth")) {
            viewType = list_pattern_eighth;
        } else if (layoutKey.equalsIgnoreCase("list_pattern_nine")) {
            viewType = list_pattern_nine;
        } else if (layoutKey.equalsIgnoreCase("list_pattern_ten")) {
            viewType = list_pattern_ten;
        } else if (layoutKey.equalsIgnoreCase("simple_list")) {
            viewType = simple_list;
        }
        else if (layoutKey.equalsIgnoreCase("list_pattern_twolve")) {
            viewType = list_pattern_twolve;
        }else {
            // The unknown-key path returns directly because the local viewType has no value on
            // this path and Java would not allow reading it below.
            return -1;
        }
        return viewType;
    }

    /**
     * Inflates the layout for the given view type and wraps it in the holder class that caches
     * that layout's child views. Passing the parent with attachToRoot false gives the row the
     * parent's layout parameters while leaving the attaching to RecyclerView. Each case pairs one
     * layout with one holder class, and the holder's findViewById ids must exist in that layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        // Only the twelve constants are handled here, matching what getItemViewType can return for
        // a known key. The view type reaching this switch is the one getItemViewType produced from
        // layoutKey.
        switch (viewType) {
            case list_pattern_one:
                view = layoutInflater.inflate(R.layout.layout_for_list_pattern_one, parent, false);
                viewHolder = new PatternOneList(view);
                break;
            case list_pattern_two:
                view = layoutInflater.inflate(R.layout.layout_for_list_pattern_two, parent, false);
                viewHolder = new PatternTwoList(view);
                break;
            case list_pattern_three:
                view = layoutInflater.inflate(R.layout.layout_for_list_pattern_three, parent, false);
                viewHolder = new PatternThreeList(view);
                break;
            case list_pattern_four:
                view = layoutInflater.inflate(R.layout.layout_for_list_pattern_four, parent, false);
                viewHolder = new PatternFourList(view);
                break;
            case list_pattern_five:
                view = layoutInflater.inflate(R.layout.layout_for_list_pattern_five, parent, false);
                viewHolder = new PatternFiveList(view);
                break;
            case list_pattern_six:
                view = layoutInflater.inflate(R.layout.layout_for_list_pattern_six, parent, false);
                viewHolder = new PatternSixList(view);
                break;
            case list_pattern_seven:
                view = layoutInflater.inflate(R.layout.layout_for_list_pattern_seven, parent, false);
                viewHolder = new PatternSevenList(view);
                break;
            case list_pattern_eighth:
                view = layoutInflater.inflate(R.layout.layout_for_list_pattern_eighth, parent, false);
                viewHolder = new PatternEighthList(view);
                break;
            case list_pattern_nine:
                view = layoutInflater.inflate(R.layout.layout_for_list_pattern_nine, parent, false);
                viewHolder = new PatternNineList(view);
                break;
            case list_pattern_ten:
                view = layoutInflater.inflate(R.layout.layout_for_list_pattern_ten, parent, false);
                viewHolder = new PatternTenList(view);
                break;
            // The simple_list key inflates recyclerview_birthday_row, whose holder reads only one
            // text view, bankname.
            case simple_list:
                view = layoutInflater.inflate(R.layout.recyclerview_birthday_row, parent, false);
                viewHolder = new PatternSimpleList(view);
                break;
            // The twelfth pattern inflates layout_for_list_pattern_fuel rather than a layout named
            // after its key.
            case list_pattern_twolve:
                view = layoutInflater.inflate(R.layout.layout_for_list_pattern_fuel, parent, false);
                viewHolder = new PatternTwolveList(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Fills one recycled holder from the JSONObject at this position. The holder's own view type
     * picks the case, so the cast in each case matches the class that onCreateViewHolder built.
     * The cases share one field rule: a value is shown only when its key exists and its text is
     * non-empty and is neither null nor none in any letter case; otherwise its view is hidden.
     * Everything after the list lookup runs inside one try block, so the first exception stops the
     * rest of that row's bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position must lie within listItems. get throws IndexOutOfBoundsException
        // otherwise, and this call sits outside the try block below.
        final JSONObject json = listItems.get(position);

        // One try covers the whole switch. Several exceptions land in the catch at the end:
        // JSONException from getString or getJSONArray, ParseException from the date parser,
        // IllegalArgumentException from Color.parseColor, and index errors from splitting dates.
        // The row is then left with whatever the earlier steps set, plus any text left over from
        // the holder's previous row.
        try {
            switch (holder.getItemViewType()) {
                // Pattern one shows a voucher number, two names and two coloured labels. It also
                // shows five value types and five values without unit handling, a date or date
                // range, and an arrow that expands a remark.
                case list_pattern_one:
                    final PatternOneList patternOne = (PatternOneList) holder;
                    // Visibility is reset first because the same holder may have been bound to a
                    // row that hid some of these views. The arrow and remarkTextView are not in
                    // this list, so the remark's expanded or collapsed state survives recycling.
                    showViews(patternOne.voucherNoView, patternOne.name1View, patternOne.name2View,
                            patternOne.label1View, patternOne.label2View, patternOne.valueType1View,
                            patternOne.valueType2View, patternOne.valueType3View, patternOne.valueType4View,
                            patternOne.valueType5View, patternOne.value1View, patternOne.value2View,
                            patternOne.value3View, patternOne.value4View, patternOne.value5View,
                            patternOne.dateView);
                    // The filter used throughout works like this. A voucher_no that is missing, an
                    // empty string, null or NONE hides the view, while 0 or any other text is
                    // shown as it is. A JSON null read through getString comes back as the text
                    // null, which is why that word is checked. INVISIBLE keeps the view's space,
                    // so the rest of the row does not shift.
                    if (json.has("voucher_no")) {
                        if (!TextUtils.isEmpty(json.getString("voucher_no")) && !json.getString("voucher_no").equalsIgnoreCase("null") && !json.getString("voucher_no").equalsIgnoreCase("none")) {
                            patternOne.voucherNoView.setText(json.getString("voucher_no"));
                        } else {
                            patternOne.voucherNoView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.voucherNoView.setVisibility(View.INVISIBLE);
                    }
                    // name_1 and name_2 follow the same rule and also keep their space when
                    // hidden, so the two name slots stay in place for rows that lack one of them.
                    if (json.has("name_1")) {
                        if (!TextUtils.isEmpty(json.getString("name_1")) && !json.getString("name_1").equalsIgnoreCase("null") && !json.getString("name_1").equalsIgnoreCase("none")) {
                            patternOne.name1View.setText(json.getString("name_1"));
                        } else {
                            patternOne.name1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.name1View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("name_2")) {
                        if (!TextUtils.isEmpty(json.getString("name_2")) && !json.getString("name_2").equalsIgnoreCase("null") && !json.getString("name_2").equalsIgnoreCase("none")) {
                            patternOne.name2View.setText(json.getString("name_2"));
                        } else {
                            patternOne.name2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.name2View.setVisibility(View.INVISIBLE);
                    }
                    // Labels are hidden with GONE rather than INVISIBLE, so an absent label gives
                    // up its space instead of leaving a gap.
                    if (json.has("label_1")) {
                        if (!TextUtils.isEmpty(json.getString("label_1")) && !json.getString("label_1").equalsIgnoreCase("null") && !json.getString("label_1").equalsIgnoreCase("none")) {
                            patternOne.label1View.setText(json.getString("label_1"));
                            // A label with text also needs label_1_color in a form that
                            // Color.parseColor accepts, such as #RRGGBB or #AARRGGBB. A missing
                            // colour key throws JSONException and a bad value throws
                            // IllegalArgumentException. Either one ends this bind after the label
                            // text is set, so every field below keeps its previous content.
                            // showViews does not reset the colour, so it stays on the view until a
                            // later row sets a new one.
                            patternOne.label1View.setTextColor(ColorStateList.valueOf(Color.parseColor(json.getString("label_1_color"))));
                        } else {
                            patternOne.label1View.setVisibility(View.GONE);
                        }
                    } else {
                        patternOne.label1View.setVisibility(View.GONE);
                    }
                    if (json.has("label_2")) {
                        if (!TextUtils.isEmpty(json.getString("label_2")) && !json.getString("label_2").equalsIgnoreCase("null") && !json.getString("label_2").equalsIgnoreCase("none")) {
                            patternOne.label2View.setText(json.getString("label_2"));
                            patternOne.label2View.setTextColor(ColorStateList.valueOf(Color.parseColor(json.getString("label_2_color"))));
                        } else {
                            patternOne.label2View.setVisibility(View.GONE);
                        }
                    } else {
                        patternOne.label2View.setVisibility(View.GONE);
                    }
                    // The five value_type keys and the five value keys are copied as raw text.
                    // Pattern one applies no unit prefix and no removeZeroesDecimal to its values,
                    // unlike the amount fields of patterns two to seven.
                    if (json.has("value_type_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_1")) && !json.getString("value_type_1").equalsIgnoreCase("null") && !json.getString("value_type_1").equalsIgnoreCase("none")) {
                            patternOne.valueType1View.setText(json.getString("value_type_1"));
                        } else {
                            patternOne.valueType1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.valueType1View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_2")) && !json.getString("value_type_2").equalsIgnoreCase("null") && !json.getString("value_type_2").equalsIgnoreCase("none")) {
                            patternOne.valueType2View.setText(json.getString("value_type_2"));
                        } else {
                            patternOne.valueType2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.valueType2View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_3")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_3")) && !json.getString("value_type_3").equalsIgnoreCase("null") && !json.getString("value_type_3").equalsIgnoreCase("none")) {
                            patternOne.valueType3View.setText(json.getString("value_type_3"));
                        } else {
                            patternOne.valueType3View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.valueType3View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_4")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_4")) && !json.getString("value_type_4").equalsIgnoreCase("null") && !json.getString("value_type_4").equalsIgnoreCase("none")) {
                            patternOne.valueType4View.setText(json.getString("value_type_4"));
                        } else {
                            patternOne.valueType4View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.valueType4View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_5")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_5")) && !json.getString("value_type_5").equalsIgnoreCase("null") && !json.getString("value_type_5").equalsIgnoreCase("none")) {
                            patternOne.valueType5View.setText(json.getString("value_type_5"));
                        } else {
                            patternOne.valueType5View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.valueType5View.setVisibility(View.INVISIBLE);
                    }
                    // A numeric JSON value reaches the view in the text form the JSON library
                    // gives it. A value stored as 12.0 therefore shows with its decimal part,
                    // because nothing here reformats it.
                    if (json.has("value_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_1")) && !json.getString("value_1").equalsIgnoreCase("null") && !json.getString("value_1").equalsIgnoreCase("none")) {
                            patternOne.value1View.setText(json.getString("value_1"));
                        } else {
                            patternOne.value1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.value1View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_2")) && !json.getString("value_2").equalsIgnoreCase("null") && !json.getString("value_2").equalsIgnoreCase("none")) {
                            patternOne.value2View.setText(json.getString("value_2"));
                        } else {
                            patternOne.value2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.value2View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_3")) {
                        if (!TextUtils.isEmpty(json.getString("value_3")) && !json.getString("value_3").equalsIgnoreCase("null") && !json.getString("value_3").equalsIgnoreCase("none")) {
                            patternOne.value3View.setText(json.getString("value_3"));
                        } else {
                            patternOne.value3View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.value3View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_4")) {
                        if (!TextUtils.isEmpty(json.getString("value_4")) && !json.getString("value_4").equalsIgnoreCase("null") && !json.getString("value_4").equalsIgnoreCase("none")) {
                            patternOne.value4View.setText(json.getString("value_4"));
                        } else {
                            patternOne.value4View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.value4View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_5")) {
                        if (!TextUtils.isEmpty(json.getString("value_5")) && !json.getString("value_5").equalsIgnoreCase("null") && !json.getString("value_5").equalsIgnoreCase("none")) {
                            patternOne.value5View.setText(json.getString("value_5"));
                        } else {
                            patternOne.value5View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.value5View.setVisibility(View.INVISIBLE);
                    }
                    // Date handling that patterns two, three, four and twelve repeat: date1 must
                    // pass the filter before anything is shown, and date2 only changes how it is
                    // shown. If date1 is missing or blank, the view is hidden even when date2 has
                    // a value.
                    if (json.has("date1")) {
                        if (!TextUtils.isEmpty(json.getString("date1")) && !json.getString("date1").equalsIgnoreCase("null") && !json.getString("date1").equalsIgnoreCase("none")) {
                            // When both dates pass the filter, the view shows a range in
                            // dateFormat. Otherwise it falls through to the single-date branch
                            // below.
                            if (json.has("date2") && !TextUtils.isEmpty(json.getString("date2")) && !json.getString("date2").equalsIgnoreCase("null") && !json.getString("date2").equalsIgnoreCase("none")) {
                                if (!TextUtils.isEmpty(json.getString("date2")) && !json.getString("date2").equalsIgnoreCase("null") && !json.getString("date2").equalsIgnoreCase("none")) {
                                    // Both strings must match sourceDateFormat. A parse failure
                                    // throws ParseException, and the outer catch ends the bind
                                    // with the date view still showing its old text. For example,
                                    // dates at the start and end of a month come out as two
                                    // day-month-year strings joined by the word to, with both
                                    // times dropped.
                                    Date todate = sourceDateFormat.parse(json.getString("date2"));
                                    Date fromdate = sourceDateFormat.parse(json.getString("date1"));
                                    // Text size 12 is in scaled pixels, the default unit of
                                    // TextView.setTextSize, and it makes the longer range text
                                    // smaller. showViews does not restore the size, so a holder
                                    // that once showed a range keeps size 12 for the single dates
                                    // it shows later.
                                    patternOne.dateView.setTextSize(12);
                                    patternOne.dateView.setText(dateFormat.format(fromdate) + " to " + dateFormat.format(todate));
                                }
                            } else {
                                // Single date. Element 1 of the split is the raw time text after
                                // the first space. A value with no space has no element 1 and
                                // throws ArrayIndexOutOfBoundsException, which ends the bind.
                                String[] dateArray = json.getString("date1").split(" ");
                                Date date = sourceDateFormat.parse(json.getString("date1"));
                                // Midnight is tested on the raw string, not the parsed Date, so
                                // only the exact text 00:00:00 counts. Midnight values are cut at
                                // the first comma of the dateTimeFormat output, leaving only day,
                                // month and year. Any other time, such as 14:30:00, keeps the
                                // clock part and shows as 02:30 with the locale's PM marker.
                                if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                    patternOne.dateView.setText(dateTimeFormat.format(date).split(",")[0]);
                                } else {
                                    patternOne.dateView.setText(dateTimeFormat.format(date));
                                }
                            }
                        } else {
                            patternOne.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternOne.dateView.setVisibility(View.INVISIBLE);
                    }
                    // The listener is replaced on each bind that reaches this line, so a recycled
                    // holder does not keep a listener from its earlier setup. If an earlier step
                    // throws, this line is skipped and the holder keeps whatever listener it
                    // already had. The listener captures the holder, not the row data, and changes
                    // only view state.
                    patternOne.arrowDownView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new animator is made on each click. It always describes a rotation
                            // from 0 to 180 degrees over 500 ms, and the direction comes from
                            // calling start or reverse below.
                            ObjectAnimator imageViewObjectAnimator = ObjectAnimator.ofFloat(patternOne.arrowDownView,
                                    "rotation", 0f, 180f);
                            imageViewObjectAnimator.setDuration(500); // miliseconds
                            // If the remark is showing, it is hidden and the animation plays
                            // backwards, from 180 to 0, so the arrow returns to its rest angle. If
                            // it is hidden, it is shown and the animation plays forwards to 180.
                            // The arrow's angle and the remark's visibility stay in step only
                            // while nothing else changes either of them.
                            if (patternOne.remarkTextView.getVisibility() == View.VISIBLE) {
                                patternOne.remarkTextView.setVisibility(View.GONE);
                                imageViewObjectAnimator.reverse();
                            } else {
                                patternOne.remarkTextView.setVisibility(View.VISIBLE);
                                imageViewObjectAnimator.start();
                            }
                        }
                    });
                    break;
                // Pattern two shows a voucher number, one name, one amount with unit handling,
                // comment_2, one value type and a date or date range.
                case list_pattern_two:
                    final PatternTwoList patternTwo = (PatternTwoList) holder;
                    // Only the views this case fills are reset here. value2View and label1View
                    // exist on the holder but are neither reset nor written in this case.
                    showViews(patternTwo.voucherNoView, patternTwo.name1View, patternTwo.value1View,
                            patternTwo.comment2View, patternTwo.valueType1View, patternTwo.dateView);
                    if (json.has("voucher_no")) {
                        if (!TextUtils.isEmpty(json.getString("voucher_no")) && !json.getString("voucher_no").equalsIgnoreCase("null") && !json.getString("voucher_no").equalsIgnoreCase("none")) {
                            patternTwo.voucherNoView.setText(json.getString("voucher_no"));
                        } else {
                            patternTwo.voucherNoView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwo.voucherNoView.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("name_1")) {
                        if (!TextUtils.isEmpty(json.getString("name_1")) && !json.getString("name_1").equalsIgnoreCase("null") && !json.getString("name_1").equalsIgnoreCase("none")) {
                            patternTwo.name1View.setText(json.getString("name_1"));
                        } else {
                            patternTwo.name1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwo.name1View.setVisibility(View.INVISIBLE);
                    }
                    // Unit rule used for amounts in patterns two to seven, applied once value_1
                    // passes the filter. With no value_unit_1 key, the number gets a rupee sign
                    // prefix. With a unit key whose text fails the filter, it gets no prefix. A
                    // unit of Rs., in any letter case, gives the rupee sign, and any other unit is
                    // written before the number. For example, a unit of kg with a value of 12.50
                    // gives kg, a space, then whatever removeZeroesDecimal returns for 12.50.
                    if (json.has("value_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_1")) && !json.getString("value_1").equalsIgnoreCase("null") && !json.getString("value_1").equalsIgnoreCase("none")) {
                            // The unit key is tested with has before getString, because getString
                            // throws JSONException for a missing key and would end the bind.
                            if (json.has("value_unit_1")) {
                                if (!TextUtils.isEmpty(json.getString("value_unit_1")) && !json.getString("value_unit_1").equalsIgnoreCase("null") && !json.getString("value_unit_1").equalsIgnoreCase("none")) {
                                    if (json.getString("value_unit_1").equalsIgnoreCase("Rs.")) {
                                        patternTwo.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    } else {
                                        patternTwo.value1View.setText(json.getString("value_unit_1") + " " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    }
                                } else {
                                    // The unit key is present but blank, null or none. The number
                                    // appears alone, still passed through removeZeroesDecimal.
                                    patternTwo.value1View.setText(GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                }
                            } else {
                                // No unit key at all falls back to the rupee sign, so a missing
                                // unit and an explicit Rs. look the same on screen.
                                patternTwo.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                            }
                        } else {
                            patternTwo.value1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwo.value1View.setVisibility(View.INVISIBLE);
                    }
                    // comment_2 follows the standard filter and is hidden with INVISIBLE, so a row
                    // without a comment keeps the comment's space.
                    if (json.has("comment_2")) {
                        if (!TextUtils.isEmpty(json.getString("comment_2")) && !json.getString("comment_2").equalsIgnoreCase("null") && !json.getString("comment_2").equalsIgnoreCase("none")) {
                            patternTwo.comment2View.setText(json.getString("comment_2"));
                        } else {
                            patternTwo.comment2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwo.comment2View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_1")) && !json.getString("value_type_1").equalsIgnoreCase("null") && !json.getString("value_type_1").equalsIgnoreCase("none")) {
                            patternTwo.valueType1View.setText(json.getString("value_type_1"));
                        } else {
                            patternTwo.valueType1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwo.valueType1View.setVisibility(View.INVISIBLE);
                    }
                    // The same date1 and optional date2 logic as pattern one, including the
                    // size-12 range text that then stays on this holder.
                    if (json.has("date1")) {
                        if (!TextUtils.isEmpty(json.getString("date1")) && !json.getString("date1").equalsIgnoreCase("null") && !json.getString("date1").equalsIgnoreCase("none")) {
                            if (json.has("date2") && !TextUtils.isEmpty(json.getString("date2")) && !json.getString("date2").equalsIgnoreCase("null") && !json.getString("date2").equalsIgnoreCase("none")) {
                                if (!TextUtils.isEmpty(json.getString("date2")) && !json.getString("date2").equalsIgnoreCase("null") && !json.getString("date2").equalsIgnoreCase("none")) {
                                    Date todate = sourceDateFormat.parse(json.getString("date2"));
                                    Date fromdate = sourceDateFormat.parse(json.getString("date1"));
                                    patternTwo.dateView.setTextSize(12);
                                    patternTwo.dateView.setText(dateFormat.format(fromdate) + " to " + dateFormat.format(todate));
                                }
                            } else {
                                String[] dateArray = json.getString("date1").split(" ");
                                Date date = sourceDateFormat.parse(json.getString("date1"));
                                if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                    patternTwo.dateView.setText(dateTimeFormat.format(date).split(",")[0]);
                                } else {
                                    patternTwo.dateView.setText(dateTimeFormat.format(date));
                                }
                            }
                        } else {
                            patternTwo.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwo.dateView.setVisibility(View.INVISIBLE);
                    }

                    break;
                // Pattern three shows a voucher number, two names, two value types, two amounts
                // and additional info. It also shows an expandable comment_1, comment_2, two
                // coloured labels and a date or range.
                case list_pattern_three:
                    final PatternThreeList patternThree = (PatternThreeList) holder;
                    // Thirteen views are reset here, which are all the views this case can hide.
                    showViews(patternThree.voucherNoView, patternThree.name1View, patternThree.name2View,
                            patternThree.valueType1View, patternThree.valueType2View, patternThree.value1View,
                            patternThree.value2View, patternThree.additionalInfoView, patternThree.comment1View,
                            patternThree.comment2View, patternThree.label1View, patternThree.label2View,
                            patternThree.dateView);
                    // When the voucher number is absent, name_1 is raised to size 16 and coloured
                    // blackdull. showViews does not undo either change, and neither do later rows
                    // that have a voucher number. A recycled holder therefore keeps the larger,
                    // darker name.
                    if (json.has("voucher_no")) {
                        if (!TextUtils.isEmpty(json.getString("voucher_no")) && !json.getString("voucher_no").equalsIgnoreCase("null") && !json.getString("voucher_no").equalsIgnoreCase("none")) {
                            patternThree.voucherNoView.setText(json.getString("voucher_no"));
                        } else {
                            // getColor(int) on Resources reads the colour without a theme. The
                            // colour resource must exist, or a Resources.NotFoundException ends
                            // the bind.
                            patternThree.voucherNoView.setVisibility(View.INVISIBLE);
                            patternThree.name1View.setTextSize(16);
                            patternThree.name1View.setTextColor(context.getResources().getColor(R.color.blackdull));
                        }
                    } else {
                        patternThree.voucherNoView.setVisibility(View.INVISIBLE);
                        patternThree.name1View.setTextSize(16);
                        patternThree.name1View.setTextColor(context.getResources().getColor(R.color.blackdull));
                    }
                    if (json.has("name_1")) {
                        if (!TextUtils.isEmpty(json.getString("name_1")) && !json.getString("name_1").equalsIgnoreCase("null") && !json.getString("name_1").equalsIgnoreCase("none")) {
                            patternThree.name1View.setText(json.getString("name_1"));
                        } else {
                            patternThree.name1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternThree.name1View.setVisibility(View.INVISIBLE);
                    }
                    // name_2 uses GONE, so a missing second name collapses and the views after it
                    // can move up. name_1, by contrast, keeps its space.
                    if (json.has("name_2")) {
                        if (!TextUtils.isEmpty(json.getString("name_2")) && !json.getString("name_2").equalsIgnoreCase("null") && !json.getString("name_2").equalsIgnoreCase("none")) {
                            patternThree.name2View.setText(json.getString("name_2"));
                        } else {
                            patternThree.name2View.setVisibility(View.GONE);
                        }
                    } else {
                        patternThree.name2View.setVisibility(View.GONE);
                    }

                    if (json.has("value_type_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_1")) && !json.getString("value_type_1").equalsIgnoreCase("null") && !json.getString("value_type_1").equalsIgnoreCase("none")) {
                            patternThree.valueType1View.setText(json.getString("value_type_1"));
                        } else {
                            patternThree.valueType1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternThree.valueType1View.setVisibility(View.INVISIBLE);
                    }
                    // value_type_2 also collapses with GONE, while value_type_1 keeps its space
                    // with INVISIBLE.
                    if (json.has("value_type_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_2")) && !json.getString("value_type_2").equalsIgnoreCase("null") && !json.getString("value_type_2").equalsIgnoreCase("none")) {
                            patternThree.valueType2View.setText(json.getString("value_type_2"));
                        } else {
                            patternThree.valueType2View.setVisibility(View.GONE);
                        }
                    } else {
                        patternThree.valueType2View.setVisibility(View.GONE);
                    }
                    // value_1 follows the shared unit rule and falls back to the rupee sign when
                    // value_unit_1 is absent.
                    if (json.has("value_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_1")) && !json.getString("value_1").equalsIgnoreCase("null") && !json.getString("value_1").equalsIgnoreCase("none")) {
                            if (json.has("value_unit_1")) {
                                if (!TextUtils.isEmpty(json.getString("value_unit_1")) && !json.getString("value_unit_1").equalsIgnoreCase("null") && !json.getString("value_unit_1").equalsIgnoreCase("none")) {
                                    if (json.getString("value_unit_1").equalsIgnoreCase("Rs.")) {
                                        patternThree.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    } else {
                                        patternThree.value1View.setText(json.getString("value_unit_1") + " " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    }
                                } else {
                                    patternThree.value1View.setText(GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                }
                            } else {
                                patternThree.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                            }
                        } else {
                            patternThree.value1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternThree.value1View.setVisibility(View.INVISIBLE);
                    }
                    // value_2 reads its own value_unit_2 key, and its fallbacks differ from
                    // value_1's. With a blank unit or no unit key, it shows the raw value_2 text
                    // with no removeZeroesDecimal and no rupee sign. A missing value_2 collapses
                    // with GONE.
                    if (json.has("value_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_2")) && !json.getString("value_2").equalsIgnoreCase("null") && !json.getString("value_2").equalsIgnoreCase("none")) {
                            if (json.has("value_unit_2")) {
                                if (!TextUtils.isEmpty(json.getString("value_unit_2")) && !json.getString("value_unit_2").equalsIgnoreCase("null") && !json.getString("value_unit_2").equalsIgnoreCase("none")) {
                                    if (json.getString("value_unit_2").equalsIgnoreCase("Rs.")) {
                                        patternThree.value2View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_2")));
                                    } else {
                                        patternThree.value2View.setText(json.getString("value_unit_2") + " " + GeneralUtility.removeZeroesDecimal(json.getString("value_2")));
                                    }
                                } else {
                                    // Blank unit: the raw text is shown, so a value stored with
                                    // trailing zeros keeps them here. The same amount in value_1
                                    // would go through removeZeroesDecimal.
                                    patternThree.value2View.setText(json.getString("value_2"));
                                }
                            } else {
                                patternThree.value2View.setText(json.getString("value_2"));
                            }
                        } else {
                            patternThree.value2View.setVisibility(View.GONE);
                        }
                    } else {
                        patternThree.value2View.setVisibility(View.GONE);
                    }
                    // additional_info and the two comments are copied as raw text and use
                    // INVISIBLE as their hidden state.
                    if (json.has("additional_info")) {
                        if (!TextUtils.isEmpty(json.getString("additional_info")) && !json.getString("additional_info").equalsIgnoreCase("null") && !json.getString("additional_info").equalsIgnoreCase("none")) {
                            patternThree.additionalInfoView.setText(json.getString("additional_info"));
                        } else {
                            patternThree.additionalInfoView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternThree.additionalInfoView.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("comment_1")) {
                        if (!TextUtils.isEmpty(json.getString("comment_1")) && !json.getString("comment_1").equalsIgnoreCase("null") && !json.getString("comment_1").equalsIgnoreCase("none")) {
                            patternThree.comment1View.setText(json.getString("comment_1"));
                        } else {
                            patternThree.comment1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternThree.comment1View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("comment_2")) {
                        if (!TextUtils.isEmpty(json.getString("comment_2")) && !json.getString("comment_2").equalsIgnoreCase("null") && !json.getString("comment_2").equalsIgnoreCase("none")) {
                            patternThree.comment2View.setText(json.getString("comment_2"));
                        } else {
                            patternThree.comment2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternThree.comment2View.setVisibility(View.INVISIBLE);
                    }
                    // These labels need label_1_color and label_2_color, with the same parse rules
                    // as pattern one. A failure ends the bind before the date is set and before
                    // the comment listener is attached.
                    if (json.has("label_1")) {
                        if (!TextUtils.isEmpty(json.getString("label_1")) && !json.getString("label_1").equalsIgnoreCase("null") && !json.getString("label_1").equalsIgnoreCase("none")) {
                            patternThree.label1View.setText(json.getString("label_1"));
                            patternThree.label1View.setTextColor(ColorStateList.valueOf(Color.parseColor(json.getString("label_1_color"))));
                        } else {
                            patternThree.label1View.setVisibility(View.GONE);
                        }
                    } else {
                        patternThree.label1View.setVisibility(View.GONE);
                    }
                    if (json.has("label_2")) {
                        if (!TextUtils.isEmpty(json.getString("label_2")) && !json.getString("label_2").equalsIgnoreCase("null") && !json.getString("label_2").equalsIgnoreCase("none")) {
                            patternThree.label2View.setText(json.getString("label_2"));
                            patternThree.label2View.setTextColor(ColorStateList.valueOf(Color.parseColor(json.getString("label_2_color"))));
                        } else {
                            patternThree.label2View.setVisibility(View.GONE);
                        }
                    } else {
                        patternThree.label2View.setVisibility(View.GONE);
                    }
                    // The same date1 and optional date2 logic as pattern one, with the range text
                    // set to size 12 on this holder.
                    if (json.has("date1")) {
                        if (!TextUtils.isEmpty(json.getString("date1")) && !json.getString("date1").equalsIgnoreCase("null") && !json.getString("date1").equalsIgnoreCase("none")) {
                            if (json.has("date2") && !TextUtils.isEmpty(json.getString("date2")) && !json.getString("date2").equalsIgnoreCase("null") && !json.getString("date2").equalsIgnoreCase("none")) {
                                if (!TextUtils.isEmpty(json.getString("date2")) && !json.getString("date2").equalsIgnoreCase("null") && !json.getString("date2").equalsIgnoreCase("none")) {
                                    Date todate = sourceDateFormat.parse(json.getString("date2"));
                                    Date fromdate = sourceDateFormat.parse(json.getString("date1"));
                                    patternThree.dateView.setTextSize(12);
                                    patternThree.dateView.setText(dateFormat.format(fromdate) + " to " + dateFormat.format(todate));
                                }
                            } else {
                                String[] dateArray = json.getString("date1").split(" ");
                                Date date = sourceDateFormat.parse(json.getString("date1"));
                                if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                    patternThree.dateView.setText(dateTimeFormat.format(date).split(",")[0]);
                                } else {
                                    patternThree.dateView.setText(dateTimeFormat.format(date));
                                }
                            }
                        } else {
                            patternThree.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternThree.dateView.setVisibility(View.INVISIBLE);
                    }
                    // Tapping comment_1 expands or collapses it through the ExpandableTextView's
                    // toggle. The listener is set after all fields, so an exception earlier in
                    // this case leaves the holder's previous listener, if any, in place.
                    patternThree.comment1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            patternThree.comment1View.toggle();
                        }
                    });
                    break;
                // Pattern four shows a voucher number, one name, one amount with unit handling,
                // two value types and a date or range. The holder also has value2View and
                // label1View, but this case neither resets nor writes them.
                case list_pattern_four:
                    final PatternFourList patternFour = (PatternFourList) holder;
                    showViews(patternFour.voucherNoView, patternFour.name1View, patternFour.value1View,
                            patternFour.valueType1View, patternFour.valueType2View, patternFour.dateView);
                    // Every hidden state in this pattern is INVISIBLE, so the row keeps the same
                    // shape whichever fields are missing.
                    if (json.has("voucher_no")) {
                        if (!TextUtils.isEmpty(json.getString("voucher_no")) && !json.getString("voucher_no").equalsIgnoreCase("null") && !json.getString("voucher_no").equalsIgnoreCase("none")) {
                            patternFour.voucherNoView.setText(json.getString("voucher_no"));
                        } else {
                            patternFour.voucherNoView.setVisibility((View.INVISIBLE));
                        }
                    } else {
                        patternFour.voucherNoView.setVisibility((View.INVISIBLE));
                    }
                    if (json.has("name_1")) {
                        if (!TextUtils.isEmpty(json.getString("name_1")) && !json.getString("name_1").equalsIgnoreCase("null") && !json.getString("name_1").equalsIgnoreCase("none")) {
                            patternFour.name1View.setText(json.getString("name_1"));
                        } else {
                            patternFour.name1View.setVisibility((View.INVISIBLE));
                        }
                    } else {
                        patternFour.name1View.setVisibility((View.INVISIBLE));
                    }
                    // value_1 follows the shared unit rule. For example, a unit of RS. in upper
                    // case still matches and gives the rupee sign.
                    if (json.has("value_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_1")) && !json.getString("value_1").equalsIgnoreCase("null") && !json.getString("value_1").equalsIgnoreCase("none")) {
                            if (json.has("value_unit_1")) {
                                if (!TextUtils.isEmpty(json.getString("value_unit_1")) && !json.getString("value_unit_1").equalsIgnoreCase("null") && !json.getString("value_unit_1").equalsIgnoreCase("none")) {
                                    if (json.getString("value_unit_1").equalsIgnoreCase("Rs.")) {
                                        patternFour.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    } else {
                                        patternFour.value1View.setText(json.getString("value_unit_1") + " " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    }
                                } else {
                                    patternFour.value1View.setText(GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                }
                            } else {
                                patternFour.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                            }
                        } else {
                            patternFour.value1View.setVisibility((View.INVISIBLE));
                        }
                    } else {
                        patternFour.value1View.setVisibility((View.INVISIBLE));
                    }
                    if (json.has("value_type_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_1")) && !json.getString("value_type_1").equalsIgnoreCase("null") && !json.getString("value_type_1").equalsIgnoreCase("none")) {
                            patternFour.valueType1View.setText(json.getString("value_type_1"));
                        } else {
                            patternFour.valueType1View.setVisibility((View.INVISIBLE));
                        }
                    } else {
                        patternFour.valueType1View.setVisibility((View.INVISIBLE));
                    }
                    if (json.has("value_type_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_2")) && !json.getString("value_type_2").equalsIgnoreCase("null") && !json.getString("value_type_2").equalsIgnoreCase("none")) {
                            patternFour.valueType2View.setText(json.getString("value_type_2"));
                        } else {
                            patternFour.valueType2View.setVisibility((View.INVISIBLE));
                        }
                    } else {
                        patternFour.valueType2View.setVisibility((View.INVISIBLE));
                    }
                    // The same date1 and optional date2 logic as pattern one.
                    if (json.has("date1")) {
                        if (!TextUtils.isEmpty(json.getString("date1")) && !json.getString("date1").equalsIgnoreCase("null") && !json.getString("date1").equalsIgnoreCase("none")) {
                            if (json.has("date2") && !TextUtils.isEmpty(json.getString("date2")) && !json.getString("date2").equalsIgnoreCase("null") && !json.getString("date2").equalsIgnoreCase("none")) {
                                if (!TextUtils.isEmpty(json.getString("date2")) && !json.getString("date2").equalsIgnoreCase("null") && !json.getString("date2").equalsIgnoreCase("none")) {
                                    Date todate = sourceDateFormat.parse(json.getString("date2"));
                                    Date fromdate = sourceDateFormat.parse(json.getString("date1"));
                                    patternFour.dateView.setTextSize(12);
                                    patternFour.dateView.setText(dateFormat.format(fromdate) + " to " + dateFormat.format(todate));
                                }
                            } else {
                                String[] dateArray = json.getString("date1").split(" ");
                                Date date = sourceDateFormat.parse(json.getString("date1"));
                                if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                    patternFour.dateView.setText(dateTimeFormat.format(date).split(",")[0]);
                                } else {
                                    patternFour.dateView.setText(dateTimeFormat.format(date));
                                }
                            }
                        } else {
                            patternFour.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternFour.dateView.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Pattern five shows a voucher number, two names, two amounts and two value types.
                // It shows two separate single dates instead of a range.
                case list_pattern_five:
                    final PatternFiveList patternFive = (PatternFiveList) holder;
                    // All nine views this case can hide are reset, including date2View, which only
                    // this pattern has.
                    showViews(patternFive.voucherNoView, patternFive.name1View, patternFive.name2View,
                            patternFive.value1View, patternFive.value2View, patternFive.valueType1View,
                            patternFive.valueType2View, patternFive.dateView, patternFive.date2View);
                    if (json.has("voucher_no")) {
                        if (!TextUtils.isEmpty(json.getString("voucher_no")) && !json.getString("voucher_no").equalsIgnoreCase("null") && !json.getString("voucher_no").equalsIgnoreCase("none")) {
                            patternFive.voucherNoView.setText(json.getString("voucher_no"));
                        } else {
                            patternFive.voucherNoView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternFive.voucherNoView.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("name_1")) {
                        if (!TextUtils.isEmpty(json.getString("name_1")) && !json.getString("name_1").equalsIgnoreCase("null") && !json.getString("name_1").equalsIgnoreCase("none")) {
                            patternFive.name1View.setText(json.getString("name_1"));
                        } else {
                            patternFive.name1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternFive.name1View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("name_2")) {
                        if (!TextUtils.isEmpty(json.getString("name_2")) && !json.getString("name_2").equalsIgnoreCase("null") && !json.getString("name_2").equalsIgnoreCase("none")) {
                            patternFive.name2View.setText(json.getString("name_2"));
                        } else {
                            patternFive.name2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternFive.name2View.setVisibility(View.INVISIBLE);
                    }
                    // value_1 follows the shared unit rule.
                    if (json.has("value_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_1")) && !json.getString("value_1").equalsIgnoreCase("null") && !json.getString("value_1").equalsIgnoreCase("none")) {
                            if (json.has("value_unit_1")) {
                                if (!TextUtils.isEmpty(json.getString("value_unit_1")) && !json.getString("value_unit_1").equalsIgnoreCase("null") && !json.getString("value_unit_1").equalsIgnoreCase("none")) {
                                    if (json.getString("value_unit_1").equalsIgnoreCase("Rs.")) {
                                        patternFive.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    } else {
                                        patternFive.value1View.setText(json.getString("value_unit_1") + " " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    }
                                } else {
                                    patternFive.value1View.setText(GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                }
                            } else {
                                patternFive.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                            }
                        } else {
                            patternFive.value1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternFive.value1View.setVisibility(View.INVISIBLE);
                    }

                    // value_2 takes its unit from value_unit_1 (there is no value_unit_2 key), so
                    // both amounts show the same prefix. For example, a unit of USD puts USD
                    // before both numbers, and no unit key puts the rupee sign on both.
                    if (json.has("value_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_2")) && !json.getString("value_2").equalsIgnoreCase("null") && !json.getString("value_2").equalsIgnoreCase("none")) {
                            // The unit checks repeat the ones made for value_1, so value_2 gets
                            // the same prefix decision even when value_1 itself was hidden.
                            if (json.has("value_unit_1")) {
                                if (!TextUtils.isEmpty(json.getString("value_unit_1")) && !json.getString("value_unit_1").equalsIgnoreCase("null") && !json.getString("value_unit_1").equalsIgnoreCase("none")) {
                                    if (json.getString("value_unit_1").equalsIgnoreCase("Rs.")) {
                                        patternFive.value2View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_2")));
                                    } else {
                                        patternFive.value2View.setText(json.getString("value_unit_1") + " " + GeneralUtility.removeZeroesDecimal(json.getString("value_2")));
                                    }
                                } else {
                                    patternFive.value2View.setText(GeneralUtility.removeZeroesDecimal(json.getString("value_2")));
                                }
                            } else {
                                patternFive.value2View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_2")));
                            }
                        } else {
                            patternFive.value2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternFive.value2View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_1")) && !json.getString("value_type_1").equalsIgnoreCase("null") && !json.getString("value_type_1").equalsIgnoreCase("none")) {
                            patternFive.valueType1View.setText(json.getString("value_type_1"));
                        } else {
                            patternFive.valueType1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternFive.valueType1View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_2")) && !json.getString("value_type_2").equalsIgnoreCase("null") && !json.getString("value_type_2").equalsIgnoreCase("none")) {
                            patternFive.valueType2View.setText(json.getString("value_type_2"));
                        } else {
                            patternFive.valueType2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternFive.valueType2View.setVisibility(View.INVISIBLE);
                    }

                    // date1 and date2 are formatted separately into dateView and date2View, each
                    // as a single date. This pattern has no range text and no size change. Each
                    // value needs a space before its time part, because the split reads element 1.
                    if (json.has("date1")) {
                        if (!TextUtils.isEmpty(json.getString("date1")) && !json.getString("date1").equalsIgnoreCase("null") && !json.getString("date1").equalsIgnoreCase("none")) {
                            String[] dateArray = json.getString("date1").split(" ");
                            Date date = sourceDateFormat.parse(json.getString("date1"));
                            if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                patternFive.dateView.setText(dateTimeFormat.format(date).split(",")[0]);
                            } else {
                                patternFive.dateView.setText(dateTimeFormat.format(date));
                            }
                        } else {
                            patternFive.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternFive.dateView.setVisibility(View.INVISIBLE);
                    }

                    // date2 is shown even when date1 is missing, unlike the range patterns, where
                    // date2 alone is ignored.
                    if (json.has("date2")) {
                        if (!TextUtils.isEmpty(json.getString("date2")) && !json.getString("date2").equalsIgnoreCase("null") && !json.getString("date2").equalsIgnoreCase("none")) {
                            String[] dateArray = json.getString("date2").split(" ");
                            Date date = sourceDateFormat.parse(json.getString("date2"));
                            if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                patternFive.date2View.setText(dateTimeFormat.format(date).split(",")[0]);
                            } else {
                                patternFive.date2View.setText(dateTimeFormat.format(date));
                            }
                        } else {
                            patternFive.date2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternFive.date2View.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Pattern six shows a voucher number, two names, one amount with unit handling,
                // two value types and one single date.
                case list_pattern_six:
                    final PatternSixList patternSix = (PatternSixList) holder;
                    // The seven views this case can hide are reset before any field is read.
                    showViews(patternSix.voucherNoView, patternSix.name1View, patternSix.name2View,
                            patternSix.value1View, patternSix.valueType1View, patternSix.valueType2View,
                            patternSix.dateView);
                    if (json.has("voucher_no")) {
                        if (!TextUtils.isEmpty(json.getString("voucher_no")) && !json.getString("voucher_no").equalsIgnoreCase("null") && !json.getString("voucher_no").equalsIgnoreCase("none")) {
                            patternSix.voucherNoView.setText(json.getString("voucher_no"));
                        } else {
                            patternSix.voucherNoView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSix.voucherNoView.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("name_1")) {
                        if (!TextUtils.isEmpty(json.getString("name_1")) && !json.getString("name_1").equalsIgnoreCase("null") && !json.getString("name_1").equalsIgnoreCase("none")) {
                            patternSix.name1View.setText(json.getString("name_1"));
                        } else {
                            patternSix.name1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSix.name1View.setVisibility(View.INVISIBLE);
                    }
                    // Only name_2 collapses with GONE in this pattern. The other views keep their
                    // space when hidden.
                    if (json.has("name_2")) {
                        if (!TextUtils.isEmpty(json.getString("name_2")) && !json.getString("name_2").equalsIgnoreCase("null") && !json.getString("name_2").equalsIgnoreCase("none")) {
                            patternSix.name2View.setText(json.getString("name_2"));
                        } else {
                            patternSix.name2View.setVisibility(View.GONE);
                        }
                    } else {
                        patternSix.name2View.setVisibility(View.GONE);
                    }
                    // value_1 follows the shared unit rule, with the rupee sign when value_unit_1
                    // is absent.
                    if (json.has("value_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_1")) && !json.getString("value_1").equalsIgnoreCase("null") && !json.getString("value_1").equalsIgnoreCase("none")) {
                            if (json.has("value_unit_1")) {
                                if (!TextUtils.isEmpty(json.getString("value_unit_1")) && !json.getString("value_unit_1").equalsIgnoreCase("null") && !json.getString("value_unit_1").equalsIgnoreCase("none")) {
                                    if (json.getString("value_unit_1").equalsIgnoreCase("Rs.")) {
                                        patternSix.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    } else {
                                        patternSix.value1View.setText(json.getString("value_unit_1") + " " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    }
                                } else {
                                    patternSix.value1View.setText(GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                }
                            } else {
                                patternSix.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                            }
                        } else {
                            patternSix.value1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSix.value1View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_1")) && !json.getString("value_type_1").equalsIgnoreCase("null") && !json.getString("value_type_1").equalsIgnoreCase("none")) {
                            patternSix.valueType1View.setText(json.getString("value_type_1"));
                        } else {
                            patternSix.valueType1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSix.valueType1View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_2")) && !json.getString("value_type_2").equalsIgnoreCase("null") && !json.getString("value_type_2").equalsIgnoreCase("none")) {
                            patternSix.valueType2View.setText(json.getString("value_type_2"));
                        } else {
                            patternSix.valueType2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSix.valueType2View.setVisibility(View.INVISIBLE);
                    }

                    // Pattern six ignores date2 entirely. date1 is shown either as a date alone,
                    // for the exact time 00:00:00, or as a date with time.
                    if (json.has("date1")) {
                        if (!TextUtils.isEmpty(json.getString("date1")) && !json.getString("date1").equalsIgnoreCase("null") && !json.getString("date1").equalsIgnoreCase("none")) {
                            String[] dateArray = json.getString("date1").split(" ");
                            Date date = sourceDateFormat.parse(json.getString("date1"));
                            if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                patternSix.dateView.setText(dateTimeFormat.format(date).split(",")[0]);
                            } else {
                                patternSix.dateView.setText(dateTimeFormat.format(date));
                            }
                        } else {
                            patternSix.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSix.dateView.setVisibility(View.INVISIBLE);
                    }

                    break;
                // Pattern seven has the fields of pattern six plus comment_1, and it hides name_2
                // with INVISIBLE rather than GONE. The holder also has value2View, but this case
                // neither resets nor writes it.
                case list_pattern_seven:
                    final PatternSevenList patternSeven = (PatternSevenList) holder;
                    // The eight views this case can hide are reset first.
                    showViews(patternSeven.voucherNoView, patternSeven.name1View, patternSeven.name2View,
                            patternSeven.comment1View, patternSeven.value1View, patternSeven.valueType1View,
                            patternSeven.valueType2View, patternSeven.dateView);
                    if (json.has("voucher_no")) {
                        if (!TextUtils.isEmpty(json.getString("voucher_no")) && !json.getString("voucher_no").equalsIgnoreCase("null") && !json.getString("voucher_no").equalsIgnoreCase("none")) {
                            patternSeven.voucherNoView.setText(json.getString("voucher_no"));
                        } else {
                            patternSeven.voucherNoView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSeven.voucherNoView.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("name_1")) {
                        if (!TextUtils.isEmpty(json.getString("name_1")) && !json.getString("name_1").equalsIgnoreCase("null") && !json.getString("name_1").equalsIgnoreCase("none")) {
                            patternSeven.name1View.setText(json.getString("name_1"));
                        } else {
                            patternSeven.name1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSeven.name1View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("name_2")) {
                        if (!TextUtils.isEmpty(json.getString("name_2")) && !json.getString("name_2").equalsIgnoreCase("null") && !json.getString("name_2").equalsIgnoreCase("none")) {
                            patternSeven.name2View.setText(json.getString("name_2"));
                        } else {
                            patternSeven.name2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSeven.name2View.setVisibility(View.INVISIBLE);
                    }

                    // comment_1 here is a plain text view with no tap handling, unlike the
                    // expandable comment in pattern three.
                    if (json.has("comment_1")) {
                        if (!TextUtils.isEmpty(json.getString("comment_1")) && !json.getString("comment_1").equalsIgnoreCase("null") && !json.getString("comment_1").equalsIgnoreCase("none")) {
                            patternSeven.comment1View.setText(json.getString("comment_1"));
                        } else {
                            patternSeven.comment1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSeven.comment1View.setVisibility(View.INVISIBLE);
                    }

                    // value_1 follows the shared unit rule.
                    if (json.has("value_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_1")) && !json.getString("value_1").equalsIgnoreCase("null") && !json.getString("value_1").equalsIgnoreCase("none")) {
                            if (json.has("value_unit_1")) {
                                if (!TextUtils.isEmpty(json.getString("value_unit_1")) && !json.getString("value_unit_1").equalsIgnoreCase("null") && !json.getString("value_unit_1").equalsIgnoreCase("none")) {
                                    if (json.getString("value_unit_1").equalsIgnoreCase("Rs.")) {
                                        patternSeven.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    } else {
                                        patternSeven.value1View.setText(json.getString("value_unit_1") + " " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                    }
                                } else {
                                    patternSeven.value1View.setText(GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                                }
                            } else {
                                patternSeven.value1View.setText("\u20b9 " + GeneralUtility.removeZeroesDecimal(json.getString("value_1")));
                            }
                        } else {
                            patternSeven.value1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSeven.value1View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_1")) && !json.getString("value_type_1").equalsIgnoreCase("null") && !json.getString("value_type_1").equalsIgnoreCase("none")) {
                            patternSeven.valueType1View.setText(json.getString("value_type_1"));
                        } else {
                            patternSeven.valueType1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSeven.valueType1View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_2")) && !json.getString("value_type_2").equalsIgnoreCase("null") && !json.getString("value_type_2").equalsIgnoreCase("none")) {
                            patternSeven.valueType2View.setText(json.getString("value_type_2"));
                        } else {
                            patternSeven.valueType2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSeven.valueType2View.setVisibility(View.INVISIBLE);
                    }

                    // Single date only, with the same midnight test on the raw time text as the
                    // other patterns.
                    if (json.has("date1")) {
                        if (!TextUtils.isEmpty(json.getString("date1")) && !json.getString("date1").equalsIgnoreCase("null") && !json.getString("date1").equalsIgnoreCase("none")) {
                            String[] dateArray = json.getString("date1").split(" ");
                            Date date = sourceDateFormat.parse(json.getString("date1"));
                            if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                patternSeven.dateView.setText(dateTimeFormat.format(date).split(",")[0]);
                            } else {
                                patternSeven.dateView.setText(dateTimeFormat.format(date));
                            }
                        } else {
                            patternSeven.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternSeven.dateView.setVisibility(View.INVISIBLE);
                    }

                    break;
                // Pattern eight shows one name, one single date, and the values and value types
                // numbered 4 to 7. Keys 1 to 3 are never read, and every value is copied as raw
                // text without unit handling.
                case list_pattern_eighth:
                    final PatternEighthList patternEighth = (PatternEighthList) holder;
                    // All ten views this case can hide are reset first.
                    showViews(patternEighth.name1View, patternEighth.dateView, patternEighth.value4View,
                            patternEighth.value5View, patternEighth.value6View, patternEighth.value7View,
                            patternEighth.valueType4View, patternEighth.valueType5View,
                            patternEighth.valueType6View, patternEighth.valueType7View);
                    if (json.has("name_1")) {
                        if (!TextUtils.isEmpty(json.getString("name_1")) && !json.getString("name_1").equalsIgnoreCase("null") && !json.getString("name_1").equalsIgnoreCase("none")) {
                            patternEighth.name1View.setText(json.getString("name_1"));
                        } else {
                            patternEighth.name1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternEighth.name1View.setVisibility(View.INVISIBLE);
                    }
                    // date1 is shown as a single date, and date2 is not read in this pattern.
                    if (json.has("date1")) {
                        if (!TextUtils.isEmpty(json.getString("date1")) && !json.getString("date1").equalsIgnoreCase("null") && !json.getString("date1").equalsIgnoreCase("none")) {
                            String[] dateArray = json.getString("date1").split(" ");
                            Date date = sourceDateFormat.parse(json.getString("date1"));
                            if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                patternEighth.dateView.setText(dateTimeFormat.format(date).split(",")[0]);
                            } else {
                                patternEighth.dateView.setText(dateTimeFormat.format(date));
                            }
                        } else {
                            patternEighth.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternEighth.dateView.setVisibility(View.INVISIBLE);
                    }

                    // Each of value_4 to value_7 is shown exactly as getString returns it, with no
                    // unit prefix and no removeZeroesDecimal.
                    if (json.has("value_4")) {
                        if (!TextUtils.isEmpty(json.getString("value_4")) && !json.getString("value_4").equalsIgnoreCase("null") && !json.getString("value_4").equalsIgnoreCase("none")) {
                            patternEighth.value4View.setText(json.getString("value_4"));
                        } else {
                            patternEighth.value4View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternEighth.value4View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_5")) {
                        if (!TextUtils.isEmpty(json.getString("value_5")) && !json.getString("value_5").equalsIgnoreCase("null") && !json.getString("value_5").equalsIgnoreCase("none")) {
                            patternEighth.value5View.setText(json.getString("value_5"));
                        } else {
                            patternEighth.value5View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternEighth.value5View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_6")) {
                        if (!TextUtils.isEmpty(json.getString("value_6")) && !json.getString("value_6").equalsIgnoreCase("null") && !json.getString("value_6").equalsIgnoreCase("none")) {
                            patternEighth.value6View.setText(json.getString("value_6"));
                        } else {
                            patternEighth.value6View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternEighth.value6View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_7")) {
                        if (!TextUtils.isEmpty(json.getString("value_7")) && !json.getString("value_7").equalsIgnoreCase("null") && !json.getString("value_7").equalsIgnoreCase("none")) {
                            patternEighth.value7View.setText(json.getString("value_7"));
                        } else {
                            patternEighth.value7View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternEighth.value7View.setVisibility(View.INVISIBLE);
                    }


                    // The value_type keys pair by number with the value keys above, 4 with 4 and
                    // so on. Each is filtered and hidden on its own, so a type can show while its
                    // value is hidden.
                    if (json.has("value_type_4")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_4")) && !json.getString("value_type_4").equalsIgnoreCase("null") && !json.getString("value_type_4").equalsIgnoreCase("none")) {
                            patternEighth.valueType4View.setText(json.getString("value_type_4"));
                        } else {
                            patternEighth.valueType4View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternEighth.valueType4View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_5")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_5")) && !json.getString("value_type_5").equalsIgnoreCase("null") && !json.getString("value_type_5").equalsIgnoreCase("none")) {
                            patternEighth.valueType5View.setText(json.getString("value_type_5"));
                        } else {
                            patternEighth.valueType5View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternEighth.valueType5View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_6")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_6")) && !json.getString("value_type_6").equalsIgnoreCase("null") && !json.getString("value_type_6").equalsIgnoreCase("none")) {
                            patternEighth.valueType6View.setText(json.getString("value_type_6"));
                        } else {
                            patternEighth.valueType6View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternEighth.valueType6View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_7")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_7")) && !json.getString("value_type_7").equalsIgnoreCase("null") && !json.getString("value_type_7").equalsIgnoreCase("none")) {
                            patternEighth.valueType7View.setText(json.getString("value_type_7"));
                        } else {
                            patternEighth.valueType7View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternEighth.valueType7View.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Pattern nine shows one name, one single date, values 2 to 7 and value types 1 to
                // 7, all as raw text. value_1 is not read, while value_type_1 is.
                case list_pattern_nine:
                    final PatternNineList patternNine = (PatternNineList) holder;
                    // Fifteen views are reset here, which are all the ones this case can hide.
                    showViews(patternNine.name1View, patternNine.dateView, patternNine.value2View,
                            patternNine.value3View, patternNine.value4View, patternNine.value5View,
                            patternNine.value6View, patternNine.value7View, patternNine.valueType1View,
                            patternNine.valueType2View, patternNine.valueType3View, patternNine.valueType4View,
                            patternNine.valueType5View, patternNine.valueType6View, patternNine.valueType7View);
                    if (json.has("name_1")) {
                        if (!TextUtils.isEmpty(json.getString("name_1")) && !json.getString("name_1").equalsIgnoreCase("null") && !json.getString("name_1").equalsIgnoreCase("none")) {
                            patternNine.name1View.setText(json.getString("name_1"));
                        } else {
                            patternNine.name1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.name1View.setVisibility(View.INVISIBLE);
                    }
                    // Single date only. date2 plays no part in this pattern.
                    if (json.has("date1")) {
                        if (!TextUtils.isEmpty(json.getString("date1")) && !json.getString("date1").equalsIgnoreCase("null") && !json.getString("date1").equalsIgnoreCase("none")) {
                            String[] dateArray = json.getString("date1").split(" ");
                            Date date = sourceDateFormat.parse(json.getString("date1"));
                            if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                patternNine.dateView.setText(dateTimeFormat.format(date).split(",")[0]);
                            } else {
                                patternNine.dateView.setText(dateTimeFormat.format(date));
                            }
                        } else {
                            patternNine.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.dateView.setVisibility(View.INVISIBLE);
                    }

                    // The values are written without unit or decimal processing, and each one is
                    // hidden with INVISIBLE so the grid keeps its shape.
                    if (json.has("value_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_2")) && !json.getString("value_2").equalsIgnoreCase("null") && !json.getString("value_2").equalsIgnoreCase("none")) {
                            patternNine.value2View.setText(json.getString("value_2"));
                        } else {
                            patternNine.value2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.value2View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_3")) {
                        if (!TextUtils.isEmpty(json.getString("value_3")) && !json.getString("value_3").equalsIgnoreCase("null") && !json.getString("value_3").equalsIgnoreCase("none")) {
                            patternNine.value3View.setText(json.getString("value_3"));
                        } else {
                            patternNine.value3View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.value3View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_4")) {
                        if (!TextUtils.isEmpty(json.getString("value_4")) && !json.getString("value_4").equalsIgnoreCase("null") && !json.getString("value_4").equalsIgnoreCase("none")) {
                            patternNine.value4View.setText(json.getString("value_4"));
                        } else {
                            patternNine.value4View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.value4View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_5")) {
                        if (!TextUtils.isEmpty(json.getString("value_5")) && !json.getString("value_5").equalsIgnoreCase("null") && !json.getString("value_5").equalsIgnoreCase("none")) {
                            patternNine.value5View.setText(json.getString("value_5"));
                        } else {
                            patternNine.value5View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.value5View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_6")) {
                        if (!TextUtils.isEmpty(json.getString("value_6")) && !json.getString("value_6").equalsIgnoreCase("null") && !json.getString("value_6").equalsIgnoreCase("none")) {
                            patternNine.value6View.setText(json.getString("value_6"));
                        } else {
                            patternNine.value6View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.value6View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_7")) {
                        if (!TextUtils.isEmpty(json.getString("value_7")) && !json.getString("value_7").equalsIgnoreCase("null") && !json.getString("value_7").equalsIgnoreCase("none")) {
                            patternNine.value7View.setText(json.getString("value_7"));
                        } else {
                            patternNine.value7View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.value7View.setVisibility(View.INVISIBLE);
                    }

                    // value_type_1 has no matching value view in this pattern, so it is shown on
                    // its own when present.
                    if (json.has("value_type_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_1")) && !json.getString("value_type_1").equalsIgnoreCase("null") && !json.getString("value_type_1").equalsIgnoreCase("none")) {
                            patternNine.valueType1View.setText(json.getString("value_type_1"));
                        } else {
                            patternNine.valueType1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.valueType1View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_2")) && !json.getString("value_type_2").equalsIgnoreCase("null") && !json.getString("value_type_2").equalsIgnoreCase("none")) {
                            patternNine.valueType2View.setText(json.getString("value_type_2"));
                        } else {
                            patternNine.valueType2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.valueType2View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_3")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_3")) && !json.getString("value_type_3").equalsIgnoreCase("null") && !json.getString("value_type_3").equalsIgnoreCase("none")) {
                            patternNine.valueType3View.setText(json.getString("value_type_3"));
                        } else {
                            patternNine.valueType3View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.valueType3View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_4")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_4")) && !json.getString("value_type_4").equalsIgnoreCase("null") && !json.getString("value_type_4").equalsIgnoreCase("none")) {
                            patternNine.valueType4View.setText(json.getString("value_type_4"));
                        } else {
                            patternNine.valueType4View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.valueType4View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_5")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_5")) && !json.getString("value_type_5").equalsIgnoreCase("null") && !json.getString("value_type_5").equalsIgnoreCase("none")) {
                            patternNine.valueType5View.setText(json.getString("value_type_5"));
                        } else {
                            patternNine.valueType5View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.valueType5View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_6")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_6")) && !json.getString("value_type_6").equalsIgnoreCase("null") && !json.getString("value_type_6").equalsIgnoreCase("none")) {
                            patternNine.valueType6View.setText(json.getString("value_type_6"));
                        } else {
                            patternNine.valueType6View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.valueType6View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_7")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_7")) && !json.getString("value_type_7").equalsIgnoreCase("null") && !json.getString("value_type_7").equalsIgnoreCase("none")) {
                            patternNine.valueType7View.setText(json.getString("value_type_7"));
                        } else {
                            patternNine.valueType7View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternNine.valueType7View.setVisibility(View.INVISIBLE);
                    }
                    break;

                // Pattern ten shows one name, one single date, values and value types 1 to 8 as
                // raw text, and a drop-down toggle. It also builds a detail table at run time from
                // the details array.
                case list_pattern_ten:
                    final PatternTenList patternTen = (PatternTenList) holder;
                    // Eighteen text views are reset here. The drop list, its toggle and the doc
                    // icon are handled further down.
                    showViews(patternTen.name1View, patternTen.dateView, patternTen.value1View,
                            patternTen.value2View, patternTen.value3View, patternTen.value4View,
                            patternTen.value5View, patternTen.value6View, patternTen.value7View,
                            patternTen.value8View, patternTen.valueType1View, patternTen.valueType2View,
                            patternTen.valueType3View, patternTen.valueType4View, patternTen.valueType5View,
                            patternTen.valueType6View, patternTen.valueType7View, patternTen.valueType8View);
                    if (json.has("name_1")) {
                        if (!TextUtils.isEmpty(json.getString("name_1")) && !json.getString("name_1").equalsIgnoreCase("null") && !json.getString("name_1").equalsIgnoreCase("none")) {
                            patternTen.name1View.setText(json.getString("name_1"));
                        } else {
                            patternTen.name1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.name1View.setVisibility(View.INVISIBLE);
                    }
                    // Single date only, with the usual requirement of a space before the time
                    // part.
                    if (json.has("date1")) {
                        if (!TextUtils.isEmpty(json.getString("date1")) && !json.getString("date1").equalsIgnoreCase("null") && !json.getString("date1").equalsIgnoreCase("none")) {
                            String[] dateArray = json.getString("date1").split(" ");
                            Date date = sourceDateFormat.parse(json.getString("date1"));
                            if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                patternTen.dateView.setText(dateTimeFormat.format(date).split(",")[0]);
                            } else {
                                patternTen.dateView.setText(dateTimeFormat.format(date));
                            }
                        } else {
                            patternTen.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.dateView.setVisibility(View.INVISIBLE);
                    }

                    // Values 1 to 8 are copied as raw text, each hidden with INVISIBLE when its
                    // key fails the filter.
                    if (json.has("value_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_1")) && !json.getString("value_1").equalsIgnoreCase("null") && !json.getString("value_1").equalsIgnoreCase("none")) {
                            patternTen.value1View.setText(json.getString("value_1"));
                        } else {
                            patternTen.value1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.value1View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_2")) && !json.getString("value_2").equalsIgnoreCase("null") && !json.getString("value_2").equalsIgnoreCase("none")) {
                            patternTen.value2View.setText(json.getString("value_2"));
                        } else {
                            patternTen.value2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.value2View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_3")) {
                        if (!TextUtils.isEmpty(json.getString("value_3")) && !json.getString("value_3").equalsIgnoreCase("null") && !json.getString("value_3").equalsIgnoreCase("none")) {
                            patternTen.value3View.setText(json.getString("value_3"));
                        } else {
                            patternTen.value3View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.value3View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_4")) {
                        if (!TextUtils.isEmpty(json.getString("value_4")) && !json.getString("value_4").equalsIgnoreCase("null") && !json.getString("value_4").equalsIgnoreCase("none")) {
                            patternTen.value4View.setText(json.getString("value_4"));
                        } else {
                            patternTen.value4View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.value4View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_5")) {
                        if (!TextUtils.isEmpty(json.getString("value_5")) && !json.getString("value_5").equalsIgnoreCase("null") && !json.getString("value_5").equalsIgnoreCase("none")) {
                            patternTen.value5View.setText(json.getString("value_5"));
                        } else {
                            patternTen.value5View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.value5View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_6")) {
                        if (!TextUtils.isEmpty(json.getString("value_6")) && !json.getString("value_6").equalsIgnoreCase("null") && !json.getString("value_6").equalsIgnoreCase("none")) {
                            patternTen.value6View.setText(json.getString("value_6"));
                        } else {
                            patternTen.value6View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.value6View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_7")) {
                        if (!TextUtils.isEmpty(json.getString("value_7")) && !json.getString("value_7").equalsIgnoreCase("null") && !json.getString("value_7").equalsIgnoreCase("none")) {
                            patternTen.value7View.setText(json.getString("value_7"));
                        } else {
                            patternTen.value7View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.value7View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_8")) {
                        if (!TextUtils.isEmpty(json.getString("value_8")) && !json.getString("value_8").equalsIgnoreCase("null") && !json.getString("value_8").equalsIgnoreCase("none")) {
                            patternTen.value8View.setText(json.getString("value_8"));
                        } else {
                            patternTen.value8View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.value8View.setVisibility(View.INVISIBLE);
                    }


                    // Value types 1 to 8 follow the same filter. Their hidden state does not
                    // depend on the matching value's.
                    if (json.has("value_type_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_1")) && !json.getString("value_type_1").equalsIgnoreCase("null") && !json.getString("value_type_1").equalsIgnoreCase("none")) {
                            patternTen.valueType1View.setText(json.getString("value_type_1"));
                        } else {
                            patternTen.valueType1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.valueType1View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_2")) && !json.getString("value_type_2").equalsIgnoreCase("null") && !json.getString("value_type_2").equalsIgnoreCase("none")) {
                            patternTen.valueType2View.setText(json.getString("value_type_2"));
                        } else {
                            patternTen.valueType2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.valueType2View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_3")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_3")) && !json.getString("value_type_3").equalsIgnoreCase("null") && !json.getString("value_type_3").equalsIgnoreCase("none")) {
                            patternTen.valueType3View.setText(json.getString("value_type_3"));
                        } else {
                            patternTen.valueType3View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.valueType3View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_4")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_4")) && !json.getString("value_type_4").equalsIgnoreCase("null") && !json.getString("value_type_4").equalsIgnoreCase("none")) {
                            patternTen.valueType4View.setText(json.getString("value_type_4"));
                        } else {
                            patternTen.valueType4View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.valueType4View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_5")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_5")) && !json.getString("value_type_5").equalsIgnoreCase("null") && !json.getString("value_type_5").equalsIgnoreCase("none")) {
                            patternTen.valueType5View.setText(json.getString("value_type_5"));
                        } else {
                            patternTen.valueType5View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.valueType5View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_6")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_6")) && !json.getString("value_type_6").equalsIgnoreCase("null") && !json.getString("value_type_6").equalsIgnoreCase("none")) {
                            patternTen.valueType6View.setText(json.getString("value_type_6"));
                        } else {
                            patternTen.valueType6View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.valueType6View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_7")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_7")) && !json.getString("value_type_7").equalsIgnoreCase("null") && !json.getString("value_type_7").equalsIgnoreCase("none")) {
                            patternTen.valueType7View.setText(json.getString("value_type_7"));
                        } else {
                            patternTen.valueType7View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.valueType7View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_8")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_8")) && !json.getString("value_type_8").equalsIgnoreCase("null") && !json.getString("value_type_8").equalsIgnoreCase("none")) {
                            patternTen.valueType8View.setText(json.getString("value_type_8"));
                        } else {
                            patternTen.valueType8View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTen.valueType8View.setVisibility(View.INVISIBLE);
                    }

                    // The arrow toggles the whole drop list between GONE and VISIBLE. That state
                    // is not reset on bind, so a recycled holder shows the drop list open or
                    // closed as the previous row left it.
                    patternTen.dropDownView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only GONE counts as closed. Any other visibility is treated as open
                            // and switched to GONE.
                            if (patternTen.dropListLayout.getVisibility() == View.GONE) {
                                patternTen.dropListLayout.setVisibility(View.VISIBLE);
                            } else {
                                patternTen.dropListLayout.setVisibility(View.GONE);
                            }
                        }
                    });

                    // Resets the shared flag so that this row builds its own header row from its
                    // first detail object.
                    headerAdded = false;

                    // Detail rows are rebuilt on every bind; the header row only from the first entry
                    patternTen.dropListViewLayout.removeAllViews();
                    // Both containers are cleared before rebuilding, because a recycled holder
                    // still holds the rows added for its previous position. Without this, the
                    // tables would grow on each rebind.
                    patternTen.dropListView2Layout.removeAllViews();
                    // details must be a JSON array of objects. A value of another type makes
                    // getJSONArray throw, and the outer catch then ends the bind before docView is
                    // hidden. A row without the key gets empty tables.
                    if (json.has("details")) {
                        JSONArray DetailsArray = json.getJSONArray("details");
                        // The containers were just emptied, so this count is zero and the table is
                        // built on each bind that reaches here.
                        if (patternTen.dropListViewLayout.getChildCount() == 0) {
                            // One pass per detail object. For example, two objects with keys qty
                            // and rate give two value rows in dropListViewLayout, each with two
                            // cells. They also give a header row in dropListView2Layout with the
                            // titles qty and rate. The second object's header row is empty but is
                            // still added.
                            for (int j = 0; j < DetailsArray.length(); j++) {
                                // row holds the value cells of this object. Its layout parameters
                                // are set inside the cell loop, so they are applied only when the
                                // object has at least one key.
                                LinearLayout row = new LinearLayout(context);
                                row.setOrientation(LinearLayout.HORIZONTAL);
                                LinearLayout.LayoutParams layoutParams_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);

                                // tableRow receives title cells only while headerAdded is false,
                                // which means only for the first detail object.
                                LinearLayout tableRow = new LinearLayout(context);
                                tableRow.setOrientation(LinearLayout.HORIZONTAL);
                                LinearLayout.LayoutParams layoutParams_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);

                                // A JSONException for this object is printed and the object is
                                // skipped, but headerAdded still becomes true below. A failure on
                                // the first object therefore leaves the table without titles.
                                try {
                                    JSONObject object = DetailsArray.getJSONObject(j);

                                    // Cells follow the order of object.names(). Titles come from
                                    // the first object and values from each object, so the columns
                                    // line up only when every detail object has the same keys in
                                    // the same order.
                                    for (int i = 0; i < object.names().length(); i++) {
                                        // Each value cell is a fresh inflation of
                                        // layout_for_goods_receipt_note_view with no parent, and
                                        // it must contain a TextView with id value. Each title
                                        // cell comes from layout_for_material_issue_view and must
                                        // contain the id title.
                                        View valueCell = LayoutInflater.from(context).inflate(R.layout.layout_for_goods_receipt_note_view, null, false);
                                        TextView valTextView = valueCell.findViewById(R.id.value);

                                        // Title cells are added only for the first detail object,
                                        // so the header shows that object's keys.
                                        if (!headerAdded) {
                                            View titleCell = LayoutInflater.from(context).inflate(R.layout.layout_for_material_issue_view, null, false);
                                            TextView titleView = titleCell.findViewById(R.id.title);
                                            titleView.setText(object.names().getString(i));
                                            tableRow.addView(titleCell);
                                            tableRow.setLayoutParams(layoutParams_2);
                                        }

                                        // get returns the raw value, so numbers, booleans, nested
                                        // objects and JSON null all become text through toString.
                                        valTextView.setText(object.get(object.names().getString(i)).toString());

                                        row.addView(valueCell);
                                        row.setLayoutParams(layoutParams_1);
                                        // Writes each key and value to standard output, which on
                                        // Android goes to the system log.
                                        System.out.println("key = " + object.names().getString(i) + " value = " + object.get(object.names().getString(i)));
                                    }
                                    // The row and its header row are added only after all of the
                                    // object's cells were built. An exception inside the cell loop
                                    // skips both.
                                    patternTen.dropListViewLayout.addView(row);
                                    patternTen.dropListView2Layout.addView(tableRow);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Set after the first object whether or not it parsed, so only the
                                // first object ever contributes titles.
                                headerAdded = true;
                            }
                        }
                    }

                    // The doc icon is hidden on each pattern-ten bind that gets this far. An
                    // earlier exception skips this line.
                    patternTen.docView.setVisibility(View.GONE);

                    break;
                // simple_list writes only the name key and does no filtering or hiding. A missing
                // name throws JSONException, and the outer catch leaves the text from the holder's
                // previous row.
                case simple_list:
                    PatternSimpleList patternSimpleList = (PatternSimpleList) holder;
                    patternSimpleList.bankNameView.setText(json.getString("name"));
                    break;

                // Pattern twelve shows three names, three uncoloured labels and seven value types.
                // It also shows values 1 and 3 to 7 as raw text, a date or range, and a remark
                // panel that an arrow toggles.
                case list_pattern_twolve:
                    final PatternTwolveList patternTwolve = (PatternTwolveList) holder;
                    // Twenty views are reset here. The remark layout and remark text are handled
                    // separately below.
                    showViews(patternTwolve.name1View, patternTwolve.name2View, patternTwolve.name3View,
                            patternTwolve.label1View, patternTwolve.label2View, patternTwolve.label3View,
                            patternTwolve.valueType1View, patternTwolve.valueType2View, patternTwolve.valueType3View,
                            patternTwolve.valueType4View, patternTwolve.valueType5View, patternTwolve.valueType6View,
                            patternTwolve.valueType7View, patternTwolve.value1View, patternTwolve.value3View,
                            patternTwolve.value4View, patternTwolve.value5View, patternTwolve.value6View,
                            patternTwolve.value7View, patternTwolve.dateView);
                    // name_3 is bound first. The order does not matter here, because each field
                    // touches only its own view.
                    if (json.has("name_3")) {
                        if (!TextUtils.isEmpty(json.getString("name_3")) && !json.getString("name_3").equalsIgnoreCase("null") && !json.getString("name_3").equalsIgnoreCase("none")) {
                            patternTwolve.name3View.setText(json.getString("name_3"));
                        } else {
                            patternTwolve.name3View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.name3View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("name_1")) {
                        if (!TextUtils.isEmpty(json.getString("name_1")) && !json.getString("name_1").equalsIgnoreCase("null") && !json.getString("name_1").equalsIgnoreCase("none")) {
                            patternTwolve.name1View.setText(json.getString("name_1"));
                        } else {
                            patternTwolve.name1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.name1View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("name_2")) {
                        if (!TextUtils.isEmpty(json.getString("name_2")) && !json.getString("name_2").equalsIgnoreCase("null") && !json.getString("name_2").equalsIgnoreCase("none")) {
                            patternTwolve.name2View.setText(json.getString("name_2"));
                        } else {
                            patternTwolve.name2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.name2View.setVisibility(View.INVISIBLE);
                    }


                    // These labels only get text. Unlike patterns one and three, no colour key is
                    // read, and no bind code changes their colour.
                    if (json.has("label_1")) {
                        if (!TextUtils.isEmpty(json.getString("label_1")) && !json.getString("label_1").equalsIgnoreCase("null") && !json.getString("label_1").equalsIgnoreCase("none")) {
                            patternTwolve.label1View.setText(json.getString("label_1"));
                        } else {
                            patternTwolve.label1View.setVisibility(View.GONE);
                        }
                    } else {
                        patternTwolve.label1View.setVisibility(View.GONE);
                    }
                    if (json.has("label_2")) {
                        if (!TextUtils.isEmpty(json.getString("label_2")) && !json.getString("label_2").equalsIgnoreCase("null") && !json.getString("label_2").equalsIgnoreCase("none")) {
                            patternTwolve.label2View.setText(json.getString("label_2"));
                        } else {
                            patternTwolve.label2View.setVisibility(View.GONE);
                        }
                    } else {
                        patternTwolve.label2View.setVisibility(View.GONE);
                    }

                    if (json.has("label_3")) {
                        if (!TextUtils.isEmpty(json.getString("label_3")) && !json.getString("label_3").equalsIgnoreCase("null") && !json.getString("label_3").equalsIgnoreCase("none")) {
                            patternTwolve.label3View.setText(json.getString("label_3"));
                        } else {
                            patternTwolve.label3View.setVisibility(View.GONE);
                        }
                    } else {
                        patternTwolve.label3View.setVisibility(View.GONE);
                    }

                    // Value types 1 to 7 use the standard filter with INVISIBLE, so the grid keeps
                    // its shape.
                    if (json.has("value_type_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_1")) && !json.getString("value_type_1").equalsIgnoreCase("null") && !json.getString("value_type_1").equalsIgnoreCase("none")) {
                            patternTwolve.valueType1View.setText(json.getString("value_type_1"));
                        } else {
                            patternTwolve.valueType1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.valueType1View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_2")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_2")) && !json.getString("value_type_2").equalsIgnoreCase("null") && !json.getString("value_type_2").equalsIgnoreCase("none")) {
                            patternTwolve.valueType2View.setText(json.getString("value_type_2"));
                        } else {
                            patternTwolve.valueType2View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.valueType2View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_3")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_3")) && !json.getString("value_type_3").equalsIgnoreCase("null") && !json.getString("value_type_3").equalsIgnoreCase("none")) {
                            patternTwolve.valueType3View.setText(json.getString("value_type_3"));
                        } else {
                            patternTwolve.valueType3View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.valueType3View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_4")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_4")) && !json.getString("value_type_4").equalsIgnoreCase("null") && !json.getString("value_type_4").equalsIgnoreCase("none")) {
                            patternTwolve.valueType4View.setText(json.getString("value_type_4"));
                        } else {
                            patternTwolve.valueType4View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.valueType4View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_type_5")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_5")) && !json.getString("value_type_5").equalsIgnoreCase("null") && !json.getString("value_type_5").equalsIgnoreCase("none")) {
                            patternTwolve.valueType5View.setText(json.getString("value_type_5"));
                        } else {
                            patternTwolve.valueType5View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.valueType5View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_6")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_6")) && !json.getString("value_type_6").equalsIgnoreCase("null") && !json.getString("value_type_6").equalsIgnoreCase("none")) {
                            patternTwolve.valueType6View.setText(json.getString("value_type_6"));
                        } else {
                            patternTwolve.valueType6View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.valueType6View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_type_7")) {
                        if (!TextUtils.isEmpty(json.getString("value_type_7")) && !json.getString("value_type_7").equalsIgnoreCase("null") && !json.getString("value_type_7").equalsIgnoreCase("none")) {
                            patternTwolve.valueType7View.setText(json.getString("value_type_7"));
                        } else {
                            patternTwolve.valueType7View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.valueType7View.setVisibility(View.INVISIBLE);
                    }

                    // This pattern has no view for value_2. The value keys read are 1 and 3 to 7.
                    if (json.has("value_1")) {
                        if (!TextUtils.isEmpty(json.getString("value_1")) && !json.getString("value_1").equalsIgnoreCase("null") && !json.getString("value_1").equalsIgnoreCase("none")) {
                            patternTwolve.value1View.setText(json.getString("value_1"));
                        } else {
                            patternTwolve.value1View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.value1View.setVisibility(View.INVISIBLE);
                    }

                    if (json.has("value_3")) {
                        if (!TextUtils.isEmpty(json.getString("value_3")) && !json.getString("value_3").equalsIgnoreCase("null") && !json.getString("value_3").equalsIgnoreCase("none")) {
                            patternTwolve.value3View.setText(json.getString("value_3"));
                        } else {
                            patternTwolve.value3View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.value3View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_4")) {
                        if (!TextUtils.isEmpty(json.getString("value_4")) && !json.getString("value_4").equalsIgnoreCase("null") && !json.getString("value_4").equalsIgnoreCase("none")) {
                            patternTwolve.value4View.setText(json.getString("value_4"));
                        } else {
                            patternTwolve.value4View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.value4View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_5")) {
                        if (!TextUtils.isEmpty(json.getString("value_5")) && !json.getString("value_5").equalsIgnoreCase("null") && !json.getString("value_5").equalsIgnoreCase("none")) {
                            patternTwolve.value5View.setText(json.getString("value_5"));
                        } else {
                            patternTwolve.value5View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.value5View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_6")) {
                        if (!TextUtils.isEmpty(json.getString("value_6")) && !json.getString("value_6").equalsIgnoreCase("null") && !json.getString("value_6").equalsIgnoreCase("none")) {
                            patternTwolve.value6View.setText(json.getString("value_6"));
                        } else {
                            patternTwolve.value6View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.value6View.setVisibility(View.INVISIBLE);
                    }
                    if (json.has("value_7")) {
                        if (!TextUtils.isEmpty(json.getString("value_7")) && !json.getString("value_7").equalsIgnoreCase("null") && !json.getString("value_7").equalsIgnoreCase("none")) {
                            patternTwolve.value7View.setText(json.getString("value_7"));
                        } else {
                            patternTwolve.value7View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.value7View.setVisibility(View.INVISIBLE);
                    }


                    // The same date1 and optional date2 logic as pattern one, including the
                    // size-12 range text.
                    if (json.has("date1")) {
                        if (!TextUtils.isEmpty(json.getString("date1")) && !json.getString("date1").equalsIgnoreCase("null") && !json.getString("date1").equalsIgnoreCase("none")) {
                            if (json.has("date2") && !TextUtils.isEmpty(json.getString("date2")) && !json.getString("date2").equalsIgnoreCase("null") && !json.getString("date2").equalsIgnoreCase("none")) {
                                if (!TextUtils.isEmpty(json.getString("date2")) && !json.getString("date2").equalsIgnoreCase("null") && !json.getString("date2").equalsIgnoreCase("none")) {
                                    Date todate = sourceDateFormat.parse(json.getString("date2"));
                                    Date fromdate = sourceDateFormat.parse(json.getString("date1"));
                                    patternTwolve.dateView.setTextSize(12);
                                    patternTwolve.dateView.setText(dateFormat.format(fromdate) + " to " + dateFormat.format(todate));
                                }
                            } else {
                                String[] dateArray = json.getString("date1").split(" ");
                                Date date = sourceDateFormat.parse(json.getString("date1"));
                                if (dateArray[1].equalsIgnoreCase("00:00:00")) {
                                    patternTwolve.dateView.setText(dateTimeFormat.format(date).split(",")[0]);
                                } else {
                                    patternTwolve.dateView.setText(dateTimeFormat.format(date));
                                }
                            }
                        } else {
                            patternTwolve.dateView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        patternTwolve.dateView.setVisibility(View.INVISIBLE);
                    }

                    // The remark panel follows a looser rule than the other fields: any text other
                    // than null, in any letter case, shows it, including an empty string. When the
                    // remark key is missing, the panel is left as the previous row set it.
                    if(json.has("remark")){
                        if(!json.getString("remark").equalsIgnoreCase("null")){
                            patternTwolve.remarkLayout.setVisibility(View.VISIBLE);
                            patternTwolve.remarkTextView.setText(json.getString("remark"));
                        }else{
                            patternTwolve.remarkLayout.setVisibility(View.GONE);
                        }
                    }

                    // Same arrow behaviour as pattern one, here toggling remarkTextView. The
                    // listener is replaced on each bind that reaches this line.
                    patternTwolve.arrowDownView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ObjectAnimator imageViewObjectAnimator = ObjectAnimator.ofFloat(patternTwolve.arrowDownView,
                                    "rotation", 0f, 180f);
                            imageViewObjectAnimator.setDuration(500); // miliseconds

                            // remarkTextView's visibility decides the direction. remarkLayout is
                            // set from the data above, so with that layout GONE, a tap changes
                            // only the arrow and a text view that cannot be seen.
                            if (patternTwolve.remarkTextView.getVisibility() == View.VISIBLE) {
                                patternTwolve.remarkTextView.setVisibility(View.GONE);
                                imageViewObjectAnimator.reverse();
                            } else {
                                patternTwolve.remarkTextView.setVisibility(View.VISIBLE);
                                imageViewObjectAnimator.start();
                            }

                        }
                    });
                    break;
            }
        } catch (Exception e) {
            // Prints the stack trace and returns. Nothing is shown to the user and no rebind is
            // scheduled, so the row stays as far as the bind got.
            e.printStackTrace();
        }
    }



    // Makes visible again the views that an earlier bind of the same holder may have hidden.
    private void showViews(View... views) {
        // Null entries are skipped, so a holder field whose id is missing from its layout does not
        // stop the reset. Only visibility is restored; text, size, colour and listeners are left
        // to the bind code.
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks to bind a position for it.
        return listItems != null ? listItems.size() : 0;
    }

    /**
     * Holder for pattern one. It looks up its child views once, when the holder is created, so
     * binding does not search the view tree again. The casts assume each id is a TextView, except
     * arrow_down, which is read as an ImageView. An id missing from the layout leaves its field
     * null.
     */
    private class PatternOneList extends RecyclerView.ViewHolder {
        TextView dateView, value2View, value3View, value4View, value5View;
        ImageView arrowDownView;
        TextView remarkTextView;
        TextView value1View;
        TextView name1View,name2View;
        TextView voucherNoView;
        TextView label1View,label2View,valueType1View,valueType2View,valueType3View,valueType4View,valueType5View;
        public PatternOneList(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date1);
            value1View = (TextView) itemView.findViewById(R.id.value_1);
            value2View = (TextView) itemView.findViewById(R.id.value_2);
            value3View = (TextView) itemView.findViewById(R.id.value_3);
            value4View = (TextView) itemView.findViewById(R.id.value_4);
            value5View = (TextView) itemView.findViewById(R.id.value_5);
            name1View = (TextView) itemView.findViewById(R.id.name_1);
            name2View = (TextView) itemView.findViewById(R.id.name_2);
            valueType1View = (TextView) itemView.findViewById(R.id.value_type_1);
            valueType2View = (TextView) itemView.findViewById(R.id.value_type_2);
            valueType3View = (TextView) itemView.findViewById(R.id.value_type_3);
            valueType4View = (TextView) itemView.findViewById(R.id.value_type_4);
            valueType5View = (TextView) itemView.findViewById(R.id.value_type_5);
            voucherNoView = (TextView) itemView.findViewById(R.id.voucher_no);
            label1View = (TextView) itemView.findViewById(R.id.label_1);
            label2View = (TextView) itemView.findViewById(R.id.label_2);
            // remark_text is only shown or hidden by the arrow. No bind code in this pattern
            // writes its text.
            remarkTextView = (TextView) itemView.findViewById(R.id.remark_text);
            arrowDownView = itemView.findViewById(R.id.arrow_down);
        }
    }


    /**
     * Holder for pattern two. value_2 and label_1 are looked up here even though the pattern-two
     * bind writes neither.
     */
    private class PatternTwoList extends RecyclerView.ViewHolder {
        TextView dateView,value2View;
        TextView value1View;
        TextView name1View;
        TextView comment2View;
        TextView voucherNoView;
        TextView label1View,valueType1View;
        public PatternTwoList(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date1);
            value2View = (TextView) itemView.findViewById(R.id.value_2);
            value1View = (TextView) itemView.findViewById(R.id.value_1);
            name1View = (TextView) itemView.findViewById(R.id.name_1);
            comment2View = itemView.findViewById(R.id.comment_2);
            voucherNoView = (TextView) itemView.findViewById(R.id.voucher_no);
            label1View = (TextView) itemView.findViewById(R.id.label_1);
            valueType1View = (TextView) itemView.findViewById(R.id.value_type_1);
        }
    }

    /**
     * Holder for pattern three, the only holder with an ExpandableTextView.
     */
    private class PatternThreeList extends RecyclerView.ViewHolder {
        TextView dateView,value2View,name2View;
        TextView value1View;
        TextView name1View;
        ExpandableTextView comment1View;
        TextView comment2View;
        TextView valueType1View,valueType2View;
        TextView voucherNoView,additionalInfoView;
        TextView label1View, label2View;
        public PatternThreeList(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date1);
            value1View = (TextView) itemView.findViewById(R.id.value_1);
            value2View = (TextView) itemView.findViewById(R.id.value_2);
            name1View = (TextView) itemView.findViewById(R.id.name_1);
            name2View = (TextView) itemView.findViewById(R.id.name_2);
            // comment_1 must be an ExpandableTextView in the pattern-three layout, or the cast
            // throws ClassCastException while the holder is created, outside any catch.
            comment1View = (ExpandableTextView) itemView.findViewById(R.id.comment_1);
            comment2View = itemView.findViewById(R.id.comment_2);
            valueType1View = (TextView) itemView.findViewById(R.id.value_type_1);
            valueType2View = (TextView) itemView.findViewById(R.id.value_type_2);
            voucherNoView = (TextView) itemView.findViewById(R.id.voucher_no);
            additionalInfoView = (TextView) itemView.findViewById(R.id.additional_info);
            label1View = (TextView) itemView.findViewById(R.id.label_1);
            label2View = (TextView) itemView.findViewById(R.id.label_2);
        }
    }

    /**
     * Holder for pattern four. label_1 and value_2 are cached here, but the pattern-four bind
     * writes neither.
     */
    private class PatternFourList extends RecyclerView.ViewHolder {
        TextView dateView,value2View;
        TextView value1View;
        TextView name1View;
        TextView voucherNoView;
        TextView label1View,valueType1View,valueType2View;
        public PatternFourList(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date1);
            value2View = (TextView) itemView.findViewById(R.id.value_2);
            value1View = (TextView) itemView.findViewById(R.id.value_1);
            name1View = (TextView) itemView.findViewById(R.id.name_1);
            voucherNoView = (TextView) itemView.findViewById(R.id.voucher_no);
            label1View = (TextView) itemView.findViewById(R.id.label_1);
            valueType1View = (TextView) itemView.findViewById(R.id.value_type_1);
            valueType2View = (TextView) itemView.findViewById(R.id.value_type_2);
        }
    }

    /**
     * Holder for pattern five, the only holder with a second date view. That view is filled from
     * date2 as a single date.
     */
    private class PatternFiveList extends RecyclerView.ViewHolder {
        TextView dateView,date2View,value2View;
        TextView value1View;
        TextView name1View,name2View;
        TextView valueType1View,valueType2View;
        TextView voucherNoView;
        public PatternFiveList(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date1);
            date2View = (TextView) itemView.findViewById(R.id.date2);
            voucherNoView = (TextView) itemView.findViewById(R.id.voucher_no);
            value2View = (TextView) itemView.findViewById(R.id.value_2);
            value1View = (TextView) itemView.findViewById(R.id.value_1);
            name1View = (TextView) itemView.findViewById(R.id.name_1);
            name2View = (TextView) itemView.findViewById(R.id.name_2);
            valueType1View = (TextView) itemView.findViewById(R.id.value_type_1);
            valueType2View = (TextView) itemView.findViewById(R.id.value_type_2);
        }
    }

    /**
     * Holder for pattern six, with one amount, two names, two value types and one date.
     */
    private class PatternSixList extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView value1View;
        TextView name1View,name2View;
        TextView valueType1View,valueType2View;
        TextView voucherNoView;
        public PatternSixList(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date1);
            value1View = (TextView) itemView.findViewById(R.id.value_1);
            name1View = (TextView) itemView.findViewById(R.id.name_1);
            name2View = (TextView) itemView.findViewById(R.id.name_2);
            valueType1View = (TextView) itemView.findViewById(R.id.value_type_1);
            valueType2View = (TextView) itemView.findViewById(R.id.value_type_2);
            voucherNoView = (TextView) itemView.findViewById(R.id.voucher_no);
        }
    }

    /**
     * Holder for pattern seven. value_2 is cached but not written by the pattern-seven bind.
     */
    private class PatternSevenList extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView value1View,value2View;
        TextView name1View;
        TextView valueType1View,valueType2View;
        TextView voucherNoView,comment1View,name2View;
        public PatternSevenList(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date1);
            value1View = (TextView) itemView.findViewById(R.id.value_1);
            value2View = (TextView) itemView.findViewById(R.id.value_2);
            // findViewById is generic, so assigning it without a cast infers TextView from the
            // field's type.
            comment1View = itemView.findViewById(R.id.comment_1);
            voucherNoView = (TextView) itemView.findViewById(R.id.voucher_no);
            name1View = (TextView) itemView.findViewById(R.id.name_1);
            valueType1View = (TextView) itemView.findViewById(R.id.value_type_1);
            valueType2View = (TextView) itemView.findViewById(R.id.value_type_2);
            name2View = (TextView) itemView.findViewById(R.id.name_2);
        }
    }

    /**
     * Holder for pattern eight, covering only the value and value type ids 4 to 7.
     */
    private class PatternEighthList extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView name1View;
        TextView value4View,value5View,value6View,value7View;
        TextView valueType4View,valueType5View,valueType6View,valueType7View;
        public PatternEighthList(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date1);
            name1View = (TextView) itemView.findViewById(R.id.name_1);
            value4View = (TextView) itemView.findViewById(R.id.value_4);
            value5View = (TextView) itemView.findViewById(R.id.value_5);
            value6View = (TextView) itemView.findViewById(R.id.value_6);
            value7View = (TextView) itemView.findViewById(R.id.value_7);
            valueType4View = (TextView) itemView.findViewById(R.id.value_type_4);
            valueType5View = (TextView) itemView.findViewById(R.id.value_type_5);
            valueType6View = (TextView) itemView.findViewById(R.id.value_type_6);
            valueType7View = (TextView) itemView.findViewById(R.id.value_type_7);
        }
    }

    /**
     * Holder for pattern nine, with values 2 to 7 and value types 1 to 7.
     */
    private class PatternNineList extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView name1View;
        TextView value2View,value3View,value4View,value5View,value6View,value7View;
        TextView valueType1View,valueType2View,valueType3View,valueType4View,valueType5View,valueType6View,valueType7View;
        public PatternNineList(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date1);
            name1View = (TextView) itemView.findViewById(R.id.name_1);
            value2View = (TextView) itemView.findViewById(R.id.value_2);
            value3View = (TextView) itemView.findViewById(R.id.value_3);
            value4View = (TextView) itemView.findViewById(R.id.value_4);
            value5View = (TextView) itemView.findViewById(R.id.value_5);
            value6View = (TextView) itemView.findViewById(R.id.value_6);
            value7View = (TextView) itemView.findViewById(R.id.value_7);
            valueType1View = (TextView) itemView.findViewById(R.id.value_type_1);
            valueType2View = (TextView) itemView.findViewById(R.id.value_type_2);
            valueType3View = (TextView) itemView.findViewById(R.id.value_type_3);
            valueType4View = (TextView) itemView.findViewById(R.id.value_type_4);
            valueType5View = (TextView) itemView.findViewById(R.id.value_type_5);
            valueType6View = (TextView) itemView.findViewById(R.id.value_type_6);
            valueType7View = (TextView) itemView.findViewById(R.id.value_type_7);
        }
    }

    /**
     * Holder for pattern ten. It caches eight value and eight value type views plus the drop-down
     * controls and the detail table containers.
     */
    private class PatternTenList extends RecyclerView.ViewHolder {
        TextView dateView,value2View,value3View,value4View,value5View,value6View,value7View,value8View;
        TextView value1View,name1View;
        TextView valueType1View,valueType2View,valueType3View,valueType4View,valueType5View,valueType6View,valueType7View,valueType8View;
        /**
         * drop_down is the tap target that opens drop_list. doc is hidden on each bind that
         * reaches the end of the pattern-ten case.
         */
        ImageView dropDownView,docView;
        /**
         * drop_list is the container whose visibility the arrow toggles. drop_list_view receives
         * one value row per detail object, and drop_list_view2 receives the header rows.
         */
        LinearLayout dropListLayout,dropListViewLayout,dropListView2Layout;
        public PatternTenList(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date1);
            value1View = (TextView) itemView.findViewById(R.id.value_1);
            value2View = (TextView) itemView.findViewById(R.id.value_2);
            value3View = (TextView) itemView.findViewById(R.id.value_3);
            value4View = (TextView) itemView.findViewById(R.id.value_4);
            value5View = (TextView) itemView.findViewById(R.id.value_5);
            value6View = (TextView) itemView.findViewById(R.id.value_6);
            value7View = (TextView) itemView.findViewById(R.id.value_7);
            value8View = (TextView) itemView.findViewById(R.id.value_8);
            name1View = (TextView) itemView.findViewById(R.id.name_1);
            valueType1View = (TextView) itemView.findViewById(R.id.value_type_1);
            valueType2View = (TextView) itemView.findViewById(R.id.value_type_2);
            valueType3View = (TextView) itemView.findViewById(R.id.value_type_3);
            valueType4View = (TextView) itemView.findViewById(R.id.value_type_4);
            valueType5View = (TextView) itemView.findViewById(R.id.value_type_5);
            valueType6View = (TextView) itemView.findViewById(R.id.value_type_6);
            valueType7View = (TextView) itemView.findViewById(R.id.value_type_7);
            valueType8View = (TextView) itemView.findViewById(R.id.value_type_8);
            dropDownView = (ImageView) itemView.findViewById(R.id.drop_down);
            docView = (ImageView) itemView.findViewById(R.id.doc);
            dropListLayout = (LinearLayout) itemView.findViewById(R.id.drop_list);
            dropListViewLayout = (LinearLayout) itemView.findViewById(R.id.drop_list_view);
            dropListView2Layout = (LinearLayout) itemView.findViewById(R.id.drop_list_view2);
        }
    }

    /**
     * Holder for simple_list, with one text view, bankname, filled from the name key.
     */
    private class PatternSimpleList extends RecyclerView.ViewHolder {
        TextView bankNameView;
        public PatternSimpleList(View itemView) {
            super(itemView);

            bankNameView = itemView.findViewById(R.id.bankname);
        }
    }


    /**
     * Holder for pattern twelve. There is no value_2 view, and the label views here get text but
     * never a colour.
     */
    private class PatternTwolveList extends RecyclerView.ViewHolder {
        TextView dateView,name1View,name2View,name3View;
        TextView value1View,value3View,value4View,value5View,value6View,value7View;
        TextView valueType1View,valueType2View,valueType3View,valueType4View,valueType5View,valueType6View,valueType7View;
        TextView label1View,label2View,label3View;
        ImageView arrowDownView;
        /**
         * remark is looked up but not touched by the bind code. remarkTextView gets the remark
         * text and is toggled by the arrow.
         */
        TextView remarkTextView,remarkView;
        /**
         * remark_layout is shown or hidden from the text of the remark key.
         */
        LinearLayout remarkLayout;
        public PatternTwolveList(View itemView) {
            super(itemView);

            label1View = itemView.findViewById(R.id.label_1);
            label2View = itemView.findViewById(R.id.label_2);
            label3View = itemView.findViewById(R.id.label_3);
            dateView = itemView.findViewById(R.id.date1);
            name1View = itemView.findViewById(R.id.name_1);
            name2View = itemView.findViewById(R.id.name_2);
            name3View = itemView.findViewById(R.id.name_3);
            value1View = itemView.findViewById(R.id.value_1);
            value3View = itemView.findViewById(R.id.value_3);
            value4View = itemView.findViewById(R.id.value_4);
            value5View = itemView.findViewById(R.id.value_5);
            value6View = itemView.findViewById(R.id.value_6);
            value7View = itemView.findViewById(R.id.value_7);
            valueType1View = itemView.findViewById(R.id.value_type_1);
            valueType2View = itemView.findViewById(R.id.value_type_2);
            valueType3View = itemView.findViewById(R.id.value_type_3);
            valueType4View = itemView.findViewById(R.id.value_type_4);
            valueType5View = itemView.findViewById(R.id.value_type_5);
            valueType6View = itemView.findViewById(R.id.value_type_6);
            valueType7View = itemView.findViewById(R.id.value_type_7);
            arrowDownView = itemView.findViewById(R.id.arrow_down);
            remarkTextView = itemView.findViewById(R.id.remark_text);
            remarkView = itemView.findViewById(R.id.remark);
            remarkLayout = itemView.findViewById(R.id.remark_layout);
        }
    }

}
