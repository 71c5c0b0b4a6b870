/*
 * Lets the user pick a company, site and financial year from a JSON list of filter definitions
 * passed in as the "filter_control" extra, and returns the edited list to the caller. Each
 * "spinner" entry becomes an inflated row that shows its current selections as deletable tags.
 * Tapping a row opens SitenameActivity, and onActivityResult writes the picked values back into
 * the shared filters array. onResume then rebuilds every row from that array, so the array, not
 * the views, holds the state. A dependent entry builds its request from the previous entry's
 * selection, and a changed parent selection resets dependent entries to "0".
 */
package com.melrarix.concorderp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCmpSiteYear extends CommonBaseActivity {
    private static final String activityTag = "ChangeCmpSiteYear";

    ProgressDialog loadingDialog;
    /**
     * Ids and labels of the latest selection. getFilterList overwrites them for each spinner, so
     * after a rebuild they hold the last spinner's values; onActivityResult replaces them with the
     * returned selection.
     */
    String selectedDefault = "";
    String selectedDefaultStr="";
    LinearLayout filterContainer;
    /**
     * Working copy of the filter definitions. It stays empty until the first getFilterList parses
     * filterControlJson, and after that the edits from tag deletion and onActivityResult live here
     * and survive every rebuild.
     */
    JSONArray filters = new JSONArray();
    String filterControlJson = null;
    /**
     * Index in filters of the entry that the last returned selection belongs to.
     */
    int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_smp_site_year);

        filterContainer = findViewById(R.id.containerLinear);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadingDialog = new ProgressDialog(this);

        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage("Loading data..");

        if (getIntent() != null) {
            filterControlJson = getIntent().getStringExtra("filter_control");
            // Without the extra, onCreate returns before the confirm listener is attached, so the
            // button does nothing, and getFilterList also returns early without drawing any rows.
            if (filterControlJson == null) {
                Toast.makeText(this, "array is null", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        findViewById(R.id.buttons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (filters != null) {
                    try {
                        // The first three entries are read as company, site and year, in that
                        // order. A "default" of "0" means nothing is selected, so a site reset to
                        // "0" after a company change blocks confirming.
                        if (filters.getJSONObject(0).getString("default").equalsIgnoreCase("0")) {
                            Toast.makeText(ChangeCmpSiteYear.this, "Please select Company name", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (filters.getJSONObject(1).getString("default").equalsIgnoreCase("0")) {
                            Toast.makeText(ChangeCmpSiteYear.this, "Please select Site name", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (filters.getJSONObject(2).getString("default").equalsIgnoreCase("0")) {
                            Toast.makeText(ChangeCmpSiteYear.this, "Please select Financial Year", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        intent.putExtra("filter", filters.toString());
                    } catch (JSONException e) {

                        // After a JSON error is reported, the code below still finishes with
                        // RESULT_OK, but the intent carries no "filter" extra.
                        sendJsonErrorToServer(activityTag, filters.toString(), e.toString());
                        e.printStackTrace();
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onActivityResult, so the rebuild below shows a selection that has
        // just been returned.
        GeneralUtility.log(filters.toString());
        getFilterList();
    }

    private void getFilterList() {
        try {
            // Old rows are removed first so that a rebuild does not add a second copy of each row.
            if (filterContainer.getChildCount() > 0) {
                filterContainer.removeAllViews();
            }
            // The definitions are parsed only while the array is empty, so later resumes do not
            // overwrite the edits made since.
            if (filters.length() == 0) {
                if (filterControlJson == null) {
                    return;
                }
                filters = new JSONArray(filterControlJson);
            }
            for (int index = 0; index < filters.length(); index++) {
                final JSONObject jsonObject = filters.getJSONObject(index);
                // Only spinner entries get a row. Other entries are skipped but keep their index,
                // so "pos" and the dependency lookups still match positions in filters.
                if (jsonObject.getString("control").equals("spinner")) {
                    // "default" holds comma-separated ids and "default_str" the matching labels.
                    // Entries at the same index are treated as a pair, because tag deletion
                    // removes the same index from both lists.
                    final ArrayList<String> selectedDefaults = GeneralUtility.convertCommaSeparatedStringToArraylist(jsonObject.getString("default"));
                    final ArrayList<String> selectedDefaultStrs = GeneralUtility.convertCommaSeparatedStringToArraylist(jsonObject.getString("default_str"));

                    GeneralUtility.log("Test :" + selectedDefaults.toString() + " " + selectedDefaultStrs.toString());
                    View filterView = LayoutInflater.from(this).inflate(R.layout.list_type_filter_view, null, false);
                    final NestedScrollView scrollView = filterView.findViewById(R.id.scroll);
                    // Only "1" turns multi-select on; a missing key or any other value leaves it
                    // off.
                    boolean ismltiselect = false;
                    if(jsonObject.has("ismultiselect")){
                        if (jsonObject.getString("ismultiselect").equalsIgnoreCase("0")) {
                            ismltiselect = false;
                        } else if (jsonObject.getString("ismultiselect").equalsIgnoreCase("1")) {
                            ismltiselect = true;
                        } else {
                            ismltiselect = false;
                        }
                    }

                    CustomLayoutForTouch spinnerLayout = filterView.findViewById(R.id.ammountdebitcredit);
                    TextView filterTitle = filterView.findViewById(R.id.title_main);
                    final TagView tagView = filterView.findViewById(R.id.tag_group);

                    selectedDefault = jsonObject.getString("default");
                    selectedDefaultStr = jsonObject.getString("default_str");

                    // A first id of "0" means nothing is selected, so no tags are drawn and no
                    // delete listener is set.
                    if (!selectedDefaults.get(0).equals("0")) {
                        for (int tagindex = 0; tagindex < jsonObject.getString("default_str").split(",").length; tagindex++) {
                            Tag tag = new Tag(jsonObject.getString("default_str").split(",")[tagindex]);
                            tag.layoutColor = getResources().getColor(R.color.colorGrey);
                            tag.tagTextSize = 10;
                            tag.tagTextColor = getResources().getColor(R.color.tagtextcolor);
                            tag.deleteIndicatorColor = getResources().getColor(R.color.tagtextcolor);
                            tag.isDeletable = true;
                            tagView.addTag(tag);
                        }

                        // With more than five selections the tag area is capped at a height of 200
                        // pixels. The delete listener restores wrap-content once five or fewer
                        // remain.
                        if (selectedDefaults.size() > 5) {
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
                            scrollView.setLayoutParams(param);

                        }

                        final int filterIndex = index;
                        tagView.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
                            @Override
                            public void onTagDeleted(TagView view, Tag tag, int position) {
                                // The tags were added in "default_str" order, so the tag position
                                // indexes both the id list and the label list.
                                selectedDefaults.remove(position);
                                selectedDefaultStrs.remove(position);

                                GeneralUtility.log(selectedDefaults.toString() + "  " + selectedDefaultStrs.toString());
                                if (selectedDefaults.size() <= 5) {
                                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    scrollView.setLayoutParams(param);
                                }
                                try {
                                    // An emptied list is stored as "0", the same marker that the
                                    // confirm button and the tag check use for "nothing selected".
                                    // For example, deleting the only tag of "7" stores "0".
                                    filters.getJSONObject(filterIndex).put("default", selectedDefaults.isEmpty() ? "0" : GeneralUtility.convertArraylistToCommaSeparatedString(selectedDefaults));
                                    filters.getJSONObject(filterIndex).put("default_str", selectedDefaultStrs.isEmpty() ? "0" : GeneralUtility.convertArraylistToCommaSeparatedString(selectedDefaultStrs));
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(activityTag, filters.toString(), e.toString());
                                    e.printStackTrace();
                                }
                                view.remove(position);
                            }
                        });
                    }
                    final String title = jsonObject.getString("title");
                    final String api = jsonObject.getString("api");

                    filterTitle.setText(title);
                    filterContainer.addView(filterView);
                    final int position = index;
                    final boolean isMultiSelect = ismltiselect;
                    spinnerLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Only ACTION_UP opens the picker. Returning true for every event
                            // means the row consumes all of its touches.
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                Intent intent = new Intent(ChangeCmpSiteYear.this, SitenameActivity.class);
                                try {
                                    // a dependent filter passes the previous filter's selection to its api
                                    if(jsonObject.getString("based_no").equalsIgnoreCase("none")){
                                        intent.putExtra("api", api);
                                    }
                                    else if(!jsonObject.getString("based_no").equalsIgnoreCase("none")){
                                        // For example, api "list?x=1", based_no "cmp" and a
                                        // previous entry default of "4,9" give "list?x=1&cmp=4,9".
                                        // This branch reads position - 1, so a dependent entry is
                                        // expected to come after the entry it depends on.
                                        intent.putExtra("api", api + "&" + filters.getJSONObject(position).getString("based_no") + "=" + filters.getJSONObject(position - 1).getString("default"));
                                    }
                                    intent.putExtra("title", title);
                                    intent.putExtra("ismulti", isMultiSelect);
                                    intent.putExtra("default", GeneralUtility.convertArraylistToCommaSeparatedString(selectedDefaults));
                                    intent.putExtra("defarr", selectedDefaults);
                                    intent.putExtra("defarrstr", selectedDefaultStrs);
                                    // onActivityResult reads "pos" back from the result to find
                                    // the entry that the new selection belongs to.
                                    intent.putExtra("pos", position);
                                    // Request code 1 is the only one onActivityResult handles.
                                    startActivityForResult(intent, 1);
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(activityTag, jsonObject.toString(), e.toString());
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                    });

                }
            }
        } catch (JSONException e) {
            // A JSON error stops the loop, so the rows added before it stay and the remaining
            // entries get no row.
            GeneralUtility.sendErrorReportToServer("", e, getApplicationContext());
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            loadingDialog.cancel();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // "defaultstr" carries the ids and "defaultstr2" the labels, mirroring "default"
                // and "default_str".
                selectedDefault = data.getStringExtra("defaultstr");
                selectedDefaultStr = data.getStringExtra("defaultstr2");
                selectedPosition = data.getIntExtra("pos", 0);
                try {
                    // a changed selection clears the dependent spinners
                    if (!filters.getJSONObject(selectedPosition).getString("default").equalsIgnoreCase(selectedDefault)){
                        if(filters.getJSONObject(selectedPosition).has("depend_child")){
                            // The loop starts at the selected entry and runs to the end, resetting
                            // every spinner whose based_no is not "none". The selected entry may
                            // be reset too, but it is overwritten just below. For example, if the
                            // company changes from 3 to 5, a dependent site and year both become
                            // "0", and the confirm button asks for them again.
                            for(int i=selectedPosition;i<filters.length();i++){
                                if(filters.getJSONObject(i).getString("control").equalsIgnoreCase("spinner") && !filters.getJSONObject(i).getString("based_no").equalsIgnoreCase("none")){
                                    filters.getJSONObject(i).put("default","0");
                                    filters.getJSONObject(i).put("default_str","0");
                                }
                            }
                        }
                    }
                    // The new selection is written after the reset so that the reset cannot erase
                    // it.
                    filters.getJSONObject(selectedPosition).put("default", selectedDefault);
                    filters.getJSONObject(selectedPosition).put("default_str", selectedDefaultStr);
                } catch (JSONException e) {
                    sendJsonErrorToServer(activityTag, filters.toString(), e.toString());
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }
}
