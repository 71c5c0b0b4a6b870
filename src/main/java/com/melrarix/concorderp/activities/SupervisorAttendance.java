/*
 * Builds a stack of selection rows from the CompanySiteList.json asset and lets a supervisor
 * narrow down to one employee's attendance. onCreate reads the asset text once; each onResume
 * clears the container and redraws one row for each entry whose control is spinner, showing its
 * current picks as deletable tags. Touching a row opens SitenameActivity for a result with the
 * row's API URL, which may carry the previous row's selection as a filter. onActivityResult writes
 * the returned picks into itemsArray, resets dependent rows when the choice changed, and opens
 * AttendanceActivity once the Employee row is chosen; the next onResume redraws from the updated
 * array.
 */
package com.melrarix.concorderp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class SupervisorAttendance extends CommonBaseActivity {
    /**
     * Screen name sent with each JSON error to sendJsonErrorToServer.
     */
    private static final String screenTag = "SupervisorAttendance";

    /**
     * Row index returned by SitenameActivity, naming which itemsArray entry a result belongs to.
     */
    int position;
    ProgressDialog loadingDialog;
    String selectedId = "", selectedName = "";
    LinearLayout containerLayout;
    /**
     * In-memory copy of the row definitions; it is parsed from jsonSource only while empty, so
     * selections written into it survive each redraw.
     */
    JSONArray itemsArray = new JSONArray();
    String jsonSource = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_smp_site_year);

        containerLayout = (LinearLayout) findViewById(R.id.containerLinear);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });


        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(R.string.load_in));

        if (getIntent() != null) {
            // Reads the row definitions from the bundled asset; if that fails, only a toast
            // appears and itemsArray stays empty, so onResume draws no rows.
            jsonSource = GeneralUtility.readJSONFromAsset("CompanySiteList.json", this);
            if (jsonSource == null) {
                Toast.makeText(this, "array is null", Toast.LENGTH_SHORT).show();
                return;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        getFilterList();

    }

    private void getFilterList() {

        try {

            // Each redraw starts from an empty container; otherwise every resume would add a
            // second copy of each row.
            if (containerLayout.getChildCount() > 0) {
                containerLayout.removeAllViews();
            }

            if (itemsArray.length() == 0 && jsonSource != null) {
                itemsArray = new JSONArray(jsonSource);
            }

            for (int i = 0; i < itemsArray.length(); i++) {

                final JSONObject jsonObject = itemsArray.getJSONObject(i);
                final int rowIndex = i;

                // Entries whose control is anything other than spinner are skipped and get no
                // view.
                if (jsonObject.getString("control").equals("spinner")) {    // logic to create spinner controls

                    final ArrayList<Integer> values = new ArrayList<>();
                    final ArrayList<String> labels = new ArrayList<>();

                    // Parallel lists of selected ids and their labels, kept index-aligned so that
                    // a tag deletion can remove the same position from both.
                    final ArrayList list = GeneralUtility.convertCommaSeparatedStringToArraylist(jsonObject.getString("default"));
                    final ArrayList labelslist = GeneralUtility.convertCommaSeparatedStringToArraylist(jsonObject.getString("default_str"));

                    GeneralUtility.log("Test :" + list.toString() + " " + labelslist.toString());

                    final View view = LayoutInflater.from(SupervisorAttendance.this).inflate(R.layout.list_type_filter_view, null, false);

                    NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.scroll);

                    boolean isMultiSelect = false;
                    // "1" turns multi-select on; "0", any other value or a missing key leaves it
                    // off.
                    if (jsonObject.has("ismultiselect")) {
                        if (jsonObject.getString("ismultiselect").equalsIgnoreCase("0")) {
                            isMultiSelect = false;
                        } else if (jsonObject.getString("ismultiselect").equalsIgnoreCase("1")) {
                            isMultiSelect = true;
                        } else {
                            isMultiSelect = false;
                        }
                    } else {
                        isMultiSelect = false;
                    }

                    CustomLayoutForTouch customLayoutForTouch = (CustomLayoutForTouch) view.findViewById(R.id.ammountdebitcredit);
                    TextView title = (TextView) view.findViewById(R.id.title_main);

                    TagView tagGroup = (TagView) view.findViewById(R.id.tag_group);

                    selectedId = jsonObject.getString("default");
                    selectedName = jsonObject.getString("default_str");

                    // A first id of "0" marks an empty selection, so no tags are drawn and no
                    // delete listener is attached; for a default_str of "North,South", two tags
                    // are added.
                    if (!list.get(0).equals("0")) {

                        for (int q = 0; q < jsonObject.getString("default_str").split(",").length; q++) {
                            Tag tag = new Tag(jsonObject.getString("default_str").split(",")[q]);
                            tag.layoutColor = getResources().getColor(R.color.colorGrey);
                            tag.tagTextSize = 10;
                            tag.tagTextColor = getResources().getColor(R.color.tagtextcolor);
                            tag.deleteIndicatorColor = getResources().getColor(R.color.tagtextcolor);
                            tag.isDeletable = true;
                            tagGroup.addTag(tag);
                        }

                        // With more than five selections the tag area is capped at a fixed height
                        // of 200 pixels and scrolls; deletions restore wrap-content height once
                        // five or fewer remain.
                        if (list.size() > 5) {
                            scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                        }

                        tagGroup.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
                            @Override
                            public void onTagDeleted(TagView tagView, Tag tag, int i) {

                                list.remove(i);
                                labelslist.remove(i);

                                GeneralUtility.log(list.toString() + "  " + labelslist.toString());

                                if (list.size() <= 5) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    scrollView.setLayoutParams(params);
                                }
                                try {
                                    // Writes the shortened lists back into the row definition and
                                    // stores "0" when the last tag is removed, so the row reads as
                                    // empty on the next redraw; for example, ids "3,7" minus index
                                    // 0 become "7".
                                    itemsArray.getJSONObject(rowIndex).put("default", list.isEmpty() ? "0" : GeneralUtility.convertArraylistToCommaSeparatedString(list));
                                    itemsArray.getJSONObject(rowIndex).put("default_str", labelslist.isEmpty() ? "0" : GeneralUtility.convertArraylistToCommaSeparatedString(labelslist));
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(screenTag, itemsArray.toString(), e.toString());
                                    e.printStackTrace();
                                }
                                // Removes the tag view itself; the lines above only update the
                                // lists and the JSON.
                                tagView.remove(i);

                            }
                        });
                    }

                    final String title_tag = jsonObject.getString("title");
                    final String apiUrl = jsonObject.getString("api");
                    final boolean finalIsMultiSelect = isMultiSelect;
                    title.setText(title_tag);

                    containerLayout.addView(view);

                    // Consumes every touch event but acts only on ACTION_UP, so one tap opens the
                    // picker once.
                    customLayoutForTouch.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {

                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                                Intent intent = new Intent(SupervisorAttendance.this, SitenameActivity.class);
                                try {
                                    // When based_no is anything other than none, the query gets
                                    // the previous row's selected ids as a filter: api x.php?a=1,
                                    // based_no site_id and a previous default of 3,5 give
                                    // x.php?a=1&site_id=3,5. A dependent row must therefore sit
                                    // directly after the row it depends on.
                                    if (jsonObject.getString("based_no").equalsIgnoreCase("none")) {      // logic to create urls
                                        intent.putExtra("api", apiUrl);
                                    } else if (!jsonObject.getString("based_no").equalsIgnoreCase("none")) {
                                        intent.putExtra("api", apiUrl + "&" + itemsArray.getJSONObject(rowIndex).getString("based_no") + "=" + itemsArray.getJSONObject(rowIndex - 1).getString("default"));
                                    }


                                    intent.putExtra("title", title_tag);
                                    intent.putExtra("ismulti", finalIsMultiSelect);
                                    // The current ids and labels are passed so the picker can
                                    // preselect them, and pos lets onActivityResult find this row
                                    // again.
                                    intent.putExtra("default", GeneralUtility.convertArraylistToCommaSeparatedString(list));
                                    intent.putExtra("defarr", list);
                                    intent.putExtra("defarrstr", labelslist);
                                    intent.putExtra("pos", rowIndex);

                                    startActivityForResult(intent, 1);
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(screenTag, jsonObject.toString(), e.toString());
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                    });

                }
            }


        } catch (JSONException e) {
            // A parse error reports the array text, shows the exception and cancels the loading
            // dialog; rows built before the failure stay on screen.
            sendJsonErrorToServer(screenTag, itemsArray.toString(), e.toString());
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            loadingDialog.cancel();
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the picker launch, and cancelled results leave itemsArray
        // unchanged. This runs before onResume, which then redraws every row from the updated
        // array.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            selectedId = data.getStringExtra("defaultstr");
            selectedName = data.getStringExtra("defaultstr2");
            position = data.getIntExtra("pos", 0);

            try {
                // When a row that has depend_child gets a different selection, each spinner row
                // from this position onward whose based_no is not none is reset to "0", because
                // its choices were filtered by the old value.
                if (!itemsArray.getJSONObject(position).getString("default").equalsIgnoreCase(selectedId) && itemsArray.getJSONObject(position).has("depend_child")) {
                    for (int q = position; q < itemsArray.length(); q++) {
                        if (itemsArray.getJSONObject(q).getString("control").equalsIgnoreCase("spinner")) {
                            if (!itemsArray.getJSONObject(q).getString("based_no").equalsIgnoreCase("none")) {
                                itemsArray.getJSONObject(q).put("default", "0");
                                itemsArray.getJSONObject(q).put("default_str", "0");
                            }
                        }
                    }
                }

                // The new value is written after the reset loop, so the chosen row keeps it even
                // if that loop cleared it.
                itemsArray.getJSONObject(position).put("default", selectedId);
                itemsArray.getJSONObject(position).put("default_str", selectedName);
                // A pick whose returned title is Employee ends the narrowing by opening that
                // employee's attendance in supervisor mode; picks on other rows are only stored.
                if (data.getStringExtra("title").equalsIgnoreCase("Employee")) {

                    Intent intent = new Intent(SupervisorAttendance.this, AttendanceActivity.class);
                    intent.putExtra("employee_id", selectedId);
                    intent.putExtra("employee_name", selectedName);
                    intent.putExtra("type", "supervisor");
                    startActivity(intent);
                }

            } catch (JSONException e) {
                sendJsonErrorToServer(screenTag, itemsArray.toString(), e.toString());
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
