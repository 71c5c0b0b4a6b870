/*
 * Builds dashboard-style cards from a JSON array: each item supplies a title, a box number and a
 * "values" array, and every option in that array whose "visible" flag is true becomes one row with
 * labels, a formatted value and a progress bar. The constructor stores the array and reads session
 * values from shared preferences. onCreateViewHolder inflates the card, and onBindViewHolder
 * empties the card's container and rebuilds all of its rows from the item on every bind. Each row
 * gets a click listener that checks keys in a fixed order and starts a named activity, an
 * attendance list, a generic list screen or the purchase order list.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AbsentPresentListActivity;
import com.melrarix.concorderp.activities.CommonListActivity;
import com.melrarix.concorderp.activities.PurchaseOrderListView;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterForBoxItem extends RecyclerView.Adapter<RecyclerviewAdapterForBoxItem.MYViewHolder>{
    Context context;
    JSONArray items;
    /**
     * Read once in the constructor with an empty-string default, so later changes to the
     * preferences are not seen by an adapter that already exists.
     */
    String userId, token, mainUrl;
    SharedPreferences prefs;
    boolean initialized = false;
    public RecyclerviewAdapterForBoxItem(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
        // The preferences file name comes from a string resource and is opened in private mode.
        prefs = context.getSharedPreferences(context.getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        userId = prefs.getString("user_id","");
        token = prefs.getString("token","");
        mainUrl = prefs.getString("main_url","");
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false lets the card's layout_ attributes
        // resolve against the RecyclerView while leaving attachment to it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_for_title2,parent,false);
        return new MYViewHolder(itemView);
    }

    /**
     * Rows are inflated into the emptied dynamicBox on every bind. If any required key is missing,
     * the JSONException stops this item at that point: rows already appended stay, and the rest
     * are skipped.
     */
    @Override
    public void onBindViewHolder(@NonNull MYViewHolder holder, int position) {
        try {
            final JSONObject item = items.getJSONObject(position);
            // Holders are rebound whenever a position is redrawn, so without this clear each bind
            // would append another copy of every row.
            holder.dynamicBox.removeAllViews();
            holder.title.setText(item.getString("title"));
            holder.title.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            holder.boxNo.setText(item.getString("box_no"));
            final JSONArray values = item.getJSONArray("values");
            for(int i = 0; i<values.length(); i++){
                final JSONObject option = values.getJSONObject(i);
                // Only options whose "visible" is true get a row; the boolean true and the string
                // "true" both count.
                if(option.getBoolean("visible")) {
                    // With a null parent the row root's layout_ attributes are not applied;
                    // addView at the end gives the row the LinearLayout's default layout params.
                    View dynView = LayoutInflater.from(context).inflate(R.layout.attandence_status_layout, null, false);
                    // The listener captures this option and its item, then checks in order: a
                    // usable "activity", then any "api" key, then the purchase order title with
                    // label "New"; an option that matches none of these does nothing on tap.
                    dynView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // An "activity" value that is empty, "null" or "none" in any case
                                // counts as absent, so the tap falls through to the api and
                                // purchase order checks.
                                if(option.has("activity") && !TextUtils.isEmpty(option.getString("activity")) && !option.getString("activity").equalsIgnoreCase("null") && !option.getString("activity").equalsIgnoreCase("none")){
                                    // the target activity is resolved by its simple class name
                                    if(option.has("add_parameter")){
                                        // For example "activity":"PurchaseOrderListView" resolves
                                        // to
                                        // com.melrarix.concorderp.activities.PurchaseOrderListView;
                                        // a name with no such class throws ClassNotFoundException,
                                        // which the catch below only prints.
                                        Intent intent = new Intent(context,Class.forName("com.melrarix.concorderp.activities."+option.getString("activity")));
                                        intent.putExtra("add_parameter",option.getString("add_parameter"));
                                        context.startActivity(intent);
                                    }else {
                                        Intent intent = new Intent(context, Class.forName("com.melrarix.concorderp.activities." + option.getString("activity")));
                                        context.startActivity(intent);
                                    }
                                }else if(option.has("api")){
                                    // The first two attendance checks are prefix matches on the
                                    // raw api string and the third is a substring match; all three
                                    // pass that string unchanged to AbsentPresentListActivity.
                                    if(option.getString("api").startsWith("app/api.php?s=total_attend_emp&emp_list")) {
                                        Intent intent = new Intent(context, AbsentPresentListActivity.class);
                                        intent.putExtra("api",option.getString("api"));
                                        context.startActivity(intent);
                                    }else if(option.getString("api").startsWith("app/api.php?s=total_yesterday_attend_emp&emp_list")){
                                        Intent intent = new Intent(context, AbsentPresentListActivity.class);
                                        intent.putExtra("api",option.getString("api"));
                                        context.startActivity(intent);
                                    }else if(option.getString("api").contains("total_muster_attend_emp")){
                                        Intent intent = new Intent(context, AbsentPresentListActivity.class);
                                        intent.putExtra("api",option.getString("api"));
                                        context.startActivity(intent);
                                    }else if(!TextUtils.isEmpty(option.getString("api")) && !option.getString("api").equalsIgnoreCase("null") && !option.getString("api").equalsIgnoreCase("none") && option.has("next_pattern") && !TextUtils.isEmpty(option.getString("next_pattern")) && !option.getString("next_pattern").equalsIgnoreCase("null") && !option.getString("next_pattern").equalsIgnoreCase("none")){
                                        Intent intent = new Intent(context, CommonListActivity.class);
                                        intent.putExtra("api",option.getString("api"));
                                        intent.putExtra("pattern",option.getString("next_pattern"));
                                        // A missing "title" on the option throws here, before
                                        // startActivity, so the tap is dropped by the catch below.
                                        intent.putExtra("title",option.getString("title"));
                                        context.startActivity(intent);
                                    }
                                }else if(item.getString("title").equalsIgnoreCase("Purchase Order") && option.getString("label").equalsIgnoreCase("New")){
                                    Intent intent = new Intent(context, PurchaseOrderListView.class);
                                    context.startActivity(intent);
                                }

                            } catch (Exception e) {
                                // Every failure inside a tap, including JSON and class lookup
                                // errors, is only printed, so the tap has no effect.
                                e.printStackTrace();
                            }
                        }
                    });
                    TextView label = (TextView) dynView.findViewById(R.id.label);
                    TextView miniLabel = (TextView) dynView.findViewById(R.id.mini_label);
                    TextView value_type = (TextView) dynView.findViewById(R.id.value_type);
                    TextView value = (TextView) dynView.findViewById(R.id.value);
                    ProgressBar pb = (ProgressBar) dynView.findViewById(R.id.progress);
                    // The three label views are hidden with INVISIBLE rather than GONE, so a
                    // hidden label keeps its space and the other views in the row keep their
                    // positions.
                    if(option.has("mini_label")){
                        if(!TextUtils.isEmpty(option.getString("mini_label")) && !option.getString("mini_label").equalsIgnoreCase("null") && !option.getString("mini_label").equalsIgnoreCase("none")){
                            miniLabel.setText(option.getString("mini_label"));
                        }else{
                            miniLabel.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        miniLabel.setVisibility(View.INVISIBLE);
                    }
                    if(option.has("value_type")){
                        if(!TextUtils.isEmpty(option.getString("value_type")) && !option.getString("value_type").equalsIgnoreCase("null") && !option.getString("value_type").equalsIgnoreCase("none")){
                            value_type.setText(option.getString("value_type"));
                        }else{
                            value_type.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        value_type.setVisibility(View.INVISIBLE);
                    }
                    if(option.has("label")){
                        if(!TextUtils.isEmpty(option.getString("label")) && !option.getString("label").equalsIgnoreCase("null")&& !option.getString("label").equalsIgnoreCase("none")){
                            label.setText(option.getString("label"));
                        }else{
                            label.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        label.setVisibility(View.INVISIBLE);
                    }
                    // Three layouts follow. show_outof "1" shows "value/outof" with a bar whose
                    // max is value plus outof. Any other show_outof, or no show_outof key at all,
                    // shows the value alone with a bar whose max is outof; those last two branches
                    // run the same code.
                    if(option.has("show_outof")) {
                        // getString coerces a non-string value, so the number 1 matches here as
                        // well as the string "1".
                        if (option.getString("show_outof").equalsIgnoreCase("1")) {
                            if (option.has("value")) {
                                if (!TextUtils.isEmpty(option.getString("value")) && !option.getString("value").equalsIgnoreCase("null") && !option.getString("value").equalsIgnoreCase("none")) {
                                    // Once value is usable, "value_unit" and "color" must exist: a
                                    // missing key throws JSONException and ends the whole item.
                                    // color must also be a form Color.parseColor accepts, such as
                                    // #RRGGBB.
                                    if(!option.getString("value_unit").equalsIgnoreCase("null") && !TextUtils.isEmpty(option.getString("value_unit")) && !option.getString("value_unit").equalsIgnoreCase("")){
                                        if(option.getString("value_unit").equalsIgnoreCase("Rs.")){
                                            value.setTextColor(ColorStateList.valueOf(Color.parseColor(option.getString("color"))));
                                            // The TextView color applies to the value and outof,
                                            // but the font tag forces the slash to grey; value
                                            // goes through GeneralUtility.removeZeroesDecimal
                                            // while outof is shown as given.
                                            value.setText(Html.fromHtml("\u20B9 "+GeneralUtility.removeZeroesDecimal(option.getString("value")) + "<font color=#4a4a4a>/</font> "+option.getString("outof")));
                                        }else if(!option.getString("value_unit").equalsIgnoreCase("Rs.")){
                                            value.setTextColor(ColorStateList.valueOf(Color.parseColor(option.getString("color"))));
                                            // Unlike the rupee case this text is plain, so the
                                            // slash takes the value color too.
                                            value.setText(option.getString("value_unit")+" "+GeneralUtility.removeZeroesDecimal(option.getString("value")) + "/"+option.getString("outof"));
                                        }
                                    }else{
                                        // Without a unit, colors come only from font tags: the
                                        // value part is in color2 when present and in color
                                        // otherwise, outof is always in color, and the slash is
                                        // grey. Both numbers pass through removeZeroesDecimal.
                                        if(option.has("color2")){
                                            value.setText(Html.fromHtml("<font color="+option.getString("color2")+">"+GeneralUtility.removeZeroesDecimal(option.getString("value")) +"</font> "+"<font color=#444444>/</font>"+"<font color="+option.getString("color")+">"+GeneralUtility.removeZeroesDecimal(option.getString("outof"))+"</font>"));
                                        }else{
                                            value.setText(Html.fromHtml("<font color="+option.getString("color")+">"+GeneralUtility.removeZeroesDecimal(option.getString("value")) +"</font> "+"<font color=#444444>/</font>"+"<font color="+option.getString("color")+">"+GeneralUtility.removeZeroesDecimal(option.getString("outof"))+"</font>"));
                                        }

                                    }
                                } else {
                                    // In this layout a missing value collapses the view with GONE,
                                    // while the other two layouts keep its space with INVISIBLE.
                                    value.setVisibility(View.GONE);
                                }
                            } else {
                                value.setVisibility(View.GONE);
                            }
                            if (option.has("outof")) {
                                if (!TextUtils.isEmpty(option.getString("outof")) && !option.getString("outof").equalsIgnoreCase("null") && !option.getString("outof").equalsIgnoreCase("none")) {
                                    try {
                                        String targetOut = option.getString("outof");
                                        // value is read again here; if it is absent or not
                                        // numeric, this inner try catches the exception and only
                                        // logs it, so the bar keeps its inflated state and the
                                        // item carries on.
                                        String out = option.getString("value");
                                        float totalNum = Float.parseFloat(targetOut);
                                        float currentNum = Float.parseFloat(out);
                                        // Here outof is the remainder rather than the total, and
                                        // each number is truncated toward zero before abs. For
                                        // example, value "30" and outof "70" give max 100 and
                                        // progress 30, a 30% fill; value "12.7" and outof "7.5"
                                        // give max (int)20.2 = 20 and progress 12.
                                        pb.setMax(Math.abs((int) (totalNum + currentNum)));
                                        pb.setProgress(Math.abs((int) currentNum));
                                        // In this layout the track and secondary layers use color
                                        // and the filled part uses color2 when it is given, so
                                        // value and remainder show in two colors.
                                        Drawable[] DrawableValues = {new ColorDrawable(Color.parseColor(option.getString("color"))), new ColorDrawable(Color.parseColor(option.getString("color")))};
                                        Drawable d1;
                                        if(option.has("color2")){
                                            // ProgressBar sets the progress layer's level in
                                            // proportion to progress/max, and a ScaleDrawable with
                                            // width scale 1.0 draws that fraction of the width
                                            // from the left; -1 leaves the height unscaled. The
                                            // other two layers are plain ColorDrawables, which
                                            // ignore level and fill the whole bar.
                                            d1 = new ScaleDrawable(new ColorDrawable(Color.parseColor(option.getString("color2"))), Gravity.LEFT, 1.0f, -1.0f);
                                        }else{
                                            d1 = new ScaleDrawable(new ColorDrawable(Color.parseColor(option.getString("color"))), Gravity.LEFT, 1.0f, -1.0f);
                                        }
                                        // layers: background, secondary progress, progress
                                        Drawable[] DrawableBG = {DrawableValues[1], DrawableValues[0], d1};
                                        LayerDrawable drawableForProgress = new LayerDrawable(DrawableBG);
                                        // ProgressBar finds its layers by these standard ids;
                                        // without them the progress layer's level would not follow
                                        // the progress value.
                                        drawableForProgress.setId(0, android.R.id.background);
                                        drawableForProgress.setId(1, android.R.id.secondaryProgress);
                                        drawableForProgress.setId(2, android.R.id.progress);
                                        pb.setProgressDrawable(drawableForProgress);
                                    }catch(Exception e){
                                        GeneralUtility.l("Excaption "+e);
                                    }
                                }
                            }
                        } else {
                            if (option.has("value")) {
                                if (!TextUtils.isEmpty(option.getString("value")) && !option.getString("value").equalsIgnoreCase("null") && !option.getString("value").equalsIgnoreCase("none")) {
                                    if(!option.getString("value_unit").equalsIgnoreCase("null") && !TextUtils.isEmpty(option.getString("value_unit"))){
                                        if(option.getString("value_unit").equalsIgnoreCase("Rs.")){
                                            value.setText("\u20B9 "+GeneralUtility.removeZeroesDecimal(option.getString("value")));
                                            value.setTextColor(ColorStateList.valueOf(Color.parseColor(option.getString("color"))));
                                        }else if(!option.getString("value_unit").equalsIgnoreCase("Rs.")){
                                            // A non-rupee unit here is followed by the raw value
                                            // string rather than the removeZeroesDecimal form used
                                            // in the rupee and unitless cases.
                                            value.setText(option.getString("value_unit")+" "+option.getString("value"));
                                            value.setTextColor(ColorStateList.valueOf(Color.parseColor(option.getString("color"))));
                                        }
                                    }else{
                                        value.setText(GeneralUtility.removeZeroesDecimal(option.getString("value")));
                                        value.setTextColor(ColorStateList.valueOf(Color.parseColor(option.getString("color"))));
                                    }
                                    value.setTextColor(ColorStateList.valueOf(Color.parseColor(option.getString("color"))));
                                } else {
                                    value.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                value.setVisibility(View.INVISIBLE);
                            }
                            if (option.has("outof")) {
                                if (!TextUtils.isEmpty(option.getString("outof")) && !option.getString("outof").equalsIgnoreCase("null") && !option.getString("outof").equalsIgnoreCase("none")) {
                                    try {
                                        String targetOut = option.getString("outof");
                                        String out = option.getString("value");
                                        float totalNum = Float.parseFloat(targetOut);
                                        float currentNum = Float.parseFloat(out);
                                        // Here outof is the total: value "45" and outof "60" give
                                        // max 60 and progress 45, a 75% fill. ProgressBar clamps
                                        // progress to max, so a value above outof shows a full
                                        // bar.
                                        pb.setMax(Math.abs((int) (totalNum)));
                                        pb.setProgress(Math.abs((int) (currentNum)));
                                        // A light grey track and secondary layer, with the
                                        // option's color as the only scaled fill layer.
                                        Drawable[] DrawableValues = {new ColorDrawable(Color.parseColor("#E5E7E9")), new ColorDrawable(Color.parseColor("#E5E7E9")), new ColorDrawable(Color.parseColor(option.getString("color")))};
                                        Drawable d2 = new ScaleDrawable(DrawableValues[2], Gravity.LEFT, 1.0f, -1.0f);
                                        Drawable[] DrawableBG = {DrawableValues[1], DrawableValues[0], d2};
                                        LayerDrawable drawableForProgress = new LayerDrawable(DrawableBG);
                                        drawableForProgress.setId(0, android.R.id.background);
                                        drawableForProgress.setId(1, android.R.id.secondaryProgress);
                                        drawableForProgress.setId(2, android.R.id.progress);
                                        pb.setProgressDrawable(drawableForProgress);
                                    }catch(Exception e){
                                        GeneralUtility.l("Excaption "+e);
                                    }
                                }else{
                                    // An outof that is empty, "null" or "none" hides the bar; when
                                    // the key is absent entirely, the bar stays as inflated.
                                    pb.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }else{
                        // Same rendering as the show_outof branch for values other than "1": the
                        // value alone and a bar whose max is outof.
                        if (option.has("value")) {
                            if (!TextUtils.isEmpty(option.getString("value")) && !option.getString("value").equalsIgnoreCase("null") && !option.getString("value").equalsIgnoreCase("none")) {
                                if(!option.getString("value_unit").equalsIgnoreCase("null") && !TextUtils.isEmpty(option.getString("value_unit"))){
                                    if(option.getString("value_unit").equalsIgnoreCase("Rs.")){
                                        value.setText("\u20B9 "+GeneralUtility.removeZeroesDecimal(option.getString("value")));
                                        value.setTextColor(ColorStateList.valueOf(Color.parseColor(option.getString("color"))));
                                    }else if(!option.getString("value_unit").equalsIgnoreCase("Rs.")){
                                        value.setText(option.getString("value_unit")+" "+option.getString("value"));
                                        value.setTextColor(ColorStateList.valueOf(Color.parseColor(option.getString("color"))));
                                    }
                                }else{
                                    value.setText(GeneralUtility.removeZeroesDecimal(option.getString("value")));
                                    value.setTextColor(ColorStateList.valueOf(Color.parseColor(option.getString("color"))));
                                }
                                value.setTextColor(ColorStateList.valueOf(Color.parseColor(option.getString("color"))));
                            } else {
                                value.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            value.setVisibility(View.INVISIBLE);
                        }
                        if (option.has("outof")) {
                            if (!TextUtils.isEmpty(option.getString("outof")) && !option.getString("outof").equalsIgnoreCase("null") && !option.getString("outof").equalsIgnoreCase("none")) {
                                try {
                                    String targetOut = option.getString("outof");
                                    String out = option.getString("value");
                                    float totalNum = Float.parseFloat(targetOut);
                                    float currentNum = Float.parseFloat(out);
                                    pb.setMax(Math.abs((int) (totalNum)));
                                    pb.setProgress(Math.abs((int) (currentNum)));
                                    Drawable[] DrawableValues = {new ColorDrawable(Color.parseColor("#E5E7E9")), new ColorDrawable(Color.parseColor("#E5E7E9")), new ColorDrawable(Color.parseColor(option.getString("color")))};
                                    Drawable d2 = new ScaleDrawable(DrawableValues[2], Gravity.LEFT, 1.0f, -1.0f);
                                    Drawable[] DrawableBG = {DrawableValues[1], DrawableValues[0], d2};
                                    LayerDrawable drawableForProgress = new LayerDrawable(DrawableBG);
                                    drawableForProgress.setId(0, android.R.id.background);
                                    drawableForProgress.setId(1, android.R.id.secondaryProgress);
                                    drawableForProgress.setId(2, android.R.id.progress);
                                    pb.setProgressDrawable(drawableForProgress);
                                }catch(Exception e){
                                    GeneralUtility.l("Excaption "+e);
                                }
                            }else{
                                pb.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // The row is added only after all its fields are set, so a JSON error in an
                    // option leaves that row out.
                    holder.dynamicBox.addView(dynView);
                }
            }

        } catch (JSONException e) {
            // Reports the error with an empty first argument and then prints the trace; the card
            // keeps the rows appended before the failure.
            GeneralUtility.sendErrorReportToServer("", e, context);
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the position when items are inserted or moved, not
        // the content.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each position its own pool, so a holder is
        // only ever rebound at the position it was created for, and no holder is shared between
        // positions.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list instead of throwing.
        if (items != null)
            return items.length();
        else
            return 0;
    }
    /**
     * Caches the card's title, box number and the container that onBindViewHolder empties and
     * refills.
     */
    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView title, boxNo;
        LinearLayout dynamicBox;
        public MYViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            boxNo = (TextView) itemView.findViewById(R.id.box_no);
            dynamicBox = (LinearLayout) itemView.findViewById(R.id.dynamic_box);
        }
    }
}
