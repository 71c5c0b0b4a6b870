/*
 * Lets the user confirm material request rows handed over through ListHolder, choose employees,
 * and post the changed rows for approval. onCreate shows the rows, and the confirm button opens
 * CommonSelectedList with the spt_get_advice_by endpoint so employees can be picked.
 * onActivityResult starts ConfirmAsyncTask with the chosen ids. The task keeps only rows that have
 * a status key, copies each one's sanction_qty_changed into sanction_qty, wraps them as {"record":
 * [...]} and queues a POST to mat_req_pend_2_approve. On success, the response sends the user to
 * the dashboard.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.ConfirmMrRvAdapter;
import com.melrarix.concorderp.enums.ListHolder;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialRequestConfirActivityNew extends CommonBaseActivity {
    /**
     * Tags the approval request so onStop can cancel it by name.
     */
    private static final String activityTag = "MaterialRequestConfirActivityNew";

    RecyclerView recyclerView;
    String mainUrl;
    String userId;
    String token;
    ConfirmMrRvAdapter adapter;
    ArrayList<JSONObject> records;
    TextView titleView;
    MaterialRippleLayout backIcon;
    /**
     * Request code 100 ties the employee picker launch to the result handled in onActivityResult.
     */
    final int requestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_request_confir_new);

        // Rows are taken only when ListHolder holds data; otherwise records stays null, the
        // adapter receives null, and the task later sends an empty record array.
        if (ListHolder.hasData()) {
            records = ListHolder.getData();
        }

        titleView = (TextView) findViewById(R.id.title);
        backIcon = (MaterialRippleLayout) findViewById(R.id.backicon);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter = new ConfirmMrRvAdapter(this);

        // The heading comes from the launching intent's title extra.
        titleView.setText(getIntent().getStringExtra("title"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.updateList(records);


        // These values are read after the list is set up; they are used only when the confirm
        // button is pressed or the task runs.
        mainUrl = getSharedPreferences().getString("main_url", "");
        token = getSharedPreferences().getString("token", "");
        userId = getSharedPreferences().getString("user_id", "");


        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The picker receives the endpoint, these parameters and the field names to use as
                // id and label, and ismulti requests multiple selection.
                HashMap<String, String> mapv = new HashMap<>();
                mapv.put("user_id", userId == null ? "" : userId);
                // The token is read again on every press so the picker gets the latest stored
                // value.
                token = getSharedPreferences().getString("token", "");
                mapv.put("token", token);


                Intent intent = new Intent(MaterialRequestConfirActivityNew.this, CommonSelectedList.class);
                intent.putExtra("api", mainUrl + "/app/api.php?s=spt_get_advice_by");
                intent.putExtra("params", mapv);
                intent.putExtra("id_key", "employee_id");
                intent.putExtra("ismulti", true);
                intent.putExtra("id_name", "employee_name");
                intent.putExtra("title", "Select Employee");
                startActivityForResult(intent, requestCode);


            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the picker launched with code 100 goes on, and a null data intent
        // is ignored.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            if (data != null) {
                // The employee_id extra is taken as a single string and sent unchanged as
                // employee_ids.
                String employee_id = data.getStringExtra("employee_id");
                new ConfirmAsyncTask().execute(employee_id);

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(activityTag);
        }
    }

    /**
     * onPreExecute builds the payload on the main thread, while doInBackground only queues the
     * Volley request; the progress dialog therefore stays up until one of the request's listeners
     * closes it.
     */
    class ConfirmAsyncTask extends AsyncTask<String, Void, Void> {


        JSONArray detailRecords;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Please wait...Processing");
            // A fresh array is used on each run, so confirming twice does not repeat rows.
            detailRecords = new JSONArray();
            if (records != null) {
                for (JSONObject object : records) {
                    // Only rows carrying a status key are sent; with three rows of which two have
                    // status, two are sent. sanction_qty is overwritten in the row object itself,
                    // so the held list sees the change. If sanction_qty_changed is missing, the
                    // exception is printed and the row is still added with its old sanction_qty.
                    if (object.has("status")) {
                        try {
                            object.put("sanction_qty", object.getString("sanction_qty_changed"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        detailRecords.put(object);
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(String... arrayEmpId) {

            JSONObject detailRecordObj = new JSONObject();

            try {
                // The rows are wrapped as {"record": [...]}; if that fails, the object text and
                // the error are reported to the server.
                detailRecordObj.put("record", detailRecords);
            } catch (JSONException e) {
                sendJsonErrorToServer(activityTag, detailRecordObj.toString(), e.toString());
                e.printStackTrace();
            }


            String url = mainUrl + "/app/api.php?s=mat_req_pend_2_approve";
            StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        cancelProgressDialog();
                        JSONObject object = new JSONObject(response);
                        String resMsg = object.getString("res_msg");
                        String resCode = object.getString("res_code");
                        // "1" shows a toast and opens the dashboard, "0" shows the server message,
                        // and "3" broadcasts session expiry and opens the PIN screen.
                        if (resCode.equals("1")) {
                            Toast.makeText(MaterialRequestConfirActivityNew.this, "Record updated successfully", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(MaterialRequestConfirActivityNew.this, NewDashboardActivity.class);
                            startActivity(intent);
                        } else if (resCode.equals("0")) {
                            Toast.makeText(MaterialRequestConfirActivityNew.this, resMsg, Toast.LENGTH_SHORT).show();
                        } else if (resCode.equals("3")) {
                            Toast.makeText(MaterialRequestConfirActivityNew.this, resMsg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            intent = new Intent(MaterialRequestConfirActivityNew.this, EnterCpin.class);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        cancelProgressDialog();
                        Crashlytics.logException(e);
                        GeneralUtility.log(e.toString());
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    cancelProgressDialog();
                    // A network failure closes the dialog and reports the error text to the server
                    // under this screen's tag.
                    sendErrorReportToServer(activityTag, error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> paramV = new HashMap<>();
                    // The token sent is the one read on the last confirm press.
                    paramV.put("token", token);
                    paramV.put("user_id", userId == null ? "" : userId);
                    // This is the first argument passed to execute, the picker's employee_id
                    // string.
                    paramV.put("employee_ids", arrayEmpId[0]);
                    // The wrapped rows are sent as JSON text in one field.
                    paramV.put("detail_records", detailRecordObj.toString());
                    return GeneralUtility.filterParams(paramV);
                }
            };
            request.setTag(activityTag);
            // Each attempt gets 30 seconds, with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplicationClass.getInstance().getRequestQueue().add(request);
            // The method returns as soon as the request is queued; the result arrives through the
            // listeners above.
            return null;
        }
    }
}
