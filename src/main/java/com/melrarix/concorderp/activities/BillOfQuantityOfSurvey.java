/*
 * Captures one bill-of-quantity survey line (item, unit, required, dismantle and consume
 * quantities, and a remark) and saves it to the server. The user picks an item through
 * ItemListProjectwise (request 100) or a unit through CommonSelectedList (request 200), and
 * onActivityResult stores their ids in surveyJson and surveyItemDetailId. Save validates the
 * fields, builds params from the launching intent's extras and adds the quantities to surveyJson,
 * then calls getJsonData, which asks the server whether the item detail has a recipe. If it has
 * one, the pending line is passed to BillofQuantityReciepeEntery; otherwise sendData posts the
 * line as a one-element JSON array and clears the form when the save succeeds.
 */
package com.melrarix.concorderp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillOfQuantityOfSurvey extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Only the item, unit and required-quantity inputs are validated; the dismantle, consume and
     * remark inputs may be left empty.
     */
    private ConcordEdittext dateInput, selectedItemInput, selectedUnitInput, estimateQtyInput, dismentalInput,
            consumeInput, remarkInput;
    private TextInputLayout itemLayout, unitLayout, estimateLayout, dismentalLayout, consumeLayout;
    private TextView saveView;
    String userId, token, mainUrl, dateText, dateDisplay, dateTimestamp, itemText, unitText, requiredText,
            dismentalText, consumeText, remarkText;
    /**
     * Request parameters for the save. They are null until the first save passes validation and
     * are rebuilt on each save; getJsonData and sendData then add to them.
     */
    HashMap<String, String> params;
    /**
     * surveyItemDetailId comes from the picked item and is sent to get_item and forwarded to the
     * recipe screen; itemId is stored from the item result but is not read anywhere in this class.
     */
    private String itemId, surveyItemDetailId;
    String tag = getClass().getSimpleName();
    ArrayList<JSONObject> surveyItems, recipeList;
    /**
     * The line being built. It is created on demand by whichever of a pick or a save comes first,
     * and it keeps its keys across saves because clear() does not reset it.
     */
    JSONObject surveyJson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_of_quantity_of_survey);

        findViews();

    }

    private void findViews() {
        surveyItems = new ArrayList<>();
        recipeList = new ArrayList<>();
        // The URL and user id come from the application object here, but the token comes from
        // preferences, and getJsonData reads the token again at send time.
        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
        token = getSharedPreferences().getString("token","");
        userId = ((MyApplicationClass) getApplication()).getUser_id();

        dateInput = (ConcordEdittext) findViewById(R.id.date_in);

        itemLayout = (TextInputLayout) findViewById(R.id.item_out);
        selectedItemInput = (ConcordEdittext) findViewById(R.id.selected_item);
        unitLayout = (TextInputLayout) findViewById(R.id.unit_out);
        selectedUnitInput = (ConcordEdittext) findViewById(R.id.selected_unit);
        estimateLayout = (TextInputLayout) findViewById(R.id.estimate);
        estimateQtyInput = (ConcordEdittext) findViewById(R.id.estimate_qty);

        dismentalLayout = (TextInputLayout) findViewById(R.id.dismental_out);
        dismentalInput = (ConcordEdittext) findViewById(R.id.dismental);

        consumeLayout = (TextInputLayout) findViewById(R.id.consume_out);
        consumeInput = (ConcordEdittext) findViewById(R.id.consume);

        remarkInput = (ConcordEdittext) findViewById(R.id.remark);

        saveView = (TextView) findViewById(R.id.save);
        saveView.setOnClickListener(this);
        selectedItemInput.setOnClickListener(this);
        selectedUnitInput.setOnClickListener(this);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The display pattern has no space, so the split below keeps the whole string. This field
        // is shown only: the date that is sent comes from the send_date extra.
        dateDisplay = (new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()));
        dateTimestamp = (new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(Calendar.getInstance().getTime()));
        System.out.println("Date --- " + (new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(Calendar.getInstance().getTime())));
        dateInput.setText(dateDisplay.split(" ")[0]);
    }

    @Override
    public void onClick(View view) {

        // Reads every input first so that validateFields and the payload see the same snapshot.
        if (view.getId() == R.id.save) {

            dateText = dateInput.getText().toString();
            itemText = selectedItemInput.getText().toString();
            unitText = selectedUnitInput.getText().toString();
            requiredText = estimateQtyInput.getText().toString();
            dismentalText = dismentalInput.getText().toString();
            consumeText = consumeInput.getText().toString();
            remarkText = remarkInput.getText().toString();

            if (validateFields()) {

                params = new HashMap<>();
                // The location fields all come from the launching intent's extras; a missing one
                // is put into the map as null.
                params.put("project_id", getIntent().getStringExtra("project_id"));
                params.put("state_id", getIntent().getStringExtra("state_id"));
                params.put("section_no", getIntent().getStringExtra("section_no"));
                params.put("zone_no", getIntent().getStringExtra("zone_no"));
                params.put("landmark", getIntent().getStringExtra("land_mark"));
                params.put("chainage_no", getIntent().getStringExtra("chainage_no"));
                params.put("type_line", getIntent().getStringExtra("type_of_line"));
                params.put("date", getIntent().getStringExtra("send_date"));
                // A missing floor, pole or line extra defaults to "0" so that these keys are
                // always sent.
                params.put("txt_flrno", getIntent().getStringExtra("floor") == null ? "0" : getIntent().getStringExtra("floor"));
                params.put("txt_pollno", getIntent().getStringExtra("poll") == null ? "0" : getIntent().getStringExtra("poll"));
                params.put("txt_lineno", getIntent().getStringExtra("txt_lineno") == null ? "0" : getIntent().getStringExtra("txt_lineno"));
                params.put("txt_remark", remarkText == null ? "null" : remarkText);
                // The financial year id comes from preferences and is empty if it has not been
                // stored.
                params.put("finyearid", getSharedPreferences().getString("lastfinyearid", ""));


                try {
                    if (surveyJson == null)
                        surveyJson = new JSONObject();
                    // The quantities are merged into surveyJson next to the item_id and unit set
                    // by the pickers, so the line carries both the picked ids and the typed
                    // values.
                    surveyJson.put("required", requiredText == null ? "0" : requiredText);
                    surveyJson.put("dismental", dismentalText == null ? "0" : dismentalText);
                    surveyJson.put("consume", consumeText == null ? "0" : consumeText);
                    getJsonData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        if (view.getId() == R.id.selected_item) {

            Intent intent = new Intent(this, ItemListProjectwise.class);
            intent.putExtra("project_id", getIntent().getStringExtra("project_id"));
            intent.putExtra("api", mainUrl + "/app/api.php?s=get_item");
            intent.putExtra("key_id", "item_id");
            intent.putExtra("key_name", "item_name");
            intent.putExtra("key_secd_id", "munit_id");
            intent.putExtra("key_secd_name", "munit_name");
            // Request code 100 routes the result to the item branch of onActivityResult.
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }

        if (view.getId() == R.id.selected_unit) {

            Intent intent = new Intent(this, CommonSelectedList.class);
            intent.putExtra("api", mainUrl + "/app/api.php?s=get_unit");
            // The current params are passed through as an extra; before the first valid save they
            // are still null.
            intent.putExtra("params", params);
            intent.putExtra("id_key", "short_name");
            intent.putExtra("ismulti", false);
            intent.putExtra("id_name", "munit_name");
            intent.putExtra("title", "Select State");
            startActivityForResult(intent, 200);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {

            if (requestCode == 100) {
                try {
                    // The item picker returns the chosen row as a JSON string. Its unit name and
                    // munit_id also fill the unit, so a separate unit pick is optional.
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                    selectedItemInput.setText(jsonObject.getString("item_name"));
                    selectedUnitInput.setText(jsonObject.getString("munit_name"));

                    if (surveyJson == null)
                        surveyJson = new JSONObject();

                    surveyJson.put("item_id", jsonObject.getString("item_id"));
                    itemId = data.getStringExtra("key_id");
                    surveyJson.put("unit", jsonObject.getString("munit_id"));
                    // Read from the item's JSON, so if servey_item_detail_id is missing the catch
                    // runs and the earlier id is kept, even though the name fields above have
                    // already changed.
                    surveyItemDetailId = jsonObject.getString("servey_item_detail_id");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            if (requestCode == 200) {
                try {
                    selectedUnitInput.setText(data.getStringExtra("munit_name"));
                    if (surveyJson == null)
                        surveyJson = new JSONObject();

                    // Overwrites the unit key with the unit's short_name. Whichever pick came last
                    // decides the unit that is sent, either an munit_id from the item picker or a
                    // short_name from this one.
                    surveyJson.put("unit", data.getStringExtra("short_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The first stage of saving. It expects params and surveyJson to be ready, which the save
     * click guarantees, and it leaves the dialog open on the direct-save path so that sendData can
     * close it.
     */
    public void getJsonData() {

        showProgressDialog(getString(R.string.wait_loading_data));
        String url = mainUrl + "/app/api.php?s=get_item";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();


        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("response print payment req" + response);
                try {

                    JSONObject object = new JSONObject(response);
                    String res_code = object.getString("res_code");
                    object.getString("res_msg");

                    // "1": the item has a recipe to enter first, "0": save the entry directly
                    if (res_code.equals("1")) {
                         // The dialog is closed here on the recipe path. On "0" it stays up until
                         // sendData's callbacks close it.
                         cancelProgressDialog();
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonArray.getJSONObject(i);
                        }

                        Intent intent = new Intent(BillOfQuantityOfSurvey.this, BillofQuantityReciepeEntery.class);
                        intent.putExtra("item_detail_id", surveyItemDetailId);
                        // The recipe screen receives the pending line and the params, and this
                        // screen stops here without saving.
                        intent.putExtra("jsonObject", surveyJson.toString());
                        intent.putExtra("params", params);
                        startActivity(intent);

                    } else if (res_code.equals("0")) {
                        // The recipe field holds recipeList serialised as a JSON array.
                        surveyJson.put("recipe", recipeList.toString());
                        // Each save sends this one line: earlier lines were saved already.
                        surveyItems.clear();
                        surveyItems.add(surveyJson);
                        // The token is the one stored at the last getParams call, so the save uses
                        // the same token as the recipe check.
                        params.put("token", token );
                        params.put("user_id", userId);
                        params.put("survey_type", "Survey Sheet");
                        // jsondata is a JSON array, for example
                        // [{"item_id":…,"unit":…,"required":…}], with exactly one element.
                        params.put("jsondata", surveyItems.toString());
                        System.out.println("Params--->" + params);
                        sendData();
                    } else if (res_code.equals("3")) {
                        cancelProgressDialog();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(BillOfQuantityOfSurvey.this, EnterCpin.class);
                        startActivity(intent1);

                    } else {
                        // Any other code just closes the dialog and shows no message.
                        cancelProgressDialog();
                    }
                } catch (JSONException e) {
                    // A parse failure is reported to the server through the base class and shown
                    // in a toast with the raw response.
                    sendJsonErrorToServer(tag, response, e.toString());
                    cancelProgressDialog();
                    Toast.makeText(BillOfQuantityOfSurvey.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();

                map.put("user_id", userId == null ? "" : userId);
                // If no item has been picked this is null; the map is then passed to filterParams
                // before it is returned.
                map.put("item_detail_id", surveyItemDetailId);
                token = getSharedPreferences().getString("token","");
                map.put("token",token);
                return GeneralUtility.filterParams(map);
            }
        };

        request.setTag(tag);

        // Sets a 30-second timeout, with Volley's default retry count and backoff multiplier;
        // sendData sets no policy of its own.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private void sendData() {
        String url = mainUrl + "/app/api.php?s=servey_BOQ_entry";
        ConcordNetworkRequests dialRequest = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject object = new JSONObject(response);
                    String res_code = object.getString("res_code");
                    // The form is cleared only when res_code is "1". Any other code keeps the
                    // inputs so that the user can try again.
                    if (res_code.equalsIgnoreCase("1")) {

                        Toast.makeText(BillOfQuantityOfSurvey.this, "Data Saved Successfully", Toast.LENGTH_SHORT).show();
                        clear();
                    } else {
                        Toast.makeText(BillOfQuantityOfSurvey.this, "Data saving failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cancelProgressDialog();
                    sendJsonErrorToServer(tag, response, e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A retry resends the same params, including this line's jsondata.
                        sendData();
                    }
                });
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();
            }
        });
        // The params map is handed to the request object, so changes to the map after this call
        // still reach the retry path.
        dialRequest.setmParams(params);
        dialRequest.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(dialRequest);


    }

    /**
     * Empties the entry inputs for the next line but keeps the date, surveyJson, params and the
     * item detail id.
     */
    public void clear() {
        selectedItemInput.setText("");
        selectedUnitInput.setText("");
        estimateQtyInput.setText("");
        dismentalInput.setText("");
        consumeInput.setText("");
        remarkInput.setText("");
    }

    public void showSnakBar(String message) {

        // Anchored to the content root so that it shows whatever the layout is.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    private boolean validateFields() {
        // The non-short-circuit "|" evaluates both sides, which is harmless here because
        // TextUtils.isEmpty already treats null as empty. Each check returns at the first missing
        // field, so only one message shows at a time.
        if (itemText == null | TextUtils.isEmpty(itemText)) {
            showSnakBar("Please Select Item");
            return false;
        }
        if (unitText == null | TextUtils.isEmpty(unitText)) {
            showSnakBar("Please Select Unit");
            return false;
        }
        if (requiredText == null | TextUtils.isEmpty(requiredText)) {
            showSnakBar("Please Enter Required Qty.");
            return false;
        }
        return true;
    }
}
