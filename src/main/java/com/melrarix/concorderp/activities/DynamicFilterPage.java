/*
 * Builds a filter form from a JSON array string passed in the intent as "filter_control" and
 * returns the edited array to the caller. Each entry's "control" value picks how it is drawn: a
 * date range, a spinner that opens SitenameActivity to choose values, a set of radio buttons, or a
 * checkbox. Every listener writes the user's choice back into that entry's "default" fields, so
 * filterArray always holds the current state. onResume redraws everything from filterArray, and
 * onActivityResult stores picker results by position before that redraw, so chosen values show up.
 * The apply button returns the whole array as the "filter" extra with RESULT_OK.
 */
package com.melrarix.concorderp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFilterPage extends CommonBaseActivity implements View.OnTouchListener {
    /**
     * Tag passed to sendJsonErrorToServer so failures from this screen can be told apart.
     */
    private static final String jsonErrorSource = "DynamicFilterPage";

    LinearLayout containerLayout;
    String defaultValue = "";
    String defaultStr = "";
    /**
     * Working copy of the filter definitions. It starts empty so the first getFilterList parses
     * filterControl, and after that the same JSON objects are edited in place by the listeners and
     * by onActivityResult.
     */
    JSONArray filterArray;
    ProgressDialog progressDialog2;
    MaterialRippleLayout backIconLayout;
    /**
     * Index into filterArray of the entry a picker result belongs to, read from the returned "pos"
     * extra.
     */
    int position;
    /**
     * Raw JSON text from the intent; only parsed while filterArray is still empty.
     */
    String filterControl = null;
    private ConcordCalenderview concordCalenderview;

    /**
     * Hold the last parsed range defaults, overwritten by each date group that has them.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Dates are stored in the JSON as yyyy-MM-dd with a fixed US locale so the stored text does
     * not vary by device, while the TextViews show dd/MM/yyyy in the device locale.
     */
    SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is laid out fullscreen from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_demo_filter_page);
        containerLayout = findViewById(R.id.containerLinear);

        // An empty array is the signal for getFilterList to parse filterControl on the first
        // resume.
        filterArray = new JSONArray();
        backIconLayout = findViewById(R.id.backicon);

        backIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        progressDialog2 = new ProgressDialog(this);
        progressDialog2.setCancelable(false);
        progressDialog2.setIndeterminate(true);
        progressDialog2.setMessage("Loading data..");

        if (getIntent() != null) {

            filterControl = getIntent().getStringExtra("filter_control");

            // Returning here skips wiring the apply button, so without the extra the screen cannot
            // hand a result back.
            if (filterControl == null) {
                Toast.makeText(this, "array is null", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Apply serializes filterArray including every in-place edit, so the caller receives the
        // complete array, not just the changed entries.
        findViewById(R.id.buttons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                if (filterArray != null) {
                    GeneralUtility.log(filterArray.toString() + "filterapply");
                    i.putExtra("filter", filterArray.toString());
                    setResult(Activity.RESULT_OK, i);
                    DynamicFilterPage.this.finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The form is rebuilt on every resume; since onActivityResult runs before onResume, the
        // rebuilt views already show values picked in SitenameActivity.
        getFilterList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Clears the container and inflates one row per entry of filterArray, attaching listeners that
     * write changes straight back into that entry. Any JSON or date parse error stops the loop,
     * leaving the rows added so far on screen.
     */
    private void getFilterList() {


        try {

            // Without clearing, each resume would append a second copy of every row.
            if (containerLayout.getChildCount() > 0) {
                containerLayout.removeAllViews();
            }
            if (filterArray.length() == 0) {
                filterArray = new JSONArray(filterControl);
            }
            for (int i = 0; i < filterArray.length(); i++) {


                // c is a live reference into filterArray, so every c.put below changes what the
                // apply button returns.
                final JSONObject c = filterArray.getJSONObject(i);
                final String control = c.getString("control");

                // Only "date" is matched case-insensitively; the other control names must match
                // exactly.
                if (control.equalsIgnoreCase("date")) {
                    String groupName = c.getString("group_name");

                    // A group name of "none" shows the title only, with no calendar and no
                    // listener, so that entry's values are never edited here.
                    if (groupName.equalsIgnoreCase("none")) {
                        View single = LayoutInflater.from(this).inflate(R.layout.date_type_filteview, null, false);
                        TextView tvDateName = single.findViewById(R.id.title);
                        String title = c.getString("title");
                        tvDateName.setText(title);
                        containerLayout.addView(single);

                    } else {

                        // Range layout: the entry itself holds the start date in "default", and
                        // its nested "isjson" object holds the end date's title and "default".
                        final ViewGroup multipleView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.date_type_filteview_multiple, null, false);
                        final TextView tvgroupName = multipleView.findViewById(R.id.grouptitle);
                        final TextView fromDateText = multipleView.findViewById(R.id.fromDateText);
                        final TextView toDateText = multipleView.findViewById(R.id.toDateText);
                        tvgroupName.setText(groupName);
                        fromDateText.setText(c.getString("title"));
                        // Each date group gets its own calendar so its handler updates only this
                        // group's texts and JSON object.
                        final ConcordCalenderview concordCalenderview = new ConcordCalenderview(this);
                        concordCalenderview.setRange_allowed(true);
                        concordCalenderview.setText(c.getJSONObject("isjson").getString("title"));

                        // A default is used only when it is non-empty and not the literal text
                        // "null"; a value not in yyyy-MM-dd form throws ParseException, which ends
                        // the whole build.
                        if (!c.getString("default").isEmpty() && !(c.getString("default") == null) && !c.getString("default").equals("null")) {
                            startDate = (apiDateFormat.parse(c.getString("default")));
                            fromDateText.setText(displayDateFormat.format(startDate));
                        }
                        // Same rule for the end date, read from the nested "isjson" object.
                        if ((!(c.getJSONObject("isjson").getString("default").isEmpty()) && !(c.getJSONObject("isjson").getString("default") == null) && !c.getJSONObject("isjson").getString("default").equals("null"))) {
                            endDate = apiDateFormat.parse(c.getJSONObject("isjson").getString("default"));
                            toDateText.setText(displayDateFormat.format(endDate));
                        }
                        containerLayout.addView(multipleView);
                        fromDateText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Animates the layout change caused by showing the calendar.
                                TransitionManager.beginDelayedTransition(multipleView);

                                concordCalenderview.show();
                            }
                        });

                        // When a range is picked, both texts are updated, the dates are written
                        // back in API format to the entry and its "isjson" object, and
                        // display-format copies go into prefs under "startDate" and "endDate".
                        concordCalenderview.setEventHandler(new ConcordCalenderview.EventHandler() {
                            @Override
                            public void onRangeSelected(Date startDate, Date endDate) {


                                fromDateText.setText(displayDateFormat.format(startDate));
                                toDateText.setText(displayDateFormat.format(endDate));
                                SharedPreferences.Editor editor = prefs.edit();

                                try {
                                    c.put("default", apiDateFormat.format(startDate));
                                    editor.putString("startDate", displayDateFormat.format(startDate));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    c.getJSONObject("isjson").put("default", apiDateFormat.format(endDate));
                                    editor.putString("endDate", displayDateFormat.format(endDate));
                                    // commit is only reached in this block, so the "startDate"
                                    // preference put above is saved only when the end-date write
                                    // succeeds.
                                    editor.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }


                            // Single-day selections are ignored; only full ranges change the
                            // filter.
                            @Override
                            public void onDaySelected(Date date) {

                            }

                            @Override
                            public void onDayLongPress(Date date) {

                            }
                        });


                    }
                } else if (control.equals("spinner")) {
                    // "default" and "default_str" are parallel comma-separated lists of selected
                    // ids and their labels; a first id of "0" means nothing is selected.
                    final ArrayList<String> defaultArray = GeneralUtility.convertCommaSeparatedStringToArraylist(c.getString("default"));
                    final ArrayList<String> defaultStrArray = GeneralUtility.convertCommaSeparatedStringToArraylist(c.getString("default_str"));
                    GeneralUtility.log("Test :" + defaultArray.toString() + " " + defaultStrArray.toString());
                    View singlespinnerview = LayoutInflater.from(this).inflate(R.layout.list_type_filter_view, null, false);
                    final NestedScrollView scrollView = singlespinnerview.findViewById(R.id.scroll);

                    boolean ismultiselect = false;

                    // Multi-select is on only for the exact text "1"; a missing key or any other
                    // value means single select.
                    if (c.has("ismultiselect")) {

                        if (c.getString("ismultiselect").equalsIgnoreCase("0")) {
                            ismultiselect = false;
                        } else if (c.getString("ismultiselect").equalsIgnoreCase("1")) {
                            ismultiselect = true;
                        } else {
                            ismultiselect = false;
                        }

                    } else {
                        ismultiselect = false;
                    }

                    CustomLayoutForTouch customLayoutForTouch = singlespinnerview.findViewById(R.id.ammountdebitcredit);
                    TextView textView = singlespinnerview.findViewById(R.id.title_main);
                    TagView tagView = singlespinnerview.findViewById(R.id.tag_group);

                    // These fields are overwritten for each spinner and again by onActivityResult,
                    // so they only hold the latest value.
                    defaultValue = c.getString("default");
                    defaultStr = c.getString("default_str");

                    // index of this filter in filterArray, used by the listeners below
                    final int index = i;

                    // One deletable tag is drawn per label in default_str, so tag positions line
                    // up with positions in defaultArray and defaultStrArray.
                    if (!defaultArray.get(0).equals("0")) {
                        for (int j = 0; j < c.getString("default_str").split(",").length; j++) {

                            Tag tag = new Tag(c.getString("default_str").split(",")[j]);
                            tag.layoutColor = getResources().getColor(R.color.colorGrey);
                            tag.tagTextSize = 10;
                            tag.tagTextColor = getResources().getColor(R.color.tagtextcolor);
                            tag.deleteIndicatorColor = getResources().getColor(R.color.tagtextcolor);
                            tag.isDeletable = true;
                            tagView.addTag(tag);
                        }

                        // More than five selections caps the scroll area at 200 px high (-1 is
                        // MATCH_PARENT width); for example six ids give the 200 px cap.
                        if (defaultArray.size() > 5) {
                            scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, 200));
                        }

                        // Deleting a tag removes the same position from both lists and writes them
                        // back joined, or "0" when empty. For ids "3,7", deleting position 0
                        // stores "7"; deleting again stores "0".
                        tagView.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
                            @Override
                            public void onTagDeleted(TagView view, Tag tag, int position) {
                                defaultArray.remove(position);
                                defaultStrArray.remove(position);
                                GeneralUtility.log(defaultArray.toString() + "  " + defaultStrArray.toString());

                                // Back to five or fewer, the scroll area returns to wrap_content
                                // height (-2).
                                if (defaultArray.size() <= 5) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                                    scrollView.setLayoutParams(params);
                                }

                                try {
                                    filterArray.getJSONObject(index).put("default", defaultArray.isEmpty() ? "0" : GeneralUtility.convertArraylistToCommaSeparatedString(defaultArray));
                                    filterArray.getJSONObject(index).put("default_str", defaultStrArray.isEmpty() ? "0" : GeneralUtility.convertArraylistToCommaSeparatedString(defaultStrArray));
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(jsonErrorSource, filterArray.toString(), e.toString());
                                    e.printStackTrace();
                                }
                                // The tag view is removed only after the data is updated, so the
                                // positions used above still match the lists.
                                view.remove(position);
                            }
                        });

                    }

                    String title = c.getString("title");
                    final String apiUrl = c.getString("api");
                    final boolean finalIsmultiselect = ismultiselect;
                    textView.setText(title);
                    containerLayout.addView(singlespinnerview);

                    // These point at the same lists the delete listener edits, so the picker
                    // receives the selection as it is after any deletions.
                    final ArrayList<String> finalDefaultStrArray = defaultStrArray;
                    final ArrayList<String> finalDefaultArray = defaultArray;
                    final String finalTitle = title;
                    customLayoutForTouch.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // The picker opens only on ACTION_UP, and returning true consumes
                            // every touch event on this row.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                Intent accountsIntent = new Intent(DynamicFilterPage.this, SitenameActivity.class);

                                try {
                                    // With based_no "none" the api URL is used as is; otherwise
                                    // "&<based_no>=<default of the entry at index - 1>" is
                                    // appended, so a dependent spinner must sit directly after its
                                    // parent. For api "list?a=1", based_no "site" and a previous
                                    // default of "4" the URL becomes "list?a=1&site=4".
                                    if (c.getString("based_no").equalsIgnoreCase("none")) {
                                        accountsIntent.putExtra("api", apiUrl);

                                    } else if (!c.getString("based_no").equalsIgnoreCase("none")) {

                                        accountsIntent.putExtra("api",
                                                apiUrl + "&" + filterArray.getJSONObject(index).getString("based_no") + "="
                                                        + filterArray.getJSONObject(index - 1).getString("default"));
                                    }


                                    accountsIntent.putExtra("title", finalTitle);
                                    accountsIntent.putExtra("ismulti", finalIsmultiselect);
                                    // Single-select pickers also get the current value on its own
                                    // as "def_single_value".
                                    if (!finalIsmultiselect) {
                                        accountsIntent.putExtra("def_single_value", c.getString("default"));
                                    }
                                    accountsIntent.putExtra("default", GeneralUtility.convertArraylistToCommaSeparatedString(finalDefaultArray));
                                    accountsIntent.putExtra("defarr", finalDefaultArray);
                                    accountsIntent.putExtra("defarrstr", finalDefaultStrArray);
                                    // The index goes out as "pos" and comes back in the result,
                                    // which is how onActivityResult finds the entry to update.
                                    accountsIntent.putExtra("pos", index);
                                    startActivityForResult(accountsIntent, 1);
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(jsonErrorSource, filterArray.toString(), e.toString());
                                    e.printStackTrace();
                                }

                            }

                            return true;
                        }
                    });


                } else if (control.equals("radio")) {
                    // Radio groups show a title row, then one button per object in "isjson", each
                    // with a "label" and a "value".
                    View title_grp = LayoutInflater.from(this).inflate(R.layout.group_title, null, false);


                    TextView tvgroupName = title_grp.findViewById(R.id.grouptitle);
                    tvgroupName.setText(c.getString("group_name"));

                    containerLayout.addView(title_grp);
                    final ArrayList<RadioButton> arrayList = new ArrayList<>();

                    final String grpDefvalue = c.getString("default");

                    final JSONArray isjsonarray = c.getJSONArray("isjson");
                    // options are laid out two per row; an odd last option gets its own row
                    if (isjsonarray.length() % 2 == 0) {


                        // The j + 1 bound only takes complete pairs; buttons are added to
                        // arrayList in isjson order, which the listeners rely on.
                        for (int j = 0; j + 1 < isjsonarray.length(); j = j + 2) {

                            final View two_radiobutton_type_filteview = LayoutInflater.from(this).inflate(R.layout.two_radiobutton_type_filteview, null, false);
                            final RadioButton radioButton1 = two_radiobutton_type_filteview.findViewById(R.id.radio1);
                            radioButton1.setText(isjsonarray.getJSONObject(j).getString("label"));
                            final RadioButton radioButton2 = two_radiobutton_type_filteview.findViewById(R.id.radio2);
                            radioButton2.setText(isjsonarray.getJSONObject(j + 1).getString("label"));

                            arrayList.add(radioButton1);
                            arrayList.add(radioButton2);

                            if (grpDefvalue.equals(isjsonarray.getJSONObject(j).getString("value"))) {
                                radioButton1.setChecked(true);
                            }
                            if (grpDefvalue.equals(isjsonarray.getJSONObject(j + 1).getString("value"))) {
                                radioButton2.setChecked(true);
                            }
                            containerLayout.addView(two_radiobutton_type_filteview);
                        }

                    } else {
                        // For an odd count the pairs stop before the last option; for five options
                        // the rows are (0,1), (2,3) and then option 4 alone below.
                        for (int j = 0; j + 1 < isjsonarray.length(); j = j + 2) {

                            final View two_radiobutton_type_filteview = LayoutInflater.from(this).inflate(R.layout.two_radiobutton_type_filteview, null, false);
                            final RadioButton radioButton1 = two_radiobutton_type_filteview.findViewById(R.id.radio1);
                            radioButton1.setText(isjsonarray.getJSONObject(j).getString("label"));
                            final RadioButton radioButton2 = two_radiobutton_type_filteview.findViewById(R.id.radio2);
                            radioButton2.setText(isjsonarray.getJSONObject(j + 1).getString("label"));

                            arrayList.add(radioButton1);
                            arrayList.add(radioButton2);

                            if (grpDefvalue.equals(isjsonarray.getJSONObject(j).getString("value"))) {
                                radioButton1.setChecked(true);
                            }
                            if (grpDefvalue.equals(isjsonarray.getJSONObject(j + 1).getString("value"))) {
                                radioButton2.setChecked(true);
                            }
                            containerLayout.addView(two_radiobutton_type_filteview);
                        }
                        // The leftover last option gets a single-button row and is appended last,
                        // keeping arrayList aligned with isjson.
                        View single_radiobutton_layout = LayoutInflater.from(this).inflate(R.layout.single_radiobutton_type_filteview, null, false);
                        final RadioButton radioButton = single_radiobutton_layout.findViewById(R.id.radio);
                        radioButton.setText(isjsonarray.getJSONObject(isjsonarray.length() - 1).getString("label"));


                        if (grpDefvalue.equals(isjsonarray.getJSONObject(isjsonarray.length() - 1).getString("value"))) {
                            radioButton.setChecked(true);
                        }
                        arrayList.add(radioButton);

                        containerLayout.addView(single_radiobutton_layout);
                    }

                    // The buttons live in separate row layouts rather than one RadioGroup, so only
                    // one stays checked because of checkButtons; finalj maps each button back to
                    // its isjson index.
                    for (int j = 0; j < arrayList.size(); j++) {

                        final int finalj = j;
                        arrayList.get(j).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // Unchecking the others fires their listeners with isChecked
                                    // false, which do nothing, so only the newly checked value is
                                    // stored.
                                    checkButtons((RadioButton) buttonView, arrayList);
                                    try {
                                        c.put("default", isjsonarray.getJSONObject(finalj).getString("value"));
                                    } catch (JSONException e) {
                                        sendJsonErrorToServer(jsonErrorSource, c.toString(), e.toString());
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                    }


                } else if (control.equals("checkbox")) {
                    // A checkbox is checked only when "default" is exactly "1", and is stored back
                    // as "1" or "0".
                    final View checkboxLaout = LayoutInflater.from(this).inflate(R.layout.checkbox_type_filterview, null, false);
                    final CheckBox checkBox = checkboxLaout.findViewById(R.id.checkbox);
                    checkBox.setText(c.getString("title"));

                    if (c.getString("default").equals("1")) {
                        // The state is set before the listener is attached, so the initial value
                        // is not written back.
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    containerLayout.addView(checkboxLaout);

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                try {
                                    c.put("default", "1");
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(jsonErrorSource, c.toString(), e.toString());
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    c.put("default", "0");
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(jsonErrorSource, c.toString(), e.toString());
                                    e.printStackTrace();
                                }

                            }

                        }
                    });
                }
            }

        } catch (JSONException e) {
            // On bad JSON the error is logged to Crashlytics and shown as a toast; rows built
            // before the failing entry stay on screen.
            Crashlytics.logException(e);
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            progressDialog2.cancel();
            e.printStackTrace();
        } catch (ParseException e) {
            // A bad date default is only printed, and entries after it are not drawn.
            e.printStackTrace();
        }
    }

    /**
     * Stores the picker's selection into the entry at "pos". Only request code 1 with RESULT_OK is
     * handled, and data is read without a null check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                // "defaultstr" carries the comma-separated ids and "defaultstr2" the matching
                // labels.
                defaultValue = data.getStringExtra("defaultstr");
                defaultStr = data.getStringExtra("defaultstr2");

                position = data.getIntExtra("pos", 0);

                try {
                    // Dependents are reset only when the value actually changed and the entry has
                    // "depend_child". Every spinner from position onward with a based_no other
                    // than "none" goes back to "0", so its options are reloaded for the new
                    // parent; spinners before position are untouched.
                    if (!filterArray.getJSONObject(position).getString("default").equalsIgnoreCase(defaultValue)) {

                        if (filterArray.getJSONObject(position).has("depend_child")) {

                            // reset dependent spinners whose options are based on another filter
                            for (int i = position; i < filterArray.length(); i++) {

                                if (filterArray.getJSONObject(i).getString("control").equalsIgnoreCase("spinner")) {
                                    if (!filterArray.getJSONObject(i).getString("based_no").equalsIgnoreCase("none")) {
                                        filterArray.getJSONObject(i).put("default", "0");
                                        filterArray.getJSONObject(i).put("default_str", "0");
                                    }
                                }
                            }
                        }
                    }

                    // Written after the reset so the entry at position keeps the new value even if
                    // that loop cleared it.
                    filterArray.getJSONObject(position).put("default", defaultValue);
                    filterArray.getJSONObject(position).put("default_str", defaultStr);

                } catch (JSONException e) {
                    sendJsonErrorToServer(jsonErrorSource, filterArray.toString(), e.toString());
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Unchecks every button in the list except the one passed, compared by identity.
     */
    public void checkButtons(RadioButton button, ArrayList<RadioButton> rgroup) {
        for (RadioButton rb :
                rgroup) {
            if (button != rb)
                rb.setChecked(false);
        }
    }

    /**
     * Returns false, so a view using this listener passes the touch on to its normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
